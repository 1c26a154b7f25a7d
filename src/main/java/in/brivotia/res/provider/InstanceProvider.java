/*
 * Content provider over the instances table of instances.db. A static helper, shared with the
 * DAOs, also gives direct access to the forms table in the same file. URIs match either the whole
 * table or one row. A row URI puts _id=? ahead of any caller selection and the row id ahead of the
 * caller's arguments. Insert accepts only the table URI and returns the new row's URI. Insert,
 * update and delete notify observers, and query cursors watch the URI they were made from.
 */
package in.brivotia.res.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;

import in.brivotia.res.provider.InstanceProviderAPI.InstanceColumns;

/**
 * The instances table behind InstanceColumns.CONTENT_URI. The same database also holds the forms
 * table, which FormsDao reads and writes through getDatabaseHelper.
 */
public class InstanceProvider extends ContentProvider {

    private static final String DATABASE_NAME = "instances.db";
    /**
     * Raising this runs onUpgrade, which drops both tables with all their rows and recreates them
     * empty.
     */
    private static final int DATABASE_VERSION = 1;
    public static final String INSTANCES_TABLE_NAME = "instances";
    public static final String FORMS_TABLE_NAME = "forms";

    /**
     * Codes returned by URI_MATCHER: INSTANCES is the whole table, INSTANCE_ID one row whose
     * number is its _id.
     */
    private static final int INSTANCES = 1;
    private static final int INSTANCE_ID = 2;

    private static final UriMatcher URI_MATCHER;

    static {
        URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
        URI_MATCHER.addURI(InstanceProviderAPI.AUTHORITY, "instances", INSTANCES);
        // # matches digits only, so a path such as instances/abc gives NO_MATCH and every method
        // throws IllegalArgumentException.
        URI_MATCHER.addURI(InstanceProviderAPI.AUTHORITY, "instances/#", INSTANCE_ID);
    }

    /**
     * Created on first use by getDatabaseHelper and replaced when that is called with a different
     * application context.
     */
    private static DatabaseHelper databaseHelper;

    /**
     * Creates the instances and forms tables.
     */
    public static class DatabaseHelper extends SQLiteOpenHelper {
        /**
         * Kept so getDatabaseHelper can tell whether this helper belongs to the current
         * application context.
         */
        private final Context context;

        DatabaseHelper(Context context) {
            // The database file is opened on the first getReadableDatabase or getWritableDatabase
            // call, which runs onCreate when the file is new.
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
            this.context = context;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Every value column, inspectionId included, is TEXT, so ids such as -1 are stored and
            // matched as strings. AUTOINCREMENT ids start at 1 and are not reused, which insert
            // below relies on when it treats a positive id as success.
            db.execSQL("CREATE TABLE " + INSTANCES_TABLE_NAME + " ("
                    + InstanceColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "inspectionId TEXT, "
                    + InstanceColumns.DISPLAY_NAME + " TEXT, "
                    + InstanceColumns.STATUS + " TEXT, "
                    + InstanceColumns.JR_FORM_ID + " TEXT, "
                    + "jrVersion TEXT, "
                    + InstanceColumns.INSTANCE_FILE_PATH + " TEXT, "
                    + "submissionUri TEXT, "
                    + "canEditWhenComplete TEXT, "
                    + "inspectionDate TEXT, "
                    + "inspectionType TEXT, "
                    + "inspectionBuildingName TEXT, "
                    + "inspectionCompanyName TEXT, "
                    + "inspectionDepartment TEXT, "
                    + "inspectionSendingStatus TEXT, "
                    + "jsonObjectInspection TEXT, "
                    + "templateName TEXT, "
                    + "templateUrl TEXT, "
                    + "instanceDownloadUrl TEXT, "
                    + "instanceSubmissionUrl TEXT, "
                    + "resOrGp TEXT, "
                    + "imageUploadUrl TEXT, "
                    + "fileUploadUrl TEXT, "
                    + "officeId TEXT, "
                    + "billNumber TEXT, "
                    + "workTypeId TEXT, "
                    + "date TEXT);");

            // jrFormId has no unique constraint; FormsDao.saveForm deletes the matching row before
            // inserting to keep one row per form.
            db.execSQL("CREATE TABLE " + FORMS_TABLE_NAME + " ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "jrFormId TEXT, "
                    + "displayName TEXT, "
                    + "formFilePath TEXT, "
                    + "workTypeId TEXT, "
                    + "resOrGp TEXT, "
                    + "date TEXT);");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Any version change therefore loses every stored instance and form.
            db.execSQL("DROP TABLE IF EXISTS " + INSTANCES_TABLE_NAME);
            db.execSQL("DROP TABLE IF EXISTS " + FORMS_TABLE_NAME);
            onCreate(db);
        }
    }

