/*
 * Robolectric tests of the uploaded-inspections screens. uploadedEarlier seeds the test server
 * over HTTP with an inspection's XML, then optionally one image and one file, as another device
 * would have done. officeGroups waits until the uploaded-list fragment shows the given number of
 * office groups. openFirstWork follows the group, the works list and the details screen through
 * the intent each tap starts. The tests cover grouping by office, the answer rows built from the
 * XML, the image and file gallery intents, a ROLE_SQM user reaching the list from MainActivity,
 * and the hint shown when nothing was uploaded.
 */
package in.brivotia.res;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

import in.brivotia.res.res.activity.GalleryActivity;
import in.brivotia.res.res.activity.InspectionPendingUploadedTabsActivity;
import in.brivotia.res.res.activity.MainActivity;
import in.brivotia.res.res.activity.PagerActivity;
import in.brivotia.res.res.activity.UploadedWorkDetailsActivity;
import in.brivotia.res.res.fragments.InspectionsCounterUploadedListFragment;
import in.brivotia.res.res.models.FileBean;
import in.brivotia.res.res.models.ImageBean;

public class UploadedInspectionsTest extends JobHarness {

    /**
     * The two %s slots take the work name and the registration number. The six elements (workName,
     * registrationNo, roadLengthKm, surface, surfaceCondition, remarks) each give one answer row,
     * surface as a group row.
     */
    private static final String ROAD_XML = "<data id=\"1\"><workName>%s</workName><registrationNo>%s</registrationNo>"
            + "<roadLengthKm>4.5</roadLengthKm><surface><surfaceCondition>Good</surfaceCondition><remarks>Even</remarks></surface></data>";

    /** The signed-in user, who has tapped away the first-run hints (they animate until tapped). */
    private void signedIn(String userId, int userIdInt, String role) {
        session(userId, userIdInt, role, 1);
    }

    /** Another device uploaded this inspection earlier: its XML, then its images and files. */
    private void uploadedEarlier(int id, String xml, String image, String file) throws Exception {
        // The XML is embedded as a JSON string with only its double quotes escaped, so the XML
        // passed in must hold no backslashes or line breaks.
        post("/ws/saveInspection", "{\"id\":" + id + ",\"xml\":\"" + xml.replace("\"", "\\\"") + "\"}");
        if (image != null) {
            post("/ws/saveInspectionImages", "{\"id\":" + id + ",\"imageNameArray\":[{\"imageName\":\"" + image + "\",\"imageBase64\":\"AAEC\"}]}");
        }
        if (file != null) {
            post("/ws/saveInspectionFiles", "{\"id\":" + id + ",\"fileNameArray\":[{\"fileName\":\"" + file + "\",\"fileBase64\":\"AAEC\"}]}");
        }
    }

