/*
 * Defines and opens the SQLite schema behind DatabaseManager: four tables for calls,
 * conversations, favourites and messages. The table and column names are package-private constants
 * that DatabaseManager uses in its queries. SQLiteOpenHelper runs onCreate when the database file
 * is first made and onUpgrade when the stored version is lower than the one passed in. onCreate
 * uses "if not exists", so onUpgrade can call it again over tables that are already there.
 */
package com.belderen.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {
    /**
     * Renaming any of these changes the schema. DatabaseManager's getConversationItems also spells
     * out "conversations", "messages" and column names literally in its SQL.
     */
    static final String CALLS_TABLE = "calls";
    static final String CONVERSATIONS_TABLE = "conversations";
    static final String FAVORITES_TABLE = "favorites";
    static final String MESSAGES_TABLE = "messages";
    private static final String DB_NAME = "talvevan.sqlite";

    // comuni
    static final String ID_COLUMN = "id";
    static final String DATE_COLUMN = "date";

    // calls
    static final String CALLERID_COLUMN = "callerId";
    static final String DURATION_COLUMN = "duration";
    static final String TYPE_COLUMN = "type";
    static final String PHONE_COLUMN = "phone";
    static final String CONTACTNAME_COLUMN = "contactName";

    // conversations
    static final String RECIPIENTID_COLUMN = "recipientId";

    // favorites
    static final String RECORDID_COLUMN = "recordId";
    static final String COUNTRY_COLUMN = "country";
    static final String PREFIX_COLUMN = "prefix";

    // messages
    static final String CONVERSATIONID_COLUMN = "conversationId";
    static final String MESSAGE_COLUMN = "message";
    static final String UNREAD_COLUMN = "unread";
    static final String SENT_COLUMN = "sent";

    /**
     * The version comes from DatabaseManager; a higher value than the one on disk triggers
     * onUpgrade on the next open.
     */
    public DatabaseHelper(Context context, int databaseVersion) {
        super(context, DB_NAME, null, databaseVersion);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // DatabaseManager writes date as epoch milliseconds and reads it back with getLong; type
        // is always written as 0.
        String query = "create table if not exists " + CALLS_TABLE + " (" + ID_COLUMN + " INTEGER primary key autoincrement, "
                + CALLERID_COLUMN + " INTEGER, "
                + DATE_COLUMN + " DATETIME, "
                + DURATION_COLUMN + " FLOAT, "
                + TYPE_COLUMN + " INTEGER not null, "
                + PHONE_COLUMN + " VARCHAR(20), "
                + CONTACTNAME_COLUMN + " VARCHAR(100)" + ")";
        sqLiteDatabase.execSQL(query);

        query = "create table if not exists " + CONVERSATIONS_TABLE +"("+
        		ID_COLUMN+" INTEGER primary key autoincrement, "+
        		RECIPIENTID_COLUMN+" INTEGER, "+
        		PHONE_COLUMN+" VARCHAR(20), "+
                CONTACTNAME_COLUMN+" VARCHAR(100)" + ")";
        sqLiteDatabase.execSQL(query);

        query = "create table if not exists "+FAVORITES_TABLE+"("+
        		ID_COLUMN+" INTEGER primary key autoincrement, "+
        		PHONE_COLUMN+" VARCHAR(20), "+
        		RECORDID_COLUMN+" INTEGER, "+
        		COUNTRY_COLUMN+" INTEGER, "+
                PREFIX_COLUMN+" VARCHAR(10) )";
        sqLiteDatabase.execSQL(query);

        // saveMessage stores date as epoch milliseconds and unread and sent from booleans,
        // regardless of the declared VARCHAR types.
        query = "create table if not exists "+MESSAGES_TABLE+"("+
        		ID_COLUMN+" INTEGER primary key autoincrement, "+
        		CONVERSATIONID_COLUMN+" INTEGER, "+
        		RECIPIENTID_COLUMN+" INTEGER, "+
                MESSAGE_COLUMN+" TEXT, "+
        		DATE_COLUMN+" VARCHAR(10), "+
        		UNREAD_COLUMN+" VARCHAR(10), "+
        		SENT_COLUMN+" VARCHAR(10) )";

        sqLiteDatabase.execSQL(query);
    }

    /**
     * From version 4 only the messages table is rebuilt, with a text message column, and every
     * row is kept. Any other version change drops all four tables and recreates them empty, so all
     * stored calls, conversations, favourites and messages are lost.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        if (oldVersion == 4) {
            // The old rows are moved aside before onCreate rebuilds messages; the other three
            // tables already exist and are left as they are.
            sqLiteDatabase.execSQL("ALTER TABLE " + MESSAGES_TABLE + " RENAME TO old_" + MESSAGES_TABLE);
            onCreate(sqLiteDatabase);
            // SELECT * copies by column position, so the old messages table must have the same
            // number and order of columns as the new one, or this statement fails.
            sqLiteDatabase.execSQL("INSERT INTO " + MESSAGES_TABLE + " SELECT * FROM old_" + MESSAGES_TABLE);
            dropTable(sqLiteDatabase, "old_" + MESSAGES_TABLE);
            return;
        }
        dropTable(sqLiteDatabase, CALLS_TABLE);
        dropTable(sqLiteDatabase, CONVERSATIONS_TABLE);
        dropTable(sqLiteDatabase, FAVORITES_TABLE);
        dropTable(sqLiteDatabase, MESSAGES_TABLE);

        onCreate(sqLiteDatabase);
    }

    private void dropTable(SQLiteDatabase db, String tableName){
    	// IF EXISTS lets the upgrade run even when a table was never created.
    	db.execSQL( "DROP TABLE IF EXISTS " + tableName);
    }
}
