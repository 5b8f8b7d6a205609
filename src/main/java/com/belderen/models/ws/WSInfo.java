/*
 * Reads a single InfoMessage value from JSON, ignores any other keys, and returns it as the info
 * message.
 */
package com.belderen.models.ws;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class WSInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Set by Jackson from the InfoMessage key; stays null when that key is absent.
	 */
	@JsonProperty("InfoMessage")
	protected String message;
	
	public WSInfo() {
	}

	public String getInfoMessage() {
		return message;
	}

	public void setInfoMessage(String message) {
		this.message = message;
	}

	@Override
	public String toString() {
		return "WSInfo [message=" + message + "]";
	}

}
