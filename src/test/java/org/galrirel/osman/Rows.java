package org.galrirel.osman;

import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.robolectric.RuntimeEnvironment;

/** Writes and reads rows through the app's own provider. */
public final class Rows {
    private Rows() {
    }

    /** Inserts columns given as name, value pairs and returns the new row's id. */
    public static int insert(Uri uri, Object... columns) {
        ContentValues values = new ContentValues();
        // Pairs run name, value; an odd count throws on the missing value. Every value goes in as
        // text, and SQLite's INTEGER columns store numeric text as integers.
        for (int i = 0; i < columns.length; i += 2) values.put((String) columns[i], String.valueOf(columns[i + 1]));
        return (int) ContentUris.parseId(RuntimeEnvironment.getApplication().getContentResolver().insert(uri, values));
    }

    public static Cursor query(Uri uri, String[] projection, String selection) {
        // Sorting by _id returns rows in insertion order. moveToFirst leaves the cursor on row 0,
        // or past the end when empty.
        Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(uri, projection, selection, null, "_id");
        cursor.moveToFirst();
        return cursor;
    }
}
