/*
 * Keeps two tables in one singleton helper: events with their insert time and JSON, and crash
 * reports as Gson JSON of CrashModel. Events are read in batches, oldest first, and deleted up to
 * the highest row id a batch reached, so rows inserted during a flush survive it. Crashes are read
 * only as the newest row and are then cleared all together. Each method opens the database through
 * SQLiteOpenHelper on demand, so the first call creates the tables.
 */
package com.ixvoza.lib.seclibng.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;
import com.ixvoza.lib.seclibng.crashreport.model.CrashModel;

import java.util.ArrayList;
import java.util.List;

/**
 * SecLib's own database: events waiting to be flushed, and fatal crash reports waiting to be submitted.
 */
public class SqliteDb extends SQLiteOpenHelper {

    private static final String DB_NAME = "seclib.db";
    private static final int DB_VERSION = 1;
    /** Events older than this are dropped by deleteOldData. */
    private static final long MAX_EVENT_AGE_MS = 7L * 24 * 60 * 60 * 1000;

    /**
     * One helper per process, so every caller shares the same open database.
     */
    private static SqliteDb instance;

    /** One stored event: its row id and JSON. */
    public static final class StoredEvent {
        public final long id;
        public final String json;

        StoredEvent(long id, String json) {
            this.id = id;
            this.json = json;
        }
    }

    private SqliteDb(Context context) {
        // Only the application context is kept, so the singleton never holds an activity alive.
        super(context.getApplicationContext(), DB_NAME, null, DB_VERSION);
    }

    public static synchronized SqliteDb getInstance(Context context) {
        if (instance == null) {
            // Created on the first call; later calls ignore their context argument.
            instance = new SqliteDb(context);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // AUTOINCREMENT keeps ids growing and never reuses them, which deleteEventsUpTo relies on.
        // created holds epoch milliseconds for deleteOldData.
        db.execSQL("CREATE TABLE events (id INTEGER PRIMARY KEY AUTOINCREMENT, created INTEGER NOT NULL, data TEXT NOT NULL)");
        db.execSQL("CREATE TABLE crashes (id INTEGER PRIMARY KEY AUTOINCREMENT, data TEXT NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void insertEvent(String json) {
        ContentValues values = new ContentValues();
        // Stamped with the device clock at insert time, so age is counted from storage, not from
        // when the event happened.
        values.put("created", System.currentTimeMillis());
        values.put("data", json);
        getWritableDatabase().insert("events", null, values);
    }

    /** The oldest events first, at most limit of them. */
    public List<StoredEvent> getEvents(int limit) {
        List<StoredEvent> events = new ArrayList<StoredEvent>();
        // Ordered by id ascending, which is insert order. For example, with ids 3 to 10 stored and
        // a limit of 5, ids 3 to 7 come back.
        Cursor c = getReadableDatabase().query("events", new String[]{"id", "data"}, null, null, null, null,
                "id", String.valueOf(limit));
        try {
            while (c.moveToNext()) {
                events.add(new StoredEvent(c.getLong(0), c.getString(1)));
            }
        } finally {
            c.close();
        }
        return events;
    }

    /** Deletes the events up to and including the given row id (those a flush has sent). */
    public void deleteEventsUpTo(long lastId) {
        // Given the last id of a batch, such as 7, rows 3 to 7 are removed, and rows 8 onward stay
        // even if they were added while the flush was running.
        getWritableDatabase().delete("events", "id <= ?", new String[]{String.valueOf(lastId)});
    }

    public int getEventsCount() {
        return (int) DatabaseUtils.queryNumEntries(getReadableDatabase(), "events");
    }

    /** Drops events kept longer than a week. */
    public void deleteOldData() {
        // With the current time T, rows created before T − 604,800,000 ms are removed; a row
        // exactly at the limit stays.
        long limit = System.currentTimeMillis() - MAX_EVENT_AGE_MS;
        getWritableDatabase().delete("events", "created < ?", new String[]{String.valueOf(limit)});
    }

    public void insertCrash(CrashModel crash) {
        ContentValues values = new ContentValues();
        // A new Gson each time; the stored text is whatever Gson makes of CrashModel's fields.
        values.put("data", new Gson().toJson(crash));
        getWritableDatabase().insert("crashes", null, values);
    }

    /** The latest stored crash report, or null when there is none. */
    public CrashModel getCrashes() {
        // Sorted by id descending with a limit of 1, so only the newest report is read; older rows
        // stay until deleteCrashes.
        Cursor c = getReadableDatabase().query("crashes", new String[]{"data"}, null, null, null, null,
                "id DESC", "1");
        try {
            // moveToFirst is false on an empty table, which gives null.
            return c.moveToFirst() ? new Gson().fromJson(c.getString(0), CrashModel.class) : null;
        } finally {
            c.close();
        }
    }

    public void deleteCrashes() {
        // A null where-clause removes every row, including older reports that getCrashes never
        // returned.
        getWritableDatabase().delete("crashes", null, null);
    }
}
