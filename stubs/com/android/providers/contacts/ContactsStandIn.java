package com.android.providers.contacts;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;

/**
 * Stand-in for the device's contacts provider (ContactsContract): contacts and their phone numbers
 * in an in-memory database, answering queries on Contacts.CONTENT_URI, Phone.CONTENT_URI and one
 * phone row's Data URI (content://com.android.contacts/data/<id>, as the contacts picker hands back)
 * with the caller's projection, selection and sort order. The host registers it and fills it through
 * addContact.
 */
public class ContactsStandIn extends ContentProvider {

	private static final int CONTACTS = 1;
	private static final int PHONES = 2;
	private static final int PHONE = 3;
	private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		MATCHER.addURI(ContactsContract.AUTHORITY, "contacts", CONTACTS);
		MATCHER.addURI(ContactsContract.AUTHORITY, "data/phones", PHONES);
		MATCHER.addURI(ContactsContract.AUTHORITY, "data/#", PHONE);
	}

	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY, display_name TEXT, photo_uri TEXT,"
				+ " photo_thumb_uri TEXT, has_phone_number INTEGER DEFAULT 0)");
		// data1, data2 and data3 are Phone.NUMBER, Phone.TYPE and Phone.LABEL
		db.execSQL("CREATE TABLE phones (_id INTEGER PRIMARY KEY, contact_id INTEGER, data1 TEXT, data2 INTEGER, data3 TEXT)");
		db.execSQL("CREATE VIEW phones_view AS SELECT p._id, p.contact_id, p.data1, p.data2, p.data3,"
				+ " c.display_name, c.photo_uri, c.photo_thumb_uri FROM phones p JOIN contacts c ON c._id = p.contact_id");
		return true;
	}

	/** Adds a contact with its mobile numbers and returns its id. */
	public long addContact(String name, String... numbers) {
		ContentValues contact = new ContentValues();
		contact.put("display_name", name);
		contact.put("has_phone_number", numbers.length > 0 ? 1 : 0);
		long id = db.insert("contacts", null, contact);
		for (String number : numbers) {
			ContentValues phone = new ContentValues();
			phone.put("contact_id", id);
			phone.put("data1", number);
			phone.put("data2", ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
			db.insert("phones", null, phone);
		}
		return id;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		switch (MATCHER.match(uri)) {
		case CONTACTS:
			return db.query("contacts", projection, selection, selectionArgs, null, null, sortOrder);
		case PHONES:
			return db.query("phones_view", projection, selection, selectionArgs, null, null, sortOrder);
		case PHONE:
			return db.query("phones_view", projection, DatabaseUtils.concatenateWhere(selection, "_id = ?"),
					DatabaseUtils.appendSelectionArgs(selectionArgs, new String[] { uri.getLastPathSegment() }), null, null, sortOrder);
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		throw new UnsupportedOperationException("The app only reads the contacts");
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("The app only reads the contacts");
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("The app only reads the contacts");
	}
}
