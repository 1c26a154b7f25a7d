/*
 * Robolectric tests of the sign-in screen. Each test builds the app's launcher activity from the
 * package manager's launch intent, fills the id and password fields and clicks the login button.
 * It then checks the next started activity, the session values kept in PrefManager's preferences,
 * and the local forms, instances, files and default preferences. Results that come after the click
 * are awaited through the harness's await, and an unchanged screen is checked with shows.
 */
package in.brivotia.res;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.EditText;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;

import in.brivotia.res.application.Collect;
import in.brivotia.res.dao.FormsDao;
import in.brivotia.res.dao.InstancesDao;
import in.brivotia.res.res.PrefManager;
import in.brivotia.res.res.activity.HomeActivity;
import in.brivotia.res.res.activity.LoginActivity;
import in.brivotia.res.res.activity.MainActivity;

public class LoginTest extends JobHarness {

    /**
     * Resolves the launcher the way the system does, from the package's launch intent, so the test
     * follows whichever class the manifest marks as launcher instead of naming one; setup() drives
     * it through create, start and resume before returning it.
     */
    private Activity launch() throws Exception {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
                .setup().get();
    }

    /**
     * Both fields are typed before the click so the click handler reads the given values; empty
     * strings are passed unchanged to reach the blank checks.
     */
    private void logIn(Activity login, String id, String password) {
        ((EditText) login.findViewById(R.id.et_login_id)).setText(id);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
    }

    @Test
    public void launcherIsTheLoginScreenWithItsFields() throws Exception {
        Activity login = launch();
        // The launcher must be LoginActivity itself, not some other screen that forwards to it.
        assertTrue(login instanceof LoginActivity);
        assertNotNull(login.findViewById(R.id.et_login_id));
        assertNotNull(login.findViewById(R.id.et_password));
    }

    @Test
    public void officerLogsInToMainScreenAndLocalDataIsReset() throws Exception {
        // Seeds four kinds of local data the login is expected to clear: a file under the
        // instances folder, a forms row, an instances row and a default-preferences flag;
        // createODKDirs runs first so the folder for the file exists.
        Collect.createODKDirs();
        File savedForm = new File(Collect.getInstancesPath(), "old/old.xml");
        savedForm.getParentFile().mkdirs();
        savedForm.createNewFile();
        ContentValues form = new ContentValues();
        form.put("jrFormId", "9");
        form.put("displayName", "Old form");
        new FormsDao().saveForm(form);
        ContentValues row = new ContentValues();
        row.put("inspectionId", "9");
        row.put("inspectionSendingStatus", "Pending");
        new InstancesDao().saveInstance(row);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("someSetting", true).commit();

        Activity login = launch();
        logIn(login, "sqm01", "Pass@123");
        // The test takes isFinishing as the sign that login completed, and only then reads the
        // intent the activity started.
        await("login to finish", login::isFinishing);

        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        SharedPreferences sp = PrefManager.with(app).getSharedPreferences();
        // sqm01 must be stored with the ROLE_SQM role and integer id 21 in PrefManager's
        // preferences, which survive while the default preferences are wiped.
        assertEquals("ROLE_SQM", sp.getString(LoginActivity.LOGIN_LOGGED_In_USER_ROLE, ""));
        assertEquals(21, sp.getInt(LoginActivity.LOGIN_USER_ID_INTEGER_VALUE, 0));
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).contains("someSetting"));
        assertFalse(savedForm.exists());
        assertEquals(0, new FormsDao().getFormsCursor().getCount());
        assertEquals(0, new InstancesDao().getInstanceTemplateList().getCount());
    }

    @Test
    public void assistantEngineerLogsInToHomeScreen() throws Exception {
        Activity login = launch();
        logIn(login, "ae01", "Pass@123");
        await("login to finish", login::isFinishing);
        // The same password with the ae01 account leads to HomeActivity instead of MainActivity,
        // so the target screen depends on the account's role.
        assertEquals(HomeActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void blankFieldsAndWrongPasswordAreRefused() throws Exception {
        Activity login = launch();
        // With both fields blank the refusal is a message in the window; idle(100) lets it appear
        // before shows searches the decor view.
        logIn(login, "", "");
        idle(100);
        assertTrue(shows(login.getWindow().getDecorView(), "One or more field are blank !"));

        // With only the password blank, the refusal is instead an error set on the password field.
        logIn(login, "ae01", "");
        assertEquals("Password can not be blank !", ((EditText) login.findViewById(R.id.et_password)).getError().toString());

        // A wrong password needs a reply before the refusal shows, so it is awaited; afterwards
        // the screen must stay open and must have started nothing.
        logIn(login, "ae01", "wrong");
        await("the refusal", () -> shows(login.getWindow().getDecorView(), "Invalid login id or password"));
        assertFalse(login.isFinishing());
        assertNull(shadowOf(login).getNextStartedActivity());
    }
}
