/*
 * Tests the form workflow through real activities: listing and downloading blank forms, starting a
 * saved instance from a blank form, filling and saving it, and opening a sent one read-only.
 * mainScreen signs in an officer with no assigned work, open follows the last started intent,
 * instance() writes the Roads XML with a matching provider row and returns its URI, field finds an
 * input by the label shown before it, and columns reads provider values for a URI. Results are
 * checked in the forms table, the instance files on disk and the instance rows.
 */
package in.brivotia.res;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import in.brivotia.res.activity.FormChooserList;
import in.brivotia.res.activity.FormDownloadList;
import in.brivotia.res.activity.FormEntryActivity;
import in.brivotia.res.application.Collect;
import in.brivotia.res.dao.FormsDao;
import in.brivotia.res.dao.InstancesDao;
import in.brivotia.res.logic.FormDetails;
import in.brivotia.res.provider.InstanceProviderAPI;
import in.brivotia.res.res.activity.MainActivity;
import in.brivotia.res.tasks.DownloadFormsTask;

public class FormsTest extends JobHarness {
    /**
     * Form id 1 with workName filled and roadLengthKm empty; the back-press test expects the file
     * to still equal this exactly.
     */
    private static final String ROAD = "<data id=\"1\"><workName>Ambapur-Kheda road</workName><roadLengthKm></roadLengthKm></data>";

    @Test
    public void chosenFormIsDownloadedAndThenListedForFilling() throws Exception {
        Activity main = mainScreen();
        main.findViewById(R.id.btn_download_forms).performClick();
        Activity download = open(main, FormDownloadList.class);
        ListView lv = download.findViewById(R.id.lv_form_download);
        // The list is filled from the network, so the test waits for all three forms; Buildings is
        // second.
        await("the form list", () -> lv.getAdapter() != null && lv.getAdapter().getCount() == 3);
        assertEquals("Buildings", lv.getAdapter().getItem(1));

        // Makes the ListView create its item views so getChildAt(1) is not null.
        shadowOf(lv).populateItems();
        lv.performItemClick(lv.getChildAt(1), 1, 1);
        download.findViewById(R.id.btn_download_selected).performClick();
        // The result dialog names each downloaded form with its outcome.
        await("the download result", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && shows(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), "Buildings - Success"));
        try (Cursor forms = new FormsDao().getFormsCursor()) {
            assertEquals(1, forms.getCount());
            forms.moveToFirst();
            assertEquals("2", forms.getString(forms.getColumnIndex("jrFormId")));
            // The downloaded template must be a non-empty file at the stored path.
            assertTrue(new File(forms.getString(forms.getColumnIndex("formFilePath"))).length() > 0);
        }

