/*
 * Robolectric tests of a group's work list in InspectionPendingUploadedTabsActivity: searching it,
 * opening a work into FormEntryActivity, saving it and uploading it, either singly or all at once,
 * against the harness's test server. groups signs ae01 in and waits until a pending group counts
 * the expected works. openGroup then marks the chosen works complete directly in the instances
 * table, taps the group and builds the tabs activity from the intent the pager started. The
 * server's uploadedXml and uploadedFileNames show what each upload sent.
 */
package in.brivotia.res;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import in.brivotia.res.activity.FormEntryActivity;
import in.brivotia.res.dao.InstancesDao;
import in.brivotia.res.res.activity.InspectionPendingUploadedTabsActivity;
import in.brivotia.res.res.activity.PagerActivity;

public class PendingWorksTest extends JobHarness {

    /** ae01's pending list of frag, once its group counts that many works. */
    private PagerActivity groups(String frag, int group, int count) {
        // The group row may not exist yet while the fetch runs, so it is checked for null before
        // its counter text is compared, with count as a string (2 becomes "2").
        session("ae01", 11, "ROLE_AE", 1);
        PagerActivity pager = Robolectric.buildActivity(PagerActivity.class,
                new Intent(app, PagerActivity.class).putExtra("frag", frag)).setup().get();
        idle(2100);
        RecyclerView groups = pager.findViewById(R.id.rv_list);
        await("the groups", () -> row(groups, group) != null
                && text(row(groups, group), R.id.tv_counter_one).equals("" + count));
        return pager;
    }

    /** ae01 fetches the pending list of frag, saves the complete ones and taps the group of that many works. */
    private InspectionPendingUploadedTabsActivity openGroup(String frag, int group, int count, String... complete) {
        PagerActivity pager = groups(frag, group, count);
        RecyclerView groups = pager.findViewById(R.id.rv_list);
        // Statuses are changed after the fetch but before the group tap, so the list the tabs
        // activity builds reads them; both status and inspectionSendingStatus are set to complete.
        for (String id : complete) {
            ContentValues saved = new ContentValues();
            saved.put("status", "complete");
            saved.put("inspectionSendingStatus", "complete");
            new InstancesDao().updateInstance(saved, "inspectionId=?", new String[] {id});
        }
        row(groups, group).performClick();
        Intent next = shadowOf(pager).getNextStartedActivityForResult().intent;
        // The tabs activity is built from the exact intent the pager started, then the test waits
        // until its adapter holds count works.
        InspectionPendingUploadedTabsActivity tabs = Robolectric.buildActivity(InspectionPendingUploadedTabsActivity.class, next).setup().get();
        await("the works", () -> works(tabs).getAdapter() != null && works(tabs).getAdapter().getItemCount() == count);
        return tabs;
    }

    private static RecyclerView works(Activity tabs) {
        return tabs.findViewById(R.id.rv_list);
    }

    private static String name(RecyclerView rv, int i) {
        return text(row(rv, i), R.id.tv_inspection_id);
    }

    private static String sendingStatus(String inspectionId) {
        Cursor c = new InstancesDao().getInstanceInstanceId(inspectionId);
        assertTrue(c.moveToFirst());
        return c.getString(c.getColumnIndex("inspectionSendingStatus"));
    }

    private static File instanceFile(String inspectionId) {
        Cursor c = new InstancesDao().getInstanceInstanceId(inspectionId);
        assertTrue(c.moveToFirst());
        return new File(c.getString(c.getColumnIndex("instanceFilePath")));
    }

