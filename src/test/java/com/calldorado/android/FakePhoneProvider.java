package com.calldorado.android;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract;

import java.util.ArrayList;
import java.util.List;

/**
 * Test helper: the phone's contacts (phone lookup) and call log, from the rows a test adds.
 */
public class FakePhoneProvider extends ContentProvider {

    public static final List<Object[]> contacts = new ArrayList<>();
    public static final List<Object[]> calls = new ArrayList<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (ContactsContract.AUTHORITY.equals(uri.getAuthority()) && uri.getPath().startsWith("/phone_lookup")) {
            MatrixCursor cursor = new MatrixCursor(projection);
            for (Object[] contact : contacts) {
                if (contact[2].equals(uri.getLastPathSegment())) {
                    cursor.addRow(new Object[]{contact[0], contact[1]});
                }
            }
            return cursor;
        }
        if (CallLog.AUTHORITY.equals(uri.getAuthority())) {
            MatrixCursor cursor = new MatrixCursor(new String[]{CallLog.Calls._ID, CallLog.Calls.CACHED_NAME, CallLog.Calls.DATE,
                    CallLog.Calls.NUMBER, CallLog.Calls.TYPE, CallLog.Calls.DURATION});
            for (Object[] call : calls) {
                cursor.addRow(call);
            }
            return cursor;
        }
        return null;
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
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
