/*
 * Extends Contact with the fields a favorite needs: the chosen number, a cost string, a flag name
 * and a record id. Cost and flag name read as empty strings when unset.
 */
package com.belderen.models.contacts;

public class FavoriteContact extends Contact {
	private static final long serialVersionUID = 1L;

	protected String favoriteNumber;
	protected String cost;
	protected String flagName;
	protected long recordId;
	
	public FavoriteContact() {
		super();
	}
	
	/**
	 * Copies the base fields but shares the phone list, so phone edits on one object show in the
	 * other; listSection is not copied and stays 0.
	 */
	public FavoriteContact(Contact c) {
		super();
		id = c.id;
		name = c.name;
		imageThumb = c.imageThumb;
		image = c.image;
		phones = c.phones;
	}

	public String getFavoriteNumber() {
		return favoriteNumber;
	}

	public void setFavoriteNumber(String favoriteNumber) {
		this.favoriteNumber = favoriteNumber;
	}

	public String getCost() {
		return cost != null ? cost : "";
	}

	public void setCost(String cost) {
		this.cost = cost;
	}

	public String getFlagName() {
		return flagName != null ? flagName : "";
	}

	public void setFlagName(String flagName) {
		this.flagName = flagName;
	}

	public long getRecordId() {
		return recordId;
	}

	public void setRecordId(long recordId) {
		this.recordId = recordId;
	}
}