    @Test
    public void searchOpenSaveAndUploadOneWorkWithItsImageAndFile() throws Exception {
        InspectionPendingUploadedTabsActivity tabs = openGroup("resGP", 0, 2);
        RecyclerView rv = works(tabs);
        assertEquals("Ambapur-Kheda road [ REG-1001 ]", name(rv, 0));
        assertEquals("Ambapur link road [ REG-1003 ]", name(rv, 1));

        SearchView search = (SearchView) shadowOf(tabs).getOptionsMenu().findItem(R.id.menu_search).getActionView();
        // Search matches more than the shown name: "kheda" keeps only 101, and "cc road" keeps 103
        // even though its shown name lacks those words; an empty query restores both.
        search.setQuery("kheda", false);
        assertEquals(1, rv.getAdapter().getItemCount());
        search.setQuery("cc road", false);
        assertEquals(1, rv.getAdapter().getItemCount());
        assertEquals("Ambapur link road [ REG-1003 ]", name(rv, 0));
        search.setQuery("", false);
        assertEquals(2, rv.getAdapter().getItemCount());

        // Tapping a work starts ACTION_EDIT in editSaved mode for a result. The data's MIME type
        // is looked up through the content resolver and set on a copy so the package manager can
        // match FormEntryActivity's intent filter.
        row(rv, 0).performClick();
        ShadowActivity.IntentForResult edit = shadowOf(tabs).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_EDIT, edit.intent.getAction());
        assertEquals("editSaved", edit.intent.getStringExtra("formMode"));
        Intent typed = new Intent(edit.intent).setDataAndType(edit.intent.getData(), app.getContentResolver().getType(edit.intent.getData()));
        ResolveInfo handler = app.getPackageManager().resolveActivity(typed, 0);
        assertEquals(FormEntryActivity.class.getName(), handler.activityInfo.name);
        FormEntryActivity form = Robolectric.buildActivity(FormEntryActivity.class, new Intent(edit.intent)).setup().get();
        ViewGroup fields = form.findViewById(R.id.ll_form_fields);
        // The form lays fields out as a label followed by its input, so the EditText right after
        // the roadLengthKm label gets 3.5.
        for (int i = 0; i < fields.getChildCount(); i++) {
            if (((TextView) fields.getChildAt(i)).getText().toString().equals("roadLengthKm")) {
                ((EditText) fields.getChildAt(i + 1)).setText("3.5");
            }
        }
        // Saving must finish the form and mark 101 complete.
        form.findViewById(R.id.btn_form_save).performClick();
        assertTrue(form.isFinishing());
        assertEquals("complete", sendingStatus("101"));

        // The result is handed back to the tabs activity by hand so it reloads and shows 101's
        // upload badge.
        shadowOf(tabs).receiveResult(edit.intent, Activity.RESULT_OK, null);
        await("the pending badge", () -> row(rv, 0).findViewById(R.id.tv_inspection_pending).getVisibility() == View.VISIBLE);
        // A small JPEG, photo.jpg, and a copy named file_doc.jpg are put beside the instance file
        // so the upload has two attachments to send.
        File folder = instanceFile("101").getParentFile();
        try (FileOutputStream out = new FileOutputStream(new File(folder, "photo.jpg"))) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Files.copy(new File(folder, "photo.jpg").toPath(), new File(folder, "file_doc.jpg").toPath());