    /**
     * One helper per application object, shared by this provider and the DAOs.
     */
    public static synchronized DatabaseHelper getDatabaseHelper(Context context) {
        // Holding only the application context keeps an activity out of the static field;
        // comparing by identity gives a new Application object its own helper.
        Context appContext = context.getApplicationContext();
        if (databaseHelper == null || databaseHelper.context != appContext) {
            databaseHelper = new DatabaseHelper(appContext);
        }
        return databaseHelper;
    }

    @Override
    public boolean onCreate() {
        // Nothing is opened here; the database is reached through getDatabaseHelper on first use.
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteDatabase db = getDatabaseHelper(getContext()).getReadableDatabase();
        Cursor c;
        switch (URI_MATCHER.match(uri)) {
            case INSTANCES:
                c = db.query(INSTANCES_TABLE_NAME, projection, selection, selectionArgs, null, null, sortOrder);
                break;
            case INSTANCE_ID:
                // For instances/7 with selection status=?, this runs _id=? AND (status=?) with
                // args ["7", status].
                c = db.query(INSTANCES_TABLE_NAME, projection, whereWithId(selection),
                        argsWithId(uri, selectionArgs), null, null, sortOrder);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // Lets the cursor's observers hear notifyChange calls made for this URI.
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public String getType(Uri uri) {
        // MIME types from InstanceProviderAPI: the directory type for the table and the item type
        // for one row.
        switch (URI_MATCHER.match(uri)) {
            case INSTANCES:
                return InstanceColumns.CONTENT_TYPE;
            case INSTANCE_ID:
                return InstanceColumns.CONTENT_ITEM_TYPE;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Row URIs are rejected; the new row's id comes from the database.
        if (URI_MATCHER.match(uri) != INSTANCES) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }

        SQLiteDatabase db = getDatabaseHelper(getContext()).getWritableDatabase();
        long rowId = db.insert(INSTANCES_TABLE_NAME, null, values);
        // SQLiteDatabase.insert returns -1 on failure and ids here start at 1, so a positive value
        // means a stored row.
        if (rowId > 0) {
            Uri instanceUri = ContentUris.withAppendedId(InstanceColumns.CONTENT_URI, rowId);
            // Notifies the new row's URI; cursors on the table URI also receive it, since
            // setNotificationUri registers for descendants.
            getContext().getContentResolver().notifyChange(instanceUri, null);
            return instanceUri;
        }

        // Reached only when the insert failed; the caller gets an exception instead of a URI.
        throw new SQLException("Failed to insert row into " + uri);
    }

    @Override
    public int delete(Uri uri, String where, String[] whereArgs) {
        SQLiteDatabase db = getDatabaseHelper(getContext()).getWritableDatabase();
        int count;
        switch (URI_MATCHER.match(uri)) {
            case INSTANCES:
                count = db.delete(INSTANCES_TABLE_NAME, where, whereArgs);
                break;
            case INSTANCE_ID:
                count = db.delete(INSTANCES_TABLE_NAME, whereWithId(where), argsWithId(uri, whereArgs));
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // Sent even when count is 0.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String where, String[] whereArgs) {
        SQLiteDatabase db = getDatabaseHelper(getContext()).getWritableDatabase();
        int count;
        switch (URI_MATCHER.match(uri)) {
            case INSTANCES:
                count = db.update(INSTANCES_TABLE_NAME, values, where, whereArgs);
                break;
            case INSTANCE_ID:
                count = db.update(INSTANCES_TABLE_NAME, values, whereWithId(where), argsWithId(uri, whereArgs));
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    // "_id=?" joined with the caller's selection
    private static String whereWithId(String where) {
        // The caller's selection is put in parentheses so an OR inside it cannot bypass the id
        // check: _id=? AND (a=? OR b=?).
        return InstanceColumns._ID + "=?" + (TextUtils.isEmpty(where) ? "" : " AND (" + where + ")");
    }

    // the row id from the URI followed by the caller's arguments
    private static String[] argsWithId(Uri uri, String[] whereArgs) {
        // Null arguments count as none; for instances/5 with ["x"] the result is ["5", "x"],
        // lining the id up with the leading _id=?.
        int length = whereArgs == null ? 0 : whereArgs.length;
        String[] args = new String[length + 1];
        // parseId reads the last path segment, which the matcher has already required to be
        // digits.
        args[0] = String.valueOf(ContentUris.parseId(uri));
        if (length > 0) {
            System.arraycopy(whereArgs, 0, args, 1, length);
        }
        return args;
    }
}
