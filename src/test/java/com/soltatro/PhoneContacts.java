package com.soltatro;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/** The phone's contacts for a test: Robolectric has no contacts provider of its own. */
public class PhoneContacts extends ContentProvider {

    static final List<Object[]> ROWS = new ArrayList<Object[]>();

    /** Installs the provider with these rows of {contact id, display name, number}. */
    static void set(Object[]... rows) {
        ROWS.clear();
        for (Object[] r : rows) {
            ROWS.add(r);
        }
        Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        if (!uri.toString().startsWith(ContactsContract.CommonDataKinds.Phone.CONTENT_URI.toString())) {
            return new MatrixCursor(projection == null ? new String[0] : projection);
        }
        MatrixCursor c = new MatrixCursor(new String[] { ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER });
        for (Object[] r : ROWS) {
            c.addRow(r);
        }
        return c;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
