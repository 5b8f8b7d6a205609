package com.normetix.utils;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;

import com.normetix.api.SipProfile;

/**
 * Stand-in for the SIP engine: an account's registration status, read from the engine's provider.
 */
public class AccountListUtils {
    /** The status code of a successful registration. */
    public static final int REGISTERED = 200;

    public static class AccountStatusDisplay {
        public boolean availableForCalls = false;
    }

    public static AccountStatusDisplay getAccountDisplay(Context context, long accountId) {
        AccountStatusDisplay display = new AccountStatusDisplay();
        Cursor c = context.getContentResolver().query(
                ContentUris.withAppendedId(SipProfile.ACCOUNT_STATUS_URI, accountId), null, null, null, null);
        if (c != null) {
            display.availableForCalls = c.moveToFirst()
                    && c.getInt(c.getColumnIndexOrThrow("status_code")) == REGISTERED;
            c.close();
        }
        return display;
    }
}
