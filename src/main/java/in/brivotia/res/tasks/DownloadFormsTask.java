/*
 * Downloads each FormDetails' template file on a background thread, saves it as forms/<formID>.xml
 * and records a row for it through FormsDao. Before each download it reports progress, then
 * collects a message for every form and passes the whole map to the listener on the main thread. A
 * failure in one form is caught and recorded, and the loop continues with the next form.
 * downloadFile is also used by the instance download task.
 */
package in.brivotia.res.tasks;

import android.content.ContentValues;
import android.os.AsyncTask;
import android.util.Log;

import in.brivotia.res.R;
import in.brivotia.res.application.Collect;
import in.brivotia.res.dao.FormsDao;
import in.brivotia.res.listeners.FormDownloaderListener;
import in.brivotia.res.logic.FormDetails;
import in.brivotia.res.res.request.VolleyRequestQueueController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Downloads form templates into the forms folder and records each in the forms table. The listener
 * gets, for each form, a message that contains R.string.success when it downloaded, or the error.
 */
public class DownloadFormsTask extends AsyncTask<ArrayList<FormDetails>, String, HashMap<FormDetails, String>> {

    private static final String TAG = "DownloadFormsTask";

    /**
     * The listener may be null. The listener methods on the main thread read this field under the
     * same lock that setDownloaderListener uses.
     */
    private FormDownloaderListener stateListener;

    @Override
    protected HashMap<FormDetails, String> doInBackground(ArrayList<FormDetails>... values) {
        ArrayList<FormDetails> toDownload = values[0];
        HashMap<FormDetails, String> result = new HashMap<FormDetails, String>();

        // The count starts at 1, so for three forms the progress updates are 1/3, 2/3 and 3/3,
        // each sent before that form is downloaded.
        int total = toDownload.size();
        int count = 1;
        for (FormDetails fd : toDownload) {
            publishProgress(fd.formName, Integer.toString(count), Integer.toString(total));
            String message;
            try {
                // Two forms with the same formID write to the same file, and the later one
                // overwrites the earlier.
                File formFile = new File(Collect.getFormsPath() + File.separator + fd.formID + ".xml");
                downloadFile(fd.downloadUrl, formFile);

                ContentValues v = new ContentValues();
                v.put("jrFormId", fd.formID);
                v.put("workTypeId", fd.formID);
                v.put("displayName", fd.formName);
                v.put("formFilePath", formFile.getAbsolutePath());
                v.put("resOrGp", fd.resOrGp);
                v.put("date", String.valueOf(System.currentTimeMillis()));
                // The row is saved only after the file has been fully written. A failed download
                // throws before this point, so it leaves no form row behind.
                new FormsDao().saveForm(v);

                message = Collect.getInstance().getString(R.string.success);
            } catch (Exception e) {
                Log.e(TAG, "Download of " + fd.downloadUrl + " failed", e);
                // Some exceptions have no message, so in that case the text from toString is used.
                message = e.getMessage() != null ? e.getMessage() : e.toString();
            }
            // If two FormDetails are equal by their equals method, the later message replaces the
            // earlier one in the HashMap.
            result.put(fd, message);
            count++;
        }

        return result;
    }

    @Override
    protected void onProgressUpdate(String... values) {
        // The lock stops setDownloaderListener on another thread from swapping the listener while
        // it is being read. With no listener, the update is dropped.
        synchronized (this) {
            if (stateListener != null) {
                stateListener.progressUpdate(values[0], Integer.parseInt(values[1]), Integer.parseInt(values[2]));
            }
        }
    }

    @Override
    protected void onPostExecute(HashMap<FormDetails, String> value) {
        synchronized (this) {
            if (stateListener != null) {
                // This is called once with the results for every form, including the failed ones.
                stateListener.formsDownloadingComplete(value);
            }
        }
    }

    public void setDownloaderListener(FormDownloaderListener sl) {
        synchronized (this) {
            stateListener = sl;
        }
    }

    /**
     * GETs the URL (rewritten like every Volley request) into file. Throws IOException for any
     * answer other than 200, leaving no file behind.
     */
    static void downloadFile(String downloadUrl, File file) throws IOException {
        // The URL is passed through the same rewrite that Volley requests use before the
        // connection is opened.
        URL url = new URL(VolleyRequestQueueController.rewriteUrl(downloadUrl));
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        try {
            connection.setRequestMethod("GET");
            // Each timeout is 30000 ms, or 30 seconds, and applies separately to connecting and to
            // each read.
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(30000);
            int responseCode = connection.getResponseCode();
            if (responseCode != HttpURLConnection.HTTP_OK) {
                throw new IOException("Download failed: HTTP " + responseCode);
            }

            File folder = file.getParentFile();
            // The folder is created only when it is missing. A failed mkdirs aborts before any
            // file is opened.
            if (!folder.exists() && !folder.mkdirs()) {
                throw new IOException("Cannot create folder " + folder);
            }
            // Closing both streams happens before the catch block runs, so the partly written file
            // is already closed when it is deleted.
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
            } catch (IOException e) {
                file.delete();
                throw e;
            }
        } finally {
            // The connection is released on every path, including the early throw for a status
            // other than 200.
            connection.disconnect();
        }
    }
}
