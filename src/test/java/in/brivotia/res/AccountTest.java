/*
 * Tests the account flows by driving real activities: forgot-password, change-password reached
 * from the Help page, and logout with its wipe of local data. Each test types into fields, clicks
 * buttons, follows the started intent to the next screen and then checks the outcome either
 * against the password hash the server holds or against local preferences, databases and files.
 * Network answers are awaited by polling for a visible message, while local validation failures
 * are checked after a short idle together with a null request queue, which the tests take to mean
 * no request was sent.
 */
package in.brivotia.res;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.widget.EditText;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import in.brivotia.res.application.Collect;
import in.brivotia.res.dao.FormsDao;
import in.brivotia.res.dao.InstancesDao;
import in.brivotia.res.provider.InstanceProvider;
import in.brivotia.res.res.PrefManager;
import in.brivotia.res.res.activity.ChangePasswordActivity;
import in.brivotia.res.res.activity.ForgotPasswordActivity;
import in.brivotia.res.res.activity.LoginActivity;
import in.brivotia.res.res.activity.PagerActivity;
import in.brivotia.res.res.db.DatabaseHelper;
import in.brivotia.res.res.fragments.DashboardFragment;
import in.brivotia.res.res.request.VolleyRequestQueueController;

public class AccountTest extends JobHarness {

    /** The Help page, as the home screen's help card opens it. */
    private ActivityController<PagerActivity> helpPage() {
        // The Help page needs a signed-in user; logging in as ae01 is also why the change-password
        // screen opened from it shows "ae01" as its login id.
        session("ae01", 11, "ROLE_AE", 1);
        Intent help = new Intent(app, PagerActivity.class).putExtra("frag", "help");
        return Robolectric.buildActivity(PagerActivity.class, help).setup();
    }

    /** Follows the activity that from started to its screen. */
    private Activity next(Activity from, Class<? extends Activity> expected) {
        // Consumes the started intent, checks its target class and builds that activity from the
        // same intent so its extras carry over.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(expected, next).setup().get();
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    @Test
    public void forgotPasswordResetsTheStoredPassword() {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.tv_forgot_password).performClick();
        Activity forgot = next(login, ForgotPasswordActivity.class);
        // Kept to prove the reset actually changed the stored hash, not just that one exists.
        String before = server.passwordHash("ae01");

        type(forgot, R.id.et_login_id, "ae01");
        forgot.findViewById(R.id.btn_change_password).performClick();
        // The reset goes over the network, so the test waits until the confirmation text appears
        // rather than for a fixed time.
        await("the reset answer", () -> shows(forgot.getWindow().getDecorView(), "A new password has been sent"));
        assertNotNull(server.passwordHash("ae01"));
        assertFalse(before.equals(server.passwordHash("ae01")));
    }

    @Test
    public void forgotPasswordWithBlankIdOrUnknownIdChangesNothing() {
        Activity forgot = Robolectric.buildActivity(ForgotPasswordActivity.class).setup().get();
        String before = server.passwordHash("ae01");
        forgot.findViewById(R.id.btn_change_password).performClick();
        // Lets any pending work run before checking that the blank id was rejected locally with a
        // field error.
        idle(500);
        assertEquals("Login id can not be blank !", ((EditText) forgot.findViewById(R.id.et_login_id)).getError().toString());
        assertNull("nothing sent", VolleyRequestQueueController.mInstance);

        // An unknown id does reach the server; the refusal must appear and ae01's hash must stay
        // as it was.
        type(forgot, R.id.et_login_id, "nobody");
        forgot.findViewById(R.id.btn_change_password).performClick();
        await("the refusal", () -> shows(forgot.getWindow().getDecorView(), "Unknown user"));
        assertEquals(before, server.passwordHash("ae01"));
    }

    @Test
    public void changePasswordFromHelpPageStoresTheNewHash() {
        Activity help = helpPage().get();
        help.findViewById(R.id.ll_help_change_password).performClick();
        Activity change = next(help, ChangePasswordActivity.class);
        // The login id field comes prefilled from the session.
        assertEquals("ae01", ((EditText) change.findViewById(R.id.et_login_id)).getText().toString());

        type(change, R.id.et_current_password, "Pass@123");
        type(change, R.id.et_new_password, "New@4567");
        type(change, R.id.et_confirm_password, "New@4567");
        change.findViewById(R.id.btn_reset_password).performClick();
        await("the change answer", () -> shows(change.getWindow().getDecorView(), "Password changed successfully"));
        // The server must now hold exactly the SHA-256 of the new password as
        // PrefManager.convertSHA_256 computes it.
        assertEquals(PrefManager.convertSHA_256("New@4567"), server.passwordHash("ae01"));
    }

