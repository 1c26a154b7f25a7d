/*
 * Shows a single inspection-count list for one office, with the inspection type and office passed
 * in by the launching intent.
 */
package in.brivotia.res.res.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import in.brivotia.res.R;
import in.brivotia.res.adapters.ViewPagerAdapter;
import in.brivotia.res.res.fragments.InspectionsCounterListFragment;

import java.util.ArrayList;

public class MyFragmentActivityActivity extends AppCompatActivity {
    private ViewPager viewpager;
    private String whichInspection;
    private String officeId;
    private String officeName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_fragment_activity);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back_toolbar);
        // Extras are read without defaults, so a missing typeOfInspection or officeName shows as
        // "null" in the title, for example "CC : null".
        whichInspection=getIntent().getStringExtra("typeOfInspection");
        officeId=getIntent().getStringExtra("officeId");
        officeName=getIntent().getStringExtra("officeName");
        getSupportActionBar().setTitle(whichInspection +" : " +officeName);
        viewpager = (ViewPager) findViewById(R.id.viewpager1);
        setupViewPager();
    }
    private void setupViewPager() {
        String[] title = {
                getString(R.string.data),
                getString(R.string.forms)
        };
        ArrayList<Fragment> fragments = new ArrayList<>();
        // The pager holds one page built from the type and office id read in onCreate, so
        // setupViewPager must run after those fields are set.
        fragments.add(InspectionsCounterListFragment.getInstance(whichInspection,officeId));
        FragmentManager fm = getSupportFragmentManager();
        ViewPagerAdapter viewPagerAdapter = new ViewPagerAdapter(fm, title, fragments);
        viewpager.setAdapter(viewPagerAdapter);
        viewpager.setOffscreenPageLimit(fragments.size());
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return super.onSupportNavigateUp();
    }

    /**
     * Back and up both finish the activity.
     */
    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }
}
