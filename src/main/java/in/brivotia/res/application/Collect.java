package in.brivotia.res.application;

import android.app.Application;
import android.os.Environment;

import java.io.File;

/**
 * The Application. Holds the one instance for static access and knows the app's folders on
 * external storage. The paths are computed on each call, never cached.
 */
public class Collect extends Application {

    private static Collect singleton = null;

    private ActivityLogger activityLogger;

    public static Collect getInstance() {
        return singleton;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        singleton = this;
        activityLogger = new ActivityLogger();
    }

    public ActivityLogger getActivityLogger() {
        return activityLogger;
    }

    public static String getOdkRoot() {
        return Environment.getExternalStorageDirectory() + File.separator + "res";
    }

    public static String getFormsPath() {
        return getOdkRoot() + File.separator + "forms";
    }

    public static String getInstancesPath() {
        return getOdkRoot() + File.separator + "instances";
    }

    public static String getCachePath() {
        return getOdkRoot() + File.separator + ".cache";
    }

    public static String getLayersPath() {
        return getOdkRoot() + File.separator + "layers";
    }

    public static String getTilesPath() {
        return getOdkRoot() + File.separator + "tiles";
    }

    /**
     * Creates the app's folders. Throws RuntimeException when external storage is not mounted or a
     * folder cannot be made.
     */
    public static void createODKDirs() throws RuntimeException {
        String cardstatus = Environment.getExternalStorageState();
        if (!cardstatus.equals(Environment.MEDIA_MOUNTED)) {
            throw new RuntimeException("External storage is not available (" + cardstatus + ")");
        }

        String[] dirs = {
                getOdkRoot(), getFormsPath(), getInstancesPath(), getCachePath(), getLayersPath(), getTilesPath()
        };

        for (String dirName : dirs) {
            File dir = new File(dirName);
            if (!dir.exists()) {
                if (!dir.mkdirs()) {
                    throw new RuntimeException("Cannot create directory: " + dirName);
                }
            } else if (!dir.isDirectory()) {
                throw new RuntimeException(dirName + " exists, but is not a directory");
            }
        }
    }
}
