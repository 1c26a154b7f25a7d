/*
 * Lets a user change a password. The login id is filled in from the stored "userId". The four
 * fields are checked when resetPassword runs. The values are then posted as JSON through the
 * shared Volley queue while a non-cancelable progress dialog is shown. The reply goes to a
 * snackbar: it is shown as an error when "errorMessage" holds text other than "null", and as
 * success otherwise.
 */
package in.brivotia.res.res.activity;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.material.snackbar.Snackbar;

import in.brivotia.res.R;
import in.brivotia.res.res.PrefManager;
import in.brivotia.res.res.request.Utility;
import in.brivotia.res.res.request.VolleyRequestQueueController;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePasswordActivity extends AppCompatActivity {

    private ProgressDialog dialog;
    private View snackbar;
    private EditText username, currentPassword, newPassword, confirmPassword;
    private SharedPreferences sp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initViews looks views up with findViewById, so it must run after the layout is set.
        setContentView(R.layout.activity_reset_password);
        initViews();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The Up arrow closes this screen and returns to whatever is below it on the back stack.
        finish();
        return super.onSupportNavigateUp();
    }

    private void initViews() {
        // The preferences come from the shared PrefManager, so "userId" is read from the store
        // named there.
        sp = PrefManager.with(this).getSharedPreferences();

        dialog = new ProgressDialog(this, ProgressDialog.THEME_HOLO_DARK);
        dialog.setMessage(getString(R.string.please_wait));
        // Because the dialog cannot be cancelled, it stays up until one of the request listeners
        // dismisses it.
        dialog.setCancelable(false);

        username = findViewById(R.id.et_login_id);
        username.setText(sp.getString("userId", ""));
        currentPassword = findViewById(R.id.et_current_password);
        newPassword = findViewById(R.id.et_new_password);
        confirmPassword = findViewById(R.id.et_confirm_password);

        // This view is only the anchor that every snackbar on this screen is attached to.
        snackbar = findViewById(R.id.viewResetPasswordActivity);
    }

    /**
     * Takes a View, as a click handler does. It validates all fields and sends the request only
     * when every check passes.
     */
    public void resetPassword(View view) {
        boolean isUsernameEmpty = isEmpty(username);
        boolean isCurrentPasswordEmpty = isEmpty(currentPassword);
        boolean isNewPasswordEmpty = isEmpty(newPassword);
        boolean isConfirmPasswordEmpty = isEmpty(confirmPassword);

        // The snackbar shows only when login id, current and new password are all blank. Any other
        // mix falls through to the per-field checks, which run in order and mark only the first
        // blank field. For example, a filled login id with a blank current password marks the
        // current password field.
        if (isUsernameEmpty && isCurrentPasswordEmpty && isNewPasswordEmpty) {
            Snackbar snackbar = Snackbar.make(ChangePasswordActivity.this.snackbar,
                    "One or more field are blank !",
                    Snackbar.LENGTH_LONG).setAction("OK", null);
            snackbar.setDuration(3000);
            snackbar.setDuration(3000);
            snackbar.show();
            return;
        }

        if (isUsernameEmpty) {
            username.setError("Login id can not be blank !");
            return;
        }

        if (isCurrentPasswordEmpty) {
            currentPassword.setError("Password can not be blank !");
            return;
        }

        if (isNewPasswordEmpty) {
            newPassword.setError("Password can not be blank !");
            return;
        }

        if (isConfirmPasswordEmpty) {
            confirmPassword.setError("Password can not be blank !");
            return;
        }

        // The comparison is exact and case-sensitive, with no trimming, so "abc " and "abc" are
        // treated as different.
        if (!newPassword.getText().toString().equals(confirmPassword.getText().toString())) {

            confirmPassword.setError("Password not match !");
            return;
        }

        // A JSONException can only come from building the request body. It is printed, and no
        // request is queued.
        try {
            Utility.hideKeyboard(this);
            resetPasswordAPI();
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * The body carries the user name and the new, current and confirmed passwords as plain
     * strings. The dialog is shown first, and each listener dismisses it.
     */
    private void resetPasswordAPI() throws JSONException {
        Log.e("resetPasswordAPI", "https://api.example/ws/changePasswordMobileApp");
        dialog.show();
        JSONObject params = new JSONObject();
        params.put("password", newPassword.getText().toString());
        params.put("currentPassword", currentPassword.getText().toString());
        params.put("confirmPassword", confirmPassword.getText().toString());
        params.put("userName", username.getText().toString());

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                "https://api.example/ws/changePasswordMobileApp", params,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        dialog.dismiss();
                        Log.e("response", response.toString());
                        // Android's optString gives "" for a missing key and "null" for a JSON
                        // null. So a missing, empty or null "errorMessage" all take the success
                        // branch.
                        if (response.optString("errorMessage") != null && !response.optString("errorMessage").equalsIgnoreCase("null") && !response.optString("errorMessage", "").isEmpty()) {
                            VolleyRequestQueueController.showSnack(response.optString("errorMessage", "Failed"), snackbar, false);
                        } else {
                            VolleyRequestQueueController.showSnack(response.optString("successMessage", "Success"), snackbar, true);
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                dialog.dismiss();
                VolleyRequestQueueController.showVolleyError(error, snackbar);
            }
        });

        // The controller's shared retry policy is applied before the request joins the queue.
        jsonObjReq.setRetryPolicy(VolleyRequestQueueController.getDefaultRetryPolicy());
        VolleyRequestQueueController.getInstance(this).addToRequestQueue(jsonObjReq);
    }

    /**
     * Returns true when the text is missing or has zero length. Text made only of spaces counts as
     * filled.
     */
    private boolean isEmpty(EditText etText) {
        return etText.getText() == null || etText.getText().toString() == null || etText.getText().toString().equals("") || etText.getText().toString().isEmpty();
    }
}
