package in.brivotia.res.tasks;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.AsyncTask;
import android.util.Log;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import in.brivotia.res.application.Collect;
import in.brivotia.res.dao.InstancesDao;
import in.brivotia.res.listeners.DiskSyncListener;
import in.brivotia.res.provider.InstanceProviderAPI;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Adds an instances row for each instance XML on disk that has none. Each instance lives in its
 * own folder under the instances folder. The new rows get the type (resOrGp), sending status and
 * office id given here, and the first free negative number as inspectionId, so they never clash
 * with a server's inspection id. Then reports to the listener attached at that time.
 */
public class InstanceSyncTask extends AsyncTask<Void, String, String> {

    private static final String TAG = "InstanceSyncTask";

    private final String type;
    private final String status;
    private final String officeId;
    private String currentStatus = "";
    private DiskSyncListener diskSyncListener;

    public InstanceSyncTask(String type, String status) {
        this(type, status, null);
    }

    public InstanceSyncTask(String type, String status, String officeId) {
        this.type = type;
        this.status = status;
        this.officeId = officeId;
    }

    public String getStatusMessage() {
        return currentStatus;
    }

    public void setDiskSyncListener(DiskSyncListener diskSyncListener) {
        this.diskSyncListener = diskSyncListener;
    }

    @Override
    protected String doInBackground(Void... params) {
        int added = 0;
        InstancesDao instancesDao = new InstancesDao();
        File[] instanceFolders = new File(Collect.getInstancesPath()).listFiles();
        if (instanceFolders != null) {
            for (File folder : instanceFolders) {
                File[] files = folder.listFiles();
                if (files == null) {
                    continue;
                }
                for (File instanceFile : files) {
                    if (instanceFile.getName().endsWith(".xml") && addInstance(instancesDao, instanceFile)) {
                        added++;
                    }
                }
            }
        }

        currentStatus = added + " instance(s) added";
        return currentStatus;
    }

    // Adds the row for instanceFile when it has none and its root element has an id
    private boolean addInstance(InstancesDao instancesDao, File instanceFile) {
        String instanceFilePath = instanceFile.getAbsolutePath();
        if (hasRow(instancesDao.getInstancesCursorForFilePath(instanceFilePath))) {
            return false;
        }

        String jrFormId = getFormId(instanceFile);
        if (jrFormId == null) {
            return false;
        }

        int inspectionId = instancesDao.getFreeLocalInspectionId();

        String fileName = instanceFile.getName();
        ContentValues v = new ContentValues();
        v.put("inspectionId", String.valueOf(inspectionId));
        v.put(InstanceProviderAPI.InstanceColumns.DISPLAY_NAME, fileName.substring(0, fileName.length() - ".xml".length()));
        v.put(InstanceProviderAPI.InstanceColumns.JR_FORM_ID, jrFormId);
        v.put("resOrGp", type);
        v.put("inspectionSendingStatus", status);
        v.put("officeId", officeId);
        v.put(InstanceProviderAPI.InstanceColumns.STATUS, InstanceProviderAPI.STATUS_INCOMPLETE);
        v.put(InstanceProviderAPI.InstanceColumns.INSTANCE_FILE_PATH, instanceFilePath);
        // the saved-forms search reads these two
        v.put("inspectionType", "");
        v.put("inspectionBuildingName", "");
        // the lists parse this column into an inspection object
        v.put("jsonObjectInspection", "{}");
        instancesDao.saveInstance(v);
        return true;
    }

    private static boolean hasRow(Cursor cursor) {
        boolean hasRow = cursor.getCount() > 0;
        cursor.close();
        return hasRow;
    }

    // The id attribute of the root element, or null
    private static String getFormId(File instanceFile) {
        try (InputStream in = new FileInputStream(instanceFile)) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, null);
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.START_TAG && eventType != XmlPullParser.END_DOCUMENT) {
                eventType = parser.next();
            }
            return eventType == XmlPullParser.START_TAG ? parser.getAttributeValue(null, "id") : null;
        } catch (IOException | XmlPullParserException e) {
            Log.e(TAG, "Cannot read " + instanceFile, e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(String result) {
        if (diskSyncListener != null) {
            diskSyncListener.syncComplete(result);
        }
    }
}
