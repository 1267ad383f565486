/*
 * A content provider for tests: every query returns all rows of the images list, call turns its
 * argument path into a file Uri, and inserts, updates and deletes change nothing.
 */
package cn.lordavex.spurious.chat;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/** The device's media store in tests: the images the test adds; a scan keeps the file's path. */
public class MediaStand extends ContentProvider {
    /**
     * Each array is one row. Its length must match the queried projection, or MatrixCursor.addRow
     * throws IllegalArgumentException.
     */
    final List<String[]> images = new ArrayList<String[]>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        // The uri, selection, args and order are ignored, so rows come back in the order they were
        // added.
        MatrixCursor cursor = new MatrixCursor(projection);
        for (String[] image : images) {
            cursor.addRow(image);
        }
        return cursor;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        // the scanner names the file by its own path
        Bundle out = new Bundle();
        out.putParcelable(android.content.Intent.EXTRA_STREAM, Uri.fromFile(new java.io.File(arg)));
        return out;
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
