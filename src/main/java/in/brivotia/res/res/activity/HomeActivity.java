/*
 * Home screen whose cards each open PagerActivity with a "frag" extra naming the section to show.
 * On creation it also checks a Firebase Remote Config version against the installed one and
 * prompts for an update. It first sets the installed version code as the default, then fetches and
 * activates remote values, and only on a successful fetch compares the two versions. The random
 * inspection card is made visible only for the ROLE_AE role, and leaving the screen needs two back
 * presses within two seconds.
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
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import in.brivotia.res.R;
import in.brivotia.res.res.PrefManager;
import in.brivotia.res.res.request.Utility;

import java.util.HashMap;

public class HomeActivity extends AppCompatActivity {

    /**
     * Remote key for the newest version code; it is read as a double and compared with the
     * installed code.
     */
    public static final String VERSION_CODE_KEY = "latest_version_of_app";
    /**
     * Remote boolean; when true, the update dialog gets no Cancel button.
     */
    public static final String IS_MANDATORY_UPDATE_KEY = "is_mandatory_update";
    private static final String TAG = "MainActivity";
    private HashMap<String, Object> firebaseDefaultMap;
    private FirebaseRemoteConfig mFirebaseRemoteConfig;
    private MenuItem prevMenuItem;
    private SharedPreferences sp;
    /**
     * Set by the first back press and cleared 2000 ms later. A second press while it is set exits.
     */
    boolean isDoublePressed = false;
    CardView cvRandomInspection;

    @Override
    public void onBackPressed() {
        if (!isDoublePressed) {
            isDoublePressed = true;
            Toast.makeText(this, "Please click BACK again to exit", Toast.LENGTH_SHORT).show();
            // E.g. a press at 0 ms shows the toast and a press at 1500 ms exits, but a press at
            // 2500 ms only shows the toast again.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    isDoublePressed = false;
                }
            }, 2000);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        // Firebase is initialized before FirebaseRemoteConfig.getInstance is used.
        FirebaseApp.initializeApp(this);
        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        initViews();
        checkForAppUpdate();
    }

    private void checkForAppUpdate() {
        // Set default Remote Config Values. while check for update, it will be replaced by real value
        firebaseDefaultMap = new HashMap<>();
        // If the remote side has no value for this key, reads fall back to this default. It equals
        // the installed version, so no update prompt appears.
        firebaseDefaultMap.put(VERSION_CODE_KEY, Utility.getCurrentVersionCode(this));
        mFirebaseRemoteConfig.setDefaults(firebaseDefaultMap);

        //request for fetching data
        mFirebaseRemoteConfig.fetch().addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                if (task.isSuccessful()) {
                    // Activation makes the fetched values visible to the getters read in
                    // checkForUpdate. A failed fetch shows nothing.
                    mFirebaseRemoteConfig.activateFetched();
                    Log.d(TAG, "Fetched value: " + mFirebaseRemoteConfig.getString(VERSION_CODE_KEY));
                    checkForUpdate();
                }
            }
        });


        // Runs right after fetch is started and before it completes, so it logs the default or
        // previously activated value.
        Log.d(TAG, "Default value: " + mFirebaseRemoteConfig.getString(VERSION_CODE_KEY));
    }

    private void checkForUpdate() {
        // The double is truncated, e.g. 12.0 becomes 12. A missing mandatory flag reads as false.
        int latestAppVersion = (int) mFirebaseRemoteConfig.getDouble(VERSION_CODE_KEY);
        boolean isMandatoryUpdate = mFirebaseRemoteConfig.getBoolean(IS_MANDATORY_UPDATE_KEY);

        // Prompts only when the remote version is strictly higher than the installed one.
        if (latestAppVersion > Utility.getCurrentVersionCode(this)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle)
                    .setTitle("Please Update the App")
                    .setMessage("A new version of this app is available. Please update it and take advantage of new updates")
                    .setPositiveButton("Update", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            // Opens the store listing for this package via the market scheme, then
                            // closes this screen.
                            intent.setData(Uri.parse("market://details?id=" + getPackageName()));
                            startActivity(intent);
                            finish();
                        }
                    });

            // For a mandatory update there is no Cancel, and setCancelable(false) stops back from
            // dismissing the dialog, so Update is the only way out.
            if (!isMandatoryUpdate) {
                builder.setNegativeButton("Cancel", null);
            }

            builder.setCancelable(false).show();
        }
    }

    private void initViews() {

        sp = PrefManager.with(this).getSharedPreferences();

        String role = sp.getString("loggedInUserRole", "");
        // Compared case-insensitively; a missing preference gives "" and leaves the card as the
        // layout sets it.
        if(role.equalsIgnoreCase("ROLE_AE")){
            findViewById(R.id.cvRandomInspection).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return super.onSupportNavigateUp();
    }

    /**
     * Maps each card id to a "frag" value: home, resGP, cc, random or help. Any other view id does
     * nothing.
     */
    public void openCard(View view) {
        switch (view.getId()) {
            case R.id.cvHome:
                Intent intent = new Intent(this, PagerActivity.class);
                intent.putExtra("frag", "home");
                startActivity(intent);
                break;
            case R.id.cvInspection:
                Intent inspectionIntent = new Intent(this, PagerActivity.class);
                inspectionIntent.putExtra("frag", "resGP");
                startActivity(inspectionIntent);
                break;
            case R.id.cvInspectionCC:
                Intent ccInspectionIntent = new Intent(this, PagerActivity.class);
                ccInspectionIntent.putExtra("frag", "cc");
                startActivity(ccInspectionIntent);
                break;
            case R.id.cvRandomInspection:
                Intent randomInspectionIntent = new Intent(this, PagerActivity.class);
                randomInspectionIntent.putExtra("frag", "random");
                startActivity(randomInspectionIntent);
                break;
            case R.id.cvHelp:
                Intent helpIntent = new Intent(this, PagerActivity.class);
                helpIntent.putExtra("frag", "help");
                startActivity(helpIntent);
                break;
        }
    }
}