        // Tapping the badge uploads 101 alone: the server gets the edited value and both files,
        // and 103 stays Pending.
        row(rv, 0).findViewById(R.id.tv_inspection_pending).performClick();
        await("the upload", () -> "Sent".equals(sendingStatus("101")));
        assertTrue(server.uploadedXml("101").contains("<roadLengthKm>3.5</roadLengthKm>"));
        assertTrue(server.uploadedFileNames("101").contains("photo.jpg"));
        assertTrue(server.uploadedFileNames("101").contains("file_doc.jpg"));
        assertEquals("Pending", sendingStatus("103"));
        // Rebinds row 0 so the list's current text is on screen before the search for the
        // pending-upload string.
        row(rv, 0);
        assertFalse(shows(rv, app.getString(R.string.pending_upload)));
    }

    @Test
    public void uploadFromASearchedListMarksTheTappedWorkAndUploadAllSendsTheRest() throws Exception {
        // 101 and 103 are complete. The search narrows the list to 103, so its badge at position 0
        // must upload 103, not the first work of the full list.
        InspectionPendingUploadedTabsActivity tabs = openGroup("resGP", 0, 2, "101", "103");
        RecyclerView rv = works(tabs);
        ((SearchView) shadowOf(tabs).getOptionsMenu().findItem(R.id.menu_search).getActionView()).setQuery("cc road", false);
        row(rv, 0).findViewById(R.id.tv_inspection_pending).performClick();
        await("the upload of 103", () -> "Sent".equals(sendingStatus("103")));
        assertEquals(View.VISIBLE, row(rv, 0).findViewById(R.id.tv_inspection_pending).getVisibility());

        // menu_sync sends the remaining complete work 101. Each upload carries its own code, and
        // both rows then show the sent badge.
        shadowOf(tabs).clickMenuItem(R.id.menu_sync);
        await("the upload of 101", () -> "Sent".equals(sendingStatus("101")));
        assertTrue(server.uploadedXml("101").contains("REG-1001"));
        assertTrue(server.uploadedXml("103").contains("REG-1003"));
        assertEquals(View.VISIBLE, row(works(tabs), 0).findViewById(R.id.tv_inspection_sent).getVisibility());
        assertEquals(View.VISIBLE, row(works(tabs), 1).findViewById(R.id.tv_inspection_sent).getVisibility());
    }

    @Test
    public void searchShowsOnlyACompleteWorksBadgeAndAWorkWithOnlyAPdfIsSentWithItsXml() throws Exception {
        // Only 101 is complete, so its badge shows. Searching down to 103 shows that work with its
        // badge gone, so a search keeps each work's own badge state.
        InspectionPendingUploadedTabsActivity tabs = openGroup("resGP", 0, 2, "101");
        RecyclerView rv = works(tabs);
        assertEquals(View.VISIBLE, row(rv, 0).findViewById(R.id.tv_inspection_pending).getVisibility());
        SearchView search = (SearchView) shadowOf(tabs).getOptionsMenu().findItem(R.id.menu_search).getActionView();
        search.setQuery("cc road", false);
        assertEquals("Ambapur link road [ REG-1003 ]", name(rv, 0));
        assertEquals(View.GONE, row(rv, 0).findViewById(R.id.tv_inspection_pending).getVisibility());

        search.setQuery("", false);
        // A three-byte PDF beside 101's instance must not stop the upload: the XML is still sent
        // and no dialog stays showing.
        Files.write(new File(instanceFile("101").getParentFile(), "report.pdf").toPath(), new byte[]{1, 2, 3});
        row(rv, 0).findViewById(R.id.tv_inspection_pending).performClick();
        await("the upload", () -> "Sent".equals(sendingStatus("101")));
        assertTrue(server.uploadedXml("101").contains("REG-1001"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void failedUploadKeepsTheWorkPending() throws Exception {
        InspectionPendingUploadedTabsActivity tabs = openGroup("resGP", 0, 2, "103");
        View badge = row(works(tabs), 1).findViewById(R.id.tv_inspection_pending);
        // Stopping the server before the tap makes the upload fail. The window shows "No internet
        // connection", and 103 stays complete with its badge still visible.
        server.stop();
        badge.performClick();
        await("the error", () -> shows(tabs.getWindow().getDecorView(), "No internet connection"));
        assertEquals("complete", sendingStatus("103"));
        assertEquals(View.VISIBLE, row(works(tabs), 1).findViewById(R.id.tv_inspection_pending).getVisibility());
    }

    @Test
    public void randomUploadStaysPendingForTheNextVisit() throws Exception {
        // Random group 1 holds only 302, marked complete, and its row hides the fetch button.
        InspectionPendingUploadedTabsActivity tabs = openGroup("random", 1, 1, "302");
        RecyclerView rv = works(tabs);
        assertEquals(View.GONE, row(rv, 0).findViewById(R.id.btnFetchRandomInspection).getVisibility());
        row(rv, 0).findViewById(R.id.tv_inspection_pending).performClick();
        // After a random upload the server has the XML but the row returns to Pending. The
        // server's already-done list for user 11 and work 302 includes billId 302.
        await("the upload", () -> server.uploadedXml("302") != null && "Pending".equals(sendingStatus("302")));
        String done = new String(new URL(server.baseUrl() + "/ws/fetchAlreadyDoneRandomInspectionList/11/302").openStream().readAllBytes());
        assertTrue(done, done.contains("\"billId\":302"));
        // the next visit still lists the uploaded work in its group
        groups("random", 1, 1);
    }
}
