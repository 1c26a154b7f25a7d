/*
 * Lists the uploaded inspections for one inspection type, grouped into one row per group id, and
 * opens a detail screen for a chosen group. After the view is built, a progress dialog appears and
 * a download runs 2 seconds later, and again on each swipe-to-refresh. The download fetches a JSON
 * array from a URL picked by user role and inspection type. The reply replaces
 * inspectionServeyList, which getInstanceTemplate groups and hands to the adapter.
 * openInstanceList fills the display fields of the matching survey records and sends them to
 * InspectionPendingUploadedTabsActivity, and its return regroups from the in-memory list. A
 * one-time demo overlay is tracked in shared preferences under one flag for RES and CC and another
 * for all other types.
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

import androidx.annotation.NonNull;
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
import in.brivotia.res.dao.InstancesDao;
import in.brivotia.res.res.PrefManager;
import in.brivotia.res.res.activity.InspectionPendingUploadedTabsActivity;
import in.brivotia.res.res.activity.LoginActivity;
import in.brivotia.res.res.adapters.InstanceTemplateAdapter;
import in.brivotia.res.res.db.DatabaseHelper;
import in.brivotia.res.res.models.InspectionServeyData;
import in.brivotia.res.res.request.VolleyRequestQueueController;
import in.brivotia.res.tasks.DownloadFormsTask;
import in.brivotia.res.tasks.InstanceDownloadFormsTask;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;

public class InspectionsCounterUploadedListFragment extends Fragment {

    private RecyclerView rv_list;
    private FloatingActionButton fab_open_files;
    /**
     * Replaced with a new list on every getInstanceTemplate call and handed to the adapter through
     * updateList, so the list passed in setUpAdapter is only the starting content.
     */
    private ArrayList<InstanceGroupData> instanceGroupDataArrayList=new ArrayList<>();
    private InstanceTemplateAdapter adapter;

    private SwipeRefreshLayout swipe_layout;
    private DownloadFormsTask downloadFormsTask;
    private BottomSheetDialog bottomSheetDialog;
    private View snackbar;
    private InstanceDownloadFormsTask downloadInstanceFormsTask;
    private View page_demo,iv_swipe_pull,ll_add_new_inspections;
    /**
     * Demo overlay flag keys: RES and CC share DEMO_SCREEN_RES, and any other inspection type
     * reads DEMO_SCREEN_GP.
     */
    public static String DEMO_SCREEN_RES="DEMO_SCREEN_RES",DEMO_SCREEN_GP="DEMO_SCREEN_GP",UPLOADED_GP_DATA="uploadedGP";
    private SharedPreferences sp;
    private ProgressDialog dialog;
    /**
     * True when the stored loggedInUserRole is in LoginActivity.OFFICER_TYPE_LIST_INSPECTION; it
     * outranks the inspection type when the download URL is chosen.
     */
    private boolean isUserSQM;
    /**
     * Records parsed from the last successful download, replaced whole on each response and read
     * by both the grouping and openInstanceList.
     */
    private ArrayList<InspectionServeyData> inspectionServeyList=new ArrayList<>();
    /**
     * officeId stays null when the fragment comes from the one-argument getInstance, which selects
     * the office-based grouping branch.
     */
    private String whichInspection,temlateUrl,officeId;
    private DatabaseHelper db;
    private TextView tv_inspection_main_hint,tv_inspection_next;
    private ArrayList<InspectionServeyData> inspectionUploadedServeyList = new ArrayList<>();
    /**
     * Request code for the detail activity; onActivityResult regroups only for this code.
     */
    private static final int CODE_GP = 787;
    /**
     * Holds the delayed first download so that onDestroyView can cancel it with
     * removeCallbacksAndMessages.
     */
    private final Handler handler = new Handler();
    /**
     * whichInspection must be non-null, because onViewCreated and setDemoScreen call
     * equalsIgnoreCase on it.
     */
    public static InspectionsCounterUploadedListFragment getInstance(String whichInspection)
    {
        InspectionsCounterUploadedListFragment fragment=new InspectionsCounterUploadedListFragment();
        Bundle bundle=new Bundle();
        bundle.putString("whichInspection",whichInspection);
        fragment.setArguments(bundle);
        return fragment;
    }
    /**
     * A non-null officeId makes getInstanceTemplate take the work-type branch instead of the
     * office branch.
     */
    public static InspectionsCounterUploadedListFragment getInstance(String whichInspection,String officeId)
    {
        InspectionsCounterUploadedListFragment fragment=new InspectionsCounterUploadedListFragment();
        Bundle bundle=new Bundle();
        bundle.putString("whichInspection",whichInspection);
        bundle.putString("officeId",officeId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view=  inflater.inflate(R.layout.activity_instance_main,container,false);
        // getArguments() must be non-null, so the fragment has to be created through one of the
        // getInstance methods.
        officeId =getArguments().getString("officeId");

        whichInspection=getArguments().getString("whichInspection");
        rv_list=view.findViewById(R.id.rv_list);
        snackbar=view.findViewById(R.id.layout_instance_snackbar);
        fab_open_files=view.findViewById(R.id.fab_open_files);
        swipe_layout=view.findViewById(R.id.swipe_refresh_instance_main);
         page_demo = view.findViewById(R.id.rl_view_all_list_item_demo);
        iv_swipe_pull = view.findViewById(R.id.iv_swipe_pull);
        ll_add_new_inspections = view.findViewById(R.id.ll_add_new_inspections);
        tv_inspection_main_hint =(TextView) view.findViewById(R.id.tv_inspection_main_hint);
        tv_inspection_next =(TextView) view.findViewById(R.id.tv_inspection_next);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Shown at once and kept up through the 2-second delay until the first download's success
        // or error listener dismisses it.
        dialog = new ProgressDialog(getActivity(), ProgressDialog.THEME_HOLO_DARK);
        dialog.setMessage(getActivity().getString(R.string.please_wait));
        dialog.setCancelable(false);
        dialog.show();
        sp = PrefManager.with(getActivity()).getSharedPreferences();


        // A RuntimeException while creating the directories is swallowed, so the screen still
        // opens.
        try {
            Collect.createODKDirs();
        } catch (RuntimeException e) {
        }
        // An empty string is the default when no role is stored, and it is matched against the
        // list like any other role.
        isUserSQM= Arrays.asList(LoginActivity.OFFICER_TYPE_LIST_INSPECTION).contains(sp.getString("loggedInUserRole", ""));

        setDemoScreen();
        db = DatabaseHelper.getInstance(getActivity());

        swipe_layout.setColorSchemeResources(android.R.color.holo_red_dark, android.R.color.holo_green_dark,
                android.R.color.holo_orange_dark);
        swipe_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                downloadInspectionList();
            }
        });
        // The add button is hidden for RES and CC and shown for every other type, matching the
        // add-new hint in setDemoScreen.
        fab_open_files.setVisibility(whichInspection.equalsIgnoreCase("RES") ||whichInspection.equalsIgnoreCase("CC")?View.GONE:View.VISIBLE);
        // Because of the 2000 ms delay, setUpAdapter below has run before any response arrives, so
        // the adapter exists when getInstanceTemplate calls updateList.
        handler.postDelayed(new Runnable() {
            public void run() {
                downloadInspectionList();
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
        // The flag defaults to true, so on the first visit the overlay is shown. For example, a
        // first visit to a non-RES type reads DEMO_SCREEN_GP as missing, shows the overlay and the
        // add-new hint, and starts the swipe animation.
        if (sp.getBoolean(whichInspection.equalsIgnoreCase("RES") ||whichInspection.equalsIgnoreCase("CC")?DEMO_SCREEN_RES:DEMO_SCREEN_GP,true))
        {
            page_demo.setVisibility(View.VISIBLE);
            if (!whichInspection.equalsIgnoreCase("RES") && !whichInspection.equalsIgnoreCase("CC"))
            {
                ll_add_new_inspections.setVisibility(View.VISIBLE);
            }
            startAnimation();
        }
        else
        {
            page_demo.setVisibility(View.GONE);
        }
        page_demo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                page_demo.setVisibility(View.GONE);
                // commit() writes synchronously, so the overlay stays hidden on later visits for
                // this group of types.
                sp.edit().putBoolean(whichInspection.equalsIgnoreCase("RES") ||whichInspection.equalsIgnoreCase("CC")?DEMO_SCREEN_RES:DEMO_SCREEN_GP,false).commit();

            }
        });
    }
    private void startAnimation()
    {
        Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_move_right_to_left);

        //to set the animation listener.
        anim.setAnimationListener(new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation animation) { }
            @Override
            public void onAnimationEnd(Animation animation)
            {
                // Restarting the same animation when it ends makes the swipe hint repeat for as
                // long as the view exists.
                iv_swipe_pull.startAnimation(anim);
            }
            @Override
            public void onAnimationRepeat(Animation animation) { }
        });

       iv_swipe_pull.startAnimation(anim);
    }



    /**
     * The role is checked first: SQM users build the URL from the integer userIdInt (default 0).
     * Other users get the CC, RES or RANDOM endpoint with the string userId appended.
     */
    private void downloadInspectionList() {
        String url="";


            if (isUserSQM)
                url= "https://works-monitor.example/sqm/ws/fetchInspectionCompletedWorks/"+sp.getInt("userIdInt", 0);
            else if (whichInspection.equalsIgnoreCase("CC"))
                url= "https://works-monitor.example/ws/fetchCCInspectionCompletedWorks/"+sp.getString("userId","");
            else if (whichInspection.equalsIgnoreCase("RES"))
                url= "https://works-monitor.example/ws/fetchInspectionCompletedRESBills/"+sp.getString("userId","");
            else if (whichInspection.equalsIgnoreCase("RANDOM"))
                url= "https://works-monitor.example/ws/fetchInspectionCompletedRandom/"+sp.getString("userId","");


        Log.e("downloadInspectionList",url);

        // Shown again for swipe refreshes; both listeners dismiss it and stop the refresh spinner
        // through closeSwipe.
        dialog.show();
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(Request.Method.GET, url,null,
                new Response.Listener<JSONArray>() {

                    @Override
                    public void onResponse(JSONArray response) {
                        Log.e("response",response.toString());
                        // Gson maps each JSON object to an InspectionServeyData through the
                        // TypeToken. The new list replaces the old one before regrouping, so
                        // records from earlier downloads do not pile up.
                        inspectionServeyList=new Gson().fromJson(response.toString(), new TypeToken<ArrayList<InspectionServeyData>>(){}.getType());
                        getInstanceTemplate();
                        dialog.dismiss();
                        closeSwipe();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On error the old records and grouped rows stay on screen; only the
                        // message is shown through the snackbar view.
                        VolleyRequestQueueController.responseVolleyErrorHandler(error, snackbar);
                        dialog.dismiss();
                        closeSwipe();
                    }
                });

        jsonArrayRequest.setRetryPolicy(VolleyRequestQueueController.getDefaultRetryPolicy());
        // The request is queued on the shared Volley queue, and the listeners run later on the
        // main thread.
        VolleyRequestQueueController.getInstance(getActivity()).addToRequestQueue(jsonArrayRequest);
    }

    private void setUpAdapter() {
        rv_list.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter=new InstanceTemplateAdapter(null, this, instanceGroupDataArrayList);
        rv_list.setAdapter(adapter);
    }

    /**
     * Builds one template entry per downloaded record from its office id and office name, then
     * keeps the first entry for each getJreFormId and stores the entry count. For example, with
     * jreFormId values A, A and B, the result is row A with "2" and row B with "1", in first-seen
     * order.
     */
    public void getInstanceTemplate() {
        instanceGroupDataArrayList=new ArrayList<>();
        // Also reached from onActivityResult, when the dialog may already be dismissed, hence the
        // check.
        if (!dialog.isShowing())
            dialog.show();
        ArrayList<InstanceGroupData> inspectionTemplateList=new ArrayList<>();


            if (officeId==null)
            {
                Cursor cursor= new InstancesDao().getInstanceTemplateListWithStatus(whichInspection,"Pending");
                Log.e("cursorCount1",cursor.getCount()+" rt");
                cursor.close();
                for (InspectionServeyData inspectionServeyData : inspectionServeyList)
                {

                    // Concatenating with "" turns the numeric id into text, and a null office name
                    // becomes the text "null".
                    inspectionTemplateList.add(new InstanceGroupData(inspectionServeyData.getExecutiveEngineerOfficeId()+"",inspectionServeyData.getExecutiveEngineerOfficeName()+"", ""));

                }






            }



        // Ids already emitted, so each group appears once; contains() on a list scans it, so the
        // grouping takes quadratic time in the number of records.
        ArrayList<String> groupedIds=new ArrayList<>();
        for (InstanceGroupData instanceGroupData:inspectionTemplateList) {
            if (officeId==null)
            {

                if (!groupedIds.contains(instanceGroupData.getJreFormId())) {
                    // The count is stored as a string and equals the number of template entries
                    // whose id matches case-insensitively.
                    instanceGroupData.setNumberOfInstance(getNumberInstance(inspectionTemplateList,instanceGroupData.getJreFormId()).size()+"");
                    instanceGroupDataArrayList.add(instanceGroupData);
                    groupedIds.add(instanceGroupData.getJreFormId());
                }

            }
              else
            {
                if (!groupedIds.contains(instanceGroupData.getWorkTypeId())) {
                    instanceGroupData.setNumberOfInstance(getNumberInstanceWorkTypeId(inspectionTemplateList,instanceGroupData.getWorkTypeId()).size()+"");
                    instanceGroupDataArrayList.add(instanceGroupData);
                    groupedIds.add(instanceGroupData.getWorkTypeId());
                }

            }
        }//for



        adapter.updateList(instanceGroupDataArrayList);
        dialog.dismiss();


        // The empty hint shows when there are no groups, for example after an empty JSON array.
        tv_inspection_main_hint.setVisibility(instanceGroupDataArrayList.size()>0?View.GONE:View.VISIBLE);

    }

    /**
     * Returns the records whose office id, as text, matches case-insensitively. It sets their
     * display fields in place, so the same objects in inspectionServeyList keep these values
     * afterwards.
     */
    private ArrayList<InspectionServeyData> getNumberInstance(String executiveEngineerOfficeId) {
        ArrayList<InspectionServeyData> numberInstance =new ArrayList<>();
        for (InspectionServeyData inspectionServeyData:inspectionServeyList)
        {
            if (executiveEngineerOfficeId.equalsIgnoreCase(""+inspectionServeyData.getExecutiveEngineerOfficeId()))
            {

                // A null bill number or status adds nothing, and a null bill type adds one space.
                // For example, "Road", "Culvert", bill 12, null type and null status give "Road :
                // Culvert, Bill No.-12 ".
                inspectionServeyData.setINSPECTION_BUILDING_NAME((inspectionServeyData.getWorkTypeName() + " : " + inspectionServeyData.getWorksubTypeName() + ", " + (inspectionServeyData.getBillNo() == null ? "" : "Bill No.-" + inspectionServeyData.getBillNo()) + (inspectionServeyData.getBillType() == null ? " " : "Bill Type : " + inspectionServeyData.getBillType()) + (inspectionServeyData.getBillStatus() == null ? "" : "Bill Status : " + inspectionServeyData.getBillStatus())));
                inspectionServeyData.setSENDING_STATUS("uploaded_inspections");

                inspectionServeyData.setDISPLAY_NAME(inspectionServeyData.getWorkTypeName() + " [ " + inspectionServeyData.getRegistrationNo() + " ]");
                inspectionServeyData.setINSPECTION_DATE(inspectionServeyData.getBillDate());
                inspectionServeyData.setINSPECTION_TYPE(inspectionServeyData.getInspectionName());
                inspectionServeyData.setINSPECTION_COMPANY_NAME(inspectionServeyData.getConstructionName());
                inspectionServeyData.setINSPECTION_DEPARTMENT(inspectionServeyData.getLineDepartmentName());
                inspectionServeyData.setINSPECTION_DATE(inspectionServeyData.getInspectionUploadedDate());

                numberInstance.add(inspectionServeyData);
            }
        }
        return numberInstance;
    }

    /**
     * Matches case-insensitively; jreFormId must be non-null or equalsIgnoreCase throws a
     * NullPointerException.
     */
    private ArrayList<InstanceGroupData> getNumberInstance(ArrayList<InstanceGroupData> inspectionTemplateList, String jreFormId) {
        ArrayList<InstanceGroupData> numberInstance=new ArrayList<>();
        for (InstanceGroupData instanceGroupData:inspectionTemplateList)
        {
            if (jreFormId.equalsIgnoreCase(instanceGroupData.getJreFormId()))
            {
                numberInstance.add(instanceGroupData);
            }
        }
        return numberInstance;
    }
    /**
     * Same counting as the overload above but keyed on work type id, used when officeId is set.
     */
    private ArrayList<InstanceGroupData> getNumberInstanceWorkTypeId(ArrayList<InstanceGroupData> inspectionTemplateList, String workTypeId) {
        ArrayList<InstanceGroupData> numberInstance=new ArrayList<>();
        for (InstanceGroupData instanceGroupData:inspectionTemplateList)
        {
            if (workTypeId.equalsIgnoreCase(instanceGroupData.getWorkTypeId()))
            {
                numberInstance.add(instanceGroupData);
            }
        }
        return numberInstance;
    }

    /**
     * The records for the group's jreFormId go in as a Serializable ArrayList extra, so every
     * InspectionServeyData must serialize. The activity also gets the type, both ids, the office
     * id and the uploaded flag.
     */
    public void openInstanceList(InstanceGroupData instanceGroupData) {

            Intent intent = new Intent(getActivity(), InspectionPendingUploadedTabsActivity.class);
            intent.putExtra("formMode", 							"editSaved");
            intent.putExtra("typeOfInspection", 							whichInspection);
            intent.putExtra("jrFormId", 							instanceGroupData.getJreFormId());
            intent.putExtra("workTypeId", 							instanceGroupData.getWorkTypeId());
            intent.putExtra("isUploaded", 							true);
            intent.putExtra("listUploadedWorks", 							getNumberInstance(instanceGroupData.getJreFormId()));
            intent.putExtra("officeId", 							officeId);
            startActivityForResult(intent, CODE_GP);

    }
    /**
     * Checks for a missing layout because it runs from network callbacks, and only stops a spinner
     * that is running.
     */
    public void closeSwipe()
    {
        if (swipe_layout != null && swipe_layout.isRefreshing())
            swipe_layout.setRefreshing(false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode==CODE_GP)
            getInstanceTemplate();
    }

    /**
     * Creates the bottom sheet dialog with layout_bottom_sheet as its content but does not show
     * it.
     */
    private void setUpMyBottomSheetDialog() {
        bottomSheetDialog = new BottomSheetDialog(getActivity(),R.style.MaterialDialogSheet);
        View bottomSheetDialogView = getLayoutInflater().inflate(R.layout.layout_bottom_sheet,null);
        bottomSheetDialog.setContentView(bottomSheetDialogView);

    }
}