    private void post(String path, String json) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = c.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        // Asserting 200 makes a rejected seed fail here rather than as a missing row later.
        assertEquals(200, c.getResponseCode());
        c.disconnect();
    }

    /** The uploaded page's office groups, once loaded (its list loads 2 s after creation). */
    private static RecyclerView officeGroups(FragmentActivity host, int count) {
        RecyclerView rv = fragment(host, InspectionsCounterUploadedListFragment.class).getView().findViewById(R.id.rv_list);
        // 2100 ms covers the list's 2 s delayed load; the count is then awaited because the load
        // itself finishes asynchronously.
        idle(2100);
        await("the uploaded works", () -> rv.getAdapter().getItemCount() == count);
        return rv;
    }

    /** Taps the group, then the first work of its list; returns the details screen once answered. */
    private UploadedWorkDetailsActivity openFirstWork(FragmentActivity host, RecyclerView groups, int group) throws Exception {
        row(groups, group).performClick();
        Intent list = shadowOf(host).getNextStartedActivity();
        assertEquals(InspectionPendingUploadedTabsActivity.class.getName(), list.getComponent().getClassName());
        // The works list must open in uploaded mode, which the isUploaded extra selects.
        assertTrue(list.getBooleanExtra("isUploaded", false));
        InspectionPendingUploadedTabsActivity works = Robolectric.buildActivity(InspectionPendingUploadedTabsActivity.class, list).setup().get();
        // a pull on the uploaded list ends its refresh
        pull(works.findViewById(R.id.swipe_refresh_instance_main));
        row(works.findViewById(R.id.rv_list), 0).performClick();
        Intent details = shadowOf(works).getNextStartedActivity();
        assertEquals(UploadedWorkDetailsActivity.class.getName(), details.getComponent().getClassName());
        UploadedWorkDetailsActivity shown = Robolectric.buildActivity(UploadedWorkDetailsActivity.class, details).setup().get();
        RecyclerView answers = shown.findViewById(R.id.rv_list);
        // Only the adapter is awaited; the callers check the rows themselves.
        await("the answers", () -> answers.getAdapter() != null);
        return shown;
    }

    @Test
    public void engineerOpensAnUploadedWorkByOfficeAndSeesItsAnswersAndImages() throws Exception {
        signedIn("ae01", 11, "ROLE_AE");
        // 101 and 103 are Ambapur works and 102 a Belgaon one, giving the counts 2 and 1 checked
        // below. Only 101 has an image and a file.
        uploadedEarlier(101, String.format(ROAD_XML, "Ambapur-Kheda road", "REG-1001"), "site.jpg", "file_1.jpg");
        uploadedEarlier(103, String.format(ROAD_XML, "Ambapur link road", "REG-1003"), null, null);
        uploadedEarlier(102, "<data id=\"2\"><workName>Belgaon school block</workName></data>", null, null);

        PagerActivity pager = Robolectric.buildActivity(PagerActivity.class,
                new Intent(app, PagerActivity.class).putExtra("frag", "resGP")).setup().get();
        RecyclerView groups = officeGroups(pager, 2);
        View ambapur = row(groups, 0);
        assertEquals("Ambapur", text(ambapur, R.id.tv_header_one));
        assertEquals("2", text(ambapur, R.id.tv_counter_one));
        assertEquals("Belgaon", text(row(groups, 1), R.id.tv_header_one));
        assertEquals("1", text(row(groups, 1), R.id.tv_counter_one));

        UploadedWorkDetailsActivity details = openFirstWork(pager, groups, 0);
        // The title joins the work type with the registration number from the XML.
        assertEquals("Roads [ REG-1001 ]", details.getSupportActionBar().getTitle().toString());
        RecyclerView answers = details.findViewById(R.id.rv_list);
        // There are six XML rows plus one image row and one file row. Row 2 is roadLengthKm, row 3
        // the surface group, whose question part is hidden, and row 5 holds remarks.
        assertEquals(6 + 1 + 1, answers.getAdapter().getItemCount());
        assertEquals("Q. roadLengthKm", text(row(answers, 2), R.id.tvQuestion));
        assertEquals("4.5", text(row(answers, 2), R.id.tvAnswer));
        assertEquals("surface", text(row(answers, 3), R.id.tvGroup));
        assertEquals(View.GONE, row(answers, 3).findViewById(R.id.llQuestion).getVisibility());
        assertEquals("Even", text(row(answers, 5), R.id.tvAnswer));
        assertEquals("Image : ", text(row(answers, 6), R.id.tvImageTitle));
        assertEquals("File : ", text(row(answers, 7), R.id.tvImageTitle));

        // The file row opens the gallery with isFile set, pointing at the file under /files/101/.
        row(answers, 7).findViewById(R.id.ivQuestionAnswer).performClick();
        Intent fileGallery = shadowOf(details).getNextStartedActivity();
        assertTrue(fileGallery.getBooleanExtra("isFile", false));
        assertTrue(((List<FileBean>) fileGallery.getSerializableExtra("data")).get(0).getImageUrl().endsWith("/files/101/file_1.jpg"));

        row(answers, 6).findViewById(R.id.ivQuestionAnswer).performClick();
        Intent imageGallery = shadowOf(details).getNextStartedActivity();
        assertEquals(GalleryActivity.class.getName(), imageGallery.getComponent().getClassName());
        List<ImageBean> images = (List<ImageBean>) imageGallery.getSerializableExtra("data");
        assertEquals(1, images.size());
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, imageGallery).setup().get();
        // The gallery loads the image URL into its WebView and numbers it "1/1" as the first of
        // one.
        assertEquals(server.baseUrl() + "/files/101/site.jpg", shadowOf((WebView) gallery.findViewById(R.id.webviewImage)).getLastLoadedUrl());
        assertEquals("1/1", gallery.getSupportActionBar().getSubtitle().toString());
    }

    @Test
    public void officerSeesUploadedQualityWorksFromTheQualityMonitoringAnswers() throws Exception {
        signedIn("sqm01", 21, "ROLE_SQM");
        // sqm01 gets only 503, so one Belgaon group is expected.
        uploadedEarlier(503, String.format(ROAD_XML, "Belgaon ring road", "REG-5003"), null, null);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // For this role, MainActivity itself hosts the uploaded-list fragment.
        RecyclerView groups = officeGroups(main, 1);
        assertEquals("Belgaon", text(row(groups, 0), R.id.tv_header_one));

        RecyclerView answers = openFirstWork(main, groups, 0).findViewById(R.id.rv_list);
        // Inspection 503 was seeded without an image or a file, so only the six XML rows appear,
        // and row 0 is workName.
        assertEquals(6, answers.getAdapter().getItemCount());
        assertEquals("Belgaon ring road", text(row(answers, 0), R.id.tvAnswer));
    }

    @Test
    public void nothingUploadedShowsTheHint() throws Exception {
        signedIn("ae01", 11, "ROLE_AE");
        PagerActivity pager = Robolectric.buildActivity(PagerActivity.class,
                new Intent(app, PagerActivity.class).putExtra("frag", "resGP")).setup().get();
        InspectionsCounterUploadedListFragment uploaded = fragment(pager, InspectionsCounterUploadedListFragment.class);
        idle(2100);
        // With no uploads, the hint becomes visible and the list stays empty.
        await("the empty list", () -> uploaded.getView().findViewById(R.id.tv_inspection_main_hint).getVisibility() == View.VISIBLE);
        assertEquals(0, ((RecyclerView) uploaded.getView().findViewById(R.id.rv_list)).getAdapter().getItemCount());
    }
}