    @Test
    public void changePasswordRefusesMismatchAndWrongCurrentPassword() {
        session("ae01", 11, "ROLE_AE", 1);
        Activity change = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        String before = server.passwordHash("ae01");
        type(change, R.id.et_current_password, "Pass@123");
        type(change, R.id.et_new_password, "New@4567");
        type(change, R.id.et_confirm_password, "Other@890");
        // New and confirm passwords differ, so the screen must stop with an error on the confirm
        // field and create no request queue.
        change.findViewById(R.id.btn_reset_password).performClick();
        idle(500);
        assertEquals("Password not match !", ((EditText) change.findViewById(R.id.et_confirm_password)).getError().toString());
        assertNull("nothing sent", VolleyRequestQueueController.mInstance);

        // The fields now match but the current password is wrong, which only the server can
        // detect; its refusal must leave the hash unchanged.
        type(change, R.id.et_current_password, "wrong");
        type(change, R.id.et_confirm_password, "New@4567");
        change.findViewById(R.id.btn_reset_password).performClick();
        await("the refusal", () -> shows(change.getWindow().getDecorView(), "Current password is wrong"));
        assertEquals(before, server.passwordHash("ae01"));
    }

    @Test
    public void logoutClearsSessionCacheAndLocalDataThenShowsLogin() throws Exception {
        // Seeds each kind of local data logout should remove: a saved form file, a blank form row,
        // an instance row and one cached chart.
        Collect.createODKDirs();
        File savedForm = new File(Collect.getInstancesPath(), "w/w.xml");
        savedForm.getParentFile().mkdirs();
        savedForm.createNewFile();
        ContentValues form = new ContentValues();
        form.put("jrFormId", "1");
        form.put("displayName", "Roads");
        new FormsDao().saveForm(form);
        ContentValues row = new ContentValues();
        row.put("inspectionId", "101");
        row.put("inspectionSendingStatus", "Pending");
        new InstancesDao().saveInstance(row);
        DatabaseHelper.getInstance(app).saveChartData(DashboardFragment.KEY_STATUS_WISE_WORK_STATUS, "[]");

        Activity help = helpPage().get();
        help.findViewById(R.id.ll_help_logout).performClick();
        // Logout first asks for confirmation; only the positive button starts it.
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(confirm);
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Logout ends by finishing the Help page, so finishing marks the end of the reset.
        await("logout to finish", help::isFinishing);

        assertEquals(LoginActivity.class.getName(), shadowOf(help).getNextStartedActivity().getComponent().getClassName());
        // Both the session preferences and the chart cache must be empty; getChartData returns an
        // empty string for a key with nothing stored.
        assertTrue(PrefManager.with(app).getSharedPreferences().getAll().isEmpty());
        assertEquals("", DatabaseHelper.getInstance(app).getChartData(DashboardFragment.KEY_STATUS_WISE_WORK_STATUS));
        assertFalse(savedForm.exists());
        assertEquals(0, new FormsDao().getFormsCursor().getCount());
        assertEquals(0, new InstancesDao().getInstanceTemplateList().getCount());
    }

    @Test
    public void logoutStillShowsLoginWhenTheHelpPageIsClosedDuringTheReset() {
        ActivityController<PagerActivity> help = helpPage();
        // Holding the saved forms' database keeps the reset thread waiting until the page is gone
        SQLiteDatabase forms = InstanceProvider.getDatabaseHelper(app).getWritableDatabase();
        // An open transaction holds the database lock, so the reset's delete of the forms table
        // blocks until it ends.
        forms.beginTransaction();
        try {
            help.get().findViewById(R.id.ll_help_logout).performClick();
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Gives the reset time to start and reach the locked database before the page is
            // destroyed.
            idle(100);
            help.pause().stop().destroy();
        } finally {
            // Ended without setTransactionSuccessful, so nothing is committed; releasing the lock
            // lets the waiting reset finish after the page is gone.
            forms.endTransaction();
        }
        // peekNextStartedActivity leaves the intent in place, so the next line can still take it
        // with getNextStartedActivity.
        await("the login screen", () -> shadowOf(help.get()).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), shadowOf(help.get()).getNextStartedActivity().getComponent().getClassName());
    }
}
