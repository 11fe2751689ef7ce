/*
 * Reads DataTracker's SQLite database straight from the file named by Const.DB_NAME. rows opens
 * the file read-only on each call and returns the module, category and data of one event's rows in
 * id order. await polls rows every 20 ms until the wanted count appears or 10 s have passed.
 */
package com.lorlavio.android.datatrack;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.SystemClock;

import com.lorlavio.android.datatrack.config.Const;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the rows DataTracker keeps in its database (written on its own thread).
 */
public final class StoredEvents {

    /** Rows of the event as {module, category, data}. */
    public static List<String[]> rows(Context context, String event) {
        List<String[]> rows = new ArrayList<>();
        File file = context.getDatabasePath(Const.DB_NAME);
        // No file yet means nothing was written, so an empty list comes back rather than an error.
        if (!file.exists()) {
            return rows;
        }
        // A fresh read-only connection on each call sees what the tracker has committed so far;
        // closing it in finally leaves no handle open between polls.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor c = db.rawQuery("SELECT module, category, data FROM event WHERE event = ? ORDER BY id",
                new String[]{event})) {
            while (c.moveToNext()) {
                rows.add(new String[]{c.getString(0), c.getString(1), c.getString(2)});
            }
        } finally {
            db.close();
        }
        return rows;
    }

    /** Waits up to 10 s for the event to have [count] rows. */
    public static List<String[]> await(Context context, String event, int count) {
        long end = SystemClock.uptimeMillis() + 10_000;
        while (true) {
            List<String[]> rows;
            try {
                rows = rows(context, event);
            } catch (SQLiteException tableNotCreatedYet) {
                rows = new ArrayList<>();
            }
            // Returns only on an exact count, so awaiting 0 waits for rows to go away; at the
            // deadline it returns what it last read, and the caller's size assert fails.
            if (rows.size() == count || SystemClock.uptimeMillis() > end) {
                return rows;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt ends the wait as a test failure.
                throw new AssertionError(e);
            }
        }
    }
}
