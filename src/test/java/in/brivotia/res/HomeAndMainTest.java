/*
 * Tests the home and main screens for each role. Each home card starts the pager screen with its
 * own "frag" extra, and the random card shows only for ROLE_AE. On the main screen the bottom
 * navigation has three items for ROLE_SQM, with a retitled second item for ROLE_SUPDT_ENGG, and
 * five for ROLE_AE; each tap moves the pager and sets the toolbar subtitle. Update prompts come
 * from a JSON file named by the "remoteconfig.file" property, which each test that needs one
 * writes before opening a screen. Each test signs in through open, which writes the session and
 * then builds the screen.
 */
package in.brivotia.res;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Menu;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import in.brivotia.res.activity.FormChooserList;
import in.brivotia.res.activity.FormDownloadList;
import in.brivotia.res.res.activity.HomeActivity;
import in.brivotia.res.res.activity.InstanceMainActivity;
import in.brivotia.res.res.activity.MainActivity;
import in.brivotia.res.res.activity.PagerActivity;
import in.brivotia.res.res.fragments.InspectionListOfficeWiseFragment;
import in.brivotia.res.res.fragments.QualityMonitoringFragment;

public class HomeAndMainTest extends JobHarness {

    /**
     * Files created here are removed after each test; JobHarness clears the property that points
     * at them.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The session is written before the activity is built, so the screen reads the given role on
     * creation; the 100 ms idle lets posted startup work run.
     */
    private Activity open(Class<? extends Activity> screen, String userId, int userIdInt, String role) {
        // A user who has seen the lists' demo screen already (its animation repeats forever).
        session(userId, userIdInt, role, 1);
        Activity activity = Robolectric.buildActivity(screen).setup().get();
        idle(100);
        return activity;
    }

    /** Tapping view starts an activity of the class expected; returns its intent. */
    private static Intent tap(Activity screen, int id, Class<?> expected) {
        screen.findViewById(id).performClick();
        // getNextStartedActivity consumes the intent, so each tap checks only the activity that
        // this tap started.
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return next;
    }

    private static void tapNav(Activity main, int itemId) {
        // The item view is looked up inside the bottom navigation by its menu id and clicked, as a
        // user tap would select it.
        main.findViewById(R.id.bottom_navigation).findViewById(itemId).performClick();
    }

    private static String subtitle(Activity main) {
        return text(main.getWindow().getDecorView(), R.id.tv_subtitle_toolbar);
    }

    private void remoteConfig(int latestVersion, boolean mandatory) throws Exception {
        File file = tmp.newFile();
        // Writes {"latest_version_of_app": N, "is_mandatory_update": b}; with 5 the tests expect a
        // prompt, and with 1 they expect none.
        Files.writeString(file.toPath(), "{\"latest_version_of_app\": " + latestVersion + ", \"is_mandatory_update\": " + mandatory + "}");
        System.setProperty("remoteconfig.file", file.getPath());
    }

