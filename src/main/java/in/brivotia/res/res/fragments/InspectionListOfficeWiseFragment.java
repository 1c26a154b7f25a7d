/*
 * Shows the user's inspection entries for one inspection type, grouped by form id, from the local
 * instances table. For "RES" or "CC" it can fetch pending works from a server, store each one as a
 * local row, and then rebuild the list from those rows. For any other type, a floating button
 * opens GpWorkActivity and the list reloads when that activity returns. The fetched items in
 * inspectionServeyList are shared state, read by setData and downloadInstance. The download tasks
 * report back through the listener callbacks, which run downloadInstance or reload the list.
 */
package in.brivotia.res.res.fragments;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import in.brivotia.res.R;
import in.brivotia.res.adapters.model.InstanceGroupData;
import in.brivotia.res.application.Collect;
import in.brivotia.res.dao.FormsDao;
import in.brivotia.res.dao.InstancesDao;
import in.brivotia.res.listeners.FormDownloaderListener;
import in.brivotia.res.listeners.InstanceDownloaderListener;
import in.brivotia.res.logic.FormDetails;
import in.brivotia.res.res.PrefManager;
import in.brivotia.res.res.activity.GpWorkActivity;
import in.brivotia.res.res.activity.MyFragmentActivityActivity;
import in.brivotia.res.res.adapters.InstanceTemplateAdapter;
import in.brivotia.res.res.db.DatabaseHelper;
import in.brivotia.res.res.models.InspectionServeyData;
import in.brivotia.res.res.request.VolleyRequestQueueController;
import in.brivotia.res.tasks.DownloadFormsTask;
import in.brivotia.res.tasks.InstanceDownloadFormsTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

import org.json.JSONArray;

/**
 * Implements both downloader listener interfaces so the form and instance download tasks started
 * here report back to this fragment.
 */
