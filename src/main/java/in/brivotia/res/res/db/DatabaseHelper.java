/*
 * Keeps a single SQLite table that maps a key to a JSON text, reached through one shared helper
 * for each application context. getInstance creates the helper. saveChartData then writes a value,
 * getChartData reads it back, and clearDataBase empties the table. If the schema version changes,
 * the table is dropped and created again, so every cached answer is lost.
 */
package in.brivotia.res.res.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Local cache of server answers: one JSON text per key, so screens can show the last answer when
 * offline.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "res_cache.db";
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE_CHART_DATA = "chart_data";
    private static final String KEY_NAME = "name";
    private static final String KEY_DATA = "data";

    /**
     * Shared by all callers, and guarded by the synchronized getInstance.
     */
    private static DatabaseHelper instance;

    private final Context context;

    private DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    /**
     * One helper per application object.
     */
    public static synchronized DatabaseHelper getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        // When a different application context is passed in, a new helper replaces the old one, so
        // the helper never holds on to a stale context.
        if (instance == null || instance.context != appContext) {
            instance = new DatabaseHelper(appContext);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Because name is the primary key, each key can have at most one row.
        db.execSQL("CREATE TABLE " + TABLE_CHART_DATA + " (" + KEY_NAME + " TEXT PRIMARY KEY, " + KEY_DATA + " TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An upgrade throws away the cached data instead of migrating it.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CHART_DATA);
        onCreate(db);
    }

    /**
     * Stores json under key, replacing what was there.
     */
    public void saveChartData(String key, String json) {
        ContentValues values = new ContentValues();
        values.put(KEY_NAME, key);
        values.put(KEY_DATA, json);
        // CONFLICT_REPLACE deletes any existing row with the same name and inserts the new one.
        // For example, saving "x" twice leaves only the second JSON.
        getWritableDatabase().insertWithOnConflict(TABLE_CHART_DATA, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * The JSON stored under key, or "" when nothing is stored.
     */
    public String getChartData(String key) {
        String[] selectionArgs = {key};
        Cursor cursor = getReadableDatabase().query(TABLE_CHART_DATA, new String[]{KEY_DATA}, KEY_NAME + "=?",
                selectionArgs, null, null, null);
        try {
            // A row whose data is null also returns an empty string, the same as a missing row.
            if (cursor.moveToFirst() && cursor.getString(0) != null) {
                return cursor.getString(0);
            }
            return "";
        } finally {
            // Because the close is in a finally block, the cursor is closed even after the early
            // return.
            cursor.close();
        }
    }

    public void clearDataBase() {
        getWritableDatabase().delete(TABLE_CHART_DATA, null, null);
    }
}
