/*
 * Opens reader.db lazily through the SQLiteOpenHelper made in onCreate, and that helper builds all
 * three tables on first open. Query, insert and update each resolve the table from the URI with
 * table() and run the call on the helper's database. Queries register their cursor on the request
 * URI, and insert and update notify that URI afterwards, so cursors registered there learn of each
 * change.
 */
package org.galrirel.osman.tools;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import java.util.Arrays;
import java.util.List;

/**
 * Serves the pages, category and notes tables of Reader from one SQLite database. The URI's last
 * segment names the table; selections pass through as the callers give them.
 */
public class ReaderProvider extends ContentProvider {
    private static final List<String> TABLES = Arrays.asList("pages", "category", "notes");
    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        // At version 1 the helper runs its onCreate only when the database file does not exist
        // yet.
        helper = new SQLiteOpenHelper(getContext(), "reader.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE pages (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, path TEXT,"
                        + " category_id INTEGER, isNew INTEGER, alarmTime INTEGER)");
                db.execSQL("CREATE TABLE category (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT)");
                db.execSQL("CREATE TABLE notes (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, note TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    private static String table(Uri uri) {
        String table = uri.getLastPathSegment();
        // Only the last segment is checked, so a URI with an id appended, such as .../pages/3,
        // yields "3" and throws IllegalArgumentException.
        if (!TABLES.contains(table)) throw new IllegalArgumentException("Unknown URI " + uri);
        return table;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = helper.getReadableDatabase().query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // The URI comes back with the row id appended, so .../pages becomes .../pages/7, which
        // Rows.insert parses back; a failed insert returns -1 and that is appended instead.
        long id = helper.getWritableDatabase().insert(table(uri), null, values);
        getContext().getContentResolver().notifyChange(uri, null);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = helper.getWritableDatabase().update(table(uri), values, selection, selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Nothing deletes from " + uri);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
