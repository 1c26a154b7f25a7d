/*
 * Shows the device's pending inspection forms for one inspection type, and optionally one office,
 * as a list of groups with counts, and fills that list from the server when needed. Once the view
 * is built, a delayed call to getInstanceTemplate reads pending instances from the local store.
 * For the RES, CC and RANDOM types with no office, an empty result or a swipe triggers
 * downloadInspectionList. Its reply is kept in inspectionServeyList, missing templates are fetched
 * through DownloadFormsTask, and that task's completion leads to downloadInstance, which fetches
 * each absent instance, while each instance completion reloads the list. All these steps share one
 * progress dialog, and returning from either launched activity with CODE_GP reloads the list.
 */
package in.brivotia.res.res.fragments;

import android.app.ProgressDialog;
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
import in.brivotia.res.res.activity.InspectionPendingUploadedTabsActivity;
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

public class InspectionsCounterListFragment extends Fragment implements FormDownloaderListener, InstanceDownloaderListener {
    /**
     * Preference keys recording whether the swipe hint overlay should still be shown.
     * setDemoScreen uses the GP key for every type except RES and CC, so RANDOM shares it with the
     * GP types.
     */
    public static String DEMO_SCREEN_RES = "DEMO_SCREEN_RES";
    public static String DEMO_SCREEN_GP = "DEMO_SCREEN_GP";
    public static String UPLOADED_GP_DATA = "uploadedGP";

    private ProgressDialog dialog;
    private RecyclerView rv_list;
    private InstanceTemplateAdapter adapter;
    /**
     * Grouped rows shown by the adapter, one per form id or per work type id. getInstanceTemplate
     * replaces this reference with a new list on every load and then hands that list to the
     * adapter.
     */
    private ArrayList<InstanceGroupData> instanceGroupDataArrayList = new ArrayList<>();
    private View snackbar;
    private DatabaseHelper db;
    private DownloadFormsTask downloadFormsTask;
    private String temlateUrl;
    private SharedPreferences sp;
    /**
     * Parsed server reply, read by both setData and downloadInstance, so it must be filled before
     * either runs. It starts empty, so a download step reached before any reply does nothing.
     */
    private ArrayList<InspectionServeyData> inspectionServeyList = new ArrayList<>();
    private BottomSheetDialog bottomSheetDialog;
    private InstanceDownloadFormsTask downloadInstanceFormsTask;
    private ArrayList<InspectionServeyData> inspectionUploadedServeyList = new ArrayList<>();
    private TextView tv_inspection_next;
    private SwipeRefreshLayout swipe_layout;
    private FloatingActionButton fab_open_files;
    /**
     * Read from the fragment arguments in onCreateView. It is compared without case against RES,
     * CC and RANDOM throughout and is dereferenced with no null check, so the factory call must
     * supply it.
     */
    private String whichInspection;
    private View page_demo;
    private View iv_swipe_pull;
    private View ll_add_new_inspections;
    /**
     * Null when the one-argument factory was used. A null value selects grouping by form id and
     * allows the server refresh; a set value disables refresh and groups rows by work type.
     */
    private String officeId;

    private TextView tv_inspection_main_hint;
    /**
     * Request code shared by GpWorkActivity and InspectionPendingUploadedTabsActivity;
     * onActivityResult reloads on it whatever the result code.
     */
    private static final int CODE_GP=787;
    /**
     * The arguments go into the Bundle so they survive fragment recreation, which plain fields
     * would not.
     */
    public static InspectionsCounterListFragment getInstance(String whichInspection){
        InspectionsCounterListFragment inspectionsCounterListFragment=new InspectionsCounterListFragment();
        Bundle bundle=new Bundle();
        bundle.putString("whichInspection",whichInspection);
        inspectionsCounterListFragment.setArguments(bundle);

        return inspectionsCounterListFragment;
    }
    public static InspectionsCounterListFragment getInstance(String whichInspection,String officeId){
        InspectionsCounterListFragment inspectionsCounterListFragment=new InspectionsCounterListFragment();
        Bundle bundle=new Bundle();
        bundle.putString("whichInspection",whichInspection);
        bundle.putString("officeId",officeId);
        inspectionsCounterListFragment.setArguments(bundle);

        return inspectionsCounterListFragment;
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.activity_instance_main, container, false);

