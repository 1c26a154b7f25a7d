/*
 * Builds a Pending/Uploaded tab screen for the inspection type passed as an argument. A ViewPager
 * on the child fragment manager holds the two fragments, and a SlidingTabLayout shows the tabs.
 * The type is read in onCreateView and used in onActivityCreated: RANDOM gets only the pending
 * list, and every other type also gets an uploaded list built with the same type. The progress
 * dialog and shared preferences are set up there as well, before the tabs are wired.
 */
package in.brivotia.res.res.fragments;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import in.brivotia.res.R;
import in.brivotia.res.adapters.ViewPagerAdapter;
import in.brivotia.res.application.Collect;
import in.brivotia.res.res.PrefManager;
import in.brivotia.res.views.SlidingTabLayout;

import java.util.ArrayList;

public class RESandGPFragment extends Fragment {
    private ViewPager viewPager;

    private SharedPreferences sp;
    private ProgressDialog dialog;
    private String whichInspection;
    SlidingTabLayout slidingTabLayout;

    /**
     * whichInspection must be non-null, since onActivityCreated calls equalsIgnoreCase on it.
     */
    public static RESandGPFragment getInstance(String whichInspection) {
        RESandGPFragment fragment = new RESandGPFragment();
        Bundle bundle = new Bundle();
        bundle.putString("whichInspection", whichInspection);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_tabs, container, false);
        viewPager = view.findViewById(R.id.pager_inspections);
        slidingTabLayout = view.findViewById(R.id.tabs_inspections);
        // getArguments() must be non-null, so the fragment has to be created through getInstance.
        whichInspection = getArguments().getString("whichInspection");
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        dialog = new ProgressDialog(getActivity(), ProgressDialog.THEME_HOLO_DARK);
        dialog.setMessage(getActivity().getString(R.string.please_wait));
        dialog.setCancelable(false);
        sp = PrefManager.with(getActivity()).getSharedPreferences();
        // Directory creation errors are swallowed so the tabs still appear.
        try {
            Collect.createODKDirs();
        } catch (RuntimeException e) {
        }

        ArrayList<Fragment> list = new ArrayList<Fragment>();

        // The pending list always comes first, at index 0, matching the Pending title.
        list.add(InspectionsCounterListFragment.getInstance(whichInspection));
        // The check ignores case, so "random" also skips the Uploaded fragment; every other type
        // gets it at index 1.
        if (!whichInspection.equalsIgnoreCase("RANDOM"))
            list.add(InspectionsCounterUploadedListFragment.getInstance(whichInspection));

        // Titles are matched to the fragment list by index.
        String[] strings = {getString(R.string.pending), getString(R.string.uploaded)};
        viewPager.setAdapter(new ViewPagerAdapter(getChildFragmentManager(), strings, list));

        slidingTabLayout.setDistributeEvenly(true);
        slidingTabLayout.setFontColor(android.R.color.white);
        slidingTabLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
        slidingTabLayout.setSelectedIndicatorColors(Color.DKGRAY);
        // The tab strip is bound after the adapter is set, so it builds its tabs from that
        // adapter.
        slidingTabLayout.setViewPager(viewPager);
    }
}
