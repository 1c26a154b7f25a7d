/*
 * Robolectric tests of the saved-forms screens: the groups reached from the main screen,
 * InstanceChooserList with its search, sent toggle and sync menu, and the filter of
 * InstanceInspectionListAdapter. The first two tests call downloadPendingInspections, which
 * fetches ae01's pending bills from the test server, turns each into a FormDetails and runs
 * InstanceDownloadFormsTask until it finishes. They then call saveForm to mark chosen rows
 * complete, as form entry's Save would. Only after that is a session started and a screen opened,
 * and openList waits for the expected row count before any assertion. The column and read helpers
 * compare the local instance rows and files with what the server received.
 */
package in.brivotia.res;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import in.brivotia.res.activity.InstanceChooserList;
import in.brivotia.res.dao.InstancesDao;
import in.brivotia.res.logic.FormDetails;
import in.brivotia.res.provider.InstanceProviderAPI;
import in.brivotia.res.res.activity.InstanceMainActivity;
import in.brivotia.res.res.activity.MainActivity;
import in.brivotia.res.res.adapters.InstanceInspectionListAdapter;
import in.brivotia.res.res.models.InspectionServeyData;
import in.brivotia.res.tasks.InstanceDownloadFormsTask;

public class SavedFormsTest extends JobHarness {

