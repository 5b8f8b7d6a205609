package com.normetix.api;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;

/**
 * Stand-in for the SIP engine: a SIP account, kept by the engine's provider
 * (com.dalnovik.nbsip.service.SipProvider), which also tells each account's registration status.
 */
public class SipProfile {
    public static final String AUTHORITY = "com.dalnovik.nbsip.db";
    public static final Uri ACCOUNT_URI = Uri.parse("content://" + AUTHORITY + "/accounts");
    public static final Uri ACCOUNT_ID_URI_BASE = Uri.parse("content://" + AUTHORITY + "/accounts/");
    public static final Uri ACCOUNT_STATUS_URI = Uri.parse("content://" + AUTHORITY + "/accounts_status");
    public static final String[] LISTABLE_PROJECTION = new String[] {
            "id", "acc_id", "active", "display_name", "wizard", "reg_uri", "proxy"
    };

    public long id = -1L;
    public String display_name;
    public String acc_id;
    public String reg_uri;
    public String[] proxies;
    public String realm;
    public String scheme;
    public String username;
    public String data;
    public int datatype;
    public int transport;
    public String turn_cfg_password;

    public SipProfile() {
    }

    /** Reads the columns that the cursor holds; the others keep their defaults. */
    public SipProfile(Cursor c) {
        for (int i = 0; i < c.getColumnCount(); i++) {
            String value = c.getString(i);
            switch (c.getColumnName(i)) {
                case "id": id = c.getLong(i); break;
                case "display_name": display_name = value; break;
                case "acc_id": acc_id = value; break;
                case "reg_uri": reg_uri = value; break;
                case "proxy": proxies = value == null ? null : TextUtils.split(value, "\\|"); break;
                case "realm": realm = value; break;
                case "scheme": scheme = value; break;
                case "username": username = value; break;
                case "data": data = value; break;
                case "datatype": datatype = c.getInt(i); break;
                case "transport": transport = c.getInt(i); break;
                case "turn_cfg_password": turn_cfg_password = value; break;
                default: break;
            }
        }
    }

    public ContentValues getDbContentValues() {
        ContentValues v = new ContentValues();
        if (id != -1L) {
            v.put("id", id);
        }
        v.put("display_name", display_name);
        v.put("acc_id", acc_id);
        v.put("reg_uri", reg_uri);
        v.put("proxy", proxies == null ? null : TextUtils.join("|", proxies));
        v.put("realm", realm);
        v.put("scheme", scheme);
        v.put("username", username);
        v.put("data", data);
        v.put("datatype", datatype);
        v.put("transport", transport);
        v.put("turn_cfg_password", turn_cfg_password);
        return v;
    }

    public static ArrayList<SipProfile> getAllProfiles(Context ctx, boolean onlyActive, String[] projection) {
        ArrayList<SipProfile> profiles = new ArrayList<SipProfile>();
        Cursor c = ctx.getContentResolver().query(ACCOUNT_URI, projection,
                onlyActive ? "active=?" : null, onlyActive ? new String[] { "1" } : null, null);
        if (c != null) {
            while (c.moveToNext()) {
                profiles.add(new SipProfile(c));
            }
            c.close();
        }
        return profiles;
    }
}
