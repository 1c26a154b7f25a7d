/*
 * Lets a user request a password reset by login id alone. The id is posted as "userName", and the
 * three password keys are sent as empty strings. The progress dialog, Volley queue and snackbar
 * reply handling work as on the change-password screen, including treating an "errorMessage" of
 * "null" as success.
 */
package in.brivotia.res.res.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import in.brivotia.res.R;
import in.brivotia.res.res.request.Utility;
import in.brivotia.res.res.request.VolleyRequestQueueController;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgotPasswordActivity extends AppCompatActivity {

    private ProgressDialog dialog;
    private View snackbar;
    private EditText username;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);
        initViews();
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return super.onSupportNavigateUp();
    }

    private void initViews() {
        dialog = new ProgressDialog(this, ProgressDialog.THEME_HOLO_DARK);
        dialog.setMessage(getString(R.string.please_wait));
        // The dialog cannot be cancelled, so it stays until a response or error listener dismisses
        // it.
        dialog.setCancelable(false);

        username = findViewById(R.id.et_login_id);
        // Snackbars on this screen are anchored to this view.
        snackbar = findViewById(R.id.viewChangePasswordActivity);
    }

    /**
     * Takes a View, as a click handler does. The login id is the only field checked before the
     * request is sent.
     */
    public void changePassword(View view) {
        if (isEmpty(username)) {
            username.setError("Login id can not be blank !");
            return;
        }


        // Any JSONException from building the body is printed, and no request is queued.
        try {
            Utility.hideKeyboard(this);
            forgotPasswordAPI();
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * The dialog is shown before the request is built, and both listeners dismiss it.
     */
    private void forgotPasswordAPI() throws JSONException {
        Log.e("TAG_RESET_PASSWORD", "https://api.example/ws/resetPasswordMobileApp");
        dialog.show();
        JSONObject params = new JSONObject();
        // The password keys are sent empty so the body has the same four keys as the
        // change-password request.
        params.put("password", "");
        params.put("currentPassword", "");
        params.put("confirmPassword", "");
        params.put("userName", username.getText().toString());

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                "https://api.example/ws/resetPasswordMobileApp", params,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        dialog.dismiss();
                        Log.e("response", response.toString());
                        // A missing, empty or "null" errorMessage counts as success, and the
                        // reply's successMessage is shown, or "Success" when that key is absent.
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

        // The shared retry policy is set before the request is added to the controller's queue.
        jsonObjReq.setRetryPolicy(VolleyRequestQueueController.getDefaultRetryPolicy());
        VolleyRequestQueueController.getInstance(this).addToRequestQueue(jsonObjReq);
    }

    /**
     * Whitespace-only text counts as filled, so "  " passes the blank check.
     */
    private boolean isEmpty(EditText etText) {
        return etText.getText() == null || etText.getText().toString() == null || etText.getText().toString().equals("") || etText.getText().toString().isEmpty();
    }

    /**
     * Leaves the screen through the normal back handling, which returns to the previous screen.
     */
    public void loginUser(View view) {
        onBackPressed();
    }
}
