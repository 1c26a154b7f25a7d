/*
 * Robolectric tests of the quality monitoring page of MainActivity. Works are grouped by office
 * there, then by work type in MyFragmentActivityActivity, then listed in
 * InspectionPendingUploadedTabsActivity. Fetched works are stored as notdownloaded; tapping one
 * downloads its template and instance before ACTION_EDIT is started, leaving that row Pending with
 * its file on disk. offlineDownloadOpensNothing stops the server, so each test calls it last; it
 * checks that a failed download starts nothing and leaves the work notdownloaded.
 */
package in.brivotia.res;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;

import in.brivotia.res.activity.InstanceChooserList;
import in.brivotia.res.dao.FormsDao;
import in.brivotia.res.dao.InstancesDao;
import in.brivotia.res.provider.InstanceProviderAPI;
import in.brivotia.res.res.activity.InspectionPendingUploadedTabsActivity;
import in.brivotia.res.res.activity.InstanceMainActivity;
import in.brivotia.res.res.activity.MainActivity;
import in.brivotia.res.res.activity.MyFragmentActivityActivity;
import in.brivotia.res.res.fragments.InspectionListOfficeWiseFragment;
import in.brivotia.res.res.fragments.InspectionsCounterListFragment;

public class QualityMonitoringTest extends JobHarness {

    /** The signed-in officer, who has tapped away the first-run hints (they animate until tapped). */
    private void signedIn(String userId, int userIdInt, String role) {
        session(userId, userIdInt, role, 1);
    }

