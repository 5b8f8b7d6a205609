/*
 * Writes a version 4 database file by hand, with one row and the message column declared INTEGER,
 * then opens it through DatabaseHelper at version 5. It inserts two more texts and reads all three
 * back in id order to check that the old row survives and that text is stored as written.
 */
package com.belderen.data;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app database's schema and its upgrade. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {

	@Test
	public void versionFourMessagesAreKeptAndTextIsStoredAsWritten() {
		Application app = RuntimeEnvironment.getApplication();
		// This must be the file DatabaseHelper opens; otherwise the helper would create a new
		// empty database and "hello" would be missing.
		File file = app.getDatabasePath("talvevan.sqlite");
		file.getParentFile().mkdirs();
		SQLiteDatabase v4 = SQLiteDatabase.openOrCreateDatabase(file, null);
		// With INTEGER affinity, SQLite would store "007" as 7 and "1.50" as 1.5, so reading both
		// back unchanged shows the upgraded column keeps text as it was written.
		v4.execSQL("create table messages(id INTEGER primary key autoincrement, conversationId INTEGER, recipientId INTEGER,"
				+ " message INTEGER, date VARCHAR(10), unread VARCHAR(10), sent VARCHAR(10) )");
		v4.execSQL("insert into messages(conversationId, message) values (1, 'hello')");
		// Writes user_version, the stored number an open helper compares with the version it is
		// given, here 5, to decide on an upgrade.
		v4.setVersion(4);
		v4.close();

		SQLiteDatabase db = new DatabaseHelper(app, 5).getWritableDatabase();
		for (String text : new String[] { "007", "1.50" }) {
			ContentValues cv = new ContentValues();
			cv.put(DatabaseHelper.CONVERSATIONID_COLUMN, 1);
			cv.put(DatabaseHelper.MESSAGE_COLUMN, text);
			db.insert(DatabaseHelper.MESSAGES_TABLE, null, cv);
		}
		Cursor c = db.rawQuery("select message from messages order by id", null);
		StringBuilder texts = new StringBuilder();
		while (c.moveToNext()) {
			texts.append(c.getString(0)).append(' ');
		}
		c.close();
		// The trailing space comes from the space appended after each row.
		assertEquals("hello 007 1.50 ", texts.toString());
	}
}
