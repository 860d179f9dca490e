package com.dorvira.model.data.managers;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.dorvira.model.data.vo.ContactVO;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the phone's address book. Needs the READ_CONTACTS permission; without it the stream
 * ends with the SecurityException.
 */
public class ContactManager {

    /**
     * Emits one ContactVO per contact, with its emails and phone numbers (primary ones first), on
     * an io thread.
     */
    public static Observable<ContactVO> fetch(Context ctx) {
        final ContentResolver resolver = ctx.getApplicationContext().getContentResolver();
        return Observable.fromCallable(() -> readContacts(resolver))
                .flatMapIterable(contacts -> contacts)
                .subscribeOn(Schedulers.io());
    }

    private static List<ContactVO> readContacts(ContentResolver resolver) {
        // Keyed by contact id; kept in the provider's order.
        Map<Long, ContactVO> contacts = new LinkedHashMap<>();

        Cursor cursor = resolver.query(ContactsContract.Contacts.CONTENT_URI,
                new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.IN_VISIBLE_GROUP},
                null, null, null);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    ContactVO vo = new ContactVO();
                    vo.id = cursor.getLong(0);
                    vo.displayName = cursor.getString(1);
                    vo.inVisibleGroup = cursor.getInt(2);
                    contacts.put(vo.id, vo);
                }
            } finally {
                cursor.close();
            }
        }

        readData(resolver, ContactsContract.CommonDataKinds.Email.CONTENT_URI, ContactsContract.CommonDataKinds.Email.ADDRESS, contacts, true);
        readData(resolver, ContactsContract.CommonDataKinds.Phone.CONTENT_URI, ContactsContract.CommonDataKinds.Phone.NUMBER, contacts, false);

        for (ContactVO vo : contacts.values()) {
            // As the contacts app does, a contact without a name goes by its email or number.
            if (vo.displayName == null)
                vo.displayName = vo.emails.size() > 0 ? vo.emails.get(0) : vo.phoneNumbers.size() > 0 ? vo.phoneNumbers.get(0) : "";
        }

        return new ArrayList<>(contacts.values());
    }

    /**
     * Add each row's value to its contact's emails or phone numbers, skipping empty values and
     * repeats. Rows of contacts not in the map are ignored.
     */
    private static void readData(ContentResolver resolver, Uri uri, String column, Map<Long, ContactVO> contacts, boolean emails) {
        Cursor cursor = resolver.query(uri,
                new String[]{ContactsContract.Data.CONTACT_ID, column},
                null, null,
                ContactsContract.Data.IS_SUPER_PRIMARY + " DESC, " + ContactsContract.Data.IS_PRIMARY + " DESC");
        if (cursor == null)
            return;

        try {
            while (cursor.moveToNext()) {
                ContactVO vo = contacts.get(cursor.getLong(0));
                String value = cursor.getString(1);
                if (vo == null || value == null || value.trim().isEmpty())
                    continue;

                List<String> values = emails ? vo.emails : vo.phoneNumbers;
                if (!values.contains(value))
                    values.add(value);
            }
        } finally {
            cursor.close();
        }
    }
}
