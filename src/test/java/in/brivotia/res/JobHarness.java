package in.brivotia.res;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import in.brivotia.res.provider.InstanceProvider;
import in.brivotia.res.res.PrefManager;
import in.brivotia.res.res.db.DatabaseHelper;
import in.brivotia.res.res.request.VolleyRequestQueueController;
import stubserver.InspectionServer;

/**
 * Starts the backend stand-in for each test, points the app at it with the res.server setting,
 * and gives the device mounted storage and the permissions the login screen asks for.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class JobHarness {
    protected InspectionServer server;
    protected Application app;

    @Before
    public void startServer() throws Exception {
        resetSingletons(PrefManager.class, DatabaseHelper.class, VolleyRequestQueueController.class,
                InstanceProvider.class, FirebaseRemoteConfig.class);
        server = InspectionServer.start(0);
        System.setProperty("res.server", server.baseUrl());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
    }

    @After
    public void stopServer() throws Exception {
        // downloads a test left running, and the ones they start, deliver here, not into the next test
        for (int round = 0; round < 3; round++) {
            finishTasks();
        }
        if (VolleyRequestQueueController.mInstance != null) {
            VolleyRequestQueueController.mInstance.getRequestQueue().stop();
        }
        System.clearProperty("res.server");
        System.clearProperty("remoteconfig.file");
        server.stop();
    }

    /**
     * The session that a successful login leaves in the "RES" preferences, for a user who has seen
     * the lists' first-run hints (their endless animation would keep Robolectric's looper busy).
     */
    protected SharedPreferences session(String userId, int userIdInt, String role, int officeId) {
        SharedPreferences sp = PrefManager.with(app).getSharedPreferences();
        sp.edit().putString("userId", userId).putString("loggedInUserRole", role)
                .putInt("userIdInt", userIdInt).putInt("officeId", officeId).putBoolean("isLogin", true)
                .putBoolean("DEMO_SCREEN_RES", false).putBoolean("DEMO_SCREEN_GP", false)
                .putBoolean("DEMO_SCREEN_UPLOADED_LIST", false).commit();
        return sp;
    }

    /** Runs the main looper, where Volley, AsyncTask and the Tasks API deliver, until done holds. */
    protected static void await(String what, BooleanSupplier done) {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** Waits until every AsyncTask started so far has run and delivered. */
    protected static void finishTasks() {
        AtomicBoolean done = new AtomicBoolean();
        AsyncTask.SERIAL_EXECUTOR.execute(() -> done.set(true));
        await("earlier tasks", done::get);
        idle(100);
    }

    /** Lets queued work on the main looper run for the given time (delayed posts included). */
    protected static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** True when a visible TextView under root (a window's decor view) shows text containing part. */
    protected static boolean shows(View root, String part) {
        if (root.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (root instanceof TextView && ((TextView) root).getText().toString().contains(part)) {
            return true;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (shows(((ViewGroup) root).getChildAt(i), part)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The first fragment of that type that the activity holds, pages nested in fragments included. */
    protected static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        T found = fragment(activity.getSupportFragmentManager(), type);
        if (found == null) {
            throw new AssertionError("no " + type.getSimpleName());
        }
        return found;
    }

    private static <T extends Fragment> T fragment(FragmentManager manager, Class<T> type) {
        for (Fragment f : manager.getFragments()) {
            T found = type.isInstance(f) ? type.cast(f) : fragment(f.getChildFragmentManager(), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Row i of the list, laid out on a tall screen so that its holder exists; null when it has none. */
    protected static View row(RecyclerView rv, int i) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 8000);
        RecyclerView.ViewHolder holder = rv.findViewHolderForAdapterPosition(i);
        return holder == null ? null : holder.itemView;
    }

    /** Requests still in the app's Volley queue (counted, not cancelled). */
    protected static int pendingRequests() {
        int[] count = {0};
        VolleyRequestQueueController.mInstance.getRequestQueue().cancelAll(request -> {
            count[0]++;
            return false;
        });
        return count[0];
    }

    /** A pull to refresh, as the user's gesture starts it; returns once the spinner stopped. */
    protected static void pull(SwipeRefreshLayout swipe) throws Exception {
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        await("the refresh", () -> !swipe.isRefreshing());
    }

    protected static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The app keeps process-wide singletons; each test starts them afresh, as a new process would. */
    private static void resetSingletons(Class<?>... classes) throws IllegalAccessException {
        for (Class<?> type : classes) {
            for (Field field : type.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers) && !field.getType().isPrimitive()
                        && field.getType() != String.class) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
    }
}