        // Both arguments are read here, before any listener that uses them can fire.
        // getArguments() must be non-null, which both factories ensure.
        officeId=getArguments().getString("officeId");
        whichInspection=getArguments().getString("whichInspection");
        rv_list = (RecyclerView) view.findViewById(R.id.rv_list);
        snackbar = view.findViewById(R.id.layout_instance_snackbar);
        fab_open_files = view.findViewById(R.id.fab_open_files);
        swipe_layout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_instance_main);
        page_demo = view.findViewById(R.id.rl_view_all_list_item_demo);
        iv_swipe_pull =  view.findViewById(R.id.iv_swipe_pull);
        ll_add_new_inspections=view.findViewById(R.id.ll_add_new_inspections);
        tv_inspection_main_hint=(TextView)view.findViewById(R.id.tv_inspection_main_hint);
        tv_inspection_next=(TextView)view.findViewById(R.id.tv_inspection_next);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The dialog appears at once and stays up until the delayed first load in
        // getInstanceTemplate dismisses it. setCancelable(false) stops the user from hiding it
        // meanwhile.
        dialog = new ProgressDialog(getActivity(), ProgressDialog.THEME_HOLO_DARK);
        dialog.setMessage(getActivity().getString(R.string.please_wait));
        dialog.setCancelable(false);
        dialog.show();
        sp = PrefManager.with(getActivity()).getSharedPreferences();

        // A RuntimeException from directory creation is swallowed so the screen still opens, and
        // any later storage step may then fail on its own.
        try {
            Collect.createODKDirs();
        } catch (RuntimeException r) {

        }
        setDemoScreen();
        db = DatabaseHelper.getInstance(getActivity());
        swipe_layout.setColorSchemeResources(android.R.color.holo_red_dark, android.R.color.holo_green_dark, android.R.color.holo_orange_dark);
        swipe_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh reaches the server only when no office is set and the type is one of
                // the three server-backed ones. In every other case the refresh only stops the
                // spinner, and only the no-office case builds the bottom sheet.
                if(officeId==null){
                    if (whichInspection.equalsIgnoreCase("RES") ||whichInspection.equalsIgnoreCase("CC") ||whichInspection.equalsIgnoreCase("RANDOM")) {
                        downloadInspectionList();
                    } else {
                        closeSwipe();
                        setUpMyBottomSheetDialog();
                    }
                }
                else {
                    closeSwipe();
                }

            }
        });
        // The add button opens GpWorkActivity, so it is hidden for the three server-fed types and
        // shown for all others.
        fab_open_files.setVisibility((whichInspection.equalsIgnoreCase("RES") ||whichInspection.equalsIgnoreCase("CC")||whichInspection.equalsIgnoreCase("RANDOM")) ? View.GONE : View.VISIBLE);
        fab_open_files.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(getActivity(), GpWorkActivity.class),CODE_GP);

            }
        });
        // The first load waits two seconds. setUpAdapter runs straight after this line, so the
        // adapter exists before getInstanceTemplate calls updateList, and onDestroyView clears
        // this callback.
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
        // The flag defaults to true, so the overlay keeps appearing until the user taps it once.
        // The tap then stores false under the key picked by the same condition.
        boolean showDemo = sp.getBoolean(!whichInspection.equalsIgnoreCase("RES") &&!whichInspection.equalsIgnoreCase("CC") ? DEMO_SCREEN_GP : DEMO_SCREEN_RES, true);

        if (showDemo) {
            page_demo.setVisibility(View.VISIBLE);
            // The add-new hint inside the overlay matters only where the add button is visible, so
            // it is shown only for types other than RES and CC.
            if(!whichInspection.equalsIgnoreCase("RES") && !whichInspection.equalsIgnoreCase("CC")){
                ll_add_new_inspections.setVisibility(View.VISIBLE);
            }

            startAnimation();

        } else {
            page_demo.setVisibility(View.GONE);
        }
        page_demo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                page_demo.setVisibility(View.GONE);
                // commit() writes synchronously, so the flag is stored before the tap handler
                // returns.
                sp.edit().putBoolean(!whichInspection.equalsIgnoreCase("RES") &&!whichInspection.equalsIgnoreCase("CC") ? DEMO_SCREEN_GP : DEMO_SCREEN_RES, false).commit();
            }
        });
    }

    /**
     * Restarts the same animation from onAnimationEnd, so the pull hint loops for as long as the
     * view lives; no call stops it.
     */
    private void startAnimation() {
        Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_move_right_to_left);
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
     * RES and CC append the string userId preference, while RANDOM appends the integer userIdInt,
     * which is 0 if unset. Any other type leaves the url empty, but the refresh and auto-load
     * paths call this method only for those three types.
     */
    private void downloadInspectionList() {
        String url = "";
        if (whichInspection.equalsIgnoreCase("RES")) {
            url = "https://resowms.mp.gov.in/ws/fetchInspectionPendingBills/" + sp.getString("userId", "");
        }else if(whichInspection.equalsIgnoreCase("CC")){
            url = "https://resowms.mp.gov.in/ws/fetchCCInspectionPendingWorks/" + sp.getString("userId", "");
        }else if(whichInspection.equalsIgnoreCase("RANDOM")){
            url = "https://resowms.mp.gov.in/ws/fetchRandomInspection/" + sp.getInt("userIdInt", 0);
        }

        Log.e("downloadInspectionList", url);
        dialog.show();

        {
            JsonArrayRequest jsonRequest = new JsonArrayRequest(Request.Method.GET, url, null,
                    new Response.Listener<JSONArray>() {
                        @Override
                        public void onResponse(JSONArray response) {
                            Log.e("response", response.toString());

                            // Gson maps each array element to an InspectionServeyData. The field
                            // is replaced outright, so items from an earlier download are dropped.
                            inspectionServeyList = new Gson().fromJson(response.toString(), new TypeToken<ArrayList<InspectionServeyData>>() {
                            }.getType());

                            // setData runs before the dialog is dismissed. If it starts a template
                            // download it shows the dialog again, and that task's listener
                            // dismisses it later.
                            setData();
                            dialog.dismiss();

                            closeSwipe();
                        }

                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Errors are shown through the shared handler on the snackbar view, and the
                    // list stays as it was.
                    VolleyRequestQueueController.responseVolleyErrorHandler(error,snackbar);

                    dialog.dismiss();
                    closeSwipe();
                }

            });


            jsonRequest.setRetryPolicy(VolleyRequestQueueController.getDefaultRetryPolicy());
            VolleyRequestQueueController.getInstance(getActivity()).addToRequestQueue(jsonRequest);
        }

    }

    /**
     * Collects a FormDetails for each template whose id is not yet in the forms table, building
     * its download URL as templateURL followed by keyForUrlInstance. With nothing missing it goes
     * straight to downloadInstance. Otherwise the template task runs first and
     * formsDownloadingComplete continues the chain, so instances are fetched only after their
     * templates are stored.
     */
    private void setData() {
        ArrayList<FormDetails> formList = new ArrayList<>();

        for (InspectionServeyData inspectionServeyData : inspectionServeyList) {
            if (!checkTemplateExist(inspectionServeyData.getTemplateId())) {
                FormDetails formDetails = new FormDetails("" + inspectionServeyData.getTemplateId(), inspectionServeyData.getWorkTypeName(), inspectionServeyData.getTemplateURL() + inspectionServeyData.getKeyForUrlInstance(),whichInspection);
                formList.add(formDetails);
            }

        }

        if (formList.size() == 0) {
            downloadInstance();
        } else {
            dialog.show();
            downloadFormsTask = new DownloadFormsTask();
            downloadFormsTask.setDownloaderListener(InspectionsCounterListFragment.this);
            downloadFormsTask.execute(formList);

        }


    }

    /**
     * A no-argument Handler, bound to the looper of the thread that builds the fragment; it is
     * used only for the delayed first load.
     */
    private final Handler handler = new Handler();

    /**
     * Any row in the cursor for this work type id counts as present, and the cursor is closed on
     * both branches.
     */
    private boolean checkTemplateExist(int workTypeId) {
        Log.e("fileName", "checkTemplateExist");
        Log.e("workTypeId", "" + workTypeId + " workTypeId");
        FormsDao fd = new FormsDao();
        Cursor cursor = fd.getFormsCursorForWorkTypeId(workTypeId + "");
        Log.e("CursorCount", cursor.getCount() + " ritu");
        if (cursor.moveToNext()) {
            cursor.close();
            return true;
        } else {
            cursor.close();
            return false;
        }
    }

    /**
     * Same test as checkTemplateExist, but against stored instances of the current inspection
     * type, so the same instance id stored under another type counts as absent.
     */
    private boolean checkInstanceExist(int instanceId) {
        Log.e("fileName", "checkInstanceExist");
        Log.e("instanceId", "" + instanceId + " instanceId");
        InstancesDao instancesDao = new InstancesDao();
        Cursor cursor = instancesDao.checkInstanceInstanceExist(instanceId + "", whichInspection);
        Log.e("CursorCount", cursor.getCount() + " ritu");
        if (cursor.moveToNext()) {
            cursor.close();
            return true;
        } else {
            cursor.close();
            return false;
        }
    }

    private void setUpAdapter() {
        rv_list.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter starts with the field's initial empty list. Later loads replace that list
        // and pass the new one through updateList.
        adapter = new InstanceTemplateAdapter(null, InspectionsCounterListFragment.this, instanceGroupDataArrayList);
        rv_list.setAdapter(adapter);
    }

    /**
     * Rebuilds the grouped list from the local store. For example, pending rows with form ids A, A
     * and B give two entries, A with count 2 and B with count 1, each represented by the first row
     * of its group.
     */
    public void getInstanceTemplate() {
        instanceGroupDataArrayList = new ArrayList<>();
        if (!dialog.isShowing()) {
            dialog.show();
        }

        InstancesDao instancesDao=new InstancesDao();
        Cursor cursor;
        ArrayList<InstanceGroupData> instanceGroupDataListAll=new ArrayList<>();
        if(officeId==null){
            cursor=instancesDao.getInstanceTemplateListWithStatus(whichInspection,"Pending");
            Log.e("cursorCount1",cursor.getCount()+" rt");
            while (cursor.moveToNext()) {
                InstanceGroupData instanceGroupData = new InstanceGroupData(cursor.getString(cursor.getColumnIndex("jrFormId")), cursor.getString(cursor.getColumnIndex("templateName")), cursor.getString(cursor.getColumnIndex("jrFormId")));
                instanceGroupDataListAll.add(instanceGroupData);
            }
        }
        else {
            // With an office set, rows whose stored jsonObjectInspection parses to null are
            // skipped, and each kept row also carries its workTypeId for grouping.
            cursor=instancesDao.getInstanceTemplateListWithStatus(whichInspection,officeId,"Pending");
            Log.e("cursorCount2",cursor.getCount()+" rt");
            while (cursor.moveToNext()){
                InspectionServeyData inspectionServeyData = new Gson().fromJson(cursor.getString(cursor.getColumnIndex("jsonObjectInspection")), new TypeToken<InspectionServeyData>() {}.getType());
                if(inspectionServeyData!=null){
                    InstanceGroupData instanceGroupData = new InstanceGroupData(cursor.getString(cursor.getColumnIndex("jrFormId")), cursor.getString(cursor.getColumnIndex("templateName")), cursor.getString(cursor.getColumnIndex("jrFormId")),cursor.getString(cursor.getColumnIndex("workTypeId")));
                    instanceGroupDataListAll.add(instanceGroupData);
                }

            }
        }
        cursor.close();

        // group by form id, or by work type id when an office is selected
        ArrayList<String> groupedIds=new ArrayList<>();
        // groupedIds holds the keys already emitted, so only the first row of each group is added.
        // Its count comes from a full scan of the list, which makes grouping quadratic in the
        // number of rows.
        for (InstanceGroupData instanceGroupData:instanceGroupDataListAll){
            if(officeId==null){
                if(!groupedIds.contains(instanceGroupData.getJreFormId())){
                    int numberOfInstance=getNumberInstance(instanceGroupDataListAll,instanceGroupData.getJreFormId()).size();
                    instanceGroupData.setNumberOfInstance(numberOfInstance+"");
                    instanceGroupDataArrayList.add(instanceGroupData);
                    groupedIds.add(instanceGroupData.getJreFormId());
                }
            }
            else {
                if(!groupedIds.contains(instanceGroupData.getWorkTypeId())){
                    int numberOfInstance=getNumberInstanceWorkTypeId(instanceGroupDataListAll,instanceGroupData.getWorkTypeId()).size();
                    instanceGroupData.setNumberOfInstance(numberOfInstance+"");
                    instanceGroupDataArrayList.add(instanceGroupData);
                    groupedIds.add(instanceGroupData.getWorkTypeId());
                }
            }

        }

        adapter.updateList(instanceGroupDataArrayList);
        dialog.dismiss();

        // An empty local list for a server-backed type with no office starts a download on its
        // own. That chain ends in instanceDownloadingComplete, which calls this method again.
        if(officeId==null && instanceGroupDataArrayList.size()==0 && (whichInspection.equalsIgnoreCase("RES") || whichInspection.equalsIgnoreCase("CC") || whichInspection.equalsIgnoreCase("RANDOM"))){
            downloadInspectionList();
        }

        // The hint text shows only when there are no groups.
        tv_inspection_main_hint.setVisibility(instanceGroupDataArrayList.size()>0?View.GONE:View.VISIBLE);

    }

    /**
     * Returns every row whose form id matches, ignoring case; getInstanceTemplate uses only the
     * size, as the group count.
     */
    private ArrayList<InstanceGroupData> getNumberInstance(ArrayList<InstanceGroupData> instanceGroupDataList,String jrFormId){
        ArrayList<InstanceGroupData> numberInstance=new ArrayList<>();
        for (InstanceGroupData igd:instanceGroupDataList){
            if(jrFormId.equalsIgnoreCase(igd.getJreFormId())){
                numberInstance.add(igd);
            }
        }

        return numberInstance;
    }
    /**
     * Work type counterpart of getNumberInstance, used when an office is set.
     */
    private ArrayList<InstanceGroupData> getNumberInstanceWorkTypeId(ArrayList<InstanceGroupData> instanceGroupDataList,String workTypeId){
        ArrayList<InstanceGroupData> numberInstance=new ArrayList<>();
        for (InstanceGroupData igd:instanceGroupDataList){
            if(workTypeId.equalsIgnoreCase(igd.getWorkTypeId())){
                numberInstance.add(igd);
            }
        }

        return numberInstance;
    }

    /**
     * Called by the adapter when a group is tapped. It passes the group's form id and work type id
     * along with the type and office, and uses CODE_GP so the counts reload on return.
     */
    public void openInstanceList(InstanceGroupData instanceGroupData) {

        Intent intent = new Intent(getActivity(), InspectionPendingUploadedTabsActivity.class);
        intent.putExtra("formMode", "editSaved");
        intent.putExtra("typeOfInspection", whichInspection);
        intent.putExtra("jrFormId", instanceGroupData.getJreFormId());
        intent.putExtra("workTypeId",instanceGroupData.getWorkTypeId());
        intent.putExtra("officeId",officeId);
        startActivityForResult(intent, CODE_GP);

    }

    /**
     * A download failure only dismisses the dialog; the list is not reloaded.
     */
    @Override
    public void onError(String errorMessage) {
        Log.e("onError", "onError");
        dialog.dismiss();

    }

    @Override
    public void progressUpdate(String message, int progress, int max) {

    }

    @Override
    public void formsDownloadingComplete(HashMap<FormDetails, String> result) {
        Log.e("forms", "formsDownloadingComplete");
        Set<FormDetails> keys = result.keySet();
        StringBuilder b = new StringBuilder();
        for (FormDetails k : keys) {
            b.append(k.formName + " (" + ((k.formVersion != null) ? (getString(R.string.version) + ": " + k.formVersion + " ") : "") + ("ID: " + k.formID) + ") - " + result.get(k));
            b.append("\n\n");
            if (result.get(k).contains(Collect.getInstance().getString(R.string.success))) {
            }
        }
        Log.e("msg2", b.toString().trim());
        downloadInstance();
        dialog.dismiss();
    }

    /**
     * For each server item with no stored instance of this type, starts its own
     * InstanceDownloadFormsTask with a one-element list. Several missing items therefore mean
     * several separate tasks and several completion callbacks.
     */
    private void downloadInstance() {
        SharedPreferences sp= PrefManager.with(getActivity()).getSharedPreferences();
        int userIdInt=sp.getInt("userIdInt",0);
        String loggedInUserRole=sp.getString("loggedInUserRole","");
        boolean isRandom=whichInspection.equalsIgnoreCase("RANDOM");

        for (InspectionServeyData inspectionServeyData : inspectionServeyList) {
            Log.e("id", inspectionServeyData.getInstanceId() + "");
            if (!checkInstanceExist(inspectionServeyData.getInstanceId())) {

                // The dialog is shown only while the host activity is not finishing, and
                // getActivity() must be non-null at this point.
                if (!getActivity().isFinishing()) {
                    dialog.show();
                }

                ArrayList<FormDetails> formList = new ArrayList<>();
                // The instance URL carries the id, user and role as query parameters, with
                // isWorkId=true added only for RANDOM. For instance id 42, userIdInt 7 and role R,
                // it ends in "?id=42&userId=7&roleId=R". The whole server item is also passed
                // along, serialized as JSON.
                FormDetails formDetails = new FormDetails(inspectionServeyData.getInstanceId() + "", inspectionServeyData.getWorkTypeName(), inspectionServeyData.getWorkTypeName() + " >> " + inspectionServeyData.getWorksubTypeName() + ", " + inspectionServeyData.getBillStatus(),inspectionServeyData.getConstructionName(),inspectionServeyData.getLineDepartmentName(),inspectionServeyData.getBillNo(),inspectionServeyData.getInspectionName(),inspectionServeyData.getBillDate(), inspectionServeyData.getInstanceURL()+"?id="+inspectionServeyData.getInstanceId()+"&userId="+userIdInt+"&roleId="+loggedInUserRole+(isRandom? ("&isWorkId="+isRandom): ""), inspectionServeyData.getUploadInstanceURL(), inspectionServeyData.getTemplateURL(), inspectionServeyData.getTemplateId() + "",inspectionServeyData.getRegistrationNo(),whichInspection,inspectionServeyData.getImageUploadURL(),inspectionServeyData.getFileUploadURL(),"Pending",inspectionServeyData.getWorkName(),new Gson().toJson(inspectionServeyData));
                formList.add(formDetails);

                downloadInstanceFormsTask = new InstanceDownloadFormsTask();
                downloadInstanceFormsTask.setDownloaderListener(InspectionsCounterListFragment.this);
                downloadInstanceFormsTask.execute(formList);
            }

        }

    }

    @Override
    public void instanceProgressUpdate(String message, int progress, int max) {

    }

    @Override
    public void instanceDownloadingComplete(HashMap<FormDetails, String> result) {
        Log.e("responseDownload", "responseDownload");
        getInstanceTemplate();
        closeSwipe();
        dialog.dismiss();
    }

    /**
     * Null-safe, so network callbacks may call it, and it turns the spinner off only when it is
     * on.
     */
    public void closeSwipe() {
        if (swipe_layout != null) {
            if (swipe_layout.isRefreshing()) {
                swipe_layout.setRefreshing(false);
            }
        }

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result from either activity launched with CODE_GP, including a cancel, triggers a
        // reload.
        if (requestCode==CODE_GP) {
            getInstanceTemplate();
        }
    }


    /**
     * Builds a new bottom sheet with the shared sheet layout each time a refresh reaches it and
     * keeps it in bottomSheetDialog.
     */
    private void setUpMyBottomSheetDialog() {
        bottomSheetDialog = new BottomSheetDialog(getActivity(), R.style.MaterialDialogSheet);
        View sheetView = getLayoutInflater().inflate(R.layout.layout_bottom_sheet, null);
        bottomSheetDialog.setContentView(sheetView);
    }


}
