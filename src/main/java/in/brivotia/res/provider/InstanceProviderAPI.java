/*
 * Holds the constant names for the instances content provider: its authority, content URI, MIME
 * types, the values of the status column and the column names. Code elsewhere passes these strings
 * to the provider and to ContentValues, so they must match the provider's table exactly.
 */
package in.brivotia.res.provider;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Names of the instances provider: authority, URIs, MIME types, status values and columns.
 */
public final class InstanceProviderAPI {
    public static final String AUTHORITY = "in.brivotia.res.provider.instances";

    // status values of the "status" column
    public static final String STATUS_INCOMPLETE = "incomplete";
    public static final String STATUS_COMPLETE = "complete";
    public static final String STATUS_SUBMITTED = "submitted";

    /**
     * The private constructor keeps anyone from creating an instance of this holder of constants.
     */
    private InstanceProviderAPI() {
    }

    /**
     * Because it implements BaseColumns, the class also inherits the standard _ID and _COUNT
     * column names.
     */
    public static final class InstanceColumns implements BaseColumns {
        private InstanceColumns() {
        }

        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/instances");
        /**
         * The dir type describes a set of rows, and the item type below describes a single row.
         */
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.brivotia.res.instance";
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.brivotia.res.instance";

        public static final String DISPLAY_NAME = "displayName";
        public static final String INSTANCE_FILE_PATH = "instanceFilePath";
        public static final String JR_FORM_ID = "jrFormId";
        public static final String STATUS = "status";
    }
}
