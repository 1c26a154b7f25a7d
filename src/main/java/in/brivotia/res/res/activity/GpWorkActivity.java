/*
 * Shows a list of work types fetched from a server, caches the raw JSON in the local database, and
 * shows that cached copy again when the request fails. When downloadGpInstancesList is called with
 * a list position, the activity fetches that work type's pending survey records. It then downloads
 * any form templates not yet stored locally, and after that each record whose instance is not yet
 * stored. Templates come first because formsDownloadingComplete is what starts the instance phase.
 * The phases share inspectionServeyListForDownload and downloadCounter, and the activity finishes
 * with RESULT_OK when the counter is back at zero.
 */
package in.brivotia.res.res.activity;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import in.brivotia.res.R;
import in.brivotia.res.dao.FormsDao;
import in.brivotia.res.dao.InstancesDao;
import in.brivotia.res.listeners.FormDownloaderListener;
import in.brivotia.res.listeners.InstanceDownloaderListener;
import in.brivotia.res.logic.FormDetails;
import in.brivotia.res.res.PrefManager;
import in.brivotia.res.res.adapters.WorkListAdapter;
import in.brivotia.res.res.db.DatabaseHelper;
import in.brivotia.res.res.models.InspectionServeyData;
import in.brivotia.res.res.models.WorkTypeList;
import in.brivotia.res.res.request.VolleyRequestQueueController;
import in.brivotia.res.tasks.DownloadFormsTask;
import in.brivotia.res.tasks.InstanceDownloadFormsTask;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;

public class GpWorkActivity extends AppCompatActivity implements FormDownloaderListener, InstanceDownloaderListener {

    private RecyclerView rv_list;
    private View snackbar;
    private WorkListAdapter adapter;
    /**
     * Key under which the raw work type JSON is saved by saveChartData and read back by
     * getChartData when the list request fails.
     */
    public static final String KEY_WORK_TYPE_LIST = "work_type_list";
    private ProgressDialog dialog;
    private SharedPreferences sp;
    private String role;
    private int userId;
    private DownloadFormsTask downloadFormsTask;
    private InstanceDownloadFormsTask downloadInstanceFormsTask;
    /**
     * Records currently being downloaded. downloadInstanceXml sets it, and downloadInstance reads
     * it later from the forms callback. The constructor sets it to an empty list, so it is not
     * null before the first download.
     */
    private ArrayList<InspectionServeyData> inspectionServeyListForDownload;
    /**
     * Instance tasks started but not yet reported complete. downloadInstance raises it once per
     * task and instanceDownloadingComplete lowers it; the activity closes when it reaches zero.
     */
    private int downloadCounter = 0;
    private SwipeRefreshLayout swipe_layout;
    private DatabaseHelper db;
    private TextView tv_hint;
    /**
     * The adapter is built with this list. showWorkList replaces it, and downloadGpInstancesList
     * indexes into it by position, so positions refer to the last list shown.
     */
    private ArrayList<WorkTypeList> workTypeList = new ArrayList<>();

