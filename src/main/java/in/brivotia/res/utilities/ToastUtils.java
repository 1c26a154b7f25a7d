package in.brivotia.res.utilities;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import in.brivotia.res.application.Collect;

public class ToastUtils {

    private ToastUtils() {
    }

    /**
     * Shows the string on the main thread, so any thread may call it.
     */
    public static void showLongToast(final int messageResource) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(Collect.getInstance(), Collect.getInstance().getString(messageResource), Toast.LENGTH_LONG).show();
            }
        });
    }
}
