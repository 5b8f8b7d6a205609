/*
 * Loads the contacts that have a phone number from the Android Contacts provider into one flat
 * list, where a ContactHeader comes before each run of contacts that share a first letter, and
 * records each header's position in a second list. A single instance is created through
 * getInstance. It builds the full list at construction and rebuilds it on refreshContactList or
 * refreshContacts. getFilteredContactList either copies that cached list or runs a new name query.
 * Both paths go through fillContactLists, which reads cursor columns by the IndexAllContacts
 * indexes, so the projections in getAllContacts and getFilteredContacts must keep the same column
 * order. The remaining methods query the phone data table by number or contact id.
 */
package com.belderen.data;

import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.util.Log;

import com.belderen.models.ContactListBundle;
import com.belderen.models.contacts.Contact;
import com.belderen.models.contacts.ContactHeader;
import com.belderen.models.contacts.PhoneItem;
import com.belderen.utils.Tools;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ContactManager {

    /**
     * Holds the one instance; the Context given on the first getInstance call is kept for every
     * later query.
     */
    private static ContactManager instance = null;

    private Context context;

    /**
     * Mixes ContactHeader entries and Contact entries in display order; each entry's listSection
     * is the index in this list of the header it belongs to.
     */
    private  List<Contact> contacts  = new ArrayList<Contact>();
    /**
     * Index in contacts of every header, in ascending order, matching the listSection values set
     * on the entries.
     */
    private  List<Integer> headersPos = new ArrayList<Integer>();


    /**
     * The first call creates the instance and queries the provider at once; any later ctx argument
     * is ignored and the same instance is returned.
     */
    public static ContactManager getInstance(Context ctx) {
        if (instance == null){
            instance = new ContactManager(ctx);
        }
        return instance;
    }

    private ContactManager(Context ctx) {
        context = ctx;
        buildContactList();
    }

    /**
     * With a null or empty filter no query runs and the bundle gets the cached entries and header
     * positions as last built. Otherwise a LIKE query on the name fills the bundle's own lists.
     */
    public ContactListBundle getFilteredContactList(String filter){
        ContactListBundle bundle = new ContactListBundle();
        if (filter == null || filter.isEmpty()) {
            bundle.contactList.addAll(contacts);
            bundle.sectionListPos.addAll(headersPos);
        } else {
            fillContactLists(filter, bundle.contactList, bundle.sectionListPos);
        }
        return bundle;
    }

    private void buildContactList() {
        fillContactLists(null, contacts, headersPos);
    }

    /**
     * Rebuilds in place: the same list objects returned by getAllContactObj and getHeadersPos are
     * cleared and refilled.
     */
    public void refreshContactList() {
        buildContactList();
    }

    /**
     * Fills the two given lists from a cursor sorted by lower-cased name. For example, the names
     * "anna", "Alberto" and "bruno" come back as Alberto, anna, bruno and produce: header A at 0,
     * Alberto at 1, anna at 2 (both with listSection 0), header B at 3, bruno at 4 (listSection
     * 3), and positions [0, 3]. If either list is null, nothing is queried.
     */
    private void fillContactLists(String filterText, List<Contact> contacts, List<Integer> positions) {
        if (contacts == null || positions == null) {
            return;
        }
        // Both lists are cleared first, so the result replaces any earlier content rather than
        // appending to it.
        contacts.clear();
        positions.clear();

        Cursor cursor = null;
        if (filterText != null && !filterText.isEmpty()) {
            cursor = getFilteredContacts(filterText);
        } else {
            cursor = getAllContacts();
        }

        String prevSection = null;
        String currentSection;
        // Stays -1 only until the first row. Because prevSection starts as null, the first row
        // always opens a header.
        int currentSectionIndex = -1;
        Contact currContact;
        while( cursor.moveToNext() ) {
            currContact = new Contact();
            currContact.setId(cursor.getLong(IndexAllContacts.ID));
            currContact.setName(cursor.getString(IndexAllContacts.DISPLAY_NAME));
            // Before Honeycomb the projection has only two columns and the image indexes are -1,
            // so the photo columns are read only when this check passes.
            if (Tools.isAtLeastHoneyComb()) {
                currContact.setImageThumb(cursor.getString(IndexAllContacts.IMAGE_THUMB));
                currContact.setImage(cursor.getString(IndexAllContacts.IMAGE));
            }

            // The section key is the first character of the name, upper-cased with the default
            // locale, or empty for a contact without a name. The order from the query keeps each
            // key's contacts together.
            String name = currContact.getName();
            currentSection = name.isEmpty() ? "" : name.substring(0, 1).toUpperCase(Locale.getDefault());
            // Keys are compared after upper-casing and the query sorts by lower(name), so "adam"
            // and "Anna" fall under the same "A" header rather than opening two.
            if (!currentSection.equals(prevSection)) {
                currentSectionIndex = contacts.size();
                ContactHeader header = new ContactHeader(currentSection);
                header.setListSection(currentSectionIndex);
                contacts.add(header);
                positions.add(currentSectionIndex);

                prevSection = currentSection;
            }
            // Points the contact at the header opened for its key, the one added last.
            currContact.setListSection(currentSectionIndex);
            contacts.add(currContact);
        }
        cursor.close();
    }

    /**
     * Matches the NUMBER column as an exact string, so a number formatted differently from the
     * stored one finds nothing and the method returns null. Only the first matching row is used.
     * The id set is the phone row's Data._ID, not the CONTACT_ID that getContactById and
     * getContactEntry look up.
     */
    public Contact getContactByPhone(String phone) {

        Contact contact = null;
        Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
        ContentResolver cResolver = context.getContentResolver();
        String[] projection = new String[] {
                ContactsContract.Data._ID,
                ContactsContract.Data.DISPLAY_NAME
        };
        String where = ContactsContract.CommonDataKinds.Phone.NUMBER + " = ?";
        String[] params = new String[] {phone};
        Cursor phoneEntry = cResolver.query(uri, projection, where, params, null);
        if (phoneEntry.moveToNext()) {
            contact = new Contact();
            contact.setId(phoneEntry.getLong(0));
            contact.setName(phoneEntry.getString(1));
            contact.addPhone(new PhoneItem(phone, null));
        }
        phoneEntry.close();

        return contact;
    }

    /**
     * Uses the first phone row of the contact only for its name and photo URIs. It returns null
     * when the contact has no phone rows; addFavorite and getAllFavorites depend on that null.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public Contact getContactById(long id) {
        Contact contact = null;
        Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
        ContentResolver cResolver = context.getContentResolver();
        String[] projection = new String[] {
                ContactsContract.Data.DISPLAY_NAME,
                ContactsContract.Data.PHOTO_URI,
                ContactsContract.Data.PHOTO_THUMBNAIL_URI
        };
        String where = ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?";
        String[] params = new String[] {String.valueOf(id)};
        Cursor phoneEntry = cResolver.query(uri, projection, where, params, null);
        if (phoneEntry.moveToNext()) {
            contact = new Contact();
            contact.setId(id);
            contact.setName(phoneEntry.getString(0));
            contact.setImage(phoneEntry.getString(1));
            contact.setImageThumb(phoneEntry.getString(2));
        }
        phoneEntry.close();
        return contact;
    }

    // ottiene la lista dei numeri di telefono associata al contatto
    public Contact getContactEntry(long contactId) {
        Contact contact = new Contact();
        Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
        ContentResolver cResolver = context.getContentResolver();
        String[] projection = new String[] {
                ContactsContract.CommonDataKinds.Phone.NUMBER,
                ContactsContract.CommonDataKinds.Phone.TYPE,
                ContactsContract.CommonDataKinds.Phone.LABEL
        };
        String where = ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?";
        String[] params = new String[] {String.valueOf(contactId)};
        Cursor phoneEntry = cResolver.query(uri, projection, where, params, null);
        if (phoneEntry.getCount() == 0) {
            phoneEntry.close();
            return null;
        }

        while(phoneEntry.moveToNext()) {
            PhoneItem newPhone = new PhoneItem();
            String number = phoneEntry.getString(0);
            int type = phoneEntry.getInt(1);
            String label = phoneEntry.getString(2);

            newPhone.setNumber(number);
            String typeLabel = ContactsContract.CommonDataKinds.Phone.getTypeLabel(context.getResources(), type, label).toString();
            newPhone.setType(typeLabel);
            contact.addPhone(newPhone);
        }
        phoneEntry.close();
        try {
            contact.setId(contactId);
        } catch (Exception ex) {
            Log.w("talvevan", "/!\\ Attenzione /!\\ l'id non è un LONG: " + contactId);
        }



        return contact;
    }

    /**
     * Restituisce la lista di tutti i numeri di telefono che trova associati al contatto
     */
    public Contact getContactEntry(String contactId) {
        Contact contact = null;
        try {
            // controllo se il parametro è valido e traducibile in un intero di tipo long
            // dovrebbe essere l'id del contatto
            long contactIdLong = Long.parseLong(contactId);
            contact = getContactEntry(contactIdLong);
        } catch(Exception ex) {
            // TODO gestire l'errore di parsing
        }
        return contact;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public Cursor getAllContacts() {
            ContentResolver cResolver = context.getContentResolver();
            Uri CONTENT_URI = ContactsContract.Contacts.CONTENT_URI;
            String[] projection;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                projection = new String [] {
                        ContactsContract.Contacts._ID,
                        ContactsContract.Contacts.DISPLAY_NAME
                };
            } else {
                projection = new String [] {
                        ContactsContract.Contacts._ID,
                        ContactsContract.Contacts.DISPLAY_NAME,
                        ContactsContract.Contacts.PHOTO_THUMBNAIL_URI,
                        ContactsContract.Contacts.PHOTO_URI
                };
            }

            String where = ContactsContract.Contacts.HAS_PHONE_NUMBER + " != ?";
            String[] args = new String[] {"0"};
            String orderBy = "lower(" + ContactsContract.Contacts.DISPLAY_NAME + ")  ASC";
            return cResolver.query(CONTENT_URI, projection, where, args, orderBy);

    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public Cursor getFilteredContacts(String name) {
        // name è la stringa da ricercare
        name = "%" + name + "%";
        ContentResolver cResolver = context.getContentResolver();
        Uri CONTENT_URI = ContactsContract.Contacts.CONTENT_URI;
        String[] projection;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            projection = new String [] {
                    ContactsContract.Contacts._ID,
                    ContactsContract.Contacts.DISPLAY_NAME
            };
        } else {
            projection = new String [] {
                    ContactsContract.Contacts._ID,
                    ContactsContract.Contacts.DISPLAY_NAME,
                    ContactsContract.Contacts.PHOTO_THUMBNAIL_URI,
                    ContactsContract.Contacts.PHOTO_URI
            };
        }

        // Same phone-number filter, ordering and projection as getAllContacts, plus the name
        // match, so fillContactLists reads both cursors the same way.
        String where = ContactsContract.Contacts.HAS_PHONE_NUMBER + " != ?" +
                " AND " + ContactsContract.Contacts.DISPLAY_NAME + " like ?";
        String[] args = new String[] {String.valueOf(0), name};
        String orderBy = "lower(" + ContactsContract.Contacts.DISPLAY_NAME + ")  ASC";
        return cResolver.query(CONTENT_URI, projection, where, args, orderBy);
    }

    /* *****************************
                Getters
    ***************************** */

    // getters delle liste caricate da questo manager
    public List<Integer> getHeadersPos() {
        return headersPos;
    }

    public List<Contact> getAllContactObj() {
        return contacts;
    }

    /**
     * Does the same rebuild as refreshContactList.
     */
    public void refreshContacts() {
        buildContactList();
    }

    /* *****************************
                Classi
    ***************************** */

    /**
     * indici per la query ricerca contatti
     */
    public static class IndexAllContacts {
        // campi ritornati dalla query ===========================
        public static int ID = 0;
        public static int DISPLAY_NAME = 1;
        /**
         * Set to -1 before Honeycomb, when the projection has no photo columns; fillContactLists
         * then never reads these indexes.
         */
        public static int IMAGE_THUMB = Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? -1 : 2;
        public static int IMAGE = Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? -1 : 3;
    }

}
