/*
 * Robolectric tests of the pending-inspection lists that PagerActivity hosts, chosen by its "frag"
 * extra (resGP, cc or random). Each test signs ae01 in through session, opens the pager, idles
 * past its delayed start and awaits the group rows the fragment builds. It then checks what landed
 * in the forms and instances tables and on disk. A refetch by pull-to-refresh must leave local
 * edits and complete or Sent statuses alone, and DownloadFormsTask is also run directly to see how
 * a template the server lacks is reported.
 */
package in.brivotia.res;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.robolectric.Robolectric;

import in.brivotia.res.application.Collect;
import in.brivotia.res.dao.FormsDao;
import in.brivotia.res.dao.InstancesDao;
import in.brivotia.res.listeners.FormDownloaderListener;
import in.brivotia.res.logic.FormDetails;
import in.brivotia.res.res.activity.InspectionPendingUploadedTabsActivity;
import in.brivotia.res.res.activity.PagerActivity;
import in.brivotia.res.res.fragments.InspectionsCounterListFragment;
import in.brivotia.res.tasks.DownloadFormsTask;

public class PendingInspectionsTest extends JobHarness {

    /** An officer who has already tapped away the lists' first-run hints. */
    private void signIn() {
        // ae01 with integer id 11 and ROLE_AE are the same session values the other list tests
        // use.
        session("ae01", 11, "ROLE_AE", 1);
    }

    private PagerActivity open(String frag) {
        // The extra picks the list. idle(2100) follows setup because loading begins only after a
        // delay, as leavingWithinTwoSecondsOfOpeningLoadsNothing shows by destroying the pager
        // before it and finding nothing stored.
        PagerActivity pager = Robolectric.buildActivity(PagerActivity.class,
                new Intent(app, PagerActivity.class).putExtra("frag", frag)).setup().get();
        idle(2100);
        return pager;
    }

    private static InspectionsCounterListFragment pendingList(PagerActivity pager) {
        return fragment(pager, InspectionsCounterListFragment.class);
    }

