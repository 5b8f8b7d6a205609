/*
 * Holds one address-book entry: an id, a display name, image locations kept as strings, and a list
 * of PhoneItem entries, plus an int section index set from outside. Image strings are stored as
 * they are and turned into Uri objects only when read. Reading the name falls back to an empty
 * string, so callers never get a null name. FavoriteContact and ContactHeader extend it.
 */
package com.belderen.models.contacts;

import android.net.Uri;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Contact implements Serializable {
	private static final long serialVersionUID = 1L;

	protected long id;
	protected String name;
	protected String imageThumb;
	protected String image;
	/**
	 * Never null after the no-argument constructor, but setPhones can replace it with any list,
	 * including null.
	 */
	protected List<PhoneItem> phones;

	protected int listSection;

	public Contact() {
		phones = new ArrayList<PhoneItem>();
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name != null ? name : "";
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImageThumbValue() {
		return imageThumb;
	}
	
	public Uri getImageThumb() {
		return imageThumb == null ? null : Uri.parse(imageThumb);
	}

	public void setImageThumb(String imageThumb) {
		this.imageThumb = imageThumb;
	}

	public String getImageValue() {
		return image;
	}
	
	public Uri getImage() {
		return image == null ? null : Uri.parse(image);
	}

	public void setImage(String image) {
		this.image = image;
	}

	public void addPhone(PhoneItem p) {
		phones.add(p);
	}

	/**
	 * Returns the stored list itself, so changes made through it change this contact.
	 */
	public List<PhoneItem> getPhones() {
		return phones;
	}

	public PhoneItem getPhone(int pos) {
		return phones.get(pos);
	}

	public void setPhones(List<PhoneItem> newPhones) {
		this.phones = newPhones;
	}

	public int getListSection() {
		return listSection;
	}

	public void setListSection(int listSection) {
		this.listSection = listSection;
	}

	/**
	 * Lets list widgets show the name directly; a null name prints as an empty string.
	 */
	@Override
	public String toString() {
		return getName();
	}

	private String getPhones(List<PhoneItem> items) {
		StringBuilder sb = new StringBuilder();
		for (PhoneItem item : items) {
			sb.append(item.toString() + ", ");
		}
		return sb.toString();
	}
}
