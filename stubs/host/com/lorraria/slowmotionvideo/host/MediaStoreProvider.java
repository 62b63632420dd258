/*
 * Stand-in for the device's media store (the provider of authority "media"), which Robolectric
 * lacks: one in-memory SQLite table of videos with the columns the app reads and writes, queried,
 * inserted into and deleted from through MediaStore.Video.Media.EXTERNAL_CONTENT_URI (a row by
 * the Uri with its id appended).
 */
package com.lorraria.slowmotionvideo.host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

public class MediaStoreProvider extends ContentProvider {

    private static final String TABLE = "video";

    /** The database of the provider made last; the next one closes it (one provider a test). */
    private static SQLiteDatabase last;

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        if (last != null) {
            last.close();
        }
        db = last = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE video (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, _display_name TEXT,"
                + " _size INTEGER, duration INTEGER, date_added INTEGER, title TEXT, description TEXT,"
                + " mime_type TEXT, datetaken INTEGER, bucket_id TEXT, bucket_display_name TEXT)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return db.query(TABLE, projection, where(uri, selection), args(uri, selectionArgs), null, null, sortOrder);
    }

    /** Adds the row; date_added (seconds) is now when the values leave it out. */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues(values);
        if (!row.containsKey("date_added")) {
            row.put("date_added", System.currentTimeMillis() / 1000);
        }
        return ContentUris.withAppendedId(uri, db.insert(TABLE, null, row));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return db.delete(TABLE, where(uri, selection), args(uri, selectionArgs));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update(TABLE, values, where(uri, selection), args(uri, selectionArgs));
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /** The selection, narrowed to one row when the Uri ends in an id. */
    private static String where(Uri uri, String selection) {
        if (!TextUtils.isDigitsOnly(uri.getLastPathSegment())) {
            return selection;
        }
        return TextUtils.isEmpty(selection) ? "_id=?" : "_id=? AND (" + selection + ")";
    }

    private static String[] args(Uri uri, String[] selectionArgs) {
        if (!TextUtils.isDigitsOnly(uri.getLastPathSegment())) {
            return selectionArgs;
        }
        int n = selectionArgs == null ? 0 : selectionArgs.length;
        String[] args = new String[n + 1];
        args[0] = uri.getLastPathSegment();
        for (int i = 0; i < n; i++) {
            args[i + 1] = selectionArgs[i];
        }
        return args;
    }
}
