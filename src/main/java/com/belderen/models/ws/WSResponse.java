/*
 * Models the common reply of the web service: an error code, a message and a user ticket. Jackson
 * can read it from JSON, or createFromHashMap can build it from a string map. Both paths use the
 * same key constants. isErrorMessage decides success from the code alone.
 */
package com.belderen.models.ws;

import java.io.Serializable;
import java.util.HashMap;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class WSResponse implements Serializable {
	private static final String ERRORCODE = "ErrorCode";
	private static final String MESSAGE = "Message";
	private static final String USERTICKET = "UserTicket";
	private static final long serialVersionUID = 1L;
	
	@JsonProperty(ERRORCODE)
	protected String errorCode;
	
	@JsonProperty(MESSAGE)
	protected String message;
	
	@JsonProperty(USERTICKET)
	protected String userTicket;
	
	public WSResponse() {
	}
	
	/**
	 * Missing keys give null fields; a null map throws a NullPointerException.
	 */
	public static WSResponse createFromHashMap(HashMap<String, String> rawData) {	
		return new WSResponse(rawData.get(ERRORCODE), rawData.get(MESSAGE), rawData.get(USERTICKET));
	}
	
	public WSResponse(String errorCode, String message, String userTicket) {
		this.errorCode = errorCode;
		this.message = message;
		this.userTicket = userTicket;
	}

	public String getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getUserTicket() {
		return userTicket;
	}

	public void setUserTicket(String userTicket) {
		this.userTicket = userTicket;
	}
	
	/**
	 * Only the codes "00" and "01" count as success. Any other code is an error, including null,
	 * so "02" or a missing ErrorCode returns true.
	 */
	public boolean isErrorMessage() {
		return !("00".equals(errorCode) || "01".equals(errorCode));
	}

	@Override
	public String toString() {
		return "WSResponse [errorCode=" + errorCode + ", message=" + message
				+ ", userTicket=" + userTicket + "]";
	}	
}