    /** The main screen on its quality monitoring page, once the office groups are loaded. */
    private MainActivity qualityMonitoring(int offices) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The quality monitoring action must move the pager to page 1, where the office-wise
        // fragment lives. idle(2100) lets its delayed load begin before the office count is
        // awaited.
        main.findViewById(R.id.action_quality_monitoring).performClick();
        assertEquals(1, ((ViewPager) main.findViewById(R.id.viewpager)).getCurrentItem());
        RecyclerView rv = fragment(main, InspectionListOfficeWiseFragment.class).getView().findViewById(R.id.rv_list);
        idle(2100);
        await("the office groups", () -> rv.getAdapter().getItemCount() == offices);
        return main;
    }

    private static Cursor work(String id) {
        // Every work here is fetched under RES, so rows are looked up by id with that type.
        Cursor c = new InstancesDao().checkInstanceInstanceExist(id, "RES");
        assertTrue(c.moveToFirst());
        return c;
    }

    private static String column(Cursor c, String name) {
        // getColumnIndexOrThrow fails at once on a wrong column name instead of returning -1.
        return c.getString(c.getColumnIndexOrThrow(name));
    }

    /** The pending works of one office and work type, listed as the work-type group tap opens them. */
    private static InspectionPendingUploadedTabsActivity pendingWorks(Intent intent, int count) {
        // Built straight from an intent, so callers can pass either an intent the app started or
        // one made by hand with the typeOfInspection, officeId and workTypeId extras.
        InspectionPendingUploadedTabsActivity works = Robolectric.buildActivity(InspectionPendingUploadedTabsActivity.class, intent).setup().get();
        RecyclerView rv = works.findViewById(R.id.rv_list);
        await("the pending works", () -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == count);
        return works;
    }

    /** Offline, tapping the only work of office 2 and the work type fails, opens nothing and leaves it undownloaded. */
    private void offlineDownloadOpensNothing(String workTypeId, String workId) {
        server.stop();
        // Office 2 with the given work type must hold exactly one work. While the server is down,
        // tapping it shows "Failed to download".
        InspectionPendingUploadedTabsActivity works = pendingWorks(new Intent(app, InspectionPendingUploadedTabsActivity.class)
                .putExtra("typeOfInspection", "RES").putExtra("officeId", "2").putExtra("workTypeId", workTypeId), 1);
        row(works.findViewById(R.id.rv_list), 0).performClick();
        await("the failure", () -> shows(works.getWindow().getDecorView(), "Failed to download"));
        assertNull(shadowOf(works).getNextStartedActivity());
        assertEquals("notdownloaded", column(work(workId), "inspectionSendingStatus"));
    }

    @Test
    public void officerOpensAPendingWorkByOfficeAndTypeAndItIsDownloadedFirst() throws Exception {
        signedIn("sqm01", 21, "ROLE_SQM");
        MainActivity main = qualityMonitoring(2);
        // Four RES works arrive as notdownloaded, and Ambapur's row counts two of them.
        assertEquals(4, new InstancesDao().getInstanceTemplateListWithStatus("RES", "notdownloaded").getCount());
        RecyclerView offices = fragment(main, InspectionListOfficeWiseFragment.class).getView().findViewById(R.id.rv_list);
        assertEquals("Ambapur", text(row(offices, 0), R.id.tv_header_one));
        assertEquals("2", text(row(offices, 0), R.id.tv_counter_one));
        assertEquals("Belgaon", text(row(offices, 1), R.id.tv_header_one));

        // The office row starts MyFragmentActivityActivity with officeId 1, titled with the type
        // and office name joined by " : ".
        row(offices, 0).performClick();
        Intent office = shadowOf(main).getNextStartedActivity();
        assertEquals(MyFragmentActivityActivity.class.getName(), office.getComponent().getClassName());
        assertEquals("1", office.getStringExtra("officeId"));
        MyFragmentActivityActivity types = Robolectric.buildActivity(MyFragmentActivityActivity.class, office).setup().get();
        assertEquals("RES : Ambapur", types.getSupportActionBar().getTitle().toString());
        RecyclerView typeRows = fragment(types, InspectionsCounterListFragment.class).getView().findViewById(R.id.rv_list);
        idle(2100);
        // Ambapur's works split into Roads, counting one, and Buildings; tapping Roads passes
        // workTypeId 1.
        await("the work types", () -> typeRows.getAdapter().getItemCount() == 2);
        assertEquals("Roads", text(row(typeRows, 0), R.id.tv_header_one));
        assertEquals("1", text(row(typeRows, 0), R.id.tv_counter_one));
        assertEquals("Buildings", text(row(typeRows, 1), R.id.tv_header_one));

        row(typeRows, 0).performClick();
        Intent list = shadowOf(types).getNextStartedActivity();
        assertEquals("1", list.getStringExtra("workTypeId"));
        InspectionPendingUploadedTabsActivity works = pendingWorks(list, 1);
        View road = row(works.findViewById(R.id.rv_list), 0);
        assertEquals("Ambapur bypass road [ REG-5001 ]", text(road, R.id.tv_inspection_id));
        // The tap downloads the work before opening it, so the started edit intent is awaited
        // rather than read at once.
        road.performClick();
        await("the form to open", () -> shadowOf(works).peekNextStartedActivity() != null);

        Intent edit = shadowOf(works).getNextStartedActivity();
        assertEquals(Intent.ACTION_EDIT, edit.getAction());
        assertEquals("editSaved", edit.getStringExtra("formMode"));
        assertTrue(edit.getBooleanExtra("isSQM", false));
        Cursor row = work("501");
        // The edit URI ends in the row's _ID. Only the tapped work is fetched: 501 is now Pending
        // with its file present and the Roads template stored, while 502 stays notdownloaded.
        assertEquals(edit.getData().getLastPathSegment(), column(row, InstanceProviderAPI.InstanceColumns._ID));
        assertEquals("Pending", column(row, "inspectionSendingStatus"));
        assertTrue(new File(column(row, InstanceProviderAPI.InstanceColumns.INSTANCE_FILE_PATH)).isFile());
        assertEquals(1, new FormsDao().getFormsCursorForWorkTypeId("1").getCount());
        assertEquals("notdownloaded", column(work("502"), "inspectionSendingStatus"));

        // offline, a work whose template is already here fails on its instance and opens nothing
        offlineDownloadOpensNothing("1", "503");
    }

    @Test
    public void leavingWithinTwoSecondsOfOpeningLoadsNothing() {
        signedIn("sqm01", 21, "ROLE_SQM");
        // MainActivity is destroyed straight after setup, before its delayed load. After idling
        // past the delay and waiting for the harness's request count to reach zero, no RES row
        // exists.
        Robolectric.buildActivity(MainActivity.class).setup().destroy();
        idle(2100);
        await("the requests", () -> pendingRequests() == 0);
        assertEquals(0, new InstancesDao().getInstanceTemplateListWithStatus("RES", "").getCount());
    }

    @Test
    public void otherOfficerSeesAndSearchesOwnWorksAndAFailedDownloadOpensNothing() throws Exception {
        // The ROLE_SUPDT_ENGG officer sees a single office with one work, under the
        // officers_inspection subtitle.
        signedIn("se01", 31, "ROLE_SUPDT_ENGG");
        MainActivity main = qualityMonitoring(1);
        assertEquals(app.getString(R.string.officers_inspection), text(main.getWindow().getDecorView(), R.id.tv_subtitle_toolbar));
        assertEquals("1", text(row(fragment(main, InspectionListOfficeWiseFragment.class).getView().findViewById(R.id.rv_list), 0), R.id.tv_counter_one));

        // the stored works are searched in Saved forms, by their inspection type too
        main.findViewById(R.id.btn_edit_saved_forms).performClick();
        // Saved forms opens InstanceMainActivity, and its first group opens InstanceChooserList
        // with one stored work; idle(100) runs pending work before the toolbar menu is read.
        InstanceMainActivity groups = Robolectric.buildActivity(InstanceMainActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        row(groups.findViewById(R.id.rv_list), 0).performClick();
        InstanceChooserList saved = Robolectric.buildActivity(InstanceChooserList.class, shadowOf(groups).getNextStartedActivity()).setup().get();
        ListView lv = saved.findViewById(android.R.id.list);
        await("the saved forms", () -> lv.getAdapter() != null && lv.getAdapter().getCount() == 1);
        idle(100);
        ((SearchView) ((Toolbar) saved.findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_search).getActionView()).setQuery("site inspection", false);
        assertEquals(1, lv.getAdapter().getCount());

        // Office 2 with work type 3 holds work 505; this check runs last because it stops the
        // server.
        offlineDownloadOpensNothing("3", "505");
    }
}