    /** The groups the list shows, as "name count, ...". */
    private static String groups(RecyclerView rv) {
        // RecyclerView binds rows only after a measure and layout pass, so the view is laid out on
        // a fixed 1080 by 1920 screen first; all groups must fit there or
        // findViewHolderForAdapterPosition returns null and the loop fails. For example, groups
        // Roads with 2 works and Buildings with 1 give "Roads 2, Buildings 1".
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder row = rv.findViewHolderForAdapterPosition(i);
            out.append(i > 0 ? ", " : "").append(((TextView) row.itemView.findViewById(R.id.tv_header_one)).getText())
                    .append(' ').append(((TextView) row.itemView.findViewById(R.id.tv_counter_one)).getText());
        }
        return out.toString();
    }

    private static Cursor row(String inspectionId) {
        // Fails the test, naming the id, when no instance row matches; the cursor is left on the
        // first matching row.
        Cursor c = new InstancesDao().getInstanceInstanceId(inspectionId);
        assertTrue("row " + inspectionId, c.moveToFirst());
        return c;
    }

    private static String text(Cursor c, String column) {
        return c.getString(c.getColumnIndex(column));
    }

    @Test
    public void resListDownloadsTemplatesAndInstancesAndAGroupOpensItsWorks() throws Exception {
        signIn();
        PagerActivity pager = open("resGP");
        RecyclerView rv = pendingList(pager).getView().findViewById(R.id.rv_list);
        // The groups appear only after the asynchronous fetch, so their text is awaited: RES data
        // from the test server is expected to give Roads with two works and Buildings with one.
        await("the groups", () -> groups(rv).equals("Roads 2, Buildings 1"));

        Cursor forms = new FormsDao().getFormsCursor();
        // Two templates are stored, one per group, and each row's formFilePath must point to an
        // existing file.
        assertEquals(2, forms.getCount());
        while (forms.moveToNext()) {
            assertTrue(new File(text(forms, "formFilePath")).isFile());
        }
        assertEquals(3, new InstancesDao().getInstanceTemplateListWithStatus("RES", "").getCount());
        // For each of the three works, the status is Pending and the instance file holds the code
        // inside the display name's final brackets: the regex turns "Ambapur-Kheda road [ REG-1001
        // ]" into "REG-1001".
        for (String id : new String[] {"101", "102", "103"}) {
            Cursor c = row(id);
            assertEquals("Pending", text(c, "inspectionSendingStatus"));
            assertTrue(new String(Files.readAllBytes(new File(text(c, "instanceFilePath")).toPath()))
                    .contains(text(c, "displayName").replaceAll(".*\\[ (.*) ]", "$1")));
        }
        Cursor first = row("101");
        assertEquals("Ambapur-Kheda road [ REG-1001 ]", text(first, "displayName"));
        assertEquals("1", text(first, "jrFormId"));
        assertEquals("1", text(first, "officeId"));

        // Position 1 is Buildings, so the tabs activity is started for a result with type RES and
        // jrFormId 2.
        rv.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent next = shadowOf(pager).getNextStartedActivityForResult().intent;
        assertEquals(InspectionPendingUploadedTabsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("RES", next.getStringExtra("typeOfInspection"));
        assertEquals("2", next.getStringExtra("jrFormId"));
    }

    @Test
    public void secondFetchDownloadsNothingTwiceAndSentWorksLeaveTheGroups() throws Exception {
        signIn();
        PagerActivity pager = open("resGP");
        InspectionsCounterListFragment list = pendingList(pager);
        RecyclerView rv = list.getView().findViewById(R.id.rv_list);
        await("the groups", () -> groups(rv).equals("Roads 2, Buildings 1"));

        // 101 saved on the device, 102 already uploaded, template 1 edited: a refetch must keep them
        File saved = new File(text(row("101"), "instanceFilePath"));
        // The saved instance and template 1 are overwritten on disk, and the statuses are changed
        // in the table, so that the refetch can be checked for replacing any of them.
        Files.write(saved.toPath(), "<data id=\"1\"><workName>edited</workName></data>".getBytes());
        File template = new File(Collect.getFormsPath(), "1.xml");
        Files.write(template.toPath(), "<h:html>kept</h:html>".getBytes());
        ContentValues complete = new ContentValues();
        complete.put("inspectionSendingStatus", "complete");
        new InstancesDao().updateInstance(complete, "inspectionId=?", new String[] {"101"});
        ContentValues sent = new ContentValues();
        sent.put("inspectionSendingStatus", "Sent");
        new InstancesDao().updateInstance(sent, "inspectionId=?", new String[] {"102"});

        // The refetch is triggered from the list's swipe-refresh layout, and finishTasks runs
        // before any check so the refetch has completed.
        pull(list.getView().findViewById(R.id.swipe_refresh_instance_main));
        finishTasks();

        // Nothing is fetched twice: the edited files keep their text, the complete and Sent
        // statuses stay, and the counts stay at 2 forms and 3 RES instances.
        assertTrue(new String(Files.readAllBytes(saved.toPath())).contains("edited"));
        assertTrue(new String(Files.readAllBytes(template.toPath())).contains("kept"));
        assertEquals("complete", text(row("101"), "inspectionSendingStatus"));
        assertEquals("Sent", text(row("102"), "inspectionSendingStatus"));
        assertEquals(2, new FormsDao().getFormsCursor().getCount());
        assertEquals(3, new InstancesDao().getInstanceTemplateListWithStatus("RES", "").getCount());

        // A freshly opened list shows only "Roads 2": the Sent work 102 no longer counts, so its
        // Buildings group disappears, while the complete 101 still counts under Roads.
        RecyclerView reopened = pendingList(open("resGP")).getView().findViewById(R.id.rv_list);
        assertEquals("Roads 2", groups(reopened));
    }

    @Test
    public void leavingWithinTwoSecondsOfOpeningLoadsNothing() {
        signIn();
        // The pager is destroyed straight after setup, before its delayed load; after idling past
        // the delay and finishing tasks, no RES row exists.
        Robolectric.buildActivity(PagerActivity.class, new Intent(app, PagerActivity.class).putExtra("frag", "resGP")).setup().destroy();
        idle(2100);
        finishTasks();
        assertEquals(0, new InstancesDao().getInstanceTemplateListWithStatus("RES", "").getCount());
    }

    @Test
    public void ccAndRandomListsFetchTheirOwnWorks() throws Exception {
        signIn();
        // Each list fetches its own type. CC gives Buildings 1 and Ponds 1, and random gives Roads
        // 1 and Ponds 1, with two rows per type. There are three form rows in all, one per
        // distinct group, Ponds being common to both lists.
        RecyclerView cc = pendingList(open("cc")).getView().findViewById(R.id.rv_list);
        await("the CC groups", () -> groups(cc).equals("Buildings 1, Ponds 1"));
        RecyclerView random = pendingList(open("random")).getView().findViewById(R.id.rv_list);
        await("the random groups", () -> groups(random).equals("Roads 1, Ponds 1"));

        assertEquals(2, new InstancesDao().getInstanceTemplateListWithStatus("CC", "").getCount());
        assertEquals(2, new InstancesDao().getInstanceTemplateListWithStatus("RANDOM", "").getCount());
        assertEquals(3, new FormsDao().getFormsCursor().getCount());
        // The lookup is by id and type, so 301 is found as a RANDOM row and its instance file
        // holds REG-3001.
        Cursor random301 = new InstancesDao().checkInstanceInstanceExist("301", "RANDOM");
        assertTrue(random301.moveToFirst());
        assertTrue(new String(Files.readAllBytes(new File(text(random301, "instanceFilePath")).toPath())).contains("REG-3001"));
    }

    @Test
    public void templateThatIsNotFoundReportsItsErrorNotSuccess() throws Exception {
        // The task is run directly with two templates, one URL the server does not serve and one
        // it does, to check that each gets its own result message.
        Collect.createODKDirs();
        FormDetails missing = new FormDetails("7", "Bridges", server.baseUrl() + "/templates/none.xml", "RES");
        FormDetails roads = new FormDetails("1", "Roads", server.baseUrl() + "/templates/roads.xml", "RES");
        HashMap<FormDetails, String> result = new HashMap<>();
        AtomicBoolean onMainThread = new AtomicBoolean();
        DownloadFormsTask task = new DownloadFormsTask();
        task.setDownloaderListener(new FormDownloaderListener() {
            @Override
            public void formsDownloadingComplete(HashMap<FormDetails, String> map) {
                // Records whether completion arrived on the main looper, which the test requires.
                onMainThread.set(Looper.myLooper() == Looper.getMainLooper());
                result.putAll(map);
            }

            @Override
            public void progressUpdate(String message, int progress, int max) {
            }

            @Override
            public void onError(String message) {
            }
        });
        ArrayList<FormDetails> both = new ArrayList<>();
        both.add(missing);
        both.add(roads);
        task.execute(both);
        // Both templates must have an entry in the result map, failure or success, before the
        // checks.
        await("the downloads", () -> result.size() == 2);

        String success = app.getString(R.string.success);
        assertTrue(onMainThread.get());
        // The missing template's message must not contain the success text, and it is used as the
        // assertion message. Nothing for type 7 reaches disk or the forms table, while roads is
        // stored once as type 1.
        assertFalse(result.get(missing), result.get(missing).contains(success));
        assertTrue(result.get(roads).contains(success));
        assertFalse(new File(Collect.getFormsPath(), "7.xml").exists());
        assertEquals(0, new FormsDao().getFormsCursorForWorkTypeId("7").getCount());
        assertEquals(1, new FormsDao().getFormsCursorForWorkTypeId("1").getCount());
    }
}
