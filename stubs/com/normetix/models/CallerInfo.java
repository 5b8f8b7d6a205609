package com.normetix.models;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.telephony.PhoneNumberUtils;

import com.normetix.api.SipUri;

/**
 * Stand-in for the SIP engine: the device contact that a SIP contact's number belongs to.
 */
public class CallerInfo {
    public boolean contactExists = false;
    public long personId;
    public String name;
    public String phoneNumber;
    public Uri photoUri;

    /** Looks the contact's number up among the device's phone numbers, written in any form. */
    public static CallerInfo getCallerInfoFromSipUri(Context context, String sipUri) {
        CallerInfo info = new CallerInfo();
        String number = SipUri.getDisplayedSimpleContact(sipUri);
        Cursor c = context.getContentResolver().query(Phone.CONTENT_URI,
                new String[] { Phone.CONTACT_ID, Phone.DISPLAY_NAME, Phone.NUMBER, Phone.PHOTO_URI },
                null, null, null);
        if (c == null) {
            return info;
        }
        while (!info.contactExists && c.moveToNext()) {
            if (PhoneNumberUtils.compare(number, c.getString(2))) {
                info.contactExists = true;
                info.personId = c.getLong(0);
                info.name = c.getString(1);
                info.phoneNumber = c.getString(2);
                info.photoUri = c.getString(3) == null ? null : Uri.parse(c.getString(3));
            }
        }
        c.close();
        return info;
    }
}
