/*
 * Callbacks from instance downloads: results keyed by their details, and progress counts for each
 * file.
 */
package in.brivotia.res.listeners;

import in.brivotia.res.logic.FormDetails;

import java.util.HashMap;

public interface InstanceDownloaderListener {
    void instanceDownloadingComplete(HashMap<FormDetails, String> result);

    void instanceProgressUpdate(String currentFile, int progress, int total);
}
