/*
 * Builds the gallery screen over three images whose URLs point at the stub server, opened at
 * position 1. It checks the action bar subtitle and the web view's last loaded URL, then taps the
 * first thumbnail in the strip and checks both again. It also checks an adapter's count when given
 * a one-element list, and that a fragment view and an answer-image row inflate.
 */
package in.brivotia.res;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.LayoutInflater;
import android.webkit.WebView;
import android.widget.Gallery;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

import in.brivotia.res.res.activity.GalleryActivity;
import in.brivotia.res.res.adapters.GalleryImageAdapter;
import in.brivotia.res.res.adapters.QuestionAnswerImageAdapter;
import in.brivotia.res.res.fragments.NotificationFragment;
import in.brivotia.res.res.models.FileBean;
import in.brivotia.res.res.models.ImageBean;

public class GalleryTest extends JobHarness {

    @Test
    public void galleryShowsTheChosenImageAndItsPosition() {
        String url = server.baseUrl() + "/files/101/image_";
        // The TypeToken keeps the element type, so Gson builds a list of ImageBean objects; the
        // three URLs end in 1.jpg, 2.jpg and 3.jpg.
        ArrayList<ImageBean> images = new Gson().fromJson("[{\"imageUrl\":\"" + url + "1.jpg\"},{\"imageUrl\":\"" + url + "2.jpg\"},{\"imageUrl\":\""
                + url + "3.jpg\"}]", new TypeToken<ArrayList<ImageBean>>() {
        }.getType());
        // setup() runs the activity through create, start and resume, so its views and action bar
        // exist before they are queried.
        AppCompatActivity gallery = Robolectric.buildActivity(GalleryActivity.class, new Intent(app, GalleryActivity.class)
                .putExtra("data", images).putExtra("isFile", false).putExtra("pos", 1)).setup().get();
        WebView web = gallery.findViewById(R.id.webviewImage);
        // The "pos" extra is zero-based: position 1 is shown as "2/3", and the second URL is the
        // one loaded.
        assertEquals("2/3", gallery.getSupportActionBar().getSubtitle().toString());
        assertEquals(url + "2.jpg", shadowOf(web).getLastLoadedUrl());

        Gallery strip = gallery.findViewById(R.id.gallery);
        // performItemClick needs the item's view, and a child index is the item position minus the
        // first visible position, so 0 minus that gives the view for item 0.
        strip.performItemClick(strip.getChildAt(0 - strip.getFirstVisiblePosition()), 0, 0);
        assertEquals("1/3", gallery.getSupportActionBar().getSubtitle().toString());
        assertEquals(url + "1.jpg", shadowOf(web).getLastLoadedUrl());

        // the strip counts only the list it shows
        assertEquals(1, new GalleryImageAdapter(gallery, images, new ArrayList<>(List.of(new FileBean())), true).getCount());

        // the notification page and the answer images inflate
        assertNotNull(new NotificationFragment().onCreateView(LayoutInflater.from(gallery), null, null));
        RecyclerView answers = new RecyclerView(gallery);
        answers.setLayoutManager(new LinearLayoutManager(gallery));
        // View type 0 with a parent that has a layout manager, as RecyclerView would pass when it
        // creates a row.
        RecyclerView.ViewHolder cell = new QuestionAnswerImageAdapter(gallery, images).onCreateViewHolder(answers, 0);
        assertNotNull(cell.itemView.findViewById(R.id.ivQuestionAnswer));
    }
}
