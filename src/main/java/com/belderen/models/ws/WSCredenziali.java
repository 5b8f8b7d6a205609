/*
 * Holds the user name, password and number to call that are exchanged with a web service as JSON,
 * together with the nested WSResponse returned for the request. Fields map to capitalised JSON
 * keys through the constant names below. Unknown keys in incoming JSON are ignored.
 */
package com.belderen.models.ws;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class WSCredenziali implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * These final fields hold constant strings, so the annotations below can use them as JSON key
	 * names.
	 */
	private final String USERNAME = "UserName";
	private final String PASSWORD = "Password";
	private final String NUMBER_TO_CALL = "NumberToCall";
	private final String RESPONSE = "Response";
	@JsonProperty(USERNAME)
	protected String username;
	@JsonProperty(PASSWORD)
	protected String password;
	@JsonProperty(NUMBER_TO_CALL)
	protected String numberToCall;
	@JsonProperty(RESPONSE)
	protected WSResponse response;

	public WSCredenziali() {
	}

	/**
	 * Builds an object that carries only a response; the credential fields stay null.
	 */
	public WSCredenziali(WSResponse response) {
		this.response = response;
	}

	/**
	 * Sets every field at once; null values are stored as given.
	 */
	public WSCredenziali(String username, String password, String numberToCall, WSResponse response) {
		this.username = username;
		this.password = password;
		this.numberToCall = numberToCall;
		this.response = response;
	}

	public String getPassword() {
		return password;
	}

	public String getNumberToCall() {
		return numberToCall;
	}

	public WSResponse getResponse() {
		return response;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setNumberToCall(String numberToCall) {
		this.numberToCall = numberToCall;
	}

	public void setResponse(WSResponse response) {
		this.response = response;
	}

	@Override
	public String toString() {
		return "WSCredenziali [username=" + username + ", password=" + password + ", numberToCall=" + numberToCall + ", response=" + response + "]";
	}

}
