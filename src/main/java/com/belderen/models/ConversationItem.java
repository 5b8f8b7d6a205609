/*
 * Holds one conversation row: a long id, a recipient label, the last message text and its Date,
 * each with a getter and setter. The formatted date comes from Tools.getWhenFormatted, so its text
 * follows that helper's rules.
 */
package com.belderen.models;

import com.belderen.utils.Tools;

import java.util.Date;

public class ConversationItem {

	/**
	 * Read and written through getId and setId, and passed in as the constructor's id argument.
	 */
	private long cId;
	private String recipientLabel;
	private String lastMsg;
	private Date lastMsgDate;
	
	public ConversationItem(long id, String recipientLabel, String lastMsg,
			Date lastMsgDate) {
		cId = id;
		this.recipientLabel = recipientLabel;
		this.lastMsg = lastMsg;
		this.lastMsgDate = lastMsgDate;
	}

	public long getId() {
		return cId;
	}

	public void setId(long id) {
		cId = id;
	}

	public String getRecipientLabel() {
		return recipientLabel;
	}

	public void setRecipientLabel(String recipientLabel) {
		this.recipientLabel = recipientLabel;
	}

	public String getLastMsg() {
		return lastMsg;
	}

	public void setLastMsg(String lastMsg) {
		this.lastMsg = lastMsg;
	}

	public Date getLastMsgDate() {
		return lastMsgDate;
	}
	
	/**
	 * Computed on each call from the current lastMsgDate rather than stored, so it reflects any
	 * later setLastMsgDate.
	 */
	public String getLastMsgDateFormatted(){
		return Tools.getWhenFormatted(lastMsgDate);
	}

	public void setLastMsgDate(Date lastMsgDate) {
		this.lastMsgDate = lastMsgDate;
	}

	@Override
	public String toString() {
		return "ConversationItem [cId=" + cId + ", recipientLabel="
				+ recipientLabel + ", lastMsg=" + lastMsg + ", lastMsgDate="
				+ lastMsgDate + "]";
	}

}
