/*
 * Robolectric tests of the random-inspection flow on ae01's pending works. openRoadsWorks signs
 * in, opens the pager on its resGP page, waits for the first group to count two works, and builds
 * the works list from the intent that the group tap starts. The first test picks the one done
 * random inspection in the bottom sheet and checks the details screen it opens. It then submits
 * from the same sheet and checks the local instance rows and the backend server. The second test
 * expects a message, and no sheet, when the work has no done random inspection.
 */
package in.brivotia.res;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.RadioGroup;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.net.URL;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import in.brivotia.res.dao.InstancesDao;
import in.brivotia.res.res.activity.InspectionPendingUploadedTabsActivity;
import in.brivotia.res.res.activity.PagerActivity;
import in.brivotia.res.res.activity.UploadedWorkDetailsActivity;
import in.brivotia.res.res.models.RandomInspectionDoneData;

public class RandomInspectionTest extends JobHarness {

    /** ae01's pending RES Roads works (bills 101 and 103), opened from the fetched list. */
    private InspectionPendingUploadedTabsActivity openRoadsWorks() {
        session("ae01", 11, "ROLE_AE", 1);
        PagerActivity pager = Robolectric.buildActivity(PagerActivity.class,
                new Intent(app, PagerActivity.class).putExtra("frag", "resGP")).setup().get();
        idle(2100);
        RecyclerView groups = pager.findViewById(R.id.rv_list);
        await("the groups", () -> row(groups, 0) != null
                && text(row(groups, 0), R.id.tv_counter_one).equals("2"));
        row(groups, 0).performClick();
        // The group row starts the works list for a result, so the intent is read from the
        // for-result queue and not from getNextStartedActivity.
        Intent next = shadowOf(pager).getNextStartedActivityForResult().intent;
        InspectionPendingUploadedTabsActivity tabs = Robolectric.buildActivity(InspectionPendingUploadedTabsActivity.class, next).setup().get();
        // Waiting for a second row means both bills are bound before the tests use row 0 and row
        // 1.
        await("the works", () -> row(works(tabs), 1) != null);
        return tabs;
    }

    /**
     * The works list and the details screen both use rv_list, so this one lookup serves either
     * activity.
     */
    private static RecyclerView works(Activity activity) {
        return activity.findViewById(R.id.rv_list);
    }

    private static String sendingStatus(String inspectionId) {
        Cursor c = new InstancesDao().getInstanceInstanceId(inspectionId);
        // moveToFirst fails the test at once when no instance row exists for the id.
        assertTrue(c.moveToFirst());
        return c.getString(c.getColumnIndex("inspectionSendingStatus"));
    }

    @Test
    public void doneRandomInspectionIsSeenThenSubmittedForTheBillOfTheSameWork() throws Exception {
        InspectionPendingUploadedTabsActivity tabs = openRoadsWorks();
        RecyclerView rv = works(tabs);
        assertEquals(View.VISIBLE, row(rv, 0).findViewById(R.id.btnFetchRandomInspection).getVisibility());
        ((SearchView) shadowOf(tabs).getOptionsMenu().findItem(R.id.menu_search).getActionView()).setQuery("cc road", false);
        row(rv, 0).findViewById(R.id.btnFetchRandomInspection).performClick();
        await("the bottom sheet", () -> ShadowDialog.getLatestDialog() instanceof BottomSheetDialog);
        Dialog sheet = ShadowDialog.getLatestDialog();
        RadioGroup choices = sheet.findViewById(R.id.rgRandomInspectionList);
        // The server knows exactly one done random inspection for this work, so the sheet offers
        // one radio choice.
        assertEquals(1, choices.getChildCount());
        choices.getChildAt(0).performClick();

        sheet.findViewById(R.id.btnSeeSelectedInspectionAnswer).performClick();
        Intent see = shadowOf(tabs).getNextStartedActivity();
        assertEquals(UploadedWorkDetailsActivity.class.getName(), see.getComponent().getClassName());
        assertEquals("RANDOM", see.getStringExtra("typeOfInspection"));
        // The intent carries the chosen done inspection itself, whose id is 1, not the bill id.
        assertEquals(1, (int) ((RandomInspectionDoneData) see.getSerializableExtra("RandomInspectionDoneData")).getId());
        Activity details = Robolectric.buildActivity(UploadedWorkDetailsActivity.class, see).setup().get();
        // The answers shown are those of the random inspection, identified by its registration
        // number REG-3001.
        await("the answers", () -> row(works(details), 0) != null && shows(works(details), "REG-3001"));

        // The sheet is still open behind the details activity, so its submit button is used
        // directly.
        sheet.findViewById(R.id.btnSubmitSelectedInspection).performClick();
        await("the submission", () -> "Sent".equals(sendingStatus("103")));
        // The completed-bills list is fetched from the server over HTTP to prove that the server
        // itself now lists bill 103.
        String completed = new String(new URL(server.baseUrl() + "/ws/fetchInspectionCompletedRESBills/ae01").openStream().readAllBytes());
        assertTrue(completed, completed.contains("\"id\":103"));
        // The XML uploaded for bill 103 carries the random inspection's answers, so it contains
        // REG-3001.
        assertTrue(server.uploadedXml("103").contains("REG-3001"));
        assertEquals("Pending", sendingStatus("101"));
        assertEquals(View.VISIBLE, row(rv, 1).findViewById(R.id.tv_inspection_sent).getVisibility());
        // A successful submit dismisses the sheet.
        assertFalse(sheet.isShowing());
    }

    @Test
    public void workWithoutDoneRandomInspectionsSaysSo() {
        InspectionPendingUploadedTabsActivity tabs = openRoadsWorks();
        row(works(tabs), 0).findViewById(R.id.btnFetchRandomInspection).performClick();
        await("the message", () -> shows(tabs.getWindow().getDecorView(), "Data not available"));
        // This also holds when no dialog was ever shown, since null is not an instance of any
        // class.
        assertFalse(ShadowDialog.getLatestDialog() instanceof BottomSheetDialog);
    }
}
