package in.brivotia.res.dao;

import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import in.brivotia.res.application.Collect;
import in.brivotia.res.provider.InstanceProviderAPI;

/**
 * Reads and writes the instances table through the instances provider.
 */
public class InstancesDao {

    // "Pending" means not yet sent, as in the pending works list: sending status is neither "Sent"
    // nor "submitted"; the status column plays no part
    private static final String NOT_SENT_SELECTION = " and ifnull(inspectionSendingStatus, '') != ? collate nocase"
            + " and ifnull(inspectionSendingStatus, '') != ? collate nocase";

    public Cursor getInstancesCursorForFilePath(String path) {
        String selection = InstanceProviderAPI.InstanceColumns.INSTANCE_FILE_PATH + "=?";
        String[] selectionArgs = {path};
        return getInstancesCursor(selection, selectionArgs);
    }

    public int updateInstance(ContentValues values, String where, String[] whereArgs) {
        return Collect.getInstance().getContentResolver()
                .update(InstanceProviderAPI.InstanceColumns.CONTENT_URI, values, where, whereArgs);
    }

    /**
     * Every instance row, with its jrFormId.
     */
    public Cursor getInstanceTemplateList() {
        return getInstancesCursor(null, null);
    }

    public Cursor getInstanceInstanceId(String inspectionId) {
        String selection = "inspectionId=?";
        String[] selectionArgs = {inspectionId};
        return getInstancesCursor(selection, selectionArgs);
    }

    public Cursor checkInstanceInstanceExist(String inspectionId, String resOrGp) {
        String selection = "inspectionId=? and resOrGp=?";
        String[] selectionArgs = {inspectionId, resOrGp};
        return getInstancesCursor(selection, selectionArgs);
    }

    /**
     * Rows of resOrGp. Status "" gives every row, "Pending" the rows not yet sent, any other value
     * the rows with that sending status.
     */
    public Cursor getInstanceTemplateListWithStatus(String resOrGp, String status) {
        if (status.equals("")) {
            String[] selectionArgs = {resOrGp};
            return getInstancesCursor("resOrGp=?", selectionArgs);
        } else if (status.equalsIgnoreCase("Pending")) {
            String[] selectionArgs = {resOrGp, "Sent", InstanceProviderAPI.STATUS_SUBMITTED};
            return getInstancesCursor("resOrGp=?" + NOT_SENT_SELECTION, selectionArgs);
        } else {
            String[] selectionArgs = {resOrGp, status};
            return getInstancesCursor("resOrGp=? and inspectionSendingStatus=?", selectionArgs);
        }
    }

    /**
     * As above, limited to the rows of officeId.
     */
    public Cursor getInstanceTemplateListWithStatus(String resOrGp, String officeId, String status) {
        if (status.equals("")) {
            String[] selectionArgs = {resOrGp, officeId};
            return getInstancesCursor("resOrGp=? and officeId=?", selectionArgs);
        } else if (status.equalsIgnoreCase("Pending")) {
            String[] selectionArgs = {resOrGp, officeId, "Sent", InstanceProviderAPI.STATUS_SUBMITTED};
            return getInstancesCursor("resOrGp=? and officeId=?" + NOT_SENT_SELECTION, selectionArgs);
        } else {
            String[] selectionArgs = {resOrGp, officeId, status};
            return getInstancesCursor("resOrGp=? and officeId=? and inspectionSendingStatus=?", selectionArgs);
        }
    }

    /**
     * The first free negative inspectionId, so rows made on the device never clash with a server's
     * inspection ids.
     */
    public int getFreeLocalInspectionId() {
        int inspectionId = -1;
        while (true) {
            Cursor cursor = getInstanceInstanceId(String.valueOf(inspectionId));
            boolean taken = cursor.getCount() > 0;
            cursor.close();
            if (!taken) {
                return inspectionId;
            }
            inspectionId--;
        }
    }

    /**
     * Inserts a row and returns its _id.
     */
    public long saveInstance(ContentValues values) {
        Uri uri = Collect.getInstance().getContentResolver()
                .insert(InstanceProviderAPI.InstanceColumns.CONTENT_URI, values);
        return ContentUris.parseId(uri);
    }

    private Cursor getInstancesCursor(String selection, String[] selectionArgs) {
        return Collect.getInstance().getContentResolver()
                .query(InstanceProviderAPI.InstanceColumns.CONTENT_URI, null, selection, selectionArgs, null);
    }
}
