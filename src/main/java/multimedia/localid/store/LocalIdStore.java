/*
 * Keeps a two-way mapping between local ids and file paths in a SQLite table that db() opens
 * lazily on first use. insertRecord and updateRecord write a pair, replacing any row with the same
 * local id, then put it into the id-to-path map given to the constructor. queryPath reads a path
 * and caches it in that map too, while queryLocalId only reads. Writes to the map lock on the map
 * object itself, so other code sharing it can lock on the same object.
 */
package multimedia.localid.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Map;

import app.common.AppContext;

/**
 * Local ids and the file paths they stand for, kept in localid.db (table local_id). Every value is
 * bound as a parameter. Found and written pairs also go into the shared id-to-path map.
 */
public class LocalIdStore {

    /**
     * One row of the table; time is set when the record is built and decides which match
     * queryLocalId returns.
     */
    public static class LocalIdRecord {
        public String localId;
        public String path;
        public long time;

        public LocalIdRecord(String localId, String path) {
            this.localId = localId;
            this.path = path;
            this.time = System.currentTimeMillis();
        }
    }

    private static final String TABLE = "local_id";

    /**
     * Owned by the caller and shared; this class only adds entries and never removes them.
     */
    private final Map<String, String> localIdToPath;
    private SQLiteOpenHelper helper;

    public LocalIdStore(Map<String, String> localIdToPath) {
        this.localIdToPath = localIdToPath;
    }

    /**
     * The helper is built once, under this object's lock, on the first call; each call then asks
     * it for the writable database, which SQLiteOpenHelper keeps open and reuses.
     */
    private synchronized SQLiteDatabase db() {
        if (helper == null) {
            Context context = AppContext.getApplication();
            helper = new SQLiteOpenHelper(context, "localid.db", null, 1) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                    db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE
                            + " (local_id TEXT PRIMARY KEY NOT NULL, path TEXT NOT NULL, time INTEGER)");
                    // The index on path serves queryLocalId, which looks rows up by path.
                    db.execSQL("CREATE INDEX IF NOT EXISTS local_id_path ON " + TABLE + " (path)");
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            };
        }
        return helper.getWritableDatabase();
    }

    public void insertRecord(LocalIdRecord record) {
        // A null record, or a pair with a null part, is dropped without a write, in line with the
        // NOT NULL columns.
        if (record == null || record.localId == null || record.path == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("local_id", record.localId);
        values.put("path", record.path);
        values.put("time", record.time);
        // CONFLICT_REPLACE swaps out the old row for an existing local id, so one id keeps one
        // path; the same path may still sit under several ids.
        db().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        synchronized (localIdToPath) {
            localIdToPath.put(record.localId, record.path);
        }
    }

    public void updateRecord(String localId, String path) {
        // The new record takes the current time, which makes this pair the newest for its path in
        // queryLocalId.
        insertRecord(new LocalIdRecord(localId, path));
    }

    public String queryPath(String localId) {
        if (localId == null) {
            return null;
        }
        try (Cursor c = db().rawQuery("SELECT path FROM " + TABLE + " WHERE local_id = ?", new String[]{localId})) {
            // Only the first row is read; local_id is the primary key, so there is at most one.
            String path = c.moveToFirst() ? c.getString(0) : null;
            // Only a found path is cached; a miss leaves the map untouched.
            if (path != null) {
                synchronized (localIdToPath) {
                    localIdToPath.put(localId, path);
                }
            }
            return path;
        }
    }

    public String queryLocalId(String path) {
        if (path == null) {
            return null;
        }
        // Several ids can share a path, so the newest wins: rows with times 100 and 200 give the
        // id written at 200. The result is not put into the map.
        try (Cursor c = db().rawQuery("SELECT local_id FROM " + TABLE + " WHERE path = ? ORDER BY time DESC LIMIT 1",
                new String[]{path})) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }
}
