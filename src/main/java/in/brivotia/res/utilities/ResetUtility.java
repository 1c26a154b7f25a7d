package in.brivotia.res.utilities;

import android.content.Context;
import android.preference.PreferenceManager;

import in.brivotia.res.application.Collect;
import in.brivotia.res.provider.InstanceProvider;
import in.brivotia.res.provider.InstanceProviderAPI;
import in.brivotia.res.res.request.Utility;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Clears local data. Actions: 0 app settings (the default shared preferences, not the "RES"
 * session prefs), 1 saved forms, 2 blank forms, 3 layers, 4 cache, 5 OSM tiles. Runs on the
 * caller's (worker) thread.
 */
public class ResetUtility {

    /**
     * Returns the actions that failed.
     */
    public List<Integer> reset(Context context, List<Integer> resetActions) {
        List<Integer> failedResetActions = new ArrayList<>();
        for (Integer action : resetActions) {
            boolean done;
            switch (action) {
                case 0:
                    done = PreferenceManager.getDefaultSharedPreferences(context).edit().clear().commit();
                    break;
                case 1:
                    context.getContentResolver().delete(InstanceProviderAPI.InstanceColumns.CONTENT_URI, null, null);
                    done = deleteFolder(Collect.getInstancesPath());
                    break;
                case 2:
                    InstanceProvider.getDatabaseHelper(context).getWritableDatabase()
                            .delete(InstanceProvider.FORMS_TABLE_NAME, null, null);
                    done = deleteFolder(Collect.getFormsPath());
                    break;
                case 3:
                    done = deleteFolder(Collect.getLayersPath());
                    break;
                case 4:
                    done = deleteFolder(Collect.getCachePath());
                    break;
                case 5:
                    done = deleteFolder(Collect.getTilesPath());
                    break;
                default:
                    done = false;
                    break;
            }
            if (!done) {
                failedResetActions.add(action);
            }
        }
        return failedResetActions;
    }

    // Deletes the folder with everything in it; createODKDirs makes it again
    private boolean deleteFolder(String path) {
        Utility.deleteRecursive(new File(path));
        return !new File(path).exists();
    }
}
