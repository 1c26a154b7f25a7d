/*
 * Tests the instance queries, the instance list's handling of form files on disk, and request
 * cancelling by tag. row() inserts instance rows through InstancesDao.saveInstance with chosen
 * type, office and statuses, and form() writes a minimal instance XML in its own folder under the
 * instances path. The list test opens InstanceChooserList twice and then inspects the instances
 * table directly to see what the loads added.
 */
package in.brivotia.res;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.widget.ListView;

import com.android.volley.toolbox.StringRequest;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Set;
import java.util.TreeSet;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import in.brivotia.res.activity.InstanceChooserList;
import in.brivotia.res.application.Collect;
import in.brivotia.res.dao.InstancesDao;
import in.brivotia.res.res.request.VolleyRequestQueueController;

public class CoreDataTest extends JobHarness {

    @Test
    public void pendingMeansNotYetSentAndEmptyMeansAny() {
        row("1", "RES", "1", "Pending", "incomplete");
        row("2", "RES", "1", "complete", "complete");
        row("3", "RES", "1", "notdownloaded", null);
        row("4", "RES", "1", "Sent", "complete");
        row("5", "RES", "1", "Pending", "submitted");
        row("6", "RES", "2", "Pending", "incomplete");
        row("7", "CC", "1", "Pending", "incomplete");
        row("8", "RES", "1", "submitted", "complete");
        InstancesDao dao = new InstancesDao();

        // Filters on the sending status, not the status column: rows 1, 2, 3 and 5 (status
        // "submitted" but sending "Pending") and 6 match, while 4 ("Sent"), 8 ("submitted") and
        // the CC row 7 do not.
        assertEquals(Set.of("1", "2", "3", "5", "6"), ids(dao.getInstanceTemplateListWithStatus("RES", "Pending")));
        // An empty status means any sending status, so only the CC row 7 is left out.
        assertEquals(Set.of("1", "2", "3", "4", "5", "6", "8"), ids(dao.getInstanceTemplateListWithStatus("RES", "")));
        // Adding office "1" drops row 6, which belongs to office "2".
        assertEquals(Set.of("1", "2", "3", "5"), ids(dao.getInstanceTemplateListWithStatus("RES", "1", "Pending")));
        assertEquals(Set.of("1", "2", "3", "4", "5", "8"), ids(dao.getInstanceTemplateListWithStatus("RES", "1", "")));
    }

    @Test
    public void listLoadAddsAFormFileWithoutARowOnlyOnce() throws Exception {
        ContentValues downloaded = new ContentValues();
        downloaded.put("inspectionId", "102");
        downloaded.put("jrFormId", "2");
        downloaded.put("resOrGp", "RES");
        downloaded.put("inspectionSendingStatus", "Pending");
        // This row points at the RES_102 file; the "draft" file written next has no row of its
        // own.
        downloaded.put("instanceFilePath", form("RES_102", "2").getAbsolutePath());
        new InstancesDao().saveInstance(downloaded);
        File found = form("draft", "2");
        Intent intent = new Intent(app, InstanceChooserList.class).putExtra("jrFormId", "2").putExtra("typeOfInspection", "RES");

        // Both loads must show two items, the downloaded instance and the draft, so the second
        // load neither loses nor duplicates an entry.
        for (int load = 0; load < 2; load++) {
            ActivityController<InstanceChooserList> list = Robolectric.buildActivity(InstanceChooserList.class, intent).setup();
            ListView lv = list.get().findViewById(android.R.id.list);
            await("the list", () -> lv.getAdapter() != null);
            assertEquals(2, lv.getAdapter().getCount());
            list.pause().stop().destroy();
        }
        try (Cursor c = new InstancesDao().getInstancesCursorForFilePath(found.getAbsolutePath())) {
            c.moveToFirst();
            // Fails with NumberFormatException unless the added row got a numeric inspection id.
            Long.parseLong(c.getString(c.getColumnIndex("inspectionId")));
            // The row added for the draft carries the form id and inspection type the list was
            // opened with, and is still Pending.
            assertEquals("2 RES Pending", c.getString(c.getColumnIndex("jrFormId")) + " " + c.getString(c.getColumnIndex("resOrGp"))
                    + " " + c.getString(c.getColumnIndex("inspectionSendingStatus")));
        }
        try (Cursor all = new InstancesDao().getInstanceTemplateList()) {
            // Two rows in total after two loads: the downloaded one plus one added for the draft.
            assertEquals(2, all.getCount());
        }
    }

    @Test
    public void aRequestQueuedWithATagIsCancelledByThatTag() {
        // Only the tag matters here; the listeners do nothing and the request need not complete.
        StringRequest request = new StringRequest(server.baseUrl() + "/", response -> { }, error -> { });
        VolleyRequestQueueController.getInstance(app).addToRequestQueue(request, "InstanceUpload");
        VolleyRequestQueueController.getInstance(app).cancelRequestByTag("InstanceUpload");
        assertTrue(request.isCanceled());
    }

    private static void row(String inspectionId, String resOrGp, String officeId, String sendingStatus, String status) {
        ContentValues v = new ContentValues();
        v.put("inspectionId", inspectionId);
        v.put("jrFormId", "1");
        v.put("resOrGp", resOrGp);
        v.put("officeId", officeId);
        v.put("inspectionSendingStatus", sendingStatus);
        v.put("status", status);
        new InstancesDao().saveInstance(v);
    }

    private static Set<String> ids(Cursor c) {
        Set<String> ids = new TreeSet<>();
        while (c.moveToNext()) {
            ids.add(c.getString(c.getColumnIndex("inspectionId")));
        }
        c.close();
        return ids;
    }

    /** An instance XML of that form in its own folder under the instances folder. */
    private static File form(String name, String jrFormId) throws Exception {
        // The name is used for both the folder and the file, e.g. "draft" gives
        // instances/draft/draft.xml.
        File file = new File(Collect.getInstancesPath(), name + "/" + name + ".xml");
        file.getParentFile().mkdirs();
        // The root element's id attribute carries the form id; workName is left empty.
        Files.write(file.toPath(), ("<data id=\"" + jrFormId + "\"><workName/></data>").getBytes(StandardCharsets.UTF_8));
        return file;
    }
}
