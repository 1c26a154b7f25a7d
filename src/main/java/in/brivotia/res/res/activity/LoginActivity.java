/*
 * Signs a user in against a remote authentication endpoint and sends them to a home screen chosen
 * by role. login checks storage and camera permissions and non-blank fields, then goToLogin posts
 * the credentials through the shared Volley queue. On a 200 status the response fields are written
 * to the PrefManager preferences and the local database is cleared. A reset of six action groups
 * then runs on a worker thread, and handleResult reads the stored role to pick MainActivity or
 * HomeActivity and finishes this screen. MainActivity also reads the preference keys and role list
 * declared here.
 */
package in.brivotia.res.res.activity;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.snackbar.Snackbar;

import in.brivotia.res.R;
import in.brivotia.res.application.Collect;
import in.brivotia.res.res.PrefManager;
import in.brivotia.res.res.db.DatabaseHelper;
import in.brivotia.res.res.request.VolleyRequestQueueController;
import in.brivotia.res.utilities.ResetUtility;
import in.brivotia.res.utilities.ToastUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity {

    /**
     * Preference keys written after a successful login. LOGIN_OFFICE_ID and
     * LOGIN_USER_ID_INTEGER_VALUE are also the JSON field names read from the response.
     */
    public static final String IS_LOGIN = "isLogin";
    public static final String LOGIN_USER_ID = "userId";
    public static final String LOGIN_ROLES = "roles";
    public static final String LOGIN_LOGGED_In_USER_ROLE = "loggedInUserRole";
    /**
     * Role strings compared with the stored LOGIN_LOGGED_In_USER_ROLE value.
     */
    public static final String ROLE_SQM = "ROLE_SQM";
    public static final String LOGIN_TOKEN_ID = "tokenId";
    public static final String LOGIN_OFFICE_ID = "officeId";
    public static final String LOGIN_USER_ID_INTEGER_VALUE = "userIdInt";
    public static final String ROLE_SUPDT_ENGG = "ROLE_SUPDT_ENGG";
    public static final String ROLE_EnC = "ROLE_EnC";
    public static final String ROLE_AE = "ROLE_AE";
    public static final String ROLE_CE = "ROLE_CE";

    /**
     * Roles sent to MainActivity after login; any other role, ROLE_AE included, goes to
     * HomeActivity. MainActivity tests membership in this same array to choose its reduced tab
     * set, so adding a role here changes both where that role lands and which tabs it sees.
     */
    public static final String[] OFFICER_TYPE_LIST_INSPECTION=new String[]{
            LoginActivity.ROLE_SQM,
            LoginActivity.ROLE_SUPDT_ENGG,
            LoginActivity.ROLE_EnC,
            LoginActivity.ROLE_CE,

    };
    private EditText username, password;
    private View snackbar;
    private ProgressDialog dialog;
    /**
     * Login preferences from PrefManager, set in initViews, so onCreate must call initViews before
     * any login callback reads or writes them.
     */
    private SharedPreferences sp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
         /*CAPTURING STATUSBAR*/
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On Lollipop and later the layout is drawn behind the status bar while keeping stable
            // insets.
            View decor = getWindow().getDecorView();
            decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        // A RuntimeException from directory creation is swallowed, so the login screen still
        // opens.
        try {
            Collect.createODKDirs();
        }catch (RuntimeException exception){

        }
        setContentView(R.layout.activity_login);
        // The permission prompt appears as soon as the screen opens; its result is not read here,
        // because login checks again before sending.
        askPermission();
        initViews();
    }

    private void initViews() {
        dialog = new ProgressDialog(this, ProgressDialog.THEME_HOLO_DARK);
        dialog.setMessage(getString(R.string.please_wait));
        dialog.setCancelable(false);
        sp=PrefManager.with(LoginActivity.this).getSharedPreferences();
        username = (EditText) findViewById(R.id.et_login_id);
        password = (EditText) findViewById(R.id.et_password);
        snackbar = findViewById(R.id.rl_login_activity);

    }
    /**
     * Returns true only when read storage, write storage and camera are all granted. Otherwise, on
     * API 23 and later, it requests all three at once under request code 111 and returns false.
     * The caller then stops, and the user must tap login again after answering the prompt.
     */
    private boolean askPermission(){
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED
                && ContextCompat
                .checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED
                && ContextCompat
                .checkSelfPermission(this, Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED)
        {
            return true;
        }else{
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                //API 23 > Request permission
                requestPermissions(new String[]{
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.CAMERA},
                        111);
            }
            return false;
        }
    }

    /**
     * Click handler for the login button. It does nothing until permissions are granted, then
     * treats a null or empty field as blank. Both blank shows a snackbar, one blank puts an error
     * on that field, and only two filled fields reach goToLogin. Whitespace-only input counts as
     * filled, since isEmpty checks length only.
     */
    public void login(View view) {
        //go to next screen
        if(askPermission()){
        }else{
            return;
        }
        boolean isUserNameEmpty =false, isPasswordEmpty =false;
        if(username.getText()==null || username.getText().toString()==null || username.getText().toString().equals("") || username.getText().toString().isEmpty()){
            isUserNameEmpty=true;
        }
        if(password.getText()==null ||password.getText().toString()==null || password.getText().toString().equals("") || password.getText().toString().isEmpty()){
            isPasswordEmpty=true;
        }
        if(!isUserNameEmpty && !isPasswordEmpty) {
            try {
                if(askPermission()){
                }else {
                    return;
                }
                goToLogin();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else if(isUserNameEmpty && isPasswordEmpty){
            Snackbar snackbar = Snackbar.make(this.snackbar, "One or more field are blank !", Snackbar.LENGTH_LONG)
                    .setAction("OK", null);
            snackbar.setDuration(3000);
            snackbar.setDuration(3000);
            snackbar.show();
        }else if(isUserNameEmpty){
            username.setError("Login id can not be blank !");
        }else if(isPasswordEmpty){
            password.setError("Password can not be blank !");
        }

    }

    /**
     * Posts the login form and handles the reply asynchronously. The progress dialog is shown
     * before queuing and dismissed in both the success and error listeners, so every completed
     * request clears it.
     */
    private void goToLogin() throws JSONException {

        final String url = "https://res.example/authenticateUserByMobileApp";
        //showing dialog
        Log.e("authenticateUserByMobileApp", url);
        dialog.show();
        StringRequest stringRequest =new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                //dismiss dialog
                dialog.dismiss();
                JSONObject jsonObject=null;
                try {
                    jsonObject = new JSONObject(response);
                    // A missing statusCode reads as 0 and takes the error branch like any non-200
                    // value; a missing statusDesc falls back to "Error".
                    int code=jsonObject.optInt("statusCode");
                    //if code is error
                    if(code!=200) {
                        //show snack bar
                        String msg=jsonObject.optString("statusDesc","Error");
                        VolleyRequestQueueController.showSnack(msg, snackbar,false);
                    }else{
                        //saving info
                        sp.edit().clear().commit();
                        // Missing string fields are stored as empty strings and missing int fields
                        // as 0, since optString and optInt return those defaults.
                        sp.edit().putString(LOGIN_USER_ID,jsonObject.optString("userId"))
                                .putString(LOGIN_TOKEN_ID,jsonObject.optString("tokenId"))
                                .putString(LOGIN_ROLES,jsonObject.optString("roles"))
                                .putString(LOGIN_LOGGED_In_USER_ROLE,jsonObject.optString("loggedInUserRole"))
                                .putInt(LOGIN_OFFICE_ID,jsonObject.optInt(LOGIN_OFFICE_ID))
                                .putInt(LOGIN_USER_ID_INTEGER_VALUE,jsonObject.optInt(LOGIN_USER_ID_INTEGER_VALUE))
                                .putBoolean(IS_LOGIN,true).commit();
                            // Reset and navigation start only from here, so a login that is
                            // rejected or fails to parse never clears local data.
                            clearDataBaseIfExist();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    VolleyRequestQueueController.showSnack("Error", snackbar, false);
                }
            }
        },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        dialog.dismiss();
                        VolleyRequestQueueController.showVolleyError(error, snackbar);
                    }
                }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params=new LinkedHashMap<>();
                params.put("username", username.getText().toString());
                params.put("password", PrefManager.convertSHA_256(password.getText().toString()));
                return params;
            }

        };
        stringRequest.setRetryPolicy(VolleyRequestQueueController.getDefaultRetryPolicy());
        VolleyRequestQueueController.getInstance(this).addToRequestQueue(stringRequest);
    }

    /**
     * Clears the app database, then starts the reset chain that ends in navigation.
     */
    private void clearDataBaseIfExist() {
        // clear database
        DatabaseHelper.getInstance(this).clearDataBase();
        resetSelected();
    }

    private void resetSelected() {
        // Action ids 0 to 5 match the cases in handleResult: settings, saved forms, blank forms,
        // layers, cache and OSM tiles.
        List<Integer> selectedResetActions = new ArrayList<>();
        selectedResetActions.add(0);
        selectedResetActions.add(1);
        selectedResetActions.add(2);
        selectedResetActions.add(3);
        selectedResetActions.add(4);
        selectedResetActions.add(5);
        if (!selectedResetActions.isEmpty()) {
            // ResetUtility.reset runs off the main thread, and handleResult is then called on that
            // same worker thread with the list of ids that failed.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    List<Integer> errorResetActions = new ResetUtility().reset(LoginActivity.this, selectedResetActions);
                    handleResult(selectedResetActions, errorResetActions);
                }
            }).start();
        } else {
            ToastUtils.showLongToast(R.string.reset_dialog_nothing);
        }
    }
    /**
     * Builds one result line per action, picking the error or success text by whether its id is in
     * errorResetActions. It then routes by the stored role and finishes, so back does not return
     * to login.
     */
    private void handleResult(List<Integer> resetActions, List<Integer> errorResetActions) {
        StringBuilder sb = new StringBuilder();
        for (int resetAction : resetActions) {
            switch (resetAction) {
                case 0: // settings
                    if (errorResetActions.contains(resetAction)) {
                        sb.append(String.format(getString(R.string.reset_settings_result), getString(R.string.error_occured)));
                    } else {
                        sb.append(String.format(getString(R.string.reset_settings_result), getString(R.string.success)));
                    }
                    break;
                case 1: // saved forms
                    if (errorResetActions.contains(resetAction)) {
                        sb.append(String.format(getString(R.string.reset_saved_forms_result), getString(R.string.error_occured)));
                    } else {
                        sb.append(String.format(getString(R.string.reset_saved_forms_result), getString(R.string.success)));
                    }
                    break;
                case 2: // blank forms
                    if (errorResetActions.contains(resetAction)) {
                        sb.append(String.format(getString(R.string.reset_blank_forms_result), getString(R.string.error_occured)));
                    } else {
                        sb.append(String.format(getString(R.string.reset_blank_forms_result), getString(R.string.success)));
                    }
                    break;
                case 3: // layers
                    if (errorResetActions.contains(resetAction)) {
                        sb.append(String.format(getString(R.string.reset_layers_result), getString(R.string.error_occured)));
                    } else {
                        sb.append(String.format(getString(R.string.reset_layers_result), getString(R.string.success)));
                    }
                    break;
                case 4: // cache
                    if (errorResetActions.contains(resetAction)) {
                        sb.append(String.format(getString(R.string.reset_cache_result), getString(R.string.error_occured)));
                    } else {
                        sb.append(String.format(getString(R.string.reset_cache_result), getString(R.string.success)));
                    }
                    break;
                case 5: // osm tiles
                    if (errorResetActions.contains(resetAction)) {
                        sb.append(String.format(getString(R.string.reset_osm_tiles_result), getString(R.string.error_occured)));
                    } else {
                        sb.append(String.format(getString(R.string.reset_osm_tiles_result), getString(R.string.success)));
                    }
                    break;
            }
            // Separators go only between entries: with six actions, indexes 0 to 4 are followed by
            // a blank line and index 5 is not.
            if (resetActions.indexOf(resetAction) < resetActions.size() - 1) {
                sb.append("\n\n");
            }
        }
        // The role is read back from the preferences written in onResponse. A missing role gives
        // an empty string, which is not in the list, so that user goes to HomeActivity. For
        // example, ROLE_CE opens MainActivity and ROLE_AE opens HomeActivity.
        if(Arrays.asList(OFFICER_TYPE_LIST_INSPECTION).contains(sp.getString(LOGIN_LOGGED_In_USER_ROLE,""))) {
            startActivity(new Intent(this, MainActivity.class));
        }else{
            startActivity(new Intent(this, HomeActivity.class));
        }
        finish();
    }

    /**
     * Opens the password recovery screen without finishing this one, so back returns here.
     */
    public void forgotPassword(View view) {
        startActivity(new Intent(this, ForgotPasswordActivity.class));
    }
}