public class InspectionListOfficeWiseFragment extends Fragment implements
        FormDownloaderListener, InstanceDownloaderListener {
    /**
     * Request code that lets onActivityResult recognise a return from GpWorkActivity.
     */
    private static final int CODE_GP = 787;
    private DatabaseHelper db;
    private SharedPreferences sp;
    private DownloadFormsTask downloadFormsTask;
    private InstanceDownloadFormsTask downloadInstanceFormsTask;
    public static String UPLOADED_GP_DATA = "uploadedGP";
    private ProgressDialog dialog;
    private RecyclerView rv_list;

    // Snackbar Variables
    private View snackbar;
    private SwipeRefreshLayout swipe_layout;
    private FloatingActionButton fab_open_files;
    /**
     * Set after any server reply, success or error, so getInstanceTemplate does not start another
     * fetch when the list is still empty; without it an empty reply would fetch again and again
     * through setData.
     */
    boolean isFetchFromServer = false;
    private View page_demo, iv_swipe_pull;
    /**
     * Preference keys for the first-visit demo overlay; CC shares the RES key, and every other
     * type uses the GP key.
     */
    public static String DEMO_SCREEN_RES = "DEMO_SCREEN_RES";
    public static String DEMO_SCREEN_GP = "DEMO_SCREEN_GP";
    private View ll_add_new_inspections;
    private TextView tv_inspection_main_hint;
    /**
     * "RES" and "CC", compared ignoring case, select the server-backed mode; any other value
     * selects the mode with the floating button and no server fetch.
     */
    private String whichInspection;
    private InstanceTemplateAdapter adapter;

    /**
     * Stores the type in the fragment arguments, where onCreateView reads it back; a fragment
     * created without this factory has no arguments, and that read then fails.
     */
    public static InspectionListOfficeWiseFragment getInstance(String whichInspection) {
        InspectionListOfficeWiseFragment fragment = new InspectionListOfficeWiseFragment();
        Bundle bundle = new Bundle();
        bundle.putString("whichInspection", whichInspection);
        fragment.setArguments(bundle);
        return fragment;
    }

    private BottomSheetDialog bottomSheetDialog;


    /**
     * Replaced by a new list on every getInstanceTemplate call and handed to the adapter through
     * updateList.
     */
    private ArrayList<InstanceGroupData> instanceGroupDataArrayList = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only inflates and binds views; all behaviour is wired in onViewCreated.
        View view = inflater.inflate(R.layout.activity_instance_main, container, false);
        whichInspection = getArguments().getString("whichInspection");
        rv_list = view.findViewById(R.id.rv_list);
        snackbar = view.findViewById(R.id.layout_instance_snackbar);
        fab_open_files = view.findViewById(R.id.fab_open_files);
        swipe_layout = view.findViewById(R.id.swipe_refresh_instance_main);
        page_demo = view.findViewById(R.id.rl_view_all_list_item_demo);
        iv_swipe_pull = view.findViewById(R.id.iv_swipe_pull);
        ll_add_new_inspections = view.findViewById(R.id.ll_add_new_inspections);
        tv_inspection_main_hint = view.findViewById(R.id.tv_inspection_main_hint);
        return view;

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Non-cancelable progress dialog shown while a server fetch runs; setData or the error
        // listener dismisses it.
        dialog = new ProgressDialog(getActivity(), AlertDialog.THEME_HOLO_DARK);
        dialog.setMessage(getActivity().getString(R.string.please_wait));
        dialog.setCancelable(false);
        sp = PrefManager.with(getActivity()).getSharedPreferences();

        // A RuntimeException from creating the directories is ignored so the screen still loads.
        try {
            Collect.createODKDirs();
        } catch (RuntimeException e) {
        }
        // Needs sp and whichInspection, so it must run after both are set.
        setDemoScreen();
        db = DatabaseHelper.getInstance(getActivity());
        swipe_layout.setColorSchemeResources(android.R.color.holo_red_dark,
                android.R.color.holo_green_dark,
                android.R.color.holo_orange_dark);
        swipe_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                // For RES or CC a pull refetches from the server; for other types the spinner
                // stops at once and a bottom sheet dialog is built.
                if (whichInspection.equalsIgnoreCase("RES")||whichInspection.equalsIgnoreCase("CC")) {
                    downloadInspectionList();
                } else {
                     closeSwipe();

                    setUpMyBottomSheetDialog();
                }
            }
        });
        fab_open_files.setVisibility((whichInspection.equalsIgnoreCase("RES")||whichInspection.equalsIgnoreCase("CC")) ? View.GONE : View.VISIBLE);
        fab_open_files.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // No result code is checked; onActivityResult reloads the list on any return with
                // this request code.
                startActivityForResult(new Intent(getActivity(), GpWorkActivity.class), CODE_GP);
            }
        });

        // setUpAdapter below runs first, synchronously, so the adapter already exists when this
        // delayed load calls adapter.updateList after 2000 ms. onDestroyView removes it.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                getInstanceTemplate();
            }
        }, 2000);

        setUpAdapter();
    }

    @Override
    public void onDestroyView() {
        // The delayed first load must not run once the screen is gone.
        handler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }


    private void setDemoScreen() {
        // Example: whichInspection "gp" picks DEMO_SCREEN_GP, while "cc" picks DEMO_SCREEN_RES.
        String key = !whichInspection.equalsIgnoreCase("RES")&&!whichInspection.equalsIgnoreCase("CC") ? DEMO_SCREEN_GP : DEMO_SCREEN_RES;
        // The default of true shows the overlay until the user has dismissed it once.
        if (sp.getBoolean(key, true)) {
            page_demo.setVisibility(View.VISIBLE);
            if (!whichInspection.equalsIgnoreCase("RES")&&!whichInspection.equalsIgnoreCase("CC"))
                ll_add_new_inspections.setVisibility(View.VISIBLE);
            startAnimation();
        } else {
            page_demo.setVisibility(View.GONE);
        }
        // A tap hides the overlay and saves false under the same key with commit, a synchronous
        // write, so later visits skip the overlay.
        page_demo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                page_demo.setVisibility(View.GONE);
                sp.edit().putBoolean(!whichInspection.equalsIgnoreCase("RES")&&!whichInspection.equalsIgnoreCase("CC") ? DEMO_SCREEN_GP : DEMO_SCREEN_RES, false).commit();
            }
        });

    }

    /**
     * Restarts the same animation from its end callback, so the swipe hint keeps moving for as
     * long as the overlay is shown.
     */
    private void startAnimation() {
        final Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_move_right_to_left);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                iv_swipe_pull.startAnimation(anim);

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        iv_swipe_pull.startAnimation(anim);
    }

    /**
     * Adds the stored user id to the endpoint, or 0 if none is saved; any type other than RES uses
     * the CC endpoint, so for user 42 and type "cc" the path ends in /42 on the CC service.
     */
    private void downloadInspectionList() {
        String urlCC = "https://resowms.mp.gov.in/ws/fetchCCInspectionPendingWorks/" + sp.getInt("userIdInt", 0);
        String url = "https://resowms.mp.gov.in/sqm/ws/fetchInspectionPendingWorks/" + sp.getInt("userIdInt", 0);
        if (!whichInspection.equalsIgnoreCase("RES")) {
            url = urlCC;
        }
        Log.e("downloadInspectionList", url);
        dialog.show();
        // On success the array is parsed into inspectionServeyList, cached, stored row by row
        // through setData, and then the swipe spinner stops.
        JsonArrayRequest request = new JsonArrayRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        Log.e("response", response.toString());
                        isFetchFromServer = true;
                        inspectionServeyList = new Gson().fromJson(response.toString(), new TypeToken<ArrayList<InspectionServeyData>>() {
                        }.getType());

                        // The raw response is cached under one fixed key whatever the inspection
                        // type.
                        db.saveChartData(DashboardFragment.KEY_INSPECTION_SQM + "_UploadedDataList", response.toString());
                        setData();
                        closeSwipe();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The error handler shows the failure through the snackbar view, closes the
                // dialog, and sets the flag so an empty list does not trigger another fetch.
                VolleyRequestQueueController.responseVolleyErrorHandler(error, snackbar);
                dialog.dismiss();
                isFetchFromServer = true;
                closeSwipe();
            }
        });

        request.setRetryPolicy(VolleyRequestQueueController.getDefaultRetryPolicy());
        VolleyRequestQueueController.getInstance(getActivity()).addToRequestQueue(request);
    }

    /**
     * Writes each fetched item to the local table, then rebuilds the list from the table, so the
     * screen shows stored rows rather than the raw response.
     */
    private void setData() {

        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialog.setIndeterminate(true);
        dialog.setMax(inspectionServeyList.size());
        int count = 1;
        for (InspectionServeyData inspectionServer : inspectionServeyList
        ) {
            // The count starts at 1, so for three items the progress goes 1, 2, 3, matching the
            // maximum of 3.
            dialog.setProgress(count++);
            insertInstanceDatabase(inspectionServer);

        }
        getInstanceTemplate();
        dialog.dismiss();
    }


    /**
     * Returns true when at least one stored form matches the work type id; the cursor is closed on
     * both paths.
     */
    private boolean checkTemplateExist(int workTypeId) {

        Log.e("fileName", "checkTemplateExist");
        Log.e("workTypeId", workTypeId + " workTypeId");
        FormsDao formsDao = new FormsDao();
        Cursor cursor = formsDao.getFormsCursorForWorkTypeId(workTypeId + "");
        Log.e("CursorCount", cursor.getCount() + " sam");
        if (cursor.moveToNext()) {
            cursor.close();
            return true;
        } else {
            cursor.close();
            return false;
        }


    }

    /**
     * Returns true when a stored instance exists with this id for the current inspection type;
     * downloadInstance uses it to skip instances already saved.
     */
    private boolean checkInstanceExist(int instanceId) {

        Log.e("fileName", "checkInstanceExist");
        Log.e("instanceId", instanceId + " instanceId");
        InstancesDao instancesDao = new InstancesDao();
        Cursor cursor = instancesDao.checkInstanceInstanceExist(instanceId + "",whichInspection);
        Log.e("CursorCount", cursor.getCount() + " sam");
        if (cursor.moveToNext()) {
            cursor.close();
            return true;
        } else {
            cursor.close();
            return false;
        }


    }

    /**
     * Filled only by a successful fetch; until then it is empty, so setData and downloadInstance
     * do nothing.
     */
    private ArrayList<InspectionServeyData> inspectionServeyList = new ArrayList<>();
    private ArrayList<InspectionServeyData> inspectionUploadedServeyList = new ArrayList<>();
    /**
     * Created with the looper of the thread that builds the fragment and used for the delayed
     * first load.
     */
    private final Handler handler = new Handler();

    /**
     * Binds the adapter to the initial empty list; getInstanceTemplate later gives it new data
     * through updateList.
     */
    private void setUpAdapter() {
        rv_list.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new InstanceTemplateAdapter(null, this, instanceGroupDataArrayList);
        rv_list.setAdapter(adapter);
    }

    /**
     * Reads the rows stored for this type and parses each one's saved JSON into a group of office
     * id, office name and jrFormId. It then keeps one group per jrFormId, counting its rows.
     * Example: rows with jrFormId A, A, B give two entries, A with "2" and B with "1", each
     * holding the office data of its first row.
     */
    public void getInstanceTemplate() {

        instanceGroupDataArrayList = new ArrayList<>();


        InstancesDao instancesDao = new InstancesDao();
        Cursor cursor = instancesDao.getInstanceTemplateListWithStatus(whichInspection, "");
        Log.e("cursorOff", cursor.getCount() + " rt");

        ArrayList<InstanceGroupData> list = new ArrayList<>();
        while (cursor.moveToNext()) {

            String jsonObject = cursor.getString(cursor.getColumnIndex("jsonObjectInspection"));

            InspectionServeyData inspectionServeyData = new Gson().fromJson(jsonObject, new TypeToken<InspectionServeyData>() {
            }.getType());

            // Gson returns null for a null or empty JSON column, so such rows are skipped and not
            // counted.
            if (inspectionServeyData != null)
                list.add(new InstanceGroupData(inspectionServeyData.getExecutiveEngineerOfficeId(), inspectionServeyData.getExecutiveEngineerOfficeName(), cursor.getString(cursor.getColumnIndex("jrFormId"))));


        }
        // one entry per form id, carrying the number of instances for it
        ArrayList alreadyShowIds = new ArrayList();
        for (InstanceGroupData instanceGroupData : list) {

            if (!alreadyShowIds.contains(instanceGroupData.getJreFormId())) {

                // A group with a null jrFormId gets the count "0", because getNumberInstance
                // matches nothing for null.
                instanceGroupData.setNumberOfInstance(getNumberInstance(list, instanceGroupData.getJreFormId()).size() + "");
                instanceGroupDataArrayList.add(instanceGroupData);
                alreadyShowIds.add(instanceGroupData.getJreFormId());
            }

        }
        Log.e("sam", cursor.getCount() + "");
        cursor.close();
        // Relies on setUpAdapter having run already; the hint text shows only when no group
        // remains.
        adapter.updateList(instanceGroupDataArrayList);
        tv_inspection_main_hint.setVisibility(instanceGroupDataArrayList.size() > 0 ? View.GONE : View.VISIBLE);
        // Fetches automatically only for RES or CC, only when nothing is stored, and only before
        // any server reply has arrived.
        if (instanceGroupDataArrayList.size() == 0 && (whichInspection.equalsIgnoreCase("RES")||whichInspection.equalsIgnoreCase("CC")) && !isFetchFromServer) {
            downloadInspectionList();
        }

    }

    /**
     * Collects the entries whose jrFormId matches the given id ignoring case; a null id returns an
     * empty list.
     */
    private ArrayList<InstanceGroupData> getNumberInstance(ArrayList<InstanceGroupData> list, String jreformId) {

        ArrayList<InstanceGroupData> arrayList = new ArrayList<>();//here we will put all instance with same JreFormId
        if (jreformId != null)
            for (InstanceGroupData instanceGroupData : list
            ) {

                if (instanceGroupData.getJreFormId() != null && jreformId.equalsIgnoreCase(instanceGroupData.getJreFormId()))
                    arrayList.add(instanceGroupData);
            }

        return arrayList;
    }


    /**
     * Turns one server item into a row of ContentValues and inserts it only when no row with the
     * same instance id and type exists; rows that already exist are not changed.
     */
    private void insertInstanceDatabase(InspectionServeyData inspectionServey) {

        InstancesDao instancesDao = new InstancesDao();
        Cursor cursor = instancesDao.checkInstanceInstanceExist(inspectionServey.getInstanceId() + "",whichInspection);


        ContentValues v = new ContentValues();

        String inspectionId = "";

        String instanceFilePath = "";
        String displayName = "";


        String canEditWhenComplete = "true";

        inspectionId = inspectionServey.getInstanceId() + "";

        // Example: work name "Road" and registration "R1" give the display name "Road [ R1 ]".
        displayName = inspectionServey.getWorkName() + " [ " + inspectionServey.getRegistrationNo() + " ]";
        instanceFilePath = "";

        v.put("inspectionId", inspectionId);
        v.put("displayName", displayName);
        v.put("canEditWhenComplete", canEditWhenComplete);
        v.put("instanceFilePath", instanceFilePath);
        v.put("submissionUri", inspectionServey.getUploadInstanceURL());
        // The template id is stored both as jrFormId, which getInstanceTemplate groups by, and as
        // workTypeId.
        v.put("jrFormId", inspectionServey.getTemplateId());
        v.put("jrVersion", inspectionServey.getVersion());

        v.put("inspectionBuildingName", inspectionServey.getINSPECTION_BUILDING_NAME());
        v.put("inspectionDepartment", inspectionServey.getLineDepartmentName());
        v.put("inspectionCompanyName", inspectionServey.getINSPECTION_COMPANY_NAME());
        v.put("inspectionDate", inspectionServey.getINSPECTION_DATE());

        v.put("templateName", inspectionServey.getWorkTypeName());
        v.put("templateUrl", inspectionServey.getTemplateURL());
        v.put("instanceDownloadUrl", inspectionServey.getInstanceURL());
        v.put("instanceSubmissionUrl", inspectionServey.getUploadInstanceURL());

        v.put("resOrGp", whichInspection);
        v.put("imageUploadUrl", inspectionServey.getImageUploadURL());
        v.put("fileUploadUrl", inspectionServey.getFileUploadURL());
        v.put("officeId", inspectionServey.getExecutiveEngineerOfficeId());
        v.put("inspectionType", inspectionServey.getINSPECTION_TYPE());
        v.put("billNumber", inspectionServey.getBillNo());
        v.put("workTypeId", inspectionServey.getTemplateId());

        // The whole item is saved as JSON, which getInstanceTemplate later parses back to get the
        // office id and name.
        v.put("jsonObjectInspection", new Gson().toJson(inspectionServey));
        if (!cursor.moveToNext()) {//insert new

            // New rows start with the status "notdownloaded".
            v.put("inspectionSendingStatus", "notdownloaded");//created new
            long rowId = instancesDao.saveInstance(v);
            Log.e("samInserInstnce", rowId + " sam");

        } else {//already saved
            Log.e("samInserInstnce", "already exist");
            String instanceIdDb = cursor.getString(cursor.getColumnIndex("inspectionId"));


            String inspectionIdArr[] = new String[1];
            inspectionIdArr[0] = instanceIdDb;

        }
        cursor.close();

    }

    /**
     * Opens MyFragmentActivityActivity for one group, passing the type, the group's jrFormId under
     * "officeId" and its form name under "officeName".
     */
    public void openInstanceList(InstanceGroupData groupData) {

        Intent in = new Intent(getActivity(), MyFragmentActivityActivity.class);
        in.putExtra("typeOfInspection", whichInspection);
        in.putExtra("officeId", groupData.getJreFormId());
        in.putExtra("officeName", groupData.getFormName());
        startActivity(in);
    }

    private void openWorkList(InstanceGroupData groupData) {

    }


    @Override
    public void formsDownloadingComplete(HashMap<FormDetails, String> result) {
        Log.e("forms", "formsDownloadingComplete");

        Set<FormDetails> keys = result.keySet();
        StringBuilder b = new StringBuilder();


        for (FormDetails k : keys) {
            b.append(k.formName
                    + " ("
                    + ((k.formVersion != null) ? getString(R.string.version)
                    + ": " + k.formVersion + " " : "") + "ID: " + k.formID
                    + ") - " + result.get(k));
            b.append("\n\n");
        }

        Log.e("msg3", b.toString().trim());

        downloadInstance();

    }

    /**
     * Starts a separate InstanceDownloadFormsTask, with a single FormDetails, for each fetched
     * item not yet stored. Each task reports to this fragment, so the list can reload once per
     * task. The field keeps only the task started last, and the download URL carries the instance
     * id as the "id" query parameter.
     */
    private void downloadInstance() {

        for (InspectionServeyData inspectionServey : inspectionServeyList) {
            if (!checkInstanceExist(inspectionServey.getInstanceId())) {
                ArrayList<FormDetails> filesToDownload = new ArrayList<FormDetails>();
                FormDetails fd = new FormDetails("" + inspectionServey.getInstanceId(), inspectionServey.getWorkTypeName(), inspectionServey.getWorkTypeName() + " >> " + inspectionServey.getWorksubTypeName() + ", " + inspectionServey.getBillStatus(), inspectionServey.getConstructionName(), inspectionServey.getLineDepartmentName(), inspectionServey.getBillNo(), inspectionServey.getInspectionName(), inspectionServey.getBillDate(), inspectionServey.getInstanceURL() + "?id=" + inspectionServey.getInstanceId() + "", inspectionServey.getUploadInstanceURL(),
                        inspectionServey.getTemplateURL(), inspectionServey.getTemplateId() + "", inspectionServey.getRegistrationNo(), whichInspection, inspectionServey.getImageUploadURL(), inspectionServey.getFileUploadURL(), "Pending", inspectionServey.getWorkName(), new Gson().toJson(inspectionServey));
                filesToDownload.add(fd);
                downloadInstanceFormsTask = new InstanceDownloadFormsTask();

                downloadInstanceFormsTask.setDownloaderListener(this);
                downloadInstanceFormsTask.execute(filesToDownload);

            }
        }

    }

    @Override
    public void progressUpdate(String currentFile, int progress, int total) {

    }

    @Override
    public void instanceDownloadingComplete(HashMap<FormDetails, String> result) {
        Log.e("responseDownload", "responseDownload");
        getInstanceTemplate();
        closeSwipe();

    }

    @Override
    public void instanceProgressUpdate(String currentFile, int progress, int total) {

    }

    /**
     * Does nothing when the view is not bound or no refresh is showing, so any callback can call
     * it.
     */
    public void closeSwipe() {
        if (swipe_layout != null && swipe_layout.isRefreshing())
            swipe_layout.setRefreshing(false);
    }

    @Override
    public void onError(String error) {
        Log.e("onError", "onError");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reloads for every result code, including a cancelled return.
        if (requestCode == CODE_GP) {
            getInstanceTemplate();
        }

    }

    /**
     * Creates a new bottom sheet dialog on each call, replacing the one held in the field.
     */
    private void setUpMyBottomSheetDialog() {
        bottomSheetDialog = new BottomSheetDialog(
                getActivity(), R.style.MaterialDialogSheet);
        View sheetView = getLayoutInflater().inflate(R.layout.layout_bottom_sheet, null);
        bottomSheetDialog.setContentView(sheetView);


    }


}
