/*
 * Shows a list passed in the launching Intent. The "isFile" flag decides whether "data" holds
 * FileBean or ImageBean items. The items appear in a Gallery strip, and the chosen item's URL is
 * loaded into a WebView. The "pos" extra picks the starting item, and the action bar subtitle
 * shows the position as "n/total". Back and Up both finish with RESULT_OK and return the image
 * list.
 */
package in.brivotia.res.res.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import in.brivotia.res.R;
import in.brivotia.res.res.adapters.GalleryImageAdapter;
import in.brivotia.res.res.models.FileBean;
import in.brivotia.res.res.models.ImageBean;

import java.util.ArrayList;

/**
 * Class for preview main image and show list of available images in
 * a gallery strip.
 */

public class GalleryActivity extends AppCompatActivity {


    Gallery gallery;
    GalleryImageAdapter galleryImageAdapter;
    ImageView selectedImage, ivCancel;
    WebView webviewImage;
    private boolean isFile;
    /**
     * Both lists start empty, and only the one chosen by isFile is replaced from the Intent. The
     * other stays empty but is still handed to the adapter.
     */
    private ArrayList<FileBean> fileDataArrayList = new ArrayList<>();
    private ArrayList<ImageBean> imageDataArrayList = new ArrayList<>();
    /**
     * Index of the item loaded in the WebView. It is set from the "pos" extra and then from each
     * click.
     */
    int pos = 0;
    /**
     * Nothing here sets this to true, so ivCancel is always made INVISIBLE.
     */
    private boolean isDeletePermission = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);

        // Turns on the Up arrow, which is handled by onSupportNavigateUp.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        Intent intent = getIntent();
        isFile = intent.getBooleanExtra("isFile", false);

        if (isFile) {
            fileDataArrayList = (ArrayList<FileBean>) getIntent().getSerializableExtra("data");

        } else {
            imageDataArrayList = (ArrayList<ImageBean>) getIntent().getSerializableExtra("data");

        }

        // initViews must run before the adapter is attached, because it assigns gallery and
        // webviewImage.
        initViews();
        galleryImageAdapter = new GalleryImageAdapter(GalleryActivity.this, imageDataArrayList, fileDataArrayList, isFile);
        gallery.setAdapter(galleryImageAdapter);

        if (webviewImage != null) {
            // Fits the page to a single column at overview width and adds pinch-zoom controls, so
            // a large image can be viewed whole and then enlarged.
            webviewImage.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
            webviewImage.getSettings().setLoadWithOverviewMode(true);
            webviewImage.getSettings().setUseWideViewPort(true);
            webviewImage.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            webviewImage.getSettings().setBuiltInZoomControls(true);
            webviewImage.getSettings().setJavaScriptEnabled(true);
        }

        gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                pos = position;
                // The subtitle is 1-based over the active list, so clicking the third of five
                // items shows "3/5".
                getSupportActionBar().setSubtitle((position + 1) + "/" + (isFile ? fileDataArrayList : imageDataArrayList).size());
                if (isFile) {

                    webviewImage.loadUrl(fileDataArrayList.get(pos).getImageUrl());
                } else {

                    webviewImage.loadUrl(imageDataArrayList.get(pos).getImageUrl());
                }

            }
        });

        // The starting index defaults to 0 and must fall inside the active list, because get(pos)
        // below uses it directly.
        pos = getIntent().getIntExtra("pos", 0);
        // A programmatic selection does not fire the click listener, so the item is loaded and the
        // subtitle is set explicitly below.
        gallery.setSelection(pos);

        ivCancel.setVisibility(isDeletePermission ? View.VISIBLE : View.INVISIBLE);


        if (isFile) {

            webviewImage.loadUrl(fileDataArrayList.get(pos).getImageUrl());
        } else {

            webviewImage.loadUrl(imageDataArrayList.get(pos).getImageUrl());
        }

        getSupportActionBar().setSubtitle((pos + 1) + "/" + (isFile ? fileDataArrayList : imageDataArrayList).size());
    }

    /*
     * initialize all views
     */
    private void initViews() {
        gallery = (Gallery) findViewById(R.id.gallery);
        selectedImage = (ImageView) findViewById(R.id.imageView);
        ivCancel = (ImageView) findViewById(R.id.ivCancel);
        webviewImage = findViewById(R.id.webviewImage);
    }

    @Override
    public void onBackPressed() {

        // The image list is returned even when isFile is true, and in that case it is the empty
        // default list. The result is set before super finishes the activity.
        Intent intent = new Intent();
        intent.putExtra("data", imageDataArrayList);
        setResult(RESULT_OK, intent);
        super.onBackPressed();
    }

    @Override
    public boolean onSupportNavigateUp() {

        // Sets the same result as back before finishing, so both ways out give the caller the same
        // data.
        Intent intent = new Intent();
        intent.putExtra("data", imageDataArrayList);
        setResult(RESULT_OK, intent);
        finish();
        return super.onSupportNavigateUp();
    }
}