    public GpWorkActivity() {
        inspectionServeyListForDownload = new ArrayList<>();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_instance_main);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back_toolbar);

        initViews();
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return super.onSupportNavigateUp();
    }

    private void initViews() {
        tv_hint = findViewById(R.id.tv_inspection_main_hint);
        rv_list = findViewById(R.id.rv_list);
        snackbar = findViewById(R.id.layout_instance_snackbar);
        findViewById(R.id.fab_open_files).setVisibility(View.GONE);
        swipe_layout = findViewById(R.id.swipe_refresh_instance_main);
        sp = PrefManager.with(this).getSharedPreferences();
        // Missing preference gives 0; this int id and the role string are later appended to each
        // instance download URL.
        userId = sp.getInt("userIdInt", 0);
        role = sp.getString("loggedInUserRole", "");
        db = DatabaseHelper.getInstance(GpWorkActivity.this);

        dialog = new ProgressDialog(GpWorkActivity.this, ProgressDialog.THEME_HOLO_DARK);
        dialog.setMessage(getString(R.string.please_wait));
        // The dialog cannot be dismissed by the user. Every success and error callback below
        // dismisses it themselves.
        dialog.setCancelable(false);

        swipe_layout.setColorSchemeResources(android.R.color.holo_red_dark, android.R.color.holo_green_dark, android.R.color.holo_orange_dark);
        swipe_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                fetchWorkList();
            }
        });

        // The adapter must exist before fetchWorkList, because showWorkList calls
        // adapter.updateList.
        setUpAdapter();

        fetchWorkList();
    }

    /**
     * Returns true when the forms query yields at least one row for the given id;
     * downloadInstanceXml passes a template id here. The cursor is closed on both branches.
     */
    private boolean checkTemplateExist(int workTypeId) {
        Log.e("fileName", "checkTemplateExist");
        Log.e("workTypeId", workTypeId + " workTypeId");

        FormsDao dao = new FormsDao();
        Cursor cursor = dao.getFormsCursorForWorkTypeId(workTypeId + "");
        Log.e("CursorCount", cursor.getCount() + " alex");
        if (cursor.moveToNext()) {
            cursor.close();
            return true;
        } else {
            cursor.close();
            return false;
        }
    }

    /**
     * Same test as checkTemplateExist, against stored instances, keyed by instance id.
     */
    private boolean checkInstanceExist(int instanceId) {
        Log.e("fileName", "checkInstanceExist");
        Log.e("instanceId", instanceId + " instanceId");

        InstancesDao dao = new InstancesDao();
        Cursor cursor = dao.getInstanceInstanceId(instanceId + "");
        Log.e("CursorCount", cursor.getCount() + " alex");
        if (cursor.moveToNext()) {
            cursor.close();
            return true;
        } else {
            cursor.close();
            return false;
        }
    }

    /**
     * Pull-to-refresh also calls this. Success and failure both stop the dialog and the swipe
     * spinner, and both end by showing a list.
     */
    private void fetchWorkList() {
        String url = "https://api.example/ws/getWorkTypeList/";
        Log.e("ws/getWorkTypeList/", url);
        dialog.show();

        JsonArrayRequest request = new JsonArrayRequest(Request.Method.GET, url, null, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                Log.e("response", response.toString());
                showWorkList(response.toString());
                // Saving after each successful response keeps the cache equal to the last list
                // shown from the server.
                db.saveChartData(KEY_WORK_TYPE_LIST, response.toString());
                dialog.dismiss();
                closeSwipe();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyRequestQueueController.responseVolleyErrorHandler(error, snackbar);
                dialog.dismiss();
                closeSwipe();
                // Fall back to the last cached list
                showWorkList(db.getChartData(KEY_WORK_TYPE_LIST));
            }
        });

        // Same shared retry policy as the per-work-type request below.
        request.setRetryPolicy(VolleyRequestQueueController.getDefaultRetryPolicy());
        VolleyRequestQueueController.getInstance(this).addToRequestQueue(request);
    }

    private void showWorkList(String response) {
        Gson gson = new Gson();
        // The field itself is reassigned, not just the adapter's copy, so later position lookups
        // match what is displayed. For example, a response of [] gives size 0 and shows the hint.
        workTypeList = gson.fromJson(response, new TypeToken<ArrayList<WorkTypeList>>() {
        }.getType());
        adapter.updateList(workTypeList);
        tv_hint.setVisibility(workTypeList.size() == 0 ? View.VISIBLE : View.GONE);
    }

    private void setUpAdapter() {
        rv_list.setLayoutManager(new LinearLayoutManager(GpWorkActivity.this));
        adapter = new WorkListAdapter(GpWorkActivity.this, workTypeList);
        rv_list.setAdapter(adapter);
    }

    /**
     * The URL ends with the work type id and the "userId" string preference, which is distinct
     * from the int "userIdInt" read earlier. For example, work type 7 and user "12" end the path
     * with /7/12.
     */
    public void downloadGpInstancesList(final int position) {

        final WorkTypeList workTypeListObj = workTypeList.get(position);
        final String url = "https://api.example/ws/fetchInspectionPendingBillsForGP/" +
                workTypeListObj.getWorkTypeId() + "/" +
                sp.getString("userId", "");
        Log.e("ws/fetchInspectionPendingBillsForGP/", url);

        dialog.show();
        JsonArrayRequest request = new JsonArrayRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        Log.e("response", response.toString());

                        Gson gson = new Gson();
                        ArrayList<InspectionServeyData> inspectionServeyDataArrayList = gson.fromJson(response.toString(), new TypeToken<ArrayList<InspectionServeyData>>() {
                        }.getType());

                        // The fetched records are kept on the work type object, so a later failed
                        // request for the same row reuses them in the error branch.
                        workTypeListObj.setInspectionServeyDataArrayList(inspectionServeyDataArrayList);
                        // An empty result only shows a toast and still continues. With no records,
                        // downloadInstance starts nothing and closes the activity once no
                        // downloads are outstanding.
                        if (inspectionServeyDataArrayList.isEmpty()) {
                            Toast.makeText(GpWorkActivity.this, "Data Not Available !", Toast.LENGTH_LONG).show();
                        }

                        dialog.dismiss();
                        downloadInstanceXml(inspectionServeyDataArrayList);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyRequestQueueController.responseVolleyErrorHandler(error, snackbar);
                dialog.dismiss();
                // Offline path: retries the download with whatever records were last stored on
                // this work type.
                downloadInstanceXml(workTypeListObj.getInspectionServeyDataArrayList());
            }
        });

        request.setRetryPolicy(VolleyRequestQueueController.getDefaultRetryPolicy());
        VolleyRequestQueueController.getInstance(this).addToRequestQueue(request);

    }

    // Downloads the templates that are missing locally, then the instances
    private void downloadInstanceXml(ArrayList<InspectionServeyData> inspectionServeyDataArrayList) {
        // Stored in the field because downloadInstance may run later from formsDownloadingComplete
        // and must see the same records.
        inspectionServeyListForDownload = inspectionServeyDataArrayList;
        ArrayList<FormDetails> list = new ArrayList<FormDetails>();
        for (InspectionServeyData data : inspectionServeyListForDownload) {
            if (!checkTemplateExist(data.getTemplateId())) {
                // The template download URL is the template URL with the record's key appended
                // directly. The check runs against stored forms only, not against entries already
                // added to this list.
                list.add(new FormDetails(data.getTemplateId() + "", data.getWorkName(),
                        data.getTemplateURL() + data.getKeyForUrlInstance(), "GP"));
            }
        }
        // The task is started even when the list is empty.
        downloadFormsTask = new DownloadFormsTask();
        downloadFormsTask.setDownloaderListener(this);
        downloadFormsTask.execute(list);

        // When no template is missing, the instance phase starts here directly.
        if (list.size() == 0) {
            downloadInstance();
        }
    }

    /**
     * Starts one InstanceDownloadFormsTask per record whose instance is not stored locally, each
     * with a single FormDetails. If none start, the activity closes at once.
     */
    private void downloadInstance() {
        for (InspectionServeyData data : inspectionServeyListForDownload) {
            if (!checkInstanceExist(data.getInstanceId())) {
                // Counted before execute, so the total already includes this task when its
                // completion callback lowers it.
                downloadCounter++;
                ArrayList<FormDetails> list = new ArrayList<FormDetails>();
                // Title has the form "type >> subtype, status". The download URL adds id, userId
                // and roleId, e.g. instance 42, user 5, role ROLE_AE gives
                // "?id=42&userId=5&roleId=ROLE_AE". Source is "GP", status "Pending", and the
                // whole record is passed as Gson JSON.
                list.add(new FormDetails(data.getInstanceId() + "", data.getWorkTypeName(), data.getWorkTypeName()
                        + " >> " + data.getWorksubTypeName() + ", " + data.getBillStatus(), data.getConstructionName(),
                        data.getLineDepartmentName(), data.getBillNo(), data.getInspectionName(), data.getBillDate(),
                        data.getInstanceURL() + "?id=" +
                                data.getInstanceId() + "&userId=" + userId + "&roleId=" + role,
                        data.getUploadInstanceURL(), data.getTemplateURL(), data.getTemplateId() + "", data.getRegistrationNo(),
                        "GP", data.getImageUploadURL(), data.getFileUploadURL(), "Pending",
                        data.getWorkName(), new Gson().toJson(data)));
                downloadInstanceFormsTask = new InstanceDownloadFormsTask();
                downloadInstanceFormsTask.setDownloaderListener(this);
                downloadInstanceFormsTask.execute(list);

            }
        }

        // No instance needed downloading, so there is nothing to wait for.
        if (downloadCounter == 0) {
            openInstanceChooserList();
        }
    }

    /**
     * Only logs; it neither changes downloadCounter nor closes the activity.
     */
    @Override
    public void onError(String message) {
        Log.e("onError", "onError");
    }

    @Override
    public void formsDownloadingComplete(HashMap<FormDetails, String> result) {
        Log.e("forms", "formsDownloadingComplete");
        downloadInstance();
    }

    /**
     * Progress callbacks from both task types are ignored.
     */
    @Override
    public void progressUpdate(String currentFile, int progress, int total) {

    }

    @Override
    public void instanceProgressUpdate(String currentFile, int progress, int total) {

    }

    /**
     * Each finished instance task lowers the counter. For example, with three tasks started, only
     * the third completion closes the activity.
     */
    @Override
    public void instanceDownloadingComplete(
            HashMap<FormDetails, String> result) {
        Log.e("responseDownload", "responseDownload");
        downloadCounter--;
        closeSwipe();
        if (downloadCounter == 0) {
            openInstanceChooserList();
        }
    }

    /**
     * Returns RESULT_OK to the caller and finishes; it opens no screen itself.
     */
    private void openInstanceChooserList() {
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Only stops the spinner when it is showing, which makes it a no-op after a plain non-swipe
     * fetch.
     */
    public void closeSwipe(){
        if(swipe_layout != null && swipe_layout.isRefreshing()){
            swipe_layout.setRefreshing(false);
        }
    }
}