    /** The update prompt on screen, or null (other dialogs, e.g. progress, don't count). */
    private static Dialog updatePrompt() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Progress and other non-alert dialogs are skipped, and isShowing leaves out dialogs
            // already dismissed.
            if (dialog instanceof AlertDialog && dialog.isShowing()) {
                return dialog;
            }
        }
        return null;
    }

    @Test
    public void homeCardsOpenTheirPages() {
        Activity home = open(HomeActivity.class, "ae01", 11, "ROLE_AE");
        int[] cards = {R.id.cvHome, R.id.cvInspection, R.id.cvInspectionCC, R.id.cvRandomInspection, R.id.cvHelp};
        String[] pages = {"home", "resGP", "cc", "random", "help"};
        Intent page = null;
        // The two arrays are paired by index, so card i must start the pager screen with pages[i];
        // page keeps the last intent, the help page's.
        for (int i = 0; i < cards.length; i++) {
            page = tap(home, cards[i], PagerActivity.class);
            assertEquals(pages[i], page.getStringExtra("frag"));
        }
        // The help page built from that intent shows the signed-in user id, "ae01".
        Activity help = Robolectric.buildActivity(PagerActivity.class, page).setup().get();
        assertTrue(shows(help.getWindow().getDecorView(), "ae01"));
    }

    @Test
    public void randomCardIsOnlyForAssistantEngineers() {
        Activity home = open(HomeActivity.class, "ae01", 11, "ROLE_AE");
        assertEquals(View.VISIBLE, home.findViewById(R.id.cvRandomInspection).getVisibility());
        // Opening again overwrites the session with the superintending engineer's role, for whom
        // the random card is hidden.
        home = open(HomeActivity.class, "se01", 31, "ROLE_SUPDT_ENGG");
        assertEquals(View.GONE, home.findViewById(R.id.cvRandomInspection).getVisibility());
    }

    @Test
    public void officerMainScreenHasThreePagesAndFormButtons() {
        Activity main = open(MainActivity.class, "sqm01", 21, "ROLE_SQM");
        Menu menu = ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).getMenu();
        assertEquals(3, menu.size());
        // ROLE_SQM gets neither inspection list item, which leaves three items and three pages.
        assertNull(menu.findItem(R.id.action_inspectionlist));
        assertNull(menu.findItem(R.id.action_cc_inspectionlist));
        assertEquals("Quality Monitoring", menu.getItem(1).getTitle().toString());
        ViewPager pager = main.findViewById(R.id.viewpager);
        assertEquals(3, pager.getAdapter().getCount());

        tapNav(main, R.id.action_help);
        // Help is the last of three pages, so its index is 2.
        assertEquals(2, pager.getCurrentItem());
        assertEquals("Help", subtitle(main));
        assertTrue(menu.findItem(R.id.action_help).isChecked());
        tapNav(main, R.id.action_quality_monitoring);
        assertEquals(1, pager.getCurrentItem());
        assertEquals("Quality Monitoring", subtitle(main));

        // Each form button starts its own activity, checked one at a time through tap.
        tap(main, R.id.btn_download_forms, FormDownloadList.class);
        tap(main, R.id.btn_fill_blank_form, FormChooserList.class);
        tap(main, R.id.btn_edit_saved_forms, InstanceMainActivity.class);
    }

    @Test
    public void otherOfficerRetitlesQualityAndOtherRolesGetFivePages() {
        Activity main = open(MainActivity.class, "se01", 31, "ROLE_SUPDT_ENGG");
        Menu menu = ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).getMenu();
        assertEquals("Officers Inspection", menu.getItem(1).getTitle().toString());
        tapNav(main, R.id.action_help);
        // Help is tapped first, so the quality tap has to move the pager back to page 1.
        tapNav(main, R.id.action_quality_monitoring);
        assertEquals(1, ((ViewPager) main.findViewById(R.id.viewpager)).getCurrentItem());
        assertEquals("Officer's Inspection", subtitle(main));

        main = open(MainActivity.class, "ae01", 11, "ROLE_AE");
        menu = ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).getMenu();
        ViewPager pager = main.findViewById(R.id.viewpager);
        assertEquals(5, menu.size());
        assertEquals(5, pager.getAdapter().getCount());
        tapNav(main, R.id.action_help);
        // With five pages, help is at index 4, CC inspection at 2 and quality monitoring at 3.
        assertEquals(4, pager.getCurrentItem());
        tapNav(main, R.id.action_cc_inspectionlist);
        assertEquals(2, pager.getCurrentItem());
        assertEquals("CC Inspection", subtitle(main));
        tapNav(main, R.id.action_quality_monitoring);
        assertEquals(3, pager.getCurrentItem());
        // each tab page holds its own pages, not the RES page's ones
        ViewPager qualityPages = fragment((MainActivity) main, QualityMonitoringFragment.class).getView().findViewById(R.id.pager_inspections);
        // The first office-wise list fragment found sits directly in the quality page's inner
        // pager.
        assertSame(qualityPages, fragment((MainActivity) main, InspectionListOfficeWiseFragment.class).getView().getParent());
    }

    @Test
    public void newerVersionPromptsForUpdate() throws Exception {
        remoteConfig(5, false);
        Activity home = open(HomeActivity.class, "ae01", 11, "ROLE_AE");
        Dialog prompt = updatePrompt();
        assertNotNull(prompt);
        assertTrue(shows(prompt.getWindow().getDecorView(), "Cancel"));
        ((AlertDialog) prompt).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        Intent store = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store intent opens the market page for this app's own package.
        assertEquals("market://details?id=" + app.getPackageName(), store.getDataString());
        // Home closes itself after sending the user to the store.
        assertTrue(home.isFinishing());
    }

    @Test
    public void mandatoryUpdateOnMainHasNoCancel() throws Exception {
        // is_mandatory_update is true, so the prompt offers "Update" with no "Cancel".
        remoteConfig(5, true);
        open(MainActivity.class, "sqm01", 21, "ROLE_SQM");
        Dialog prompt = updatePrompt();
        assertNotNull(prompt);
        assertTrue(shows(prompt.getWindow().getDecorView(), "Update"));
        assertFalse(shows(prompt.getWindow().getDecorView(), "Cancel"));
    }

    @Test
    public void noPromptWhenFetchFailsOrVersionIsCurrent() throws Exception {
        // No config file is named here, and no prompt appears.
        open(HomeActivity.class, "ae01", 11, "ROLE_AE");
        assertNull(updatePrompt());
        remoteConfig(1, false);
        open(MainActivity.class, "sqm01", 21, "ROLE_SQM");
        assertNull(updatePrompt());
    }
}
