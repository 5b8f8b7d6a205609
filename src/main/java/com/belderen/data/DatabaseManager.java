/*
 * Manages one writable SQLite database, opened through DatabaseHelper when the singleton is built,
 * that stores calls, conversations, messages and favourites. Write methods insert or delete rows
 * and then notify the observer list for that kind of data. Conversation observers hear about
 * created conversations, saved messages and cleared conversations; call observers hear about saved
 * calls; favourite observers hear about added and removed favourites. A favourite stores only a
 * phone and a contact record id, and each read joins it with current data from
 * ContactManager.getContactById. Dates are stored as epoch milliseconds and read back with
 * getLong.
 */
package com.belderen.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.belderen.interfaces.DatabaseObserver;
import com.belderen.models.CallEntry;
import com.belderen.models.ConversationItem;
import com.belderen.models.contacts.Contact;
import com.belderen.models.contacts.FavoriteContact;
import com.belderen.models.db.CallDBItem;
import com.belderen.models.db.ConversationDBItem;
import com.belderen.models.db.FavoriteDBItem;
import com.belderen.models.db.MessageDBItem;
import com.belderen.models.ws.CallEntryHeader;
import com.belderen.utils.Tools;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class DatabaseManager {
	
	/**
	 * Passed to DatabaseHelper. Increasing it wipes every table through onUpgrade; only an upgrade
	 * from 4 keeps the rows.
	 */
	private static final int VERSION = 5;
	
	private DatabaseHelper dbHelper;
	/**
	 * Opened once in the constructor and shared by every query of the single instance.
	 */
	private SQLiteDatabase db;
	private Context ctx;

	/**
	 * Plain lists: adding an observer twice makes it receive each notification twice, and remove
	 * takes out one occurrence.
	 */
	private List<DatabaseObserver> favoriteObservers;
	private List<DatabaseObserver> callObservers;
	private List<DatabaseObserver> conversationObservers;
    /**
     * Like ContactManager, the first Context passed to getInstance is the one kept.
     */
    private static DatabaseManager instance = null;

    public static DatabaseManager getInstance(Context context) {
        if(instance == null) {
            instance = new DatabaseManager(context);
        }
        return instance;
    }
	
	private DatabaseManager(Context context) {
        ctx = context;
		dbHelper = new DatabaseHelper(ctx, VERSION);
		// Opening the database here runs DatabaseHelper.onCreate or onUpgrade, so any schema
		// change happens on the first getInstance call.
		db = dbHelper.getWritableDatabase();

		this.favoriteObservers = new ArrayList<DatabaseObserver>();
		this.callObservers = new ArrayList<DatabaseObserver>();
		this.conversationObservers = new ArrayList<DatabaseObserver>();
	}

	public void close(){
		if( db.isOpen() )
			db.close();
	}

	public void addFavoriteObserver ( DatabaseObserver dObserver ){
		favoriteObservers.add(dObserver);
	}

	public void removeFavoriteObserver ( DatabaseObserver dObserver ){
		favoriteObservers.remove(dObserver);
	}
	
	public void addCallObserver ( DatabaseObserver dObserver ){
		callObservers.add(dObserver);
	}
	
	public void removeCallObserver ( DatabaseObserver dObserver ){
		callObservers.remove(dObserver);
	}

	public void addConversationObserver ( DatabaseObserver dObserver ){
		conversationObservers.add(dObserver);
	}
	
	public void removeConversationObserver ( DatabaseObserver dObserver ){
		conversationObservers.remove(dObserver);
	}
	
	/**
	 * Returns one item per conversation that has messages, built from its newest message, newest
	 * conversation first. The correlated MAX(date) subquery picks that message. Conversations with
	 * no messages are left out by the join. Two messages sharing the latest date make the
	 * conversation appear twice. The display name falls back to the phone number when contactName
	 * is null.
	 */
	public List<ConversationItem> getConversationItems(){
		List<ConversationItem> items = new ArrayList<ConversationItem>();
		
		String query = 
			"Select  C.id, C.contactName, C.phone, M.message, M.date "+
			"From conversations C, messages M "+
			"Where C.id = M.conversationId "+
			"AND M.date = ( "+
							"Select MAX(M2.date) " +
							"From messages M2 "+
							"Where C.id = M2.conversationId"+
						")"+
			"Order By M.date DESC";
		
		Cursor c = db.rawQuery(query, null);
		int conversationId;
		String recipient;
		String number;
		String msg;
		Date date;
		
		while(c.moveToNext()){
			conversationId = c.getInt(0);
			recipient = c.getString(1); 
			number = c.getString(2);
			msg = c.getString(3);
			date = new Date(c.getLong(4));
			items.add(
					new ConversationItem(
							conversationId,
							recipient != null? recipient:number,
							msg,
							date
					)
			);
		}
		
		c.close();
		
		return items;
	}
	
	/**
	 * Returns the new row id, or -1 if the insert fails. Observers are notified with false either
	 * way.
	 */
	public long createConversation(ConversationDBItem conversation){
		ContentValues cv = new ContentValues();
		cv.put(DatabaseHelper.RECIPIENTID_COLUMN, conversation.getRecipientId());
		cv.put(DatabaseHelper.PHONE_COLUMN, conversation.getPhone());
		cv.put(DatabaseHelper.CONTACTNAME_COLUMN, conversation.getContactName());
		
		long id = db.insert(DatabaseHelper.CONVERSATIONS_TABLE, null, cv);
		
		for( DatabaseObserver observer : conversationObservers){
			observer.onDataChanged( false );
		}
		
		return id;		
	}
	
	/**
	 * Every saved message is stored as sent and not unread, whatever the item holds. getDate must
	 * not be null, because its milliseconds are written.
	 */
	public long saveMessage(MessageDBItem msg){
		ContentValues cv = new ContentValues();
		cv.put(DatabaseHelper.CONVERSATIONID_COLUMN, msg.getConversationId());
		cv.put(DatabaseHelper.RECIPIENTID_COLUMN, msg.getRecipientId());
		cv.put(DatabaseHelper.MESSAGE_COLUMN, msg.getMessage());
		cv.put(DatabaseHelper.DATE_COLUMN, msg.getDate().getTime());
		cv.put(DatabaseHelper.UNREAD_COLUMN, false);
		cv.put(DatabaseHelper.SENT_COLUMN, true);
		
		long id = db.insert(DatabaseHelper.MESSAGES_TABLE, null, cv);
		
		for( DatabaseObserver observer : conversationObservers){
			observer.onDataChanged( false );
		}
		
		return id;
	}
	
	/**
	 * Ids of 0 or less return an empty list without querying; autoincrement ids start at 1, and
	 * getConversationIdWithQuery uses 0 for "not found". Messages come oldest first.
	 */
	public List<MessageDBItem> getMessagesFromConversation( long conversationId ){
		List<MessageDBItem> items = new ArrayList<MessageDBItem>();
		
		if( conversationId <= 0 )
			return items;
		
		String[] columns = {
				DatabaseHelper.ID_COLUMN,
				DatabaseHelper.RECIPIENTID_COLUMN,
				DatabaseHelper.MESSAGE_COLUMN,
				DatabaseHelper.DATE_COLUMN
		};
		String where = DatabaseHelper.CONVERSATIONID_COLUMN+ " = ?";
		String[] args = {String.valueOf(conversationId)};
		String orderBy = DatabaseHelper.DATE_COLUMN + " ASC";
		
		Cursor c = db.query(
				DatabaseHelper.MESSAGES_TABLE, 
				columns, 
				where, 
				args, 
				null, 
				null, 
				orderBy
			);
		
		while( c.moveToNext() ){
			items.add(
					new MessageDBItem(
							c.getLong(0), 
							conversationId, 
							c.getInt(1), 
							c.getString(2), 
							new Date( c.getLong(3) )
					)
			);
		}
		
		c.close();
		
		return items;
	}
	
	/**
	 * Returns 0 when no conversation has exactly this phone string.
	 */
	public long getConversationIdFromNumber(String number){
		String where = DatabaseHelper.PHONE_COLUMN + " = ?";
		String[] args = { number };
		return getConversationIdWithQuery(where, args);
	}

	public long getConversationIdFromRecipientId(long recipientId){
		String where = DatabaseHelper.RECIPIENTID_COLUMN + " = ?";
		String[] args = { String.valueOf(recipientId) };
		return getConversationIdWithQuery(where, args);
	}
	
	public ConversationDBItem getConversationFromNumber(String number){
		String where = DatabaseHelper.PHONE_COLUMN + " = ?";
		String[] args = { number };
		return getConversationWithQuery(where, args);
	}
	
	public ConversationDBItem getConversationFromId(String id){
		String where = DatabaseHelper.ID_COLUMN + " = ?";
		String[] args = { id };
		return getConversationWithQuery(where, args);
	}

	public ConversationDBItem getConversationFromRecipientId(long recipientId){
		String where = DatabaseHelper.RECIPIENTID_COLUMN + " = ?";
		String[] args = { String.valueOf(recipientId) };
		return getConversationWithQuery(where, args);
	}
	
	/**
	 * Builds the item from the first matching row only, with columns read in the order listed
	 * above; returns null when nothing matches.
	 */
	private ConversationDBItem getConversationWithQuery( String where, String[] args ){
		ConversationDBItem conv = null;
		
		String[] columns = {
				DatabaseHelper.ID_COLUMN,
				DatabaseHelper.RECIPIENTID_COLUMN,
				DatabaseHelper.PHONE_COLUMN,
				DatabaseHelper.CONTACTNAME_COLUMN
		};
		
		Cursor c = db.query(
				DatabaseHelper.CONVERSATIONS_TABLE, 
				columns, 
				where, 
				args, 
				null, 
				null, 
				null
			);
		
		if(c.moveToNext()){
			int col = 0;
			conv = new ConversationDBItem(
						c.getInt(col++), 
						c.getInt(col++), 
						c.getString(col++), 
						c.getString(col++)
					);
		}
		
		c.close();
		
		return conv;
		
	}
	
	/**
	 * Returns 0 when no row matches; the id is read as an int and widened to long.
	 */
	private long getConversationIdWithQuery( String where, String[] args ){
		long id = 0;

		String[] columns = {
				DatabaseHelper.ID_COLUMN
		};
		
		Cursor c = db.query(
				DatabaseHelper.CONVERSATIONS_TABLE, 
				columns, 
				where, 
				args, 
				null, 
				null, 
				null
			);
		
		if(c.moveToNext()){
			int col = 0;
			id = c.getInt(col++);
		}
		
		c.close();
		
		return id;
		
	}
	
	/**
	 * Deletes conversations but leaves their messages. Observers get true here, where inserts pass
	 * false.
	 */
	public void clearConversations(){
		db.delete( DatabaseHelper.CONVERSATIONS_TABLE, null, null );
		for( DatabaseObserver observer : conversationObservers){
			observer.onDataChanged(true);
		}
	}
	
	public void clearMessages(){
		db.delete( DatabaseHelper.MESSAGES_TABLE, null, null );
	}
	
	/**
	 * Returns the first favourite with exactly this phone, carrying its id and recordId; country
	 * and prefix are not read. Returns null when there is none.
	 */
	public FavoriteDBItem getFavorite(String phoneNumber){
		FavoriteDBItem item = null;
		
		String[] columns = {
				DatabaseHelper.ID_COLUMN,
				DatabaseHelper.RECORDID_COLUMN
		};

		Cursor c = db.query(
				DatabaseHelper.FAVORITES_TABLE,
				columns,
				DatabaseHelper.PHONE_COLUMN + " = ? ",
				new String[] {phoneNumber},
				null,
				null,
				null
			);
		
		if(c.moveToNext()){
			int col = 0;
			item = new FavoriteDBItem(
					c.getLong(col++), 
					phoneNumber, 
					c.getLong(col++)
					);
		}
		
		c.close();
		
		return item;
	}
	
	/**
	 * Returns the row id, or -1 on failure, in which case no observer is called. On success,
	 * observers receive the new FavoriteContact, or null when getContactById finds no phone row
	 * for the record id. The row stays stored in either case.
	 */
	public long addFavorite(FavoriteDBItem favItem){
		ContentValues cv = new ContentValues();
		cv.put(DatabaseHelper.PHONE_COLUMN, favItem.getPhone() );
		cv.put(DatabaseHelper.RECORDID_COLUMN, favItem.getRecordId());
		cv.put(DatabaseHelper.COUNTRY_COLUMN, favItem.getCountry() );
		cv.put(DatabaseHelper.PREFIX_COLUMN, favItem.getPrefix() );
		
		long id = db.insert(DatabaseHelper.FAVORITES_TABLE, null, cv);
		
		FavoriteContact favContact = null;
		
		if( id >= 0 ){
			ContactManager cManager = ContactManager.getInstance(ctx);
			Contact contact = cManager.getContactById(favItem.getRecordId());
			if( contact != null ){
                favContact = new FavoriteContact(contact);
                favContact.setId(id);
                favContact.setRecordId(favItem.getRecordId());
                favContact.setFavoriteNumber(favItem.getPhone());
            }

			for(DatabaseObserver observer: favoriteObservers){
				observer.onDataChanged(favContact);
			}
		}
		
		return id;
	}
	
	/**
	 * Observers are told the id only when a row was actually deleted, so an unknown id notifies no
	 * one.
	 */
	public void removeFavorite(long id){
		String where = DatabaseHelper.ID_COLUMN+" = ?";
		String[] args = {String.valueOf(id)};
		long res = db.delete(DatabaseHelper.FAVORITES_TABLE, where, args);
		
		if( res > 0 ){
			for( DatabaseObserver observer : favoriteObservers ){
				observer.onDataChanged(id);
			}
		}
	}
	
	/**
	 * Newest favourite first. Each row costs one provider query. A favourite whose contact lookup
	 * returns null is left out of the result but stays in the table.
	 */
	public List<FavoriteContact> getAllFavorites(){
		List<FavoriteContact> items = new ArrayList<FavoriteContact>();
		String[] columns = {
				DatabaseHelper.ID_COLUMN,
				DatabaseHelper.PHONE_COLUMN,
				DatabaseHelper.RECORDID_COLUMN
		};
		

		Cursor c = db.query(
				DatabaseHelper.FAVORITES_TABLE, 
				columns, 
				null, 
				null, 
				null, 
				null, 
				DatabaseHelper.ID_COLUMN+" DESC");
		
		long id;
		String phone;
		long recordId;
		ContactManager contMngr = ContactManager.getInstance(ctx);
		Contact contact;
		while( c.moveToNext() ){
			int col = 0;
			id = c.getLong(col++);
			phone = c.getString(col++);
			recordId = c.getLong(col++);
			contact = contMngr.getContactById(recordId);
			if(contact != null){
                FavoriteContact fContact  = new FavoriteContact(contact);
                fContact .setId(id);
                fContact .setRecordId(recordId);
                fContact .setFavoriteNumber(phone);
                items.add(fContact);
			}
		}
		
		c.close();
		
		return items;
	}

	public void clearFavorites(){
		db.delete(DatabaseHelper.FAVORITES_TABLE, null, null);
	}
	
	/**
	 * Writes type 0 for every call, which is why getCallList rebuilds items with type 0. The
	 * inserted id is not returned.
	 */
	public void saveCall(CallDBItem call){
		ContentValues cv = new ContentValues();
		cv.put(DatabaseHelper.CALLERID_COLUMN, call.getCallerId());
		cv.put(DatabaseHelper.DATE_COLUMN, call.getDate());
		cv.put(DatabaseHelper.DURATION_COLUMN, call.getDuration());	
		cv.put(DatabaseHelper.TYPE_COLUMN, 0);
		cv.put(DatabaseHelper.PHONE_COLUMN, call.getPhone());
		cv.put(DatabaseHelper.CONTACTNAME_COLUMN, call.getContactName());

        db.insert(DatabaseHelper.CALLS_TABLE, null, cv);

        for( DatabaseObserver observer : callObservers ){
            observer.onDataChanged(false);
        }
	}

	// latest call for each phone number, newest first
	private String buildCallListQuery(){
        String callTable = DatabaseHelper.CALLS_TABLE;
        String idCol = DatabaseHelper.ID_COLUMN;
        String callerIdCol = DatabaseHelper.CALLERID_COLUMN;
        String durationCol = DatabaseHelper.DURATION_COLUMN;
        String phoneCol = DatabaseHelper.PHONE_COLUMN;
        String contactCol = DatabaseHelper.CONTACTNAME_COLUMN;
        String dateCol = DatabaseHelper.DATE_COLUMN;

        return  "Select  C."+ idCol +" as _id, C."+ callerIdCol +", C."+ dateCol +", C."+ durationCol +", C."+ phoneCol +", C."+ contactCol + " " +
                "From " + callTable + " C "+
                "Where C."+ dateCol +" = ( "+
                "Select MAX(C2."+ dateCol +") " +
                "From "+ callTable + " C2 "+
                "Where C." + phoneCol + " = C2." + phoneCol +
                ") "+
                "Order By C."+ dateCol +" DESC";
    }


	/**
	 * Reads the columns in the order buildCallListQuery selects them; type is not selected and is
	 * set to 0.
	 */
	public List<CallDBItem> getCallList(){
		List<CallDBItem> items = new ArrayList<CallDBItem>();

        String query = buildCallListQuery();
		
		Cursor c = db.rawQuery(query, null);
		
		long id;
		long callerId;
		long date;
		float duration;
		int type;
		String number;
		String contactName;
		
		while( c.moveToNext() ){
			int col = 0;
			id = c.getLong(col++);
			callerId = c.getLong(col++);
			date = c.getLong(col++);
			duration = c.getFloat(col++);
			number = c.getString(col++);
			contactName = c.getString(col++);
			type = 0;
			
			items.add(new CallDBItem(id, callerId, date, duration, type, number, contactName));
		}
		c.close();
		
		return items;
	}

    /**
     * Returns the same rows as getCallList as an open cursor; the caller must close it.
     */
    public Cursor getCallCursor(){
        String query = buildCallListQuery();
        return db.rawQuery(query, null);
    }

    public List<CallEntry> getCallsFromCallerId(long callerId){
        String where = DatabaseHelper.CALLERID_COLUMN + " = ?";
        String[] args = {String.valueOf(callerId)};
        return getCallsWithQuery(where, args);
    }

    public List<CallEntry> getCallsFromNumber(String number){
        String where = DatabaseHelper.PHONE_COLUMN + " = ?";
        String[] args = { number };
        return getCallsWithQuery(where, args);
    }

    // calls grouped by day, each day preceded by a header entry
    private List<CallEntry> getCallsWithQuery(String where, String[] args){
        List<CallEntry> calls = new ArrayList<CallEntry>();

        String[] columns = {
            DatabaseHelper.DATE_COLUMN,
            DatabaseHelper.DURATION_COLUMN
        };

        String table = DatabaseHelper.CALLS_TABLE;
        String orderBy = DatabaseHelper.DATE_COLUMN + " DESC";

        Cursor c = db.query(
                table,
                columns,
                where,
                args,
                null,
                null,
                orderBy
                );

        Calendar dateHeader = Calendar.getInstance();
        // Starts at epoch 0, so the first row gets a header unless it falls on that same day.
        dateHeader.setTimeInMillis(0);
        Calendar currDate = Calendar.getInstance();
        long currDateMillis;
        while( c.moveToNext() ){
            currDateMillis = c.getLong(0);
            currDate.setTimeInMillis(currDateMillis);
            if( !Tools.isSameDay(dateHeader, currDate) ){
                calls.add(new CallEntryHeader(currDateMillis));
                // The header's day moves to the current row, the newest call of its day, so later
                // calls from that day are added without a new header.
                dateHeader.setTimeInMillis(currDate.getTimeInMillis());
            }
            calls.add(new CallEntry(currDateMillis, c.getFloat(1)));
        }
        c.close();
        return calls;
    }

    /**
     * Clears all calls without notifying call observers.
     */
    public void clearCalls(){
        db.delete(DatabaseHelper.CALLS_TABLE, null,null);
    }

    /**
     * Only conversation observers are notified, through clearConversations; favourite and call
     * observers hear nothing.
     */
    public void clearAll(){
        clearConversations();
        clearMessages();
        clearFavorites();
        clearCalls();
    }

}
