/*
 * Plain value for one call record. The constructor taking an id delegates to the other with a null
 * contactImage and then sets the id; without it the id stays 0. Only date and duration can change
 * after construction.
 */
package com.belderen.models.db;

/* Una riga della tabella calls: data e durata in millisecondi */
public class CallDBItem {

	private long id;
	private long callerId;
	private long date;
	private float duration;
	private int type;
	private String phone;
	private String contactName;
	private String contactImage;

	public CallDBItem(long id, long callerId, long date, float duration, int type, String phone, String contactName) {
		// Items built this way never carry a contact image.
		this(callerId, date, duration, type, phone, contactName, null);
		this.id = id;
	}

	public CallDBItem(long callerId, long date, float duration, int type, String phone, String contactName, String contactImage) {
		this.callerId = callerId;
		this.date = date;
		this.duration = duration;
		this.type = type;
		this.phone = phone;
		this.contactName = contactName;
		this.contactImage = contactImage;
	}

	public long getCallerId() {
		return callerId;
	}

	public long getDate() {
		return date;
	}

	public void setDate(long date) {
		this.date = date;
	}

	public float getDuration() {
		return duration;
	}

	public void setDuration(float duration) {
		this.duration = duration;
	}

	public String getPhone() {
		return phone;
	}

	public String getContactName() {
		return contactName;
	}
}
