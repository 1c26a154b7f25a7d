/*
 * Hosts the main tabbed screen reached after login. onCreate initialises Firebase, then initViews
 * reads the stored role into isUserSQM, which decides both the bottom-navigation items and whether
 * setupViewPager builds three or five fragment pages. The two must stay in step, because
 * navigation selects pages by index and page changes check menu items by that same index. A Remote
 * Config fetch then compares the published latest version code with the installed one and may show
 * an update dialog. Back must be pressed twice within two seconds to leave.
 */
package in.brivotia.res.res.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.firebase.FirebaseApp;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import in.brivotia.res.R;
import in.brivotia.res.activity.FormChooserList;
import in.brivotia.res.activity.FormDownloadList;
import in.brivotia.res.adapters.ViewPagerAdapter;
import in.brivotia.res.res.PrefManager;
import in.brivotia.res.res.fragments.DashboardFragment;
import in.brivotia.res.res.fragments.HelpFragment;
import in.brivotia.res.res.fragments.InspectionsCounterListFragment;
import in.brivotia.res.res.fragments.QualityMonitoringFragment;
import in.brivotia.res.res.fragments.RESandGPFragment;
import in.brivotia.res.res.request.Utility;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class MainActivity extends AppCompatActivity {
    private static final String TAG = "MainActivity";
    BottomNavigationView bottomNavigationView;
    private ViewPager viewpager;
    private MenuItem prevMenuItem;
    private TextView tv_subtitle_toolbar;
    ImageView ivBottomSheet;
    private BottomSheetDialog bottomSheetDialog;
    private SharedPreferences sp;
    /**
     * True for every role in OFFICER_TYPE_LIST_INSPECTION, not only ROLE_SQM; these users get
     * three pages instead of five.
     */
    private boolean isUserSQM;
    /**
     * Set by the first back press and cleared by a delayed runnable, which gives a two-second
     * window for the exit press.
     */
    boolean isDoublePressed =false;

    @Override
    public void onBackPressed() {
        // A second press inside the window performs the normal back. Otherwise the first press
        // sets the flag and shows the hint.
        if(isDoublePressed){
            super.onBackPressed();
            return;
        }

        isDoublePressed = true;
        Toast.makeText(this, "Please click BACK again to exit", Toast.LENGTH_SHORT).show();

        // The Handler uses the looper of the thread that creates it, here the main thread, so the
        // flag is reset on the UI thread after 2000 ms.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                isDoublePressed = false;
            }
        }, 2000);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Firebase is initialised before Remote Config is obtained from it.
        FirebaseApp.initializeApp(this);
        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();


        // initViews must run before setupViewPager, because it sets isUserSQM and finds the pager
        // that setupViewPager fills.
        initViews();
        setUpMyBottomSheetDialog();
        setupViewPager();
        checkForAppUpdate();

    }

    /**
     * Remote Config keys. Only the version key gets a local default, so a missing mandatory flag
     * reads as false.
     */
    public static final String IS_MANDATORY_UPDATE_KEY = "is_mandatory_update";
    public static final String VERSION_CODE_KEY = "latest_version_of_app";
    private FirebaseRemoteConfig mFirebaseRemoteConfig;
    private HashMap<String, Object> firebaseDefaultMap;

    /**
     * The latest version defaults to the installed version code, so if the fetch fails or the key
     * is absent the two numbers are equal and no dialog appears. The fetch is asynchronous: the
     * log below prints the default, and checkForUpdate runs only after a successful fetch has been
     * activated.
     */
    private void checkForAppUpdate() {
        firebaseDefaultMap = new HashMap<>();
        firebaseDefaultMap.put(VERSION_CODE_KEY, Utility.getCurrentVersionCode(this));
        mFirebaseRemoteConfig.setDefaults(firebaseDefaultMap);

        mFirebaseRemoteConfig.fetch()
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (task.isSuccessful()) {
                            mFirebaseRemoteConfig.activateFetched();
                            Log.d(TAG, "Fetched value: " + mFirebaseRemoteConfig.getString(VERSION_CODE_KEY));
                            checkForUpdate();
                        }
                    }
                });

        Log.d(TAG, "Default value: " + mFirebaseRemoteConfig.getString(VERSION_CODE_KEY));

    }

    private void checkForUpdate() {
        // The config value is read as a double and truncated, so 14.0 becomes 14. Against an
        // installed 13, a value of 14 shows the dialog and 13 does not.
        int latestAppVersion = (int) mFirebaseRemoteConfig.getDouble(VERSION_CODE_KEY);
        boolean isMandatory = mFirebaseRemoteConfig.getBoolean(IS_MANDATORY_UPDATE_KEY);

        if (latestAppVersion > Utility.getCurrentVersionCode(this)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle)
                    .setTitle("Please Update the App")
                    .setMessage("A new version of this app is available. Please update it and take advantage of new updates")
                    .setPositiveButton("Update", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent i = new Intent(Intent.ACTION_VIEW);
                            i.setData(Uri.parse("market://details?id=" + getPackageName()));
                            startActivity(i);
                            finish();
                        }
                    });

            // A mandatory update has no Cancel button and, being non-cancelable, cannot be
            // dismissed with back or an outside touch. Update opens the store listing for this
            // package and finishes the activity.
            if (!isMandatory) {
                builder.setNegativeButton("Cancel", null);
            }
            builder.setCancelable(false).show();
        }
    }


    private void initViews() {
        sp = PrefManager.with(this).getSharedPreferences();
        isUserSQM = Arrays.asList(LoginActivity.OFFICER_TYPE_LIST_INSPECTION).contains(sp.getString(LoginActivity.LOGIN_LOGGED_In_USER_ROLE, ""));
        viewpager = (ViewPager) findViewById(R.id.viewpager);
        tv_subtitle_toolbar = (TextView) findViewById(R.id.tv_subtitle_toolbar);
        ivBottomSheet = findViewById(R.id.iv_bottom_sheet);
        bottomNavigationView = findViewById(R.id.bottom_navigation);
        // Inspection roles lose the two inspection list items, matching the pages setupViewPager
        // leaves out for them. Roles other than ROLE_SQM also get the item now at index 1
        // retitled.
        if (isUserSQM) {
            bottomNavigationView.getMenu().removeItem(R.id.action_inspectionlist);
            bottomNavigationView.getMenu().removeItem(R.id.action_cc_inspectionlist);
            if(!sp.getString(LoginActivity.LOGIN_LOGGED_In_USER_ROLE, "").equalsIgnoreCase(LoginActivity.ROLE_SQM)){
                bottomNavigationView.getMenu().getItem(1).setTitle(R.string.officers_inspection1);
            }
        }
        bottomNavigationView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                // Page indexes follow setupViewPager's order. For inspection roles it is dashboard
                // 0, quality monitoring 1, help 2; for others it is dashboard 0, RES 1, CC 2,
                // quality monitoring 3, help 4.
                switch (item.getItemId()) {
                    case R.id.action_dashboard:
                        tv_subtitle_toolbar.setText("Dashboard");
                        viewpager.setCurrentItem(0);
                        break;
                    case R.id.action_inspectionlist:
                        tv_subtitle_toolbar.setText("Inspection's");
                        viewpager.setCurrentItem(1);
                        break;
                    case R.id.action_cc_inspectionlist:
                        tv_subtitle_toolbar.setText("CC Inspection");
                        viewpager.setCurrentItem(2);
                        break;
                    case R.id.action_quality_monitoring:
                        // The subtitle depends on the exact ROLE_SQM role, while the page choice
                        // below depends on the broader isUserSQM.
                        if (sp.getString(LoginActivity.LOGIN_LOGGED_In_USER_ROLE, "").equalsIgnoreCase(LoginActivity.ROLE_SQM)) {
                            tv_subtitle_toolbar.setText(getString(R.string.quality_monitoring));
                        } else {
                            tv_subtitle_toolbar.setText(getString(R.string.officers_inspection));
                        }

                        if(isUserSQM) {
                            viewpager.setCurrentItem(1);
                        }else {
                            viewpager.setCurrentItem(3);
                        }
                        break;

                    case R.id.action_help:
                        tv_subtitle_toolbar.setText("Help");
                        if(isUserSQM) {
                            viewpager.setCurrentItem(2);
                        }else {
                            viewpager.setCurrentItem(4);
                        }

                        break;
                }
                // Returning false leaves the checked state to onPageSelected, which follows the
                // pager.
                return false;
            }
        });
    }

    private void setupViewPager() {
        String[] title = {
                getString(R.string.data),
                getString(R.string.forms)
        };
        // The order of fragments here defines the page indexes used by the navigation listener and
        // by onPageSelected.
        ArrayList<Fragment> fragments = new ArrayList<>();
        fragments.add(new DashboardFragment());
        if (!isUserSQM) {
            fragments.add(RESandGPFragment.getInstance("RES"));
            fragments.add(InspectionsCounterListFragment.getInstance("CC"));
        }
        fragments.add(new QualityMonitoringFragment());
        fragments.add(new HelpFragment());
        FragmentManager fm = getSupportFragmentManager();
        ViewPagerAdapter viewPagerAdapter = new ViewPagerAdapter(fm, title, fragments);
        viewpager.setAdapter(viewPagerAdapter);
        // Every page is kept alive offscreen, so switching tabs does not recreate fragments.
        viewpager.setOffscreenPageLimit(fragments.size());
        viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Unchecks the previously checked item, or item 0 before any page change, then
                // checks the menu item at the page's position. This relies on menu order matching
                // page order: for an inspection role, page 2 checks the third remaining item.
                if (prevMenuItem != null) {
                    prevMenuItem.setChecked(false);
                } else
                    bottomNavigationView.getMenu().getItem(0).setChecked(false);

                Log.d("page", "onPageSelected: " + position);
                bottomNavigationView.getMenu().getItem(position).setChecked(true);
                prevMenuItem = bottomNavigationView.getMenu().getItem(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation just closes this activity.
        finish();
        return super.onSupportNavigateUp();
    }


    /**
     * Builds the bottom sheet once from its layout and keeps it in a field; it is not shown here.
     */
    private void setUpMyBottomSheetDialog() {
        bottomSheetDialog = new BottomSheetDialog(this, R.style.MaterialDialogSheet);
        View dialogView = getLayoutInflater().inflate(R.layout.layout_bottom_sheet, null);
        bottomSheetDialog.setContentView(dialogView);
    }

    public void openBottomSheet(View view) {
    }

    /**
     * These public methods take a View, the signature a layout onClick attribute needs. Each opens
     * its screen without finishing this one.
     */
    public void downloadForms(View view) {
        startActivity(new Intent(this, FormDownloadList.class));
    }

    public void fillBlankForm(View view) {
        startActivity(new Intent(this, FormChooserList.class));

    }

    public void editSavedForms(View view) {
        startActivity(new Intent(getApplicationContext(), InstanceMainActivity.class));

    }
}
