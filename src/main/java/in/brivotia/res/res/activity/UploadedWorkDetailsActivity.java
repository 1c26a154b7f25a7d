/*
 * Shows the answers, images and files already uploaded for one inspection. onCreate reads the
 * inspection type and two serialized records from the intent and checks whether the stored role is
 * on the inspection officer list. When the "data" record is present, it fetches the list, and
 * pulling down on the swipe layout fetches it again. getInspectionDetailsList picks one of four
 * endpoint shapes and sends a GET through the shared Volley queue. On success it parses the JSON
 * with Gson into UploadAnswerBean and hands it to setAdapter, which fills the RecyclerView. Both
 * the success and error paths stop the refresh spinner and dismiss the progress dialog.
 */
package in.brivotia.res.res.activity;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import in.brivotia.res.R;
import in.brivotia.res.res.PrefManager;
import in.brivotia.res.res.adapters.QuestionAnswerAdapter;
import in.brivotia.res.res.models.InspectionServeyData;
import in.brivotia.res.res.models.RandomInspectionDoneData;
import in.brivotia.res.res.models.UploadAnswerBean;
import in.brivotia.res.res.request.VolleyRequestQueueController;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;

public class UploadedWorkDetailsActivity extends AppCompatActivity {
    private TextView tv_hint;
    private InspectionServeyData inspectionServeyData;
    private SwipeRefreshLayout swipe_layout;
    private View snackbar;
    private RecyclerView rv_list;
    /**
     * True when the stored "loggedInUserRole" appears in
     * LoginActivity.OFFICER_TYPE_LIST_INSPECTION. It is checked before the inspection type when
     * the endpoint is chosen.
     */
    private boolean isUserSQM;
    private ProgressDialog progressbar;
    private SharedPreferences sp;
    /**
     * Comes from the "typeOfInspection" extra. "CC" and "RANDOM", in any case, have their own
     * endpoints, and any other value uses the default one.
     */
    private String whichInspection;
    /**
     * Read only by the RANDOM endpoint, which appends this record's id.
     */
    private RandomInspectionDoneData randomInspectionDoneData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_instance_main);
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_back_toolbar);

        whichInspection = getIntent().getStringExtra("typeOfInspection");
        progressbar = new ProgressDialog(this);
        // The dialog cannot be cancelled by the user, so it stays until a request listener
        // dismisses it.
        progressbar.setCancelable(false);
        progressbar.setMessage(getString(R.string.please_wait));
        progressbar.show();
        sp = PrefManager.with(this).getSharedPreferences();
        // The role is read once here, so a role change only takes effect when the activity is
        // created again.
        isUserSQM = (Arrays.asList(LoginActivity.OFFICER_TYPE_LIST_INSPECTION).contains(sp.getString("loggedInUserRole", "")));
        tv_hint = findViewById(R.id.tv_inspection_main_hint);
        rv_list = findViewById(R.id.rv_list);
        snackbar = findViewById(R.id.layout_instance_snackbar);
        findViewById(R.id.fab_open_files).setVisibility(View.GONE);
        swipe_layout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_instance_main);
        swipe_layout.setColorSchemeResources(android.R.color.holo_red_dark,
                android.R.color.holo_green_dark,
                android.R.color.holo_orange_dark);
        swipe_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh repeats the same request with the same intent data.
                getInspectionDetailsList();
            }
        });
        inspectionServeyData = (InspectionServeyData) getIntent().getSerializableExtra("data");
        randomInspectionDoneData= (RandomInspectionDoneData) getIntent().getSerializableExtra("RandomInspectionDoneData");
        // Without the "data" extra, no title is set and nothing is fetched.
        if (inspectionServeyData != null) {
            getSupportActionBar().setTitle(inspectionServeyData.getDISPLAY_NAME());
            getInspectionDetailsList();
        }
    }

    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return super.onSupportNavigateUp();
    }

    /**
     * Builds the URL from the inspection kind. SQM appends the allocation id. CC appends the
     * stored "userId" string and the instance id. RANDOM appends the work id, the stored
     * "userIdInt" (default 0), the literal "true" and the random record's id. Any other kind
     * appends the instance id and "userIdInt". For example, instance id 42 with userIdInt 7 gives
     * the default base followed by "42/7".
     */
    private void getInspectionDetailsList() {
        String upLoadAnswerUrl;
        // The role check comes first, so a listed officer gets the SQM endpoint even for a CC or
        // RANDOM inspection.
        if (isUserSQM) {
            upLoadAnswerUrl = "https://works-portal.example/sqm/ws/fetchUploadedInspectionAnswersSqm/";
            upLoadAnswerUrl = upLoadAnswerUrl + inspectionServeyData.getSqmAllocationId();
        } else if (whichInspection.equalsIgnoreCase("CC")) {
            upLoadAnswerUrl = "https://works-portal.example/ws/fetchUploadedInspectionAnswersCC/";
            upLoadAnswerUrl = upLoadAnswerUrl + sp.getString("userId", "") + "/" + inspectionServeyData.getInstanceId();
        } else if (whichInspection.equalsIgnoreCase("RANDOM")) {
            upLoadAnswerUrl = "https://works-portal.example/ws/fetchUploadedInspectionAnswers/";
            upLoadAnswerUrl = upLoadAnswerUrl + inspectionServeyData.getWorkId() + "/" + sp.getInt("userIdInt", 0) + "/true/"+randomInspectionDoneData.getId();
        } else {
            upLoadAnswerUrl = "https://works-portal.example/ws/fetchUploadedInspectionAnswers/";
            upLoadAnswerUrl = upLoadAnswerUrl + inspectionServeyData.getInstanceId() + "/" + sp.getInt("userIdInt", 0);
        }
        Log.e("UploadedList",upLoadAnswerUrl);
        // The same dialog is reused. Only its message changes, and show is called again, which
        // also covers a refresh after the first load.
        progressbar.setMessage(getString(R.string.downloading_data));
        progressbar.show();
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, upLoadAnswerUrl, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.e("response", response.toString());
                        // The response is turned back into a string and parsed by Gson against the
                        // full UploadAnswerBean type.
                        UploadAnswerBean bean = new Gson().fromJson(response.toString(), new TypeToken<UploadAnswerBean>() {
                        }.getType());
                        // The swipe spinner is cleared before the list is rebuilt.
                        closeSwipe();
                        setAdapter(bean);
                        progressbar.dismiss();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                closeSwipe();
                progressbar.dismiss();
            }
        });
        jsonObjectRequest.setRetryPolicy(VolleyRequestQueueController.getDefaultRetryPolicy());
        VolleyRequestQueueController.getInstance(this).addToRequestQueue(jsonObjectRequest);
    }

    private void setAdapter(UploadAnswerBean bean) {
        // Each load creates a new layout manager and adapter that replace the previous ones, so a
        // refresh shows only the newest bean.
        rv_list.setLayoutManager(new LinearLayoutManager(this));
        // Null lists are swapped for empty ones, so the adapter always receives three lists.
        QuestionAnswerAdapter adapter = new QuestionAnswerAdapter(this,
                bean.getInspectionAnswerBean() == null ? new ArrayList<>() : bean.getInspectionAnswerBean(),
                bean.getImageBean() == null ? new ArrayList<>() : bean.getImageBean(), bean.getFileBean() == null ? new ArrayList<>() : bean.getFileBean());
        rv_list.setAdapter(adapter);
        // The hint depends on the answers alone. It shows when there are none, even if images or
        // files were returned.
        tv_hint.setVisibility(bean.getInspectionAnswerBean() == null || bean.getInspectionAnswerBean().size() == 0 ? View.VISIBLE : View.GONE);
    }

    public void closeSwipe() {
        // The spinner is reset only while it is refreshing, so this call has no effect after a
        // load that was not started by a swipe.
        if (swipe_layout != null && swipe_layout.isRefreshing())
            swipe_layout.setRefreshing(false);
    }
}
