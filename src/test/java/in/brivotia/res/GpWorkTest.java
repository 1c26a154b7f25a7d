/*
 * Tests downloading GP work bills. In the first test a signed-in engineer opens the GP inspection
 * list, and the add button starts the work type screen for a result. Tapping "Roads" there
 * downloads bills 401 and 402, stores them as pending GP instances with their files on disk, and
 * finishes with RESULT_OK. Handing that result back to the list shows one "Roads" group counting
 * 2. The second test fills the work type cache online, stops the server, and checks that the
 * cached types still show and that a tap finishes without storing anything.
 */
package in.brivotia.res;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import in.brivotia.res.dao.FormsDao;
import in.brivotia.res.dao.InstancesDao;
import in.brivotia.res.provider.InstanceProviderAPI;
import in.brivotia.res.res.activity.GpWorkActivity;
import in.brivotia.res.res.activity.MyFragmentActivityActivity;
import in.brivotia.res.res.fragments.InspectionsCounterListFragment;

public class GpWorkTest extends JobHarness {

    /** The signed-in engineer, who has tapped away the first-run hints (they animate until tapped). */
    private void signedIn() {
        // User "ae01" with number 11, role ROLE_AE and office 1; the session also marks the
        // first-run hints as seen.
        session("ae01", 11, "ROLE_AE", 1);
    }

    /**
     * The "typeOfInspection" extra picks the list's type: "GP" shows the add button, and "RANDOM"
     * hides it, as the last check of the first test shows.
     */
    private MyFragmentActivityActivity worksOfType(String typeOfInspection) {
        return Robolectric.buildActivity(MyFragmentActivityActivity.class,
                new Intent(app, MyFragmentActivityActivity.class).putExtra("typeOfInspection", typeOfInspection)).setup().get();
    }

    /** The work type screen once its list shows. */
    private static GpWorkActivity workTypes(Intent intent) {
        GpWorkActivity gp = Robolectric.buildActivity(GpWorkActivity.class, intent).setup().get();
        RecyclerView rv = gp.findViewById(R.id.rv_list);
        // The list fills asynchronously, so the test drives the looper until three work types are
        // present before reading row 0.
        await("the work types", () -> rv.getAdapter().getItemCount() == 3);
        assertEquals("Roads", text(row(rv, 0), R.id.tv_header_one));
        return gp;
    }

    @Test
    public void addButtonDownloadsTheGpBillsOfAWorkTypeAndTheyShowOnReturn() throws Exception {
        signedIn();
        MyFragmentActivityActivity host = worksOfType("GP");
        View list = fragment(host, InspectionsCounterListFragment.class).getView();
        // Runs delayed posts for 2.1 s so the list has settled; with no instances yet, the main
        // hint is visible.
        idle(2100);
        assertEquals(View.VISIBLE, list.findViewById(R.id.tv_inspection_main_hint).getVisibility());

        list.findViewById(R.id.fab_open_files).performClick();
        // The captured request is kept so that its intent can be passed to receiveResult later, as
        // the app would on return.
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(GpWorkActivity.class.getName(), started.intent.getComponent().getClassName());
        GpWorkActivity gp = workTypes(started.intent);

        row(gp.findViewById(R.id.rv_list), 0).performClick();
        // The screen finishes itself once the downloads are done; await keeps delivering responses
        // on the main looper until then.
        await("the downloads", gp::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(gp).getResultCode());
        // the bills fetched are not shown as work types, and no failure is reported
        assertEquals("Roads", text(row(gp.findViewById(R.id.rv_list), 0), R.id.tv_header_one));
        assertNull(ShadowToast.getTextOfLatestToast());
        Cursor works = new InstancesDao().getInstanceTemplateListWithStatus("GP", "Pending");
        assertEquals(2, works.getCount());
        while (works.moveToNext()) {
            assertTrue(works.getString(works.getColumnIndexOrThrow("inspectionId")).matches("401|402"));
            assertTrue(new File(works.getString(works.getColumnIndexOrThrow(InstanceProviderAPI.InstanceColumns.INSTANCE_FILE_PATH))).isFile());
        }
        assertEquals(1, new FormsDao().getFormsCursorForWorkTypeId("1").getCount());

        // Delivering RESULT_OK to the host lets the list reload, so the two downloaded bills show
        // as one group of 2 and the hint hides.
        shadowOf(host).receiveResult(started.intent, Activity.RESULT_OK, null);
        RecyclerView groups = list.findViewById(R.id.rv_list);
        assertEquals(1, groups.getAdapter().getItemCount());
        assertEquals("Roads", text(row(groups, 0), R.id.tv_header_one));
        assertEquals("2", text(row(groups, 0), R.id.tv_counter_one));
        assertEquals(View.GONE, list.findViewById(R.id.tv_inspection_main_hint).getVisibility());

        assertEquals(View.GONE, fragment(worksOfType("RANDOM"), InspectionsCounterListFragment.class).getView()
                .findViewById(R.id.fab_open_files).getVisibility());
    }

    @Test
    public void offlineTheCachedWorkTypesShowAndATapEndsWithNothingNew() throws Exception {
        signedIn();
        // The first visit runs while the server is up and stores the work types; the server stops
        // only after that visit closes.
        workTypes(new Intent(app, GpWorkActivity.class)).finish();
        server.stop();

        GpWorkActivity gp = workTypes(new Intent(app, GpWorkActivity.class));
        assertTrue(shows(gp.getWindow().getDecorView(), "No internet connection !"));
        // The second row is tapped offline; the screen still closes with RESULT_OK.
        row(gp.findViewById(R.id.rv_list), 1).performClick();
        await("the screen to close", gp::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(gp).getResultCode());
        // A query with an empty status returns no rows, so nothing was stored.
        assertEquals(0, new InstancesDao().getInstanceTemplateListWithStatus("GP", "").getCount());
    }
}
