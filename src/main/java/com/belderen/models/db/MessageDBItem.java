/*
 * Immutable message record. The four-argument constructor is for messages not yet stored and
 * passes id 0 to the full one.
 */
package com.belderen.models.db;

import com.belderen.utils.Tools;

import java.util.Date;

/* Una riga della tabella messages */
public class MessageDBItem {

	private long id;
	private long conversationId;
	private long recipientId;
	private String message;
	private Date date;

	public MessageDBItem(long conversationId, long recipientId, String message, Date date) {
		this(0, conversationId, recipientId, message, date);
	}

	public MessageDBItem(long id, long conversationId, long recipientId, String message, Date date) {
		this.id = id;
		this.conversationId = conversationId;
		this.recipientId = recipientId;
		this.message = message;
		this.date = date;
	}

	public long getConversationId() {
		return conversationId;
	}

	public long getRecipientId() {
		return recipientId;
	}

	public String getMessage() {
		return message;
	}

	public Date getDate() {
		return date;
	}

	public String getDateFormatted() {
		// Same formatting as MessageItem.getWhenFormatted, so both kinds of message show their
		// time alike.
		return Tools.getWhenFormatted(date);
	}
}
