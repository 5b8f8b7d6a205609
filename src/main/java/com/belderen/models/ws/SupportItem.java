/*
 * Read-only value filled by Jackson from the Subject and Message keys; it has no setters, so its
 * fields come only from parsing or stay null.
 */
package com.belderen.models.ws;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * A support subject of WS_GetListSupport with the message that the form starts from.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SupportItem implements Serializable {
	private static final long serialVersionUID = 1L;

	@JsonProperty("Subject")
	protected String subject;

	@JsonProperty("Message")
	protected String message;

	public SupportItem() {
	}

	public String getSubject() {
		return subject;
	}

	public String getMessage() {
		return message;
	}

	@Override
	public String toString() {
		return "SupportItem [subject=" + subject + ", message=" + message + "]";
	}
}