        main.findViewById(R.id.btn_fill_blank_form).performClick();
        Activity chooser = open(main, FormChooserList.class);
        ListView forms = chooser.findViewById(R.id.lv_form_chooser);
        // Only the downloaded form is offered for filling.
        assertEquals(1, forms.getAdapter().getCount());
        assertEquals("Buildings", forms.getAdapter().getItem(0));
    }

    @Test
    public void formListFailureShowsTheError() throws Exception {
        Activity main = mainScreen();
        server.stop();
        main.findViewById(R.id.btn_download_forms).performClick();
        Activity download = open(main, FormDownloadList.class);
        await("the error", () -> shows(download.getWindow().getDecorView(), "No internet connection !"));
    }

    @Test
    public void blankFormStartsANewSavedInstance() throws Exception {
        // Downloads the Roads template through DownloadFormsTask directly, without the download
        // screen.
        DownloadFormsTask task = new DownloadFormsTask();
        ArrayList<FormDetails> roads = new ArrayList<>();
        roads.add(new FormDetails("1", "Roads", server.baseUrl() + "/templates/roads.xml", ""));
        task.execute(roads);
        await("the template download", () -> task.getStatus() == AsyncTask.Status.FINISHED);

        Activity main = mainScreen();
        main.findViewById(R.id.btn_fill_blank_form).performClick();
        Activity chooser = open(main, FormChooserList.class);
        ListView lv = chooser.findViewById(R.id.lv_form_chooser);
        shadowOf(lv).populateItems();
        // Clicked twice so the two started intents can be compared; each click must create its own
        // instance.
        lv.performItemClick(lv.getChildAt(0), 0, 0);
        Intent edit = shadowOf(chooser).getNextStartedActivity();
        lv.performItemClick(lv.getChildAt(0), 0, 0);
        Intent second = shadowOf(chooser).getNextStartedActivity();

        assertEquals(Intent.ACTION_EDIT, edit.getAction());
        assertEquals("editSaved", edit.getStringExtra("formMode"));
        // Fails with NumberFormatException unless the new row has a numeric inspection id.
        Long.parseLong(columns(edit.getData(), "inspectionId"));
        assertEquals("1 incomplete Pending", columns(edit.getData(), "jrFormId", "status", "inspectionSendingStatus"));
        File first = new File(columns(edit.getData(), "instanceFilePath"));
        assertEquals("1", DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(first).getDocumentElement().getAttribute("id"));
        assertEquals(new File(Collect.getInstancesPath()).getAbsoluteFile(), first.getParentFile().getParentFile().getAbsoluteFile());
        // The second click must use a different folder, so two new instances never share files.
        assertNotEquals(first.getParentFile(), new File(columns(second.getData(), "instanceFilePath")).getParentFile());

        // The started intent carries no MIME type; adding the provider's type for the URI lets
        // resolution match on type as the system would.
        Intent typed = new Intent(edit).setDataAndType(edit.getData(), app.getContentResolver().getType(edit.getData()));
        assertEquals(FormEntryActivity.class.getName(), app.getPackageManager().resolveActivity(typed, 0).activityInfo.name);
        Activity entry = Robolectric.buildActivity(FormEntryActivity.class, edit).setup().get();
        assertFalse(entry.isFinishing());
    }

    @Test
    public void savingAFormMarksItCompleteAndWritesTheFile() throws Exception {
        Uri uri = instance();
        Activity entry = Robolectric.buildActivity(FormEntryActivity.class, new Intent(Intent.ACTION_EDIT, uri).putExtra("formMode", "editSaved")).setup().get();
        assertEquals("Ambapur-Kheda road", field(entry, "workName").getText().toString());
        field(entry, "roadLengthKm").setText("4.5");
        entry.findViewById(R.id.btn_form_save).performClick();

        assertTrue(entry.isFinishing());
        assertTrue(read(new File(columns(uri, "instanceFilePath"))).contains("<roadLengthKm>4.5</roadLengthKm>"));
        // Saving sets both the status and the sending status to complete.
        assertEquals("complete complete", columns(uri, "status", "inspectionSendingStatus"));
    }

    @Test
    public void sentFormIsReadOnlyAndBackKeepsTheForm() throws Exception {
        Uri uri = instance();
        // viewSent mode disables the fields and hides the save button.
        Activity sent = Robolectric.buildActivity(FormEntryActivity.class, new Intent(Intent.ACTION_EDIT, uri).putExtra("formMode", "viewSent")).setup().get();
        assertFalse(field(sent, "roadLengthKm").isEnabled());
        assertEquals(View.GONE, sent.findViewById(R.id.btn_form_save).getVisibility());

        Activity entry = Robolectric.buildActivity(FormEntryActivity.class, new Intent(Intent.ACTION_EDIT, uri).putExtra("formMode", "editSaved")).setup().get();
        field(entry, "roadLengthKm").setText("9");
        // Back without saving must leave both the file and the row's statuses as they were.
        entry.onBackPressed();
        assertTrue(entry.isFinishing());
        assertEquals(ROAD, read(new File(columns(uri, "instanceFilePath"))));
        assertEquals("incomplete Pending", columns(uri, "status", "inspectionSendingStatus"));
    }

    private Activity mainScreen() {
        // an officer with nothing assigned (the main screen's lists add no rows) past the demo screen
        session("qa01", 99, "ROLE_SQM", 1);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static Activity open(Activity from, Class<? extends Activity> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** A saved instance of the Roads form, as a download leaves it. */
    private Uri instance() throws Exception {
        // Same folder-per-instance layout a download produces.
        File file = new File(Collect.getInstancesPath(), "RES_101/RES_101.xml");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), ROAD.getBytes(StandardCharsets.UTF_8));
        ContentValues row = new ContentValues();
        row.put("inspectionId", "101");
        row.put("jrFormId", "1");
        row.put("instanceFilePath", file.getAbsolutePath());
        row.put("status", "incomplete");
        row.put("inspectionSendingStatus", "Pending");
        // saveInstance returns the new row id, which becomes the last segment of the instance URI.
        return ContentUris.withAppendedId(InstanceProviderAPI.InstanceColumns.CONTENT_URI, new InstancesDao().saveInstance(row));
    }

    /** The field that follows the label of that element. */
    private static EditText field(Activity entry, String element) {
        LinearLayout fields = entry.findViewById(R.id.ll_form_fields);
        // Stops one short of the end so i + 1 always exists; EditText is itself a TextView, so the
        // instanceof test keeps inputs from matching as labels.
        for (int i = 0; i < fields.getChildCount() - 1; i++) {
            if (!(fields.getChildAt(i) instanceof EditText) && ((TextView) fields.getChildAt(i)).getText().toString().equals(element)) {
                return (EditText) fields.getChildAt(i + 1);
            }
        }
        // Fails the test, naming the element, when no label matches.
        throw new AssertionError("no field " + element);
    }

    private String columns(Uri uri, String... names) {
        try (Cursor c = app.getContentResolver().query(uri, null, null, null, null)) {
            assertTrue(c.moveToFirst());
            StringBuilder values = new StringBuilder();
            for (String name : names) {
                // Values are joined with single spaces, e.g. "complete complete".
                values.append(values.length() > 0 ? " " : "").append(c.getString(c.getColumnIndex(name)));
            }
            return values.toString();
        }
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }
}
