/*
 * Manages the one SIP account the app uses, stored through the SipProfile content provider.
 * retrieveProfile returns the first listable profile or null; retrieveOrCreateProfile reuses it or
 * inserts a new one built by createProfile from host, username and password hash;
 * deleteCurrentProfile removes whatever retrieveProfile finds. Deletion reports success from the
 * number of rows the provider says it removed.
 */
package com.normetix.wizards.impl;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.net.Uri;

import com.normetix.api.SipProfile;
import com.normetix.api.SipUri;
import com.normetix.utils.Log;
import com.normetix.utils.PreferencesWrapper;

import java.util.ArrayList;

public class TalveVanAccount {

    protected static final String TAG = TalveVanAccount.class.getSimpleName();
					
    String[] fields = new String[] {
            "id",
            "acc_id",
            "active",
            "display_name",
            "username",
            "wizard",
            "priority",
            "android_group",
            "publish_enabled",
            "reg_uri",
            "proxy",
    };
    
    public static SipProfile retrieveProfile(Context ctx) {

        // Check if my account already exists
        ArrayList<SipProfile> accounts = SipProfile.getAllProfiles(ctx, true,
                SipProfile.LISTABLE_PROJECTION);
        
        // With several profiles stored, the first in the provider's order wins.
        if( accounts.size() > 0) {
            // get first
            return accounts.get(0);
        } else {
            return null;
        }
    }

    public static SipProfile createProfile(Activity activity, String host, String username, String passhash) {
        SipProfile account = new SipProfile();
        account.turn_cfg_password = "";
        account.display_name = "talvevan";
        // Only the host part before any colon goes into the account id: for host
        // sip.example.net:5060 the id uses sip.example.net, while reg_uri and the single proxy
        // keep the port as sip:sip.example.net:5060.
        account.acc_id = "<sip:" + SipUri.encodeUser(username.trim()) + "@" + host.split(":")[0].trim()
                + ">";

        String regUri = "sip:" + host;
        account.reg_uri = regUri;
        account.proxies = new String[] {
            regUri
        };
        account.realm = "*";
        account.username = username.trim();
        // The password hash is stored as the credential data.
        account.data = passhash;
        account.scheme = "Digest";
        account.datatype = 0;
        account.transport = 1;

        PreferencesWrapper prefs = new PreferencesWrapper(activity);
        prefs.startEditing();

        // Inserts when id is still -1, taking the new row id from the returned URI; any other id
        // updates that existing row in place.
        if (account.id == -1L) {
            Uri uri = activity.getContentResolver().insert(
                    SipProfile.ACCOUNT_URI, account.getDbContentValues());
            long id = ContentUris.parseId(uri);
            account.id = id;

        } else {
            activity.getContentResolver().update(
                    ContentUris.withAppendedId(SipProfile.ACCOUNT_ID_URI_BASE, account.id),
                    account.getDbContentValues(), null, null);
        }
        return account;
    }

    public static boolean deleteCurrentProfile(Context ctx) {
        // Check if my account already exists
        SipProfile profile = retrieveProfile(ctx);
        if( profile == null ) {
            return false;
        }
        
        return deleteProfile(ctx, profile);
    }

    public static boolean deleteProfile(Context ctx, SipProfile profile) {
        boolean deleted = true;

        // Deletes by the profile's row id; 0 rows means failure, more than one is logged as an
        // error but still counts as success.
        Uri toDeleteAccUri = ContentUris.withAppendedId(SipProfile.ACCOUNT_ID_URI_BASE, profile.id);
        int count = ctx.getContentResolver().delete(toDeleteAccUri, null, null);
        if (count == 0) {
            Log.w(TAG, "no profiles deleted with Uri: " + toDeleteAccUri);
            deleted = false;
        } else if (1 < count) {
            Log.e(TAG, "multiple profiles deleted with Uri: " + toDeleteAccUri);
        } else {
            Log.i(TAG, "profile deleted with Uri: " + toDeleteAccUri);
        }

        return deleted;
    }

    /**
     * Never overwrites an existing profile: host, username and passhash are ignored when one is
     * found.
     */
    public static SipProfile retrieveOrCreateProfile(Activity activity, String host, String username, String passhash) {
        // Check if my account already exists
        SipProfile profile = retrieveProfile(activity);
        
        if( profile == null ) {
            profile = createProfile(activity, host, username, passhash);
        }
        return profile;
    }

}
