package in.brivotia.res.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import in.brivotia.res.application.Collect;
import in.brivotia.res.provider.InstanceProvider;

/**
 * Reads and writes the forms table (downloaded templates), which lives in the instances database.
 */
public class FormsDao {

    public Cursor getFormsCursorForWorkTypeId(String workTypeId) {
        String[] selectionArgs = {workTypeId};
        return getDatabase().query(InstanceProvider.FORMS_TABLE_NAME, null, "workTypeId=?", selectionArgs,
                null, null, null);
    }

    /**
     * All forms, by displayName.
     */
    public Cursor getFormsCursor() {
        return getDatabase().query(InstanceProvider.FORMS_TABLE_NAME, null, null, null,
                null, null, "displayName ASC");
    }

    /**
     * Inserts the form, replacing the row that has the same jrFormId. Returns the new row's _id.
     */
    public long saveForm(ContentValues values) {
        SQLiteDatabase db = getDatabase();
        String[] whereArgs = {values.getAsString("jrFormId")};
        db.delete(InstanceProvider.FORMS_TABLE_NAME, "jrFormId=?", whereArgs);
        return db.insert(InstanceProvider.FORMS_TABLE_NAME, null, values);
    }

    private SQLiteDatabase getDatabase() {
        return InstanceProvider.getDatabaseHelper(Collect.getInstance()).getWritableDatabase();
    }
}
