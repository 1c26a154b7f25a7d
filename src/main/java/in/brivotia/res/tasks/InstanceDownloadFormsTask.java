/*
 * Downloads each FormDetails' instance XML into its own folder, then writes an instances row that
 * carries the file path and the FormDetails fields. If a row with the same inspectionId and
 * resOrGp already exists, that row is updated; otherwise a new row is inserted. Progress is
 * reported before each item. Per-item errors are caught and stored as the message for that item,
 * and the full map goes to the listener on the main thread.
 */
package in.brivotia.res.tasks;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.Gson;

import in.brivotia.res.R;
import in.brivotia.res.application.Collect;
import in.brivotia.res.dao.InstancesDao;
import in.brivotia.res.listeners.InstanceDownloaderListener;
import in.brivotia.res.logic.FormDetails;
import in.brivotia.res.provider.InstanceProviderAPI;
import in.brivotia.res.res.models.InspectionServeyData;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Downloads inspection instances, each into its own folder under the instances folder, and writes
 * each one's instances row (a new row, or the existing row with the same inspectionId and
 * resOrGp). The listener gets, for each instance, a message that contains R.string.success when it
 * downloaded, or the error.
 */
public class InstanceDownloadFormsTask extends AsyncTask<ArrayList<FormDetails>, String, HashMap<FormDetails, String>> {

    private static final String TAG = "InstanceDownloadTask";

    private InstanceDownloaderListener stateListener;

    @Override
    protected HashMap<FormDetails, String> doInBackground(ArrayList<FormDetails>... values) {
        ArrayList<FormDetails> toDownload = values[0];
        HashMap<FormDetails, String> result = new HashMap<FormDetails, String>();

        int total = toDownload.size();
        int count = 1;
        for (FormDetails fd : toDownload) {
            publishProgress(fd.formName, Integer.toString(count), Integer.toString(total));
            String message;
            try {
                // The office id comes from the inspection JSON. If that parse fails or yields
                // nothing usable, the exception ends up in the catch block, and this item is
                // skipped without a download or a row.
                String officeId = new Gson().fromJson(fd.jsonObjectInspection, InspectionServeyData.class)
                        .getExecutiveEngineerOfficeId();
                // e.g. instances/RES_42/RES_42.xml
                String name = fd.resOrGp + "_" + fd.formID;
                // The instance's folder is created by downloadFile when it does not exist yet.
                File instanceFile = new File(Collect.getInstancesPath() + File.separator + name
                        + File.separator + name + ".xml");
                // This shares the form task's download code, so the URL rewrite, the timeouts, the
                // check for status 200 and the partial-file cleanup all apply here too.
                DownloadFormsTask.downloadFile(fd.downloadUrl, instanceFile);
                // The row is written only after the file is on disk, so a failed download leaves
                // any existing row untouched.
                saveInstanceRow(fd, officeId, instanceFile.getAbsolutePath());
                message = Collect.getInstance().getString(R.string.success);
            } catch (Exception e) {
                Log.e(TAG, "Download of " + fd.downloadUrl + " failed", e);
                message = e.getMessage() != null ? e.getMessage() : e.toString();
            }
            result.put(fd, message);
            count++;
        }

        return result;
    }

    private void saveInstanceRow(FormDetails fd, String officeId, String instanceFilePath) {
        ContentValues v = new ContentValues();
        v.put("inspectionId", fd.formID);
        // The display name joins the work name and the registration number. For example, "Road"
        // and "R12" give "Road [ R12 ]".
        v.put(InstanceProviderAPI.InstanceColumns.DISPLAY_NAME, fd.workName + " [ " + fd.registrationNo + " ]");
        v.put("inspectionBuildingName", fd.description);
        v.put("inspectionCompanyName", fd.contractorName);
        v.put("inspectionDepartment", fd.lineDepartmentName);
        v.put("billNumber", fd.billNumber);
        v.put("inspectionType", fd.inspectionName);
        v.put("inspectionDate", fd.billDate);
        v.put("instanceDownloadUrl", fd.downloadUrl);
        v.put("instanceSubmissionUrl", fd.submissionUrl);
        // The submission URL is stored in two columns, instanceSubmissionUrl and submissionUri.
        v.put("submissionUri", fd.submissionUrl);
        v.put("templateUrl", fd.templateUrl);
        v.put("templateName", fd.formName);
        // jrFormId and workTypeId both take the template id, while inspectionId holds formID.
        v.put(InstanceProviderAPI.InstanceColumns.JR_FORM_ID, fd.templateId);
        v.put("workTypeId", fd.templateId);
        v.put("resOrGp", fd.resOrGp);
        v.put("imageUploadUrl", fd.imageUploadUrl);
        v.put("fileUploadUrl", fd.fileUploadUrl);
        v.put("inspectionSendingStatus", fd.sendingStatus);
        v.put("jsonObjectInspection", fd.jsonObjectInspection);
        v.put("officeId", officeId);
        v.put(InstanceProviderAPI.InstanceColumns.INSTANCE_FILE_PATH, instanceFilePath);
        // Each download sets the status to incomplete, including when it updates an existing row.
        v.put(InstanceProviderAPI.InstanceColumns.STATUS, InstanceProviderAPI.STATUS_INCOMPLETE);

        InstancesDao instancesDao = new InstancesDao();
        Cursor cursor = instancesDao.checkInstanceInstanceExist(fd.formID, fd.resOrGp);
        // The count is read and the cursor closed before writing, so no cursor stays open during
        // the insert or update.
        boolean exists = cursor.getCount() > 0;
        cursor.close();
        // The match uses both inspectionId and resOrGp, so the same id under a different resOrGp
        // gets its own row.
        if (exists) {
            // e.g. the "notdownloaded" row of the quality monitoring list
            String[] whereArgs = {fd.formID, fd.resOrGp};
            instancesDao.updateInstance(v, "inspectionId=? and resOrGp=?", whereArgs);
        } else {
            instancesDao.saveInstance(v);
        }
    }

    @Override
    protected void onProgressUpdate(String... values) {
        // The lock pairs with setDownloaderListener, so the listener read here is never swapped
        // halfway through. Updates are dropped when there is no listener.
        synchronized (this) {
            if (stateListener != null) {
                stateListener.instanceProgressUpdate(values[0], Integer.parseInt(values[1]), Integer.parseInt(values[2]));
            }
        }
    }

    @Override
    protected void onPostExecute(HashMap<FormDetails, String> value) {
        synchronized (this) {
            if (stateListener != null) {
                // The map holds one message for each item, whether that item succeeded or failed.
                stateListener.instanceDownloadingComplete(value);
            }
        }
    }

    public void setDownloaderListener(InstanceDownloaderListener sl) {
        synchronized (this) {
            stateListener = sl;
        }
    }
}
