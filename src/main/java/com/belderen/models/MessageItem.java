/*
 * Holds a message's text and time; the time becomes display text only when getWhenFormatted is
 * called.
 */
package com.belderen.models;

import com.belderen.utils.Tools;

import java.util.Date;

public class MessageItem {

	private String body;
	private Date when;

	public MessageItem(String body, Date when) {
		this.body = body;
		this.when = when;
	}

	public String getBody() {
		return body;
	}

	public String getWhenFormatted() {
		return Tools.getWhenFormatted(when);
	}
}
