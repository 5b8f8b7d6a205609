/*
 * Carries one favorite row as stored in the database: a phone string, the record id it links to, a
 * country number and a prefix. The shorter constructors chain into the full one and fill id,
 * country and prefix with 0, 0 and null.
 */
package com.belderen.models.db;

public class FavoriteDBItem {
	
	private long id;
	
	private String phone;
	private long recordId;
	private int country;
	private String prefix;
		
	public FavoriteDBItem() {
		super();
	}
	
	public FavoriteDBItem(String phone, long recordId) {
		this(0, phone, recordId);
	}

	public FavoriteDBItem(long id, String phone, long recordId) {
		this(id, phone, recordId, 0, null);
	}

	/**
	 * A non-positive id or country leaves that field at its default 0; for example (-3, "123", 5,
	 * -1, null) gives id 0 and country 0.
	 */
	public FavoriteDBItem(long id, String phone, long recordId, int country, String prefix) {
		if (id > 0) {
			this.id = id;
		}
		
		this.phone = phone;
		this.recordId = recordId;
		
		if (country > 0) {
			this.country = country;
		}
		
		this.prefix = prefix;
	}
		
	public long getId() {
		return id;
	}
	
	public void setId(long id) {
		this.id = id;
	}
	
	public String getPhone() {
		return phone;
	}
	
	public void setPhone(String phone) {
		this.phone = phone;
	}
	
	public long getRecordId() {
		return recordId;
	}
	
	public void setRecordId(long recordId) {
		this.recordId = recordId;
	}
	
	public int getCountry() {
		return country;
	}
	
	public void setCountry(int country) {
		this.country = country;
	}
	
	public String getPrefix() {
		return prefix;
	}
	
	public void setPrefix(String prefix) {
		this.prefix = prefix;
	}
	
	@Override
	public String toString() {
		return "Favorite [id=" + id + ", phone=" + phone + ", recordId="
				+ recordId + ", country=" + country + ", prefix="
				+ prefix + "]";
	}

}
