package com.normetix.api;

import android.net.Uri;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the SIP engine: the SIP URI helpers, for contacts written as
 * [["]display name["]] <sip:user@host> or sip:user@host.
 */
public class SipUri {
    private static final Pattern CONTACT = Pattern.compile("(?:\"?([^\"<]*?)\"?\\s*<)?\\s*sips?:([^@>;]*)");

    /** Escapes a user name for the user part of a SIP URI (RFC 3261 keeps &=+$,;?/ there). */
    public static String encodeUser(String user) {
        return Uri.encode(user, "&=+$,;?/");
    }

    /** The display name when the contact has one, else its user part, e.g. the number called. */
    public static String getDisplayedSimpleContact(String contact) {
        Matcher m = CONTACT.matcher(contact == null ? "" : contact);
        if (!m.lookingAt()) {
            return contact;
        }
        String name = m.group(1) == null ? "" : m.group(1).trim();
        return name.length() > 0 ? name : Uri.decode(m.group(2));
    }
}
