/*
 * Hosts one screen inside a ViewPager and picks it from the "frag" string extra of the launching
 * intent. onCreate matches that extra against fixed keys, ignoring case, and adds the matching
 * fragment to a list. It sets the action bar title to match, then gives the list and a one-entry
 * title array to ViewPagerAdapter. Tapping the up arrow ends the activity.
 */
package in.brivotia.res.res.activity;

import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import in.brivotia.res.R;
import in.brivotia.res.adapters.ViewPagerAdapter;
import in.brivotia.res.res.fragments.DashboardFragment;
import in.brivotia.res.res.fragments.HelpFragment;
import in.brivotia.res.res.fragments.QualityMonitoringFragment;
import in.brivotia.res.res.fragments.RESandGPFragment;

import java.util.ArrayList;

public class PagerActivity extends AppCompatActivity {

    private ViewPager viewpager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pager);
        viewpager = (ViewPager) findViewById(R.id.viewpager);
        // There is a single title because the branches below add at most one fragment.
        String[] Titles = {getString(R.string.data)};
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        // Exactly one branch runs for a known key. A key that matches none, such as "settings",
        // leaves the list empty and the title unset, so the pager has no page to show.
        ArrayList<Fragment> fragmentList = new ArrayList<>();
        String fragmentName = getIntent().getStringExtra("frag");
        // "resGP", "cc" and "random" all build RESandGPFragment and differ only in the mode string
        // passed to getInstance.
        if (fragmentName.equalsIgnoreCase("resGP")) {
            //add right fragment
            fragmentList.add(RESandGPFragment.getInstance("RES"));
            actionBar.setTitle(getString(R.string.inspection));
        } else if (fragmentName.equalsIgnoreCase("cc")) {
            //add right fragment
            fragmentList.add(RESandGPFragment.getInstance("CC"));
            actionBar.setTitle(getString(R.string.cc_inspection));
        } else if (fragmentName.equalsIgnoreCase("random")) {
            //add right fragment
            fragmentList.add(RESandGPFragment.getInstance("RANDOM"));
            actionBar.setTitle(getString(R.string.random_inspection));
        }else if (fragmentName.equalsIgnoreCase("home")) {
            //add right fragment
            fragmentList.add(new DashboardFragment());
            actionBar.setTitle(getString(R.string.dashboard));
        } else if (fragmentName.equalsIgnoreCase("quality")) {
            fragmentList.add(new QualityMonitoringFragment());
            actionBar.setTitle(getString(R.string.quality_monitoring));
        } else if(fragmentName.equalsIgnoreCase("help")){
            fragmentList.add(new HelpFragment());
            actionBar.setTitle(getString(R.string.help));
        }
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager(), Titles,
                fragmentList);
        viewpager.setAdapter(adapter);
        // The limit equals the page count, here 1, so the page is kept attached rather than
        // recreated.
        viewpager.setOffscreenPageLimit(fragmentList.size());


    }
    @Override
    public boolean onSupportNavigateUp() {
        // finish() ends the activity first, and the superclass result is then returned unchanged.
        finish();
        return super.onSupportNavigateUp();
    }
}
