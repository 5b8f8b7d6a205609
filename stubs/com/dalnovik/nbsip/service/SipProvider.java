package com.dalnovik.nbsip.service;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.normetix.api.SipProfile;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the SIP engine's account store: the accounts (SipProfile.ACCOUNT_URI) in a SQLite
 * table, and each account's registration status (SipProfile.ACCOUNT_STATUS_URI), which SipService
 * sets while it runs, in memory.
 */
public class SipProvider extends ContentProvider {
    private static final String ACCOUNTS = "accounts";

    /** account id to the status code of its registration */
    private final Map<Long, Integer> status = new HashMap<Long, Integer>();
    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        helper = new SQLiteOpenHelper(getContext(), "nbsip.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE accounts (id INTEGER PRIMARY KEY AUTOINCREMENT, active INTEGER DEFAULT 1,"
                        + " wizard TEXT, display_name TEXT, acc_id TEXT, reg_uri TEXT, proxy TEXT, realm TEXT,"
                        + " scheme TEXT, username TEXT, data TEXT, datatype INTEGER, transport INTEGER,"
                        + " default_uri_scheme TEXT, turn_cfg_password TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    private static boolean isStatus(Uri uri) {
        return "accounts_status".equals(uri.getPathSegments().get(0));
    }

    /** The account id that the uri ends with, or null for all accounts. */
    private static String idOf(Uri uri) {
        return uri.getPathSegments().size() > 1 ? uri.getLastPathSegment() : null;
    }

    private static String where(Uri uri, String selection) {
        return idOf(uri) == null ? selection : DatabaseUtils.concatenateWhere(selection, "id=?");
    }

    private static String[] args(Uri uri, String[] selectionArgs) {
        return idOf(uri) == null ? selectionArgs
                : DatabaseUtils.appendSelectionArgs(selectionArgs, new String[] { idOf(uri) });
    }

    private void changed() {
        getContext().getContentResolver().notifyChange(SipProfile.ACCOUNT_URI, null);
        getContext().getContentResolver().notifyChange(SipProfile.ACCOUNT_STATUS_URI, null);
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        if (!isStatus(uri)) {
            return helper.getReadableDatabase().query(ACCOUNTS, projection, where(uri, selection),
                    args(uri, selectionArgs), null, null, sortOrder);
        }
        MatrixCursor c = new MatrixCursor(new String[] { "id", "status_code" });
        for (Map.Entry<Long, Integer> e : status.entrySet()) {
            if (idOf(uri) == null || e.getKey().toString().equals(idOf(uri))) {
                c.addRow(new Object[] { e.getKey(), e.getValue() });
            }
        }
        return c;
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        long id = helper.getWritableDatabase().insert(ACCOUNTS, null, values);
        changed();
        return id < 0 ? null : ContentUris.withAppendedId(SipProfile.ACCOUNT_ID_URI_BASE, id);
    }

    @Override
    public synchronized int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = 1;
        if (isStatus(uri)) {
            status.put(Long.valueOf(idOf(uri)), values.getAsInteger("status_code"));
        } else {
            count = helper.getWritableDatabase().update(ACCOUNTS, values, where(uri, selection),
                    args(uri, selectionArgs));
        }
        changed();
        return count;
    }

    /** Deleting an account drops its status too; deleting the status of all accounts clears it. */
    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = status.size();
        if (isStatus(uri)) {
            status.clear();
        } else {
            count = helper.getWritableDatabase().delete(ACCOUNTS, where(uri, selection), args(uri, selectionArgs));
            if (idOf(uri) != null) {
                status.remove(Long.valueOf(idOf(uri)));
            }
        }
        changed();
        return count;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
