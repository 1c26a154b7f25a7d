/*
 * Lists inspection records of one inspection type in two modes: a pending list read from the local
 * instance provider, and an uploaded list handed in through the host activity's intent. In pending
 * mode, setList starts an InstanceSyncTask whose syncComplete callback rebuilds
 * inspectionServeyDataArrayList and the adapter from a provider query. Uploading posts the form
 * XML first, then sendMedia posts images and other files, and changeDataIntoDatabase marks the
 * row. Opening a record that is only on the server chains a template download, an instance
 * download and then openInstance. The progress dialog, typeOfInspection, the preferences and the
 * shown list are fields set in onActivityCreated, and most later calls depend on them.
 */
package in.brivotia.res.res.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import in.brivotia.res.R;
import in.brivotia.res.application.Collect;
import in.brivotia.res.dao.FormsDao;
import in.brivotia.res.dao.InstancesDao;
import in.brivotia.res.listeners.DiskSyncListener;
import in.brivotia.res.listeners.FormDownloaderListener;
import in.brivotia.res.listeners.InstanceDownloaderListener;
import in.brivotia.res.logic.FormDetails;
import in.brivotia.res.provider.InstanceProviderAPI;
import in.brivotia.res.res.PrefManager;
import in.brivotia.res.res.activity.InspectionPendingUploadedTabsActivity;
import in.brivotia.res.res.activity.LoginActivity;
import in.brivotia.res.res.activity.UploadedWorkDetailsActivity;
import in.brivotia.res.res.adapters.InstanceInspectionAdapter;
import in.brivotia.res.res.custom.Constants;
import in.brivotia.res.res.db.DatabaseHelper;
import in.brivotia.res.res.models.InspectionServeyData;
import in.brivotia.res.res.models.RandomInspectionDoneData;
import in.brivotia.res.res.request.Utility;
import in.brivotia.res.res.request.VolleyRequestQueueController;
import in.brivotia.res.tasks.DownloadFormsTask;
import in.brivotia.res.tasks.InstanceDownloadFormsTask;
import in.brivotia.res.tasks.InstanceSyncTask;
import in.brivotia.res.utilities.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InstanceDetailsPageListFragment extends Fragment implements DiskSyncListener, SearchView.OnQueryTextListener, FormDownloaderListener, InstanceDownloaderListener {

    /**
     * Preference key for the swipe hint overlay on the uploaded tab. It is read with a default of
     * true, so the overlay shows until the user taps it once and false is stored.
     */
    private static final String DEMO_SCREEN_UPLOADED_LIST = "DEMO_SCREEN_UPLOADED_LIST";
    private String typeOfInspection;
    private ProgressDialog progressbar;
    private InspectionServeyData uploadedServeyObj;

    /**
     * The list the adapter shows and that search filters. setUpAdapter and the uploaded-tab intent
     * replace it with a new list, and the upload code reads items from it by index.
     */
    ArrayList<InspectionServeyData> inspectionServeyDataArrayList = new ArrayList<>();
    /**
     * Holds every provider row whose resOrGp matches typeOfInspection, whatever its sending
     * status. It is rebuilt alongside the shown list in setUpAdapter.
     */
    ArrayList<InspectionServeyData> allDataArrayList = new ArrayList<>();
    private SwipeRefreshLayout swipe_layout;
    private RecyclerView rv_list;
    private View snackbar, page_demo, iv_swipe_pull;
    private InstanceInspectionAdapter adapter;
    private boolean isPendingList = true;
    private View ll_add_new_inspections;
    private String officeId;
    /**
     * Positions in the shown list of the items queued by uploadAllPendingInstance. Entry k belongs
     * to the k-th cursor built in the same pass, so both lists must stay the same length and
     * order.
     */
    private ArrayList<Integer> integerArrayList = new ArrayList<>();
    private String alertMsg;
    private String role;
    private int userId;
    private SharedPreferences sp;
    /**
     * Filled from the "saveTime" field of each XML upload response just before sendMedia runs,
     * which sends it with the media. It is a single field, so each new response overwrites it.
     */
    private String saveInspectionTime = "";
    private DatabaseHelper db;

    /**
     * Empty-list hint. initislizeAdapter shows it only when the shown list has no items.
     */
    TextView tv_inspection_main_hint;

    /**
     * Builds the fragment with only the mode flag. onCreateView reads that flag from the
     * arguments, so the fragment must be created through one of these factories.
     */
    public static InstanceDetailsPageListFragment getInstance(boolean isPendingList) {
        InstanceDetailsPageListFragment instanceDetailsPageListFragment = new InstanceDetailsPageListFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("isPendingList", isPendingList);
        instanceDetailsPageListFragment.setArguments(bundle);
        return instanceDetailsPageListFragment;
    }

    /**
     * Same as the single-flag factory, and also stores the given list under the "datalist"
     * argument key. The list must be Serializable to fit in the Bundle.
     */
    public static InstanceDetailsPageListFragment getInstance(boolean isPendingList, ArrayList<InspectionServeyData> allDataArrayList) {
        InstanceDetailsPageListFragment instanceDetailsPageListFragment = new InstanceDetailsPageListFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("isPendingList", isPendingList);
        bundle.putSerializable("datalist", allDataArrayList);
        instanceDetailsPageListFragment.setArguments(bundle);
        return instanceDetailsPageListFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only finds the views here. Data loading waits for onActivityCreated, which needs the
        // host activity's intent and preferences.
        View contentView = inflater.inflate(R.layout.activity_instance_main, container, false);
        // The mode is fixed for the life of the fragment. true means the pending tab, false means
        // the uploaded tab.
        isPendingList = getArguments().getBoolean("isPendingList");
        rv_list = (RecyclerView) contentView.findViewById(R.id.rv_list);
        snackbar = contentView.findViewById(R.id.layout_instance_snackbar);
        // The open-files button in the shared layout is hidden on both tabs.
        contentView.findViewById(R.id.fab_open_files).setVisibility(View.GONE);
        swipe_layout = (SwipeRefreshLayout) contentView.findViewById(R.id.swipe_refresh_instance_main);
        page_demo = contentView.findViewById(R.id.rl_view_all_list_item_demo);
        iv_swipe_pull = contentView.findViewById(R.id.iv_swipe_pull);
        ll_add_new_inspections = contentView.findViewById(R.id.ll_add_new_inspections);
        tv_inspection_main_hint = (TextView) contentView.findViewById(R.id.tv_inspection_main_hint);
        return contentView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Stops the pull-to-refresh spinner only if it is running. Callbacks can call it safely even
     * after the layout was refreshed some other way.
     */
    public void closeSwipe() {
        if (swipe_layout != null && swipe_layout.isRefreshing()) {
            swipe_layout.setRefreshing(false);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
        // The dialog is shown at once and stays up until initislizeAdapter or onError dismisses
        // it. This makes the first load modal, and it is not cancelable.
        progressbar = new ProgressDialog(getActivity());
        progressbar.setCancelable(false);
        progressbar.setMessage(getString(R.string.please_wait));
        progressbar.show();
        db = DatabaseHelper.getInstance(getActivity());
        // typeOfInspection comes from the host activity's intent, not from the fragment arguments.
        // Many later methods call equalsIgnoreCase on it, so the host must supply it.
        typeOfInspection = getActivity().getIntent().getStringExtra("typeOfInspection");
        officeId = getActivity().getIntent().getStringExtra("officeId");
        sp = PrefManager.with(getActivity()).getSharedPreferences();
        // The integer user id, defaulting to 0, and the role string are cached here for the XML
        // upload body. sendMedia reads its own fresh copies instead.
        userId = sp.getInt("userIdInt", 0);
        role = sp.getString("loggedInUserRole", "");
        // On the uploaded tab the list comes whole from the intent extra "listUploadedWorks", so
        // the adapter is built right away and no sync task runs.
        if (!isPendingList) {
            inspectionServeyDataArrayList = (ArrayList<InspectionServeyData>)getActivity().getIntent().getSerializableExtra("listUploadedWorks");
            initislizeAdapter();
        }
        // Acts only on the pending tab. See setList.
        setList();
        swipe_layout.setColorSchemeResources(android.R.color.holo_red_dark, android.R.color.holo_green_dark,
                android.R.color.holo_orange_dark);
        swipe_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Both lists are given to this screen, so a pull only ends the refresh.
                closeSwipe();
            }
        });
        // Only the uploaded tab gets the swipe hint overlay.
        if (!isPendingList) {
            setDemoScreen();
        }
    }

    /**
     * Starts a fresh InstanceSyncTask for this type and office each time it is called, with
     * "Pending" as its status argument. The task reports back through syncComplete, which rebuilds
     * the list. On the uploaded tab it does nothing.
     */
    private void setList() {
        if (isPendingList) {
            instanceSyncTask = new InstanceSyncTask(typeOfInspection, "Pending", officeId);
            instanceSyncTask.setDiskSyncListener(this);
            instanceSyncTask.execute();
        }
    }

    /**
     * Shows the overlay and its animation while the stored flag is still true. A tap hides it and
     * saves false with commit(), which writes synchronously, so the overlay does not come back on
     * the next visit.
     */
    private void setDemoScreen() {
        if (sp.getBoolean(DEMO_SCREEN_UPLOADED_LIST, true)) {
            page_demo.setVisibility(View.VISIBLE);
            startAnimation();
        } else
            page_demo.setVisibility(View.GONE);
        page_demo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                page_demo.setVisibility(View.GONE);
                sp.edit().putBoolean(DEMO_SCREEN_UPLOADED_LIST, false).commit();
            }
        });
    }

    /**
     * The listener restarts the same animation whenever it ends, so the hint plays in a loop for
     * as long as the view is shown.
     */
    private void startAnimation() {
        final Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_move_right_to_left);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                iv_swipe_pull.startAnimation(animation);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        iv_swipe_pull.startAnimation(animation);
    }

    /**
     * Fetches the server's list of completed bills for this type. The path chosen depends on
     * whether the type is "RES", and any other type uses the GP path. The stored string user id,
     * read from "userId" rather than the integer "userIdInt", ends the URL.
     */
    private void downloadInspectionUploadedList() {
        String url = "https://works-portal.example/" +
                ((typeOfInspection.equalsIgnoreCase("RES")) ? "ws/fetchInspectionCompletedRESBills/" :
                        "ws/fetchInspectionCompletedGPBills/") + sp.getString("userId", "");
        Log.e("UploadedList", url);
        progressbar.setMessage(getString(R.string.downloading_data));
        progressbar.show();
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(Request.Method.GET, url, null, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                Log.e("response", response.toString());
                // The raw response is cached in the database under typeOfInspection +
                // "_UploadedDataList", so the error path can still show the last good copy.
                db.saveChartData(typeOfInspection + "_UploadedDataList", response.toString());
                addIntoListUploadedSurvey(response.toString());
                progressbar.dismiss();
                closeSwipe();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyRequestQueueController.responseVolleyErrorHandler(error, snackbar);
                progressbar.dismiss();
                closeSwipe();
                // On failure, the cached copy from the last success is merged in instead. If
                // nothing was cached, Gson returns null and addIntoListUploadedSurvey adds
                // nothing.
                addIntoListUploadedSurvey(db.getChartData(typeOfInspection + "_UploadedDataList"));
            }
        });
        jsonArrayRequest.setRetryPolicy(VolleyRequestQueueController.getDefaultRetryPolicy());
        VolleyRequestQueueController.getInstance(getActivity()).addToRequestQueue(jsonArrayRequest);

    }

    /**
     * Parses a JSON array of records and appends each one whose instance id is not already stored
     * locally for this type. It tags them "uploaded_inspections" so openInstance downloads them
     * before opening. Gson returns null for a null or empty string, which the null check skips.
     * Only the local database is checked for duplicates, not the in-memory list.
     */
    private void addIntoListUploadedSurvey(String response) {
        ArrayList<InspectionServeyData> list = new Gson().fromJson(response,
                new TypeToken<ArrayList<InspectionServeyData>>() {
                }.getType());
        if (list != null) {
            for (InspectionServeyData inspectionServeyData : list) {
                if (!checkInstanceExist(inspectionServeyData.getInstanceId())) {
                    // Builds the building label, using a single space in place of any missing bill
                    // part. Example: work type "Road", sub type "Culvert", bill no "12", no bill
                    // type, status "Open" gives "Road : Culvert , Bill No.-12  , Bill Status :
                    // Open".
                    inspectionServeyData.setINSPECTION_BUILDING_NAME(inspectionServeyData.getWorkTypeName() + " : " + inspectionServeyData.getWorksubTypeName() +
                            ((inspectionServeyData.getBillNo() == null) ? " " : " , Bill No.-" + inspectionServeyData.getBillNo()) +
                            ((inspectionServeyData.getBillType() == null) ? " " : " , Bill Type : " + inspectionServeyData.getBillType()) +
                            ((inspectionServeyData.getBillStatus() == null) ? " " : " , Bill Status : " + inspectionServeyData.getBillStatus()));
                    inspectionServeyData.setSENDING_STATUS("uploaded_inspections");
                    inspectionServeyData.setInstanceURL(inspectionServeyData.getInstanceURL());
                    inspectionServeyData.setTemplateURL(inspectionServeyData.getTemplateURL());
                    // The title is the work type with the registration number in brackets.
                    // Example: "Road [ R-7 ]".
                    inspectionServeyData.setDISPLAY_NAME(inspectionServeyData.getWorkTypeName() + " [ " + inspectionServeyData.getRegistrationNo() + " ]");
                    inspectionServeyData.setINSPECTION_DATE(inspectionServeyData.getBillDate());
                    inspectionServeyData.setINSPECTION_TYPE(inspectionServeyData.getInspectionName());
                    inspectionServeyData.setINSPECTION_COMPANY_NAME(inspectionServeyData.getConstructionName());
                    inspectionServeyData.setINSPECTION_DEPARTMENT(inspectionServeyData.getLineDepartmentName());
                    inspectionServeyDataArrayList.add(inspectionServeyData);
                }
            }
        }
        // The adapter is refreshed only if it already exists. Before initislizeAdapter runs, items
        // just wait in the list.
        if (adapter != null)
            adapter.updateList(inspectionServeyDataArrayList);
    }

    /**
     * Rebuilds both lists from the provider cursor and then creates a new adapter. It runs after
     * each sync on the pending tab.
     */
    private void setUpAdapter() {
        inspectionServeyDataArrayList = new ArrayList<>();
        allDataArrayList = new ArrayList<>();
        progressbar.show();
        Cursor cur = getCursor();
        Log.e("setAdapterCur", cur.getCount() + " rt");
        while (cur.moveToNext()) {
            String submissionStatus = cur.getString(cur.getColumnIndex("inspectionSendingStatus"));
            String resOrGp = cur.getString(cur.getColumnIndex("resOrGp"));
            // Pending keeps rows whose status is neither "submitted" nor "Sent", compared
            // case-insensitively. The other mode keeps only "Sent". Example: status "complete" on
            // the pending tab passes, and "Sent" does not.
            boolean statusApproved = isPendingList ? (!submissionStatus.equalsIgnoreCase("submitted") && !submissionStatus.equalsIgnoreCase("Sent")) : submissionStatus.equalsIgnoreCase("Sent");
            // Rows of the other inspection kind are dropped from both lists. Example:
            // typeOfInspection "RES" matches resOrGp "res".
            boolean typeInspection = typeOfInspection.equalsIgnoreCase(resOrGp);
            // The stored JSON gives the base record. The provider columns below then override the
            // display name, status, file path, date, type and company, so the list reflects the
            // current row rather than the JSON snapshot.
            InspectionServeyData inspectionServeyData = new Gson().fromJson(cur.getString(cur.getColumnIndex("jsonObjectInspection")), new TypeToken<InspectionServeyData>() {
            }.getType());
            inspectionServeyData.setDISPLAY_NAME(cur.getString(cur.getColumnIndex(InstanceProviderAPI.InstanceColumns.DISPLAY_NAME)));
            inspectionServeyData.setSENDING_STATUS(submissionStatus);
            inspectionServeyData.setINSTANCE_FILE_PATH(cur.getString(cur.getColumnIndex(InstanceProviderAPI.InstanceColumns.INSTANCE_FILE_PATH)));
            inspectionServeyData.setINSPECTION_DATE(cur.getString(cur.getColumnIndex("inspectionDate")));
            inspectionServeyData.setINSPECTION_TYPE(cur.getString(cur.getColumnIndex("inspectionType")));
            inspectionServeyData.setINSPECTION_BUILDING_NAME(inspectionServeyData.getWorkTypeName() + " : " + inspectionServeyData.getWorksubTypeName() +
                    ((inspectionServeyData.getBillNo() == null) ? " " : " , Bill No.-" + inspectionServeyData.getBillNo()) +
                    ((inspectionServeyData.getBillType() == null) ? " " : " , Bill Type : " + inspectionServeyData.getBillType()) +
                    ((inspectionServeyData.getBillStatus() == null) ? " " : " , Bill Status : " + inspectionServeyData.getBillStatus()));
            inspectionServeyData.setINSPECTION_COMPANY_NAME(cur.getString(cur.getColumnIndex("inspectionCompanyName")));
            if (statusApproved && typeInspection)
                inspectionServeyDataArrayList.add(inspectionServeyData);
            if (typeInspection)
                allDataArrayList.add(inspectionServeyData);
            // In uploaded mode the cached server list is merged in after reading each row. Records
            // that exist locally are skipped by addIntoListUploadedSurvey's database check.
            if (!isPendingList) {
                addIntoListUploadedSurvey(db.getChartData(typeOfInspection + "_UploadedDataList"));
            }
        }
        // The cursor is closed here because it was queried directly, not handed to the activity to
        // manage.
        cur.close();
        initislizeAdapter();
    }

    private void initislizeAdapter() {
        // The fetch-inspection action is offered only for non-RANDOM types, for the ROLE_AE role,
        // and on the pending tab.
        boolean isShowFetchInspection = !typeOfInspection.equalsIgnoreCase("RANDOM") && (sp.getString("loggedInUserRole", "").equalsIgnoreCase("ROLE_AE")) && (isPendingList);
        rv_list.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new InstanceInspectionAdapter(InstanceDetailsPageListFragment.this, inspectionServeyDataArrayList,
                isShowFetchInspection);
        rv_list.setAdapter(adapter);
        progressbar.dismiss();
        // The hint is visible only for an empty list, so it reflects the list at adapter creation,
        // not later filters.
        tv_inspection_main_hint.setVisibility(inspectionServeyDataArrayList.size() > 0 ? View.GONE : View.VISIBLE);
    }

    /**
     * Chooses the query by what the intent carries. Without officeId, rows match the intent's
     * jrFormId. With officeId, rows match both the intent's workTypeId and that officeId. Either
     * way they are sorted by inspectionId ascending, and the caller owns and closes the cursor.
     */
    private Cursor getCursor() {
        Cursor cursor;
        if (officeId == null) {
            String jrFormId = getActivity().getIntent().getStringExtra("jrFormId");
            String selection = InstanceProviderAPI.InstanceColumns.JR_FORM_ID + " =? ";
            String[] selectionArgs = {jrFormId};
            String sortOrder =
                    "inspectionId ASC ";
            cursor = Collect.getInstance()
                    .getContentResolver()
                    .query(InstanceProviderAPI.InstanceColumns.CONTENT_URI, null, selection,
                            selectionArgs, sortOrder);
        } else {
            String selection = "workTypeId =? and officeId = ?";
            String[] selectionArgs = {getActivity().getIntent().getStringExtra("workTypeId"), officeId};
            String sortOrder =
                    "inspectionId ASC ";
            cursor = Collect.getInstance()
                    .getContentResolver()
                    .query(InstanceProviderAPI.InstanceColumns.CONTENT_URI, null, selection,
                            selectionArgs, sortOrder);
        }
        return cursor;
    }

    /**
     * Shows a non-cancelable info dialog with a single OK button. When shouldExit is true, OK also
     * finishes the host activity, and the choice is logged either way.
     */
    private void createErrorDialog(String errorMsg, final boolean shouldExit) {
        Collect.getInstance().getActivityLogger().logAction(this, "createErrorDialog", "show");
        AlertDialog alertDialog;
        alertDialog = new AlertDialog.Builder(getActivity()).create();
        alertDialog.setIcon(android.R.drawable.ic_dialog_info);
        alertDialog.setMessage(errorMsg);
        DialogInterface.OnClickListener errorListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {
                // Only the positive button is set, so it is the only case handled.
                switch (i) {
                    case DialogInterface.BUTTON_POSITIVE:
                        Collect.getInstance().getActivityLogger()
                                .logAction(this, "createErrorDialog", shouldExit ? "exitApplication" : "OK");

                        if (shouldExit) {
                            getActivity().finish();
                        }
                        break;
                }
            }
        };
        alertDialog.setCancelable(false);
        alertDialog.setButton(getString(R.string.ok), errorListener);
        alertDialog.show();
    }

    /**
     * Uploads every listed item whose status is "complete". The first loop gathers one cursor per
     * item together with its list position. The second loop queues one XML upload per cursor. The
     * requests are only queued, not awaited, so the progress text quickly reaches the last count.
     * Example: items at positions 1 and 3 complete gives positions [1,3] and messages ending "1
     * out of 2" then "2 out of 2".
     */
    private void uploadAllPendingInstance() {
        ArrayList<Cursor> cursor = new ArrayList<Cursor>();
        integerArrayList = new ArrayList<>();
        for (int i = 0; i < inspectionServeyDataArrayList.size(); i++) {
            InspectionServeyData instanceObj = inspectionServeyDataArrayList.get(i);
            if (instanceObj.getSENDING_STATUS().equalsIgnoreCase("complete")) {
                InstancesDao instancesDao = new InstancesDao();
                Cursor cur = instancesDao.getInstancesCursorForFilePath(instanceObj.getINSTANCE_FILE_PATH());
                // The activity manages this cursor's lifecycle, which is why it is kept open here
                // for uploadInstance to read later.
                getActivity().startManagingCursor(cur);
                Log.e("count", cur.getCount() + "  gf");
                // uploadInstance reads columns from the current row, so the cursor must sit on its
                // first match before it is used.
                cur.moveToFirst();
                cursor.add(cur);
                integerArrayList.add(i);
            }
        }
        for (int k = 0; k < cursor.size(); k++) {
            Cursor cur = cursor.get(k);
            alertMsg = getString(R.string.uploading_file) + (k + 1) + " out of " + cursor.size();
            progressbar.setTitle("Message");
            progressbar.setMessage(alertMsg);
            progressbar.show();
            try {
                uploadInstance(cur, integerArrayList.get(k));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends the files stored beside the instance XML once the XML itself has been accepted. If the
     * folder holds nothing but the XML, the record is marked done at once. Otherwise images are
     * split into two uploads, and the row is marked only after both succeed.
     */
    private void sendMedia(final String instanceFilePath, String instanceId, String uploadMediaUrl, String uploadOtherFileUrl, final int position, final String sqmAllocationId) throws JSONException {
        Log.e("uploadMediaUrl", uploadMediaUrl);
        final File file = new File(instanceFilePath);
        final String filename = file.getName();
        final File parentDirectory = file.getParentFile();
        File[] uploadMediaOfParentDirectory = parentDirectory.listFiles();
        // A count of one or fewer means only the XML itself is there.
        if (!(uploadMediaOfParentDirectory.length > 1)) {
            changeDataIntoDatabase(instanceFilePath, position);
            progressbar.dismiss();
        } else {
            List<File> mediaFiles = new ArrayList<>();
            List<File> otherFilesList = new ArrayList<>();
            for (int i = 0; i < uploadMediaOfParentDirectory.length; i++) {
                File currentFile = uploadMediaOfParentDirectory[i];
                String mediaFileNameWithExtension = currentFile.getName();
                if (mediaFileNameWithExtension.startsWith(".")) {
                    // ignore invisible files
                    continue;
                }
                if (mediaFileNameWithExtension.equals(filename)) {
                    // ignore the submission xml
                    continue;
                }
                final String fileExtension = getFileExtension(mediaFileNameWithExtension);
                // jpg, png and gif files whose names contain "file_" go to the other-files upload,
                // and the rest go to the image upload. Video, osm and pdf files are skipped.
                // Example: {form.xml, a.jpg, file_b.png, c.mp4} gives images [a.jpg] and other
                // files [file_b.png].
                if (fileExtension.equals("jpg") || fileExtension.equals("png") || fileExtension.equals("gif")) {
                    if (mediaFileNameWithExtension.contains("file_")) {
                        otherFilesList.add(currentFile);
                    } else {
                        mediaFiles.add(currentFile);
                    }
                } else if (!(fileExtension.equals("3gpp") || fileExtension.equals("3gp") || fileExtension.equals("mp4")
                        || fileExtension.equals("osm") || fileExtension.equals("pdf"))) {
                    // known non-image types are skipped silently, only unknown ones are logged
                    Log.e("alex", "unrecognized file type %s " + currentFile.getName());
                }
            }
            // These locals shadow the fields, so the values are read fresh from preferences at
            // send time.
            SharedPreferences sp = PrefManager.with(getActivity()).getSharedPreferences();
            int userId = sp.getInt("userIdInt", 0);
            String role = sp.getString("loggedInUserRole", "");
            JSONObject jsonObjectImage;
            JSONObject jsonObjectFile;
            JSONObject jsonObjectMain;
            JSONArray jsonArrayImage = new JSONArray();
            JSONArray jsonArrayFile = new JSONArray();
            // Each upload has its own flags, so one upload's answer cannot mark another one sent.
            final boolean[] isMediaUploaded = {false}, isOtherFilesUploaded = {false};
            jsonObjectMain = new JSONObject();
            jsonObjectMain.put("role", role);
            jsonObjectMain.put("saveInspectionTime", saveInspectionTime);
            jsonObjectMain.put("userId", userId);
            // RANDOM records are identified to the server by "workId", and all others by "id".
            // uploadInstance uses the same rule.
            if (typeOfInspection.equalsIgnoreCase("RANDOM"))
                jsonObjectMain.put("workId", instanceId);
            else
                jsonObjectMain.put("id", instanceId);
            jsonObjectMain.put("sqmAllocationId", sqmAllocationId);
            // The number shown counts every entry in the folder, including the XML and any skipped
            // files, not just the files being sent.
            alertMsg = getString(R.string.uploading_file) + uploadMediaOfParentDirectory.length;
            progressbar.setMessage(alertMsg);
            Log.e("Upload_Image_URL", uploadMediaUrl);
            Log.e("jsonObjectMain", jsonObjectMain.toString());
            if (mediaFiles.size() > 0) {
                for (int i = 0; i < mediaFiles.size(); i++) {
                    File currentFile = mediaFiles.get(i);
                    jsonObjectImage = new JSONObject();
                    // Each image travels inline as Base64 text together with its file name, so the
                    // request body grows with the total image size.
                    jsonObjectImage.put("imageName", currentFile.getName())
                            .put("imageBase64", Utility.convertToBase64(currentFile.getPath()));
                    jsonArrayImage.put(jsonObjectImage);
                }
                jsonObjectMain.put("imageNameArray", jsonArrayImage);
                Log.e("files", mediaFiles.size() + "");

                Log.e("jsonObjectMain", jsonObjectMain.toString() + "");
                JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, uploadMediaUrl, jsonObjectMain,
                        new com.android.volley.Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                Log.e("responseXmlUpload", response.toString());
                                progressbar.dismiss();
                                // optString turns a numeric code into text as well, so both 200
                                // and "200" count as success.
                                if (response.optString("code").equalsIgnoreCase("200")) {
                                    isMediaUploaded[0] = true;
                                    // The row is marked only once the other-files flag is also
                                    // true. That flag is already true when there are no other
                                    // files, because it is set before the response arrives.
                                    if (isMediaUploaded[0] && isOtherFilesUploaded[0]) {
                                        changeDataIntoDatabase(instanceFilePath, position);
                                        ((InspectionPendingUploadedTabsActivity) getActivity()).refreshSentFragment();
                                        InstanceDetailsPageListFragment.this.setList();
                                        VolleyRequestQueueController.showSnack(response.optString("message") + " : " + response.optString("DetailMessage"), snackbar, true);
                                    }
                                } else
                                    VolleyRequestQueueController.showSnack(response.optString("message") + " : " + response.optString("DetailMessage"), snackbar, false);
                            }
                        },
                        new com.android.volley.Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                VolleyRequestQueueController.responseVolleyErrorHandler(error, snackbar);
                                progressbar.dismiss();
                            }
                        }) {
                };
                jsonObjectRequest.setRetryPolicy(VolleyRequestQueueController.getDefaultRetryPolicy());
                VolleyRequestQueueController.getInstance(getActivity()).addToRequestQueue(jsonObjectRequest, "MediaUpload_");
            } else {
                // With no images, this flag is set ahead of time so the other-files response alone
                // can complete the record.
                isMediaUploaded[0] = true;
            }
            if (otherFilesList.size() > 0) {
                for (int i = 0; i < otherFilesList.size(); i++) {
                    File currentFile = otherFilesList.get(i);
                    jsonObjectFile = new JSONObject();
                    jsonObjectFile.put("fileName", currentFile.getName())
                            .put("fileBase64", Utility.convertToBase64(currentFile.getPath()));
                    jsonArrayFile.put(jsonObjectFile);
                }
                // Volley's JsonObjectRequest turns its body into text when it is built. Removing
                // the image array from the shared object here therefore leaves the queued image
                // request unchanged and keeps the images out of this second body.
                jsonObjectMain.remove("imageNameArray");
                jsonObjectMain.put("fileNameArray", jsonArrayFile);
                Log.e("fileUploadUrl", uploadOtherFileUrl);
                Log.e("otherfiles", otherFilesList.size() + "");
                JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, uploadOtherFileUrl, jsonObjectMain,
                        new com.android.volley.Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                Log.e("responseXmlUpload", response.toString());
                                progressbar.dismiss();
                                if (response.optString("code").equalsIgnoreCase("200")) {
                                    isOtherFilesUploaded[0] = true;
                                    // On success of the other-files request, the row is marked and
                                    // a success snack is shown. The tab refresh and list reload
                                    // happen only in the image success path.
                                    if (isMediaUploaded[0] && isOtherFilesUploaded[0]) {
                                        changeDataIntoDatabase(instanceFilePath, position);
                                        VolleyRequestQueueController.showSnack(response.optString("message") + " : " + response.optString("DetailMessage"), snackbar, true);
                                    }

                                } else
                                    VolleyRequestQueueController.showSnack(response.optString("message") + " : " + response.optString("DetailMessage"), snackbar, false);
                            }
                        },
                        new com.android.volley.Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                VolleyRequestQueueController.responseVolleyErrorHandler(error, snackbar);
                                progressbar.dismiss();
                            }
                        }) {
                };
                jsonObjectRequest.setRetryPolicy(VolleyRequestQueueController.getDefaultRetryPolicy());
                VolleyRequestQueueController.getInstance(getActivity()).addToRequestQueue(jsonObjectRequest, "MediaUpload_");
            } else {
                isOtherFilesUploaded[0] = true;
            }
            // Neither images nor other files to send: the XML was all, as with no media at all.
            if (mediaFiles.isEmpty() && otherFilesList.isEmpty()) {
                changeDataIntoDatabase(instanceFilePath, position);
                progressbar.dismiss();
            }
        }
    }

    /**
     * Marks the local row that matches this file path and inspection kind as submitted. RANDOM
     * records get sending status "Pending" and the others get "Sent". Matching in-memory items get
     * the same status, found by file path, so the shown list agrees with the database. The
     * position argument is not read.
     */
    private void changeDataIntoDatabase(String instanceFilePath, int position) {
        ContentValues cv = new ContentValues();
        cv.put(InstanceProviderAPI.InstanceColumns.STATUS,
                InstanceProviderAPI.STATUS_SUBMITTED);
        if (typeOfInspection.equalsIgnoreCase("RANDOM")) {
            cv.put("inspectionSendingStatus",
                    "Pending");
            String where = InstanceProviderAPI.InstanceColumns.INSTANCE_FILE_PATH + "=? and resOrGp=?";
            String[] selection = {instanceFilePath, typeOfInspection};
            // The row is found by its file, as the list may have been filtered or rebuilt since.
            for (InspectionServeyData data : inspectionServeyDataArrayList)
                if (instanceFilePath.equals(data.getINSTANCE_FILE_PATH())) data.setSENDING_STATUS("Pending");
            InstancesDao dao = new InstancesDao();
            int c = dao.updateInstance(cv, where, selection);
            Log.e("instANCEuPDATE", c + " ALEX");
        } else {
            cv.put("inspectionSendingStatus",
                    "Sent");
            String where = InstanceProviderAPI.InstanceColumns.INSTANCE_FILE_PATH + "=? and resOrGp=?";
            String[] selection = {instanceFilePath, typeOfInspection};
            InstancesDao dao = new InstancesDao();
            int c = dao.updateInstance(cv, where, selection);
            Log.e("instANCEuPDATE", c + " ALEX");
            for (InspectionServeyData data : inspectionServeyDataArrayList)
                if (instanceFilePath.equals(data.getINSTANCE_FILE_PATH())) data.setSENDING_STATUS("Sent");
            // Only the non-RANDOM branch pushes the changed list to the adapter. This needs the
            // adapter to exist already.
            setFilter(inspectionServeyDataArrayList);
        }
    }

    /**
     * Delegates the removal of this instance's media to FileUtils.
     */
    private void deleteMediaOfInspection(String instanceFilePath) {
        FileUtils.deleteMedia(instanceFilePath);
    }

    /**
     * Returns the lowercase text after the last dot, or "" when there is no dot. Locale.ROOT keeps
     * the lowercasing the same in every device locale. Example: "IMG.Photo.JPG" gives "jpg".
     */
    private static String getFileExtension(String fileName) {
        int i = fileName.lastIndexOf('.');
        if (i == -1) {
            return "";
        }
        return fileName.substring(i + 1).toLowerCase(Locale.ROOT);
    }

    /**
     * Posts one instance's XML, read from the cursor's current row, and on acceptance hands off to
     * sendMedia. A malformed JSON column throws JSONException before any request is queued, and
     * the caller only prints it.
     */
    private void uploadInstance(Cursor instanceCursor, int position) throws JSONException {
        progressbar.setMessage(getString(R.string.uploading_data));
        progressbar.show();
        String uploadMediaUrl = instanceCursor.getString(instanceCursor
                .getColumnIndex("imageUploadUrl"));
        String uploadOtherFileUrl = instanceCursor.getString(instanceCursor
                .getColumnIndex("fileUploadUrl"));
        String instanceId = instanceCursor.getString(instanceCursor
                .getColumnIndex("inspectionId"));
        String uploadXMLUrl = instanceCursor.getString(instanceCursor
                .getColumnIndex("instanceSubmissionUrl"));
        String jsonString = instanceCursor.getString(instanceCursor
                .getColumnIndex("jsonObjectInspection"));
        Log.e("uploadXMLUrl", uploadXMLUrl);
        Log.e("jsonString", jsonString);
        JSONObject jsonObjectInspection = new JSONObject(jsonString);
        // A missing sqmAllocationId becomes "", so the key is always present in this body and in
        // the media bodies.
        String sqmAllocationId = jsonObjectInspection.optString("sqmAllocationId", "");
        final String instanceFilePath = instanceCursor.getString(instanceCursor
                .getColumnIndex(InstanceProviderAPI.InstanceColumns.INSTANCE_FILE_PATH));
        String xmlString = Constants.getXmlFormString(instanceFilePath);// convert file to string
        new File(instanceFilePath).getParentFile().listFiles();
        JSONObject jsonObjectMain = new JSONObject();
        jsonObjectMain.put("role", role);
        jsonObjectMain.put("userId", userId);
        if (typeOfInspection.equalsIgnoreCase("RANDOM"))
            jsonObjectMain.put("workId", instanceId);
        else
            jsonObjectMain.put("id", instanceId);
        jsonObjectMain.put("sqmAllocationId", sqmAllocationId);
        jsonObjectMain.put("xml", xmlString);
        String jsonFile = instanceCursor.getString(instanceCursor
                .getColumnIndex("jsonObjectInspection"));
        // The "isOutOfSurveyPoint" key carries the value of isWithinSurveyPoint() from the stored
        // JSON, or false when that column is null or empty.
        jsonObjectMain.put("isOutOfSurveyPoint", jsonFile != null && !TextUtils.isEmpty(jsonFile) ?
                new Gson().fromJson(jsonFile, InspectionServeyData.class).isWithinSurveyPoint() : false);
        Log.e("jsonObject", jsonObjectMain.toString());
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, uploadXMLUrl, jsonObjectMain,
                new com.android.volley.Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.e("", response.toString());
                        // Both 200 and 201 count as accepted and move on to the media. A 201 also
                        // shows the server's message as a non-success snack. Any other code stops
                        // here with the message shown.
                        if (response.optString("code").equalsIgnoreCase("200") || response.optString("code").equalsIgnoreCase("201")) {
                            try {
                                // The save time is stored before sendMedia is called because
                                // sendMedia reads it from the field into the media body.
                                saveInspectionTime = response.optString("saveTime");
                                Log.e("saveInspectionTime", saveInspectionTime);
                                sendMedia(instanceFilePath, instanceId, uploadMediaUrl, uploadOtherFileUrl, position, sqmAllocationId);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            if (response.optString("code").equalsIgnoreCase("201")) {
                                VolleyRequestQueueController.showSnack(response.optString("message") + " : " + response.optString("DetailMessage"), snackbar, false);
                            }
                        } else {
                            progressbar.dismiss();
                            VolleyRequestQueueController.showSnack(response.optString("message") + " : " + response.optString("DetailMessage"), snackbar, false);
                        }
                    }
                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        VolleyRequestQueueController.responseVolleyErrorHandler(error, snackbar);
                        progressbar.dismiss();
                    }
                }) {
            // An explicit JSON content type is sent with UTF-8 named as the charset.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };
        jsonObjectRequest.setRetryPolicy(VolleyRequestQueueController.getDefaultRetryPolicy());
        // The "InstanceUpload" tag groups these requests in the shared queue.
        VolleyRequestQueueController.getInstance(getActivity()).addToRequestQueue(jsonObjectRequest, "InstanceUpload");

    }

    /**
     * Called by InstanceSyncTask once the provider is up to date. It then rebuilds the lists and
     * adapter from a fresh query.
     */
    @Override
    public void syncComplete(String result) {
        setUpAdapter();
    }

    /**
     * Returning false leaves submit to the SearchView's default handling. Filtering already
     * happens on every text change.
     */
    @Override
    public boolean onQueryTextSubmit(String s) {
        return false;
    }

    /**
     * Shows the given list without replacing inspectionServeyDataArrayList, so clearing the search
     * can restore the full list. The adapter must already exist.
     */
    public void setFilter(ArrayList<InspectionServeyData> filteredModelList) {
        adapter.updateList(filteredModelList);
    }

    /**
     * Keeps models whose display name, inspection type or building name contains the query,
     * ignoring case. A null type or building name counts as empty text. An empty input list falls
     * back to the full shown list. Example: "road" matches "Road [ R-7 ]".
     */
    private ArrayList<InspectionServeyData> filter(ArrayList<InspectionServeyData> modelList, String query) {
        query = query.toLowerCase();
        final ArrayList<InspectionServeyData> filteredModelList = new ArrayList<>();
        for (InspectionServeyData model : modelList.size() == 0 ? inspectionServeyDataArrayList : modelList) {
            final String displayName = model.getDISPLAY_NAME().toLowerCase();
            final String inspectionType = model.getINSPECTION_TYPE() == null ? "" : model.getINSPECTION_TYPE().toLowerCase();
            final String buildingName = model.getINSPECTION_BUILDING_NAME() == null ? "" : model.getINSPECTION_BUILDING_NAME().toLowerCase();
            if (displayName.contains(query) || inspectionType.contains(query) || buildingName.contains(query)) {
                filteredModelList.add(model);
            }
        }
        return filteredModelList;
    }

    /**
     * Records that are only on the server, with status "uploaded_inspections" or "notdownloaded",
     * go through the template and instance downloads first. Others are opened from their local
     * provider row with ACTION_EDIT. "Sent" rows open as "viewSent" and all others as "editSaved".
     * The result comes back under CODE_INSPECTION.
     */
    public void openInstance(InspectionServeyData instanceServeyObj) {
        if (instanceServeyObj.getSENDING_STATUS().equalsIgnoreCase("uploaded_inspections") || instanceServeyObj.getSENDING_STATUS().equalsIgnoreCase("notdownloaded")) {
            progressbar.show();
            downloadTemplateFirst(instanceServeyObj);
        } else {
            InstancesDao instancesDao = new InstancesDao();
            // Looks up the local row by instance id and type and builds the edit URI from the
            // first row's _ID. The cursor is left to the activity to manage.
            Cursor cur = instancesDao.checkInstanceInstanceExist(instanceServeyObj.getInstanceId() + "", typeOfInspection);
            getActivity().startManagingCursor(cur);
            Log.e("count", cur.getCount() + "  gf");
            cur.moveToFirst();
            Uri uri = ContentUris.withAppendedId(InstanceProviderAPI.InstanceColumns.CONTENT_URI,
                    cur.getLong(cur.getColumnIndex(InstanceProviderAPI.InstanceColumns._ID)));

            Collect.getInstance().getActivityLogger().logAction(this, "onListItemClick", uri.toString());
            Intent intent = new Intent(Intent.ACTION_EDIT, uri);
            if (!instanceServeyObj.getSENDING_STATUS().equalsIgnoreCase("Sent")) {
                intent.putExtra("formMode", "editSaved");
                if (instanceServeyObj != null) {
                    intent.putExtra("lattitude", instanceServeyObj.getLatitude());
                    intent.putExtra("longitude", instanceServeyObj.getLongitude());
                    intent.putExtra("typeOfInspection", typeOfInspection);
                    // isSQM is true when the stored role is one of
                    // LoginActivity.OFFICER_TYPE_LIST_INSPECTION.
                    intent.putExtra("isSQM", Arrays.asList(LoginActivity.OFFICER_TYPE_LIST_INSPECTION).contains(sp.getString("loggedInUserRole", "")));
                    intent.putExtra("role", sp.getString("loggedInUserRole", ""));
                }
                startActivityForResult(intent, CODE_INSPECTION);
            } else {
                // caller wants to view an existing instance
                intent.putExtra("formMode",
                        "viewSent");
                if (instanceServeyObj != null) {
                    intent.putExtra("lattitude", instanceServeyObj.getLatitude());
                    intent.putExtra("longitude", instanceServeyObj.getLongitude());
                    intent.putExtra("typeOfInspection", typeOfInspection);
                    intent.putExtra("isSQM", Arrays.asList(LoginActivity.OFFICER_TYPE_LIST_INSPECTION).contains(sp.getString("loggedInUserRole", "")));
                    intent.putExtra("role", sp.getString("loggedInUserRole", ""));
                }
                startActivityForResult(intent, CODE_INSPECTION);
            }
        }
    }

    /**
     * Uploads a single item. The position passed on is the item's index in the shown list, found
     * with indexOf, and the position argument is not read.
     */
    public void uploadInstanceToServer(InspectionServeyData inspectionServeyData, int position) {
        InstancesDao instancesDao = new InstancesDao();
        Cursor cur = instancesDao.getInstancesCursorForFilePath(inspectionServeyData.getINSTANCE_FILE_PATH());
        getActivity().startManagingCursor(cur);
        Log.e("count", cur.getCount() + "  gf");
        cur.moveToFirst();
        try {
            uploadInstance(cur, inspectionServeyDataArrayList.indexOf(inspectionServeyData));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.instance_list_menu, menu);
        // Bulk sync makes sense only for pending items, so the sync item is hidden on the uploaded
        // tab.
        if (!isPendingList)
            menu.findItem(R.id.menu_sync).setVisible(false);
        MenuItem menuItem = menu.findItem(R.id.menu_search);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(menuItem);
        searchView.setOnQueryTextListener(this);
        MenuItemCompat.setOnActionExpandListener(menuItem, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                // Collapsing the search view puts the full shown list back in the adapter.
                setFilter(inspectionServeyDataArrayList);
                return true;
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.menu_sync:
                // Uploads every item whose status is "complete", as described at
                // uploadAllPendingInstance.
                uploadAllPendingInstance();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Filters from the full shown list on each keystroke, so deleting characters widens the
        // results again.
        ArrayList<InspectionServeyData> filteredModelList = filter(inspectionServeyDataArrayList, newText);
        setFilter(filteredModelList);
        return true;
    }

    /**
     * Download tasks for templates and instances. This fragment is the listener for both.
     */
    private DownloadFormsTask downloadFormsTask;
    private InstanceDownloadFormsTask downloadInstanceFormsTask;
    /**
     * Kept as a field so the submit response can dismiss the bottom sheet.
     */
    private BottomSheetDialog mBottomSheetDialog;
    private View vSheet;

    /**
     * Remembers the record so the download callbacks know which one to open, then starts the same
     * chain as openInstance.
     */
    public void downloadUploadedTemplateIntances(InspectionServeyData uploadedInspectionServeyData) {
        uploadedServeyObj = uploadedInspectionServeyData;
        downloadTemplateFirst(uploadedInspectionServeyData);
    }

    /**
     * Step one of opening a server-only record. If no form is stored for its templateId, that
     * template is fetched from its template URL plus the record's URL key, and
     * formsDownloadingComplete continues the chain. Otherwise the chain goes straight to
     * downloadInstance.
     */
    private void downloadTemplateFirst(InspectionServeyData inspectionServeyData) {
        ArrayList<FormDetails> arrayList = new ArrayList<>();
        uploadedServeyObj = inspectionServeyData;
        if (!checkTemplateExist(inspectionServeyData.getTemplateId())) {
            FormDetails fd = new FormDetails(inspectionServeyData.getTemplateId() + "",
                    inspectionServeyData.getWorkTypeName(),
                    inspectionServeyData.getTemplateURL() + inspectionServeyData.getKeyForUrlInstance(), typeOfInspection);
            arrayList.add(fd);
        }
        if (arrayList.size() > 0) {
            uploadedServeyObj = inspectionServeyData;
            downloadFormsTask = new DownloadFormsTask();
            downloadFormsTask.setDownloaderListener(this);
            downloadFormsTask.execute(arrayList);
        } else {
            downloadInstance(inspectionServeyData);
        }
    }

    /**
     * True when the forms DAO returns any row for this id. The cursor is closed on both branches.
     */
    private boolean checkTemplateExist(int id) {
        Log.e("fileName", "checkTemplateExist");
        Log.e("workTypeId", id + " workTypeId");
        FormsDao fd = new FormsDao();
        Cursor mFormsCursor = fd.getFormsCursorForWorkTypeId(id + "");
        Log.e("CursorCount", mFormsCursor.getCount() + " alex");
        if (mFormsCursor.moveToNext()) {
            mFormsCursor.close();
            return true;
        } else {
            mFormsCursor.close();
            return false;
        }
    }

    /**
     * True when any local instance row matches this id and the current type.
     * addIntoListUploadedSurvey uses it to skip records already stored on the device.
     */
    private boolean checkInstanceExist(int instanceid) {
        Log.e("fileName", "checkInstanceExist");
        Log.e("instanceId", instanceid + " instanceId");
        InstancesDao instancesDao = new InstancesDao();
        Cursor cur = instancesDao.checkInstanceInstanceExist(instanceid + "", typeOfInspection);
        Log.e("CursorCount", cur.getCount() + " alex");
        if (cur.moveToNext()) {
            cur.close();
            return true;
        } else {
            cur.close();
            return false;
        }
    }

    /**
     * Stricter than checkInstanceExist: the first matching row must also have a non-empty file
     * path. A row with an empty path counts as absent, so downloadInstance fetches it again.
     */
    private boolean checkInstanceExistViaPath(int instanceid) {
        Log.e("fileName", "checkInstanceExist");
        Log.e("instanceId", instanceid + " instanceId");
        InstancesDao instancesDao = new InstancesDao();
        Cursor cur = instancesDao.checkInstanceInstanceExist(instanceid + "", typeOfInspection);
        Log.e("CursorCount", cur.getCount() + " alex");
        if (cur.moveToNext()) {
            String instancePath = cur.getString(cur.getColumnIndex(InstanceProviderAPI.InstanceColumns.INSTANCE_FILE_PATH));
            cur.close();
            if (!instancePath.equalsIgnoreCase(""))
                return true;
            else
                return false;
        } else {
            cur.close();
            return false;
        }
    }

    /**
     * Builds a summary text that is only logged. Success means at least one result contains the
     * localized success string. Only then does the chain go on to download the instance for
     * uploadedServeyObj; otherwise it stops with a failure snack.
     */
    @Override
    public void formsDownloadingComplete(HashMap<FormDetails, String> result) {
        Log.e("forms", "formsDownloadingComplete");
        Set<FormDetails> keys = result.keySet();
        StringBuilder b = new StringBuilder();
        boolean isAnyFormDownloaded = false;
        for (FormDetails fd : keys) {

            b.append(fd.formName + " ("
                    + ((fd.formVersion != null) ? (getString(R.string.version) + ": " + fd.formVersion + " ") : "")
                    + "ID: " + fd.formID + ") - " + result.get(fd));
            b.append("\n\n");
            if (result.get(fd).contains(Collect.getInstance().getString(R.string.success))) {
                isAnyFormDownloaded = true;
            }
        }
        Log.e("msg1", b.toString().trim());
        if (isAnyFormDownloaded) {
            downloadInstance(uploadedServeyObj);
        } else {
            progressbar.dismiss();
            VolleyRequestQueueController.showSnack("Failed to download", snackbar, false);
        }

    }

    /**
     * Step two of opening a server-only record. If no local row with a file exists, the instance
     * is queued for download, carrying status "Pending" and the whole record as JSON. Otherwise
     * the record is opened directly. Example query suffix for id 7, user 3, role ROLE_AE, RANDOM:
     * "?id=7&userId=3&roleId=ROLE_AE&isWorkId=true".
     */
    private void downloadInstance(InspectionServeyData inspectionServeyData) {
        boolean isWorkFlowRandom = typeOfInspection.equalsIgnoreCase("RANDOM");
        if (!checkInstanceExistViaPath(inspectionServeyData.getInstanceId())) {
            ArrayList<FormDetails> arrayList = new ArrayList<>();
            FormDetails fd = new FormDetails(inspectionServeyData.getInstanceId() + "",
                    inspectionServeyData.getWorkTypeName(),
                    inspectionServeyData.getWorkTypeName() + " >> " + inspectionServeyData.getWorksubTypeName() + ", " + inspectionServeyData.getBillStatus(),
                    inspectionServeyData.getConstructionName(), inspectionServeyData.getLineDepartmentName(), inspectionServeyData.getBillNo(), inspectionServeyData.getInspectionName(),
                    inspectionServeyData.getBillDate(), inspectionServeyData.getInstanceURL()
                    + "?id=" + inspectionServeyData.getInstanceId() + "&userId=" + userId + "&roleId=" + role + (isWorkFlowRandom ? "&isWorkId=" + isWorkFlowRandom : ""),
                    inspectionServeyData.getUploadInstanceURL(),
                    inspectionServeyData.getTemplateURL(), inspectionServeyData.getTemplateId() + "",
                    inspectionServeyData.getRegistrationNo(), typeOfInspection,
                    inspectionServeyData.getImageUploadURL(), inspectionServeyData.getFileUploadURL(), "Pending",
                    inspectionServeyData.getWorkName(), new Gson().toJson(inspectionServeyData));
            arrayList.add(fd);
            downloadInstanceFormsTask = new InstanceDownloadFormsTask();
            downloadInstanceFormsTask.setDownloaderListener(this);
            downloadInstanceFormsTask.execute(arrayList);
        } else {
            openInstance(inspectionServeyData);
        }
    }

    /**
     * Ends the download chain. The status is set to "Pending" before reopening so openInstance
     * takes the local branch instead of starting another download. On failure only a snack is
     * shown.
     */
    @Override
    public void instanceDownloadingComplete(HashMap<FormDetails, String> result) {
        Log.e("responseDownload", result + "responseDownload");
        Set<FormDetails> keys = result.keySet();
        StringBuilder b = new StringBuilder();
        boolean isAnyInstanceDownloaded = false;
        for (FormDetails fd : keys) {

            b.append(fd.formName + " ("
                    + ((fd.formVersion != null) ? (getString(R.string.version) + ": " + fd.formVersion + " ") : "")
                    + "ID: " + fd.formID + ") - " + result.get(fd));
            b.append("\n\n");
            if (result.get(fd).contains(Collect.getInstance().getString(R.string.success))) {
                isAnyInstanceDownloaded = true;
            }
        }
        Log.e("msg11", b.toString().trim());
        closeSwipe();
        progressbar.dismiss();
        if (!isAnyInstanceDownloaded) {
            VolleyRequestQueueController.showSnack("Failed to download", snackbar, false);
        } else if (uploadedServeyObj != null) {
            uploadedServeyObj.setSENDING_STATUS("Pending");
            openInstance(uploadedServeyObj);
        }
    }

    private InstanceSyncTask instanceSyncTask;

    /**
     * Download or sync failure only clears the progress dialog. The list keeps its current
     * contents.
     */
    @Override
    public void onError(String message) {
        Log.e("onError", "onError");
        progressbar.dismiss();
    }

    /**
     * Per-file progress from the download tasks is not shown.
     */
    @Override
    public void progressUpdate(String currentFile, int progress, int total) {
    }

    @Override
    public void instanceProgressUpdate(String message, int progress, int max) {

    }

    /**
     * Request code for the form editor launched from openInstance, matched in onActivityResult.
     */
    private static final int CODE_INSPECTION = 121;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // The list reloads only when the editor returns RESULT_OK, and setList does so only on the
        // pending tab.
        if (requestCode == CODE_INSPECTION) {
            if (resultCode == Activity.RESULT_OK)
                setList();
        }
    }

    /**
     * Public hook for the host activity to reload. It has an effect only on the pending tab.
     */
    public void refreshList() {
        setList();
    }

    /**
     * Opens the details screen for an uploaded record, passing the type and the record itself.
     */
    public void openUploadedWork(InspectionServeyData obj) {
        startActivity(new Intent(getActivity(), UploadedWorkDetailsActivity.class).putExtra("typeOfInspection", typeOfInspection).putExtra("data", obj));
    }

    /**
     * Fetches the random inspections already done for this user and work, using the integer user
     * id. A non-empty answer opens the selection sheet, and an empty one shows "Data not
     * available". The pos argument is not read; the sheet gets the item's index in the shown list.
     */
    public void openFetchRandomInspection(InspectionServeyData inspectionServeyData, final int pos) {
        progressbar.show();
        String url = "https://works-portal.example/ws/fetchAlreadyDoneRandomInspectionList/" + sp.getInt("userIdInt", 0) + "/" + inspectionServeyData.getWorkId();
        Log.e("URl",url);
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(Request.Method.GET, url, null, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                Log.e("response", response.toString());
                ArrayList<RandomInspectionDoneData> randomInspectionDoneDataArrayList = new Gson().fromJson(response.toString(),
                        new TypeToken<ArrayList<RandomInspectionDoneData>>() {
                        }.getType());
                if (randomInspectionDoneDataArrayList.size() > 0) {
                    showBottomSheet(randomInspectionDoneDataArrayList, inspectionServeyData, inspectionServeyDataArrayList.indexOf(inspectionServeyData));
                } else
                    VolleyRequestQueueController.showSnack("Data not available", snackbar, false);
                progressbar.dismiss();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyRequestQueueController.responseVolleyErrorHandler(error, snackbar);
                progressbar.dismiss();
            }
        });
        jsonArrayRequest.setRetryPolicy(VolleyRequestQueueController.getDefaultRetryPolicy());
        VolleyRequestQueueController.getInstance(getActivity()).addToRequestQueue(jsonArrayRequest);

    }

    /**
     * Builds one radio button per finished inspection, labelled with its date and time. The
     * one-element array lets the listeners record the choice. Both buttons do nothing until an
     * option is checked.
     */
    private void showBottomSheet(ArrayList<RandomInspectionDoneData> randomInspectionDoneDataArrayList, final InspectionServeyData inspectionServeyData, final int pos) {
        mBottomSheetDialog = new BottomSheetDialog(getActivity());
        vSheet = getLayoutInflater().inflate(R.layout.layout_for_random_inspection, null);
        mBottomSheetDialog.setContentView(vSheet);
        RadioGroup rgRandomInspectionList = (RadioGroup) vSheet.findViewById(R.id.rgRandomInspectionList);
        final RandomInspectionDoneData[] selectedObj = new RandomInspectionDoneData[1];
        for (final RandomInspectionDoneData randomInspectionDoneData : randomInspectionDoneDataArrayList) {
            RadioButton view = new RadioButton(getActivity());
            view.setText(randomInspectionDoneData.getRandomInspectionDateTime());
            view.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton button, boolean b) {
                    if (b)
                        selectedObj[0] = randomInspectionDoneData;
                }
            });
            rgRandomInspectionList.addView(view);
        }
        vSheet.findViewById(R.id.btnSubmitSelectedInspection).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (selectedObj[0] != null)
                    submitSelectedRandomInspection(inspectionServeyData, selectedObj[0], pos);
            }
        });
        vSheet.findViewById(R.id.btnSeeSelectedInspectionAnswer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (selectedObj[0] != null)
                    startActivity(new Intent(getActivity(), UploadedWorkDetailsActivity.class)
                            .putExtra("typeOfInspection", "RANDOM")
                            .putExtra("data", inspectionServeyData)
                            .putExtra("RandomInspectionDoneData", selectedObj[0]));
            }
        });
        mBottomSheetDialog.show();
    }

    /**
     * Posts the chosen answer id, the user and role, the bill and work ids, and the chosen date
     * and time. A JSONException while building only prints, so the request still goes out with
     * whatever fields were set.
     */
    private void submitSelectedRandomInspection(final InspectionServeyData inspectionServeyData, RandomInspectionDoneData selectedObj, final int pos) {
        progressbar.show();
        String url = "https://works-portal.example/ws/submitRandomInspectionAsCompleteAnswer";
        Log.e("url", url);

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("inspectionAnswerid", selectedObj.getId());
            jsonObject.put("userId", sp.getInt("userIdInt", 0));
            jsonObject.put("role", role);
            jsonObject.put("billId", inspectionServeyData.getInstanceId());
            jsonObject.put("workId", inspectionServeyData.getWorkId());
            jsonObject.put("randomInspectionDateTime", selectedObj.getRandomInspectionDateTime());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.e("JSON", jsonObject.toString());
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.e("response", response.toString());
                if (response.optString("code").equalsIgnoreCase("200")) {
                    // On success the local row is marked through changeDataIntoDatabase, so the
                    // stored status depends on typeOfInspection. Any server response closes the
                    // sheet. A network error leaves the sheet open for another try.
                    changeDataIntoDatabase(inspectionServeyData.getINSTANCE_FILE_PATH(), pos);
                    mBottomSheetDialog.dismiss();
                } else {
                    VolleyRequestQueueController.showSnack(response.optString("message") + " : " + response.optString("DetailMessage"), snackbar, false);
                    mBottomSheetDialog.dismiss();
                }
                progressbar.dismiss();

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyRequestQueueController.responseVolleyErrorHandler(error, snackbar);
                progressbar.dismiss();
            }
        });
        jsonObjectRequest.setRetryPolicy(VolleyRequestQueueController.getDefaultRetryPolicy());
        VolleyRequestQueueController.getInstance(getActivity()).addToRequestQueue(jsonObjectRequest);
    }
}