    @Test
    public void savedFormsAreGroupedAndACompleteOneIsUploaded() throws Exception {
        // The download needs no signed-in screen, so it runs before the session is set.
        downloadPendingInspections();
        saveForm("103");
        // an officer with nothing assigned (the main screen's lists add no rows) past the demo screen
        session("qa01", 99, "ROLE_SQM", 1);
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btn_edit_saved_forms).performClick();
        Activity groups = Robolectric.buildActivity(InstanceMainActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();

        RecyclerView rv = groups.findViewById(R.id.rv_list);
        // Without a measure and layout pass the RecyclerView binds no rows, and
        // findViewHolderForAdapterPosition would return null.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        // Bills 101 and 103 share the first group and 102 forms the second: "1 2" is header 1 with
        // a counter of 2, and "2 1" is header 2 with a counter of 1.
        assertEquals(2, rv.getAdapter().getItemCount());
        View roads = rv.findViewHolderForAdapterPosition(0).itemView, buildings = rv.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("1 2", text(roads, R.id.tv_header_one) + " " + text(roads, R.id.tv_counter_one));
        assertEquals("2 1", text(buildings, R.id.tv_header_one) + " " + text(buildings, R.id.tv_counter_one));

        roads.performClick();
        InstanceChooserList list = openList(shadowOf(groups).getNextStartedActivity(), 2);
        ListView lv = list.findViewById(android.R.id.list);
        assertTrue(shows(row(lv, 0), "Ambapur-Kheda road [ REG-1001 ]"));
        // Only 103 was saved complete, so only its row shows the pending tag, while 101 is merely
        // downloaded.
        assertEquals(View.GONE, row(lv, 0).findViewById(R.id.tv_inspection_pending).getVisibility());
        assertEquals(View.VISIBLE, row(lv, 1).findViewById(R.id.tv_inspection_pending).getVisibility());

        // Tapping a complete row uploads it instead of opening it, and the test then waits on the
        // row's sending status.
        lv.performItemClick(row(lv, 1), 1, 1);
        await("the upload of 103", () -> "Sent".equals(column("103", "inspectionSendingStatus")));
        // The server must receive the saved instance file byte for byte as text.
        assertEquals(read(column("103", "instanceFilePath")), server.uploadedXml("103"));
        // The uploaded row stays in the list, now tagged as sent.
        assertEquals(2, lv.getAdapter().getCount());
        assertEquals(View.VISIBLE, row(lv, 1).findViewById(R.id.tv_inspection_sent).getVisibility());

        // Tapping the row that is not complete opens it for editing: ACTION_EDIT on the provider
        // URI built from its _id, in editSaved mode.
        lv.performItemClick(row(lv, 0), 0, 0);
        Intent edit = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_EDIT, edit.getAction());
        assertEquals(ContentUris.withAppendedId(InstanceProviderAPI.InstanceColumns.CONTENT_URI, Long.parseLong(column("101", "_id"))), edit.getData());
        assertEquals("editSaved", edit.getStringExtra("formMode"));
    }

    @Test
    public void toggleResyncsSearchAndSyncUploadTheCompleteOnesShown() throws Exception {
        downloadPendingInspections();
        saveForm("101");
        saveForm("103");
        // Instances live one folder each, so this is 101's own folder, and the extra form below
        // goes into a sibling folder.
        File folder = new File(column("101", "instanceFilePath")).getParentFile();
        // This file in the instance folder is what the later sync sends, under the name
        // image_1.jpg.
        Files.write(new File(folder, "photo.jpg").toPath(), new byte[]{1, 2, 3});
        session("ae01", 11, "ROLE_AE", 1);
        InstanceChooserList list = openList(new Intent(app, InstanceChooserList.class)
                .putExtra("formMode", "editSaved").putExtra("jrFormId", "1"), 2);
        ListView lv = list.findViewById(android.R.id.list);
        idle(100);
        SearchView search = (SearchView) ((Toolbar) list.findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_search).getActionView();
        // The upper-case query still matches "Ambapur-Kheda road", so the search ignores case and
        // leaves one row.
        search.setQuery("KHEDA", false);
        assertEquals(1, lv.getAdapter().getCount());

        // a form saved on the device without a row is picked up by the Sent re-sync
        File extra = new File(new File(folder.getParentFile(), "extra"), "extra.xml");
        // mkdirs is needed because the sibling folder does not exist yet.
        extra.getParentFile().mkdirs();
        Files.write(extra.toPath(), "<data id=\"1\"><workName>Extra road</workName></data>".getBytes(StandardCharsets.UTF_8));
        // The count reaches 3 although "KHEDA" is still typed, so the re-sync shows the whole
        // list, with the new form first and tagged sent.
        list.findViewById(R.id.rb_inspection_sent).performClick();
        await("the re-sync", () -> lv.getAdapter().getCount() == 3);
        assertTrue(shows(row(lv, 0), "extra"));
        assertEquals(View.VISIBLE, row(lv, 0).findViewById(R.id.tv_inspection_sent).getVisibility());

        // after the re-sync, a search and a tap upload the row shown
        search.setQuery("cc road", false);
        // Only 103, "Ambapur link road", matches "cc road".
        assertEquals(1, lv.getAdapter().getCount());
        lv.performItemClick(row(lv, 0), 0, 0);
        await("the upload of 103", () -> "Sent".equals(column("103", "inspectionSendingStatus")));
        // After the upload the rows follow the full list again: extra at row 0, 101 at row 1 still
        // pending, and 103 at row 2 now sent.
        assertEquals(View.VISIBLE, row(lv, 2).findViewById(R.id.tv_inspection_sent).getVisibility());
        assertEquals(View.VISIBLE, row(lv, 1).findViewById(R.id.tv_inspection_pending).getVisibility());

        // Sync sends the complete rows shown; 101 is the one left unsent.
        shadowOf(list).clickMenuItem(R.id.menu_sync);
        await("the upload of 101", () -> "Sent".equals(column("101", "inspectionSendingStatus")));
        assertEquals(read(column("101", "instanceFilePath")), server.uploadedXml("101"));
        // The server gets one image, renamed from photo.jpg to image_1.jpg.
        assertEquals(List.of("image_1.jpg"), server.uploadedFileNames("101"));
        // A successful sync also moves the row's status from complete to submitted.
        assertEquals("submitted", column("101", "status"));

        search.setQuery("site inspection", false);
        // The search also matches the inspection name, so both downloaded bills match, but the
        // extra form does not.
        assertEquals(2, lv.getAdapter().getCount());
        search.setQuery("cc road", false);
        assertEquals(1, lv.getAdapter().getCount());
        assertTrue(shows(row(lv, 0), "Ambapur link road"));
        lv.performItemClick(row(lv, 0), 0, 0);
        // A sent row opens by its own _id rather than uploading again.
        assertEquals(Long.parseLong(column("103", "_id")), ContentUris.parseId(shadowOf(list).getNextStartedActivity().getData()));
    }

    @Test
    public void upArrowClosesTheListTheAdapterFilterMatchesAnyCaseAndNoStorageShowsAnError() {
        // No forms were downloaded in this test, so the list opens with zero rows.
        InstanceChooserList list = openList(new Intent(app, InstanceChooserList.class).putExtra("jrFormId", "1"), 0);
        shadowOf(list).clickMenuItem(android.R.id.home);
        assertTrue(list.isFinishing());

        // Both items are complete, so the filter alone decides which one remains.
        InspectionServeyData road = new InspectionServeyData("1", "Kheda road", "", "Site inspection", "Roads", "", "", "complete", "", "{}");
        InspectionServeyData pond = new InspectionServeyData("2", "Village pond", "", "Site inspection", "Ponds", "", "", "complete", "", "{}");
        road.setRegistrationNo("REG-1");
        pond.setRegistrationNo("REG-2");
        InstanceInspectionListAdapter adapter = new InstanceInspectionListAdapter(app, new ArrayList<>(List.of(road, pond)));
        // "ROAD" matches "Kheda road" but nothing in the pond item. The filter runs
        // asynchronously, which is why the count is awaited.
        adapter.getFilter().filter("ROAD");
        await("the filter", () -> adapter.getCount() == 1);
        assertEquals(road, adapter.getItem(0));

        // With storage unmounted, the chooser opens an alert naming the storage state instead of
        // listing forms.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        Robolectric.buildActivity(InstanceChooserList.class).setup();
        assertEquals("External storage is not available (unmounted)", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    /** Fetches ae01's pending RES inspections and downloads them as the RES list does. */
    private void downloadPendingInspections() throws Exception {
        String json;
        try (InputStream in = new URL(server.baseUrl() + "/ws/fetchInspectionPendingBills/ae01").openStream()) {
            json = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        ArrayList<InspectionServeyData> works = new Gson().fromJson(json, new TypeToken<ArrayList<InspectionServeyData>>() {
        }.getType());
        ArrayList<FormDetails> forms = new ArrayList<>();
        for (InspectionServeyData d : works) {
            // Each fetched work becomes one FormDetails. Numeric ids become strings by appending
            // "", and the instance URL gets id, userId=11 and roleId=ROLE_AE as its query,
            // matching ae01. The source "RES" and the status "Pending" are fixed.
            forms.add(new FormDetails(d.getInstanceId() + "", d.getWorkTypeName(), d.getWorkTypeName() + " >> " + d.getWorksubTypeName() + ", " + d.getBillStatus(),
                    d.getConstructionName(), d.getLineDepartmentName(), d.getBillNo(), d.getInspectionName(), d.getBillDate(),
                    d.getInstanceURL() + "?id=" + d.getInstanceId() + "&userId=11&roleId=ROLE_AE", d.getUploadInstanceURL(), d.getTemplateURL(),
                    d.getTemplateId() + "", d.getRegistrationNo(), "RES", d.getImageUploadURL(), d.getFileUploadURL(), "Pending", d.getWorkName(), new Gson().toJson(d)));
        }
        InstanceDownloadFormsTask task = new InstanceDownloadFormsTask();
        task.execute(forms);
        // Waiting for FINISHED ensures the rows and files exist before saveForm updates them.
        await("the downloads", () -> task.getStatus() == AsyncTask.Status.FINISHED);
    }

    /** What form entry's Save leaves on the row. */
    private void saveForm(String inspectionId) {
        ContentValues values = new ContentValues();
        values.put("status", "complete");
        values.put("inspectionSendingStatus", "complete");
        // Exactly one row must change, so the inspection has to have been downloaded first.
        assertEquals(1, new InstancesDao().updateInstance(values, "inspectionId=?", new String[]{inspectionId}));
    }

    private InstanceChooserList openList(Intent intent, int rows) {
        InstanceChooserList list = Robolectric.buildActivity(InstanceChooserList.class, intent).setup().get();
        ListView lv = list.findViewById(android.R.id.list);
        // The adapter is set only after loading, so it is checked for null before its count.
        await("the saved forms", () -> lv.getAdapter() != null && lv.getAdapter().getCount() == rows);
        return list;
    }

    private static View row(ListView lv, int position) {
        // populateItems makes the ListView create its child views. Children are indexed from the
        // first visible position, hence the offset.
        shadowOf(lv).populateItems();
        return lv.getChildAt(position - lv.getFirstVisiblePosition());
    }

    private static String column(String inspectionId, String name) {
        // try-with-resources closes the cursor once the value is read.
        try (Cursor c = new InstancesDao().getInstanceInstanceId(inspectionId)) {
            assertTrue(c.moveToFirst());
            return c.getString(c.getColumnIndex(name));
        }
    }

    private static String read(String path) throws Exception {
        return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
    }
}
