/*
 * Shows one list of saved instances in a ViewPager, either pending or uploaded, depending on the
 * "isUploaded" intent extra. The tab strip is configured but hidden because only one page is
 * added. Every exit returns RESULT_OK, and refreshSentFragment reloads the uploaded list when that
 * page exists.
 */
package in.brivotia.res.res.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import in.brivotia.res.R;
import in.brivotia.res.adapters.ViewPagerAdapter;
import in.brivotia.res.res.fragments.InstanceDetailsPageListFragment;
import in.brivotia.res.views.SlidingTabLayout;

import java.util.ArrayList;

public class InspectionPendingUploadedTabsActivity extends AppCompatActivity {
    SlidingTabLayout slidingTabLayout;
    ViewPager viewPager;
    /**
     * pendingFrag is always created; sentFrag exists only in uploaded mode and stays null
     * otherwise.
     */
    private InstanceDetailsPageListFragment pendingFrag, sentFrag;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_tabs);
        // Views must be found before the pager and tab strip are configured below.
        initViews();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back_toolbar);

        // Both titles are passed even though the adapter receives a single fragment.
        String[] mTitles = {getString(R.string.pending), getString(R.string.uploaded)};
        ArrayList<Fragment> fragments = new ArrayList<>();

        // getInstance(true) is used for the pending page and false for the uploaded page.
        pendingFrag = InstanceDetailsPageListFragment.getInstance(true);

        // A missing extra defaults to false, which selects the pending page.
        if(getIntent().getBooleanExtra("isUploaded",false)) {
            getSupportActionBar().setTitle(getString(R.string.uploaded_works));
            sentFrag = InstanceDetailsPageListFragment.getInstance(false);
            fragments.add(sentFrag);
        } else {
            getSupportActionBar().setTitle(getString(R.string.pending_works));
            fragments.add(pendingFrag);
        }

        viewPager.setAdapter(new ViewPagerAdapter(getSupportFragmentManager(), mTitles, fragments));
        slidingTabLayout.setDistributeEvenly(true);
        slidingTabLayout.setFontColor(android.R.color.white);
        slidingTabLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
        slidingTabLayout.setSelectedIndicatorColors(Color.DKGRAY);
        slidingTabLayout.setViewPager(viewPager);
        // Hidden after setup since the pager holds just one page.
        slidingTabLayout.setVisibility(View.GONE);
    }

    private void initViews() {
        viewPager = (ViewPager) findViewById(R.id.pager_inspections);
        slidingTabLayout = (SlidingTabLayout) findViewById(R.id.tabs_inspections);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Up and back both return RESULT_OK, so the caller gets the same result whichever way the user
     * leaves.
     */
    @Override
    public boolean onSupportNavigateUp() {
        setResult(RESULT_OK);
        finish();
        return true;
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Does nothing in pending mode, where sentFrag is null.
     */
    public void refreshSentFragment() {
        if(sentFrag != null) {
            sentFrag.refreshList();
        }
    }
}
