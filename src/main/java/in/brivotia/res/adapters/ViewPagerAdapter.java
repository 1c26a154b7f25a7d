package in.brivotia.res.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

/**
 * Pages of a ViewPager, one fragment each. Callers may pass fewer titles than fragments; a page
 * past the last title shows the last title.
 */
public class ViewPagerAdapter extends FragmentStatePagerAdapter {

    private final String[] titles;
    private final ArrayList<Fragment> fragments;

    public ViewPagerAdapter(FragmentManager fm, String[] titles, ArrayList<Fragment> fragments) {
        super(fm);
        this.titles = titles;
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        if (titles == null || titles.length == 0) {
            return null;
        }
        return titles[Math.min(position, titles.length - 1)];
    }
}
