/*
 * Mutable value for one conversation, filled at once by the full constructor or field by field
 * after the empty one, whose id of 0 marks it as new.
 */
package com.belderen.models.db;

/* Una riga della tabella conversations; id 0 = non ancora salvata */
public class ConversationDBItem {

	private long id;
	private long recipientId;
	private String phone;
	private String contactName;

	public ConversationDBItem() {
	}

	public ConversationDBItem(long id, long recipientId, String phone, String contactName) {
		this.id = id;
		this.recipientId = recipientId;
		this.phone = phone;
		this.contactName = contactName;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getRecipientId() {
		return recipientId;
	}

	public void setRecipientId(long recipientId) {
		this.recipientId = recipientId;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getContactName() {
		return contactName;
	}

	public void setContactName(String contactName) {
		this.contactName = contactName;
	}

	public boolean isNewConversation() {
		// Negative ids count as new too, not only 0.
		return id <= 0;
	}

	// nome del contatto, altrimenti il numero
	public String getDestinationLabel() {
		// Only null falls back to the phone; an empty contactName is still returned.
		return contactName != null ? contactName : phone;
	}
}
