/*
 * Callbacks from form downloads: per-form results keyed by form, progress counts, and error
 * messages.
 */
package in.brivotia.res.listeners;

import in.brivotia.res.logic.FormDetails;

import java.util.HashMap;

public interface FormDownloaderListener {
    void formsDownloadingComplete(HashMap<FormDetails, String> result);

    void progressUpdate(String currentFile, int progress, int total);

    void onError(String errorMessage);
}
