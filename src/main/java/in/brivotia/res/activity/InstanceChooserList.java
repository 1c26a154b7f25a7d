/*
 * Shows the saved form instances of one form (the jrFormId intent extra), lets the user search
 * them, open one for editing or viewing, and upload finished ones to a server. Loading runs
 * through an InstanceSyncTask started with the inspection type and a Pending or Sent status. When
 * the task reports through syncComplete, or onResume finds it finished, setupAdapter re-queries
 * the instance provider and rebuilds the full list and the adapter. Uploading is two chained
 * Volley POSTs: uploadInstance sends the form XML and, on code 200, sendMedia sends the jpg files
 * beside it, then marks the instance Sent in the database and in the list. The full list, the
 * adapter and one progress dialog are shared by all of these paths.
 */
package in.brivotia.res.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import in.brivotia.res.R;
import in.brivotia.res.application.Collect;
import in.brivotia.res.dao.InstancesDao;
import in.brivotia.res.listeners.DiskSyncListener;
import in.brivotia.res.provider.InstanceProviderAPI;
import in.brivotia.res.res.PrefManager;
import in.brivotia.res.res.adapters.InstanceInspectionListAdapter;
import in.brivotia.res.res.custom.Constants;
import in.brivotia.res.res.models.InspectionServeyData;
import in.brivotia.res.res.request.Utility;
import in.brivotia.res.res.request.VolleyRequestQueueController;
import in.brivotia.res.tasks.InstanceSyncTask;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens to three sources: the sync task through syncComplete, list rows through onItemClick, and
 * the toolbar search through the query text callbacks.
 */
public class InstanceChooserList extends AppCompatActivity implements DiskSyncListener, AdapterView.OnItemClickListener,
        SearchView.OnQueryTextListener {
    private static final boolean DO_NOT_EXIT = false;
    private static final boolean EXIT = true;
    private static final String INSTANCE_LIST_ACTIVITY_SORTING_ORDER = "instanceListActivitySortingOrder";
    private static final String VIEW_SENT_FORM_SORTING_ORDER = "ViewSentFormSortingOrder";

    private ListView listView;
    private RadioButton rb_inspection_pending;

    private boolean editMode;
    private InstanceSyncTask instanceSyncTask;
    private Toolbar toolbar;
    /**
     * Full list from the last setupAdapter. Each sync replaces it with a new object. The filter
     * searches it, and the upload code indexes into it by the positions it carries.
     */
    ArrayList<InspectionServeyData> inspectionServeyDataArrayList = new ArrayList<>();
    /**
     * Created once, on the first setupAdapter in edit mode, with its own copy of the list; later
     * syncs and searches only swap its contents through setFilter.
     */
    private InstanceInspectionListAdapter adapter;

    private View snackbar;
    /**
     * One non-cancelable dialog shared by every upload; uploadInstance shows it and each success
     * or error path dismisses it.
     */
    private ProgressDialog progressbar;
    private String alertMsg;
    /**
     * Indices into the full list of the instances queued by uploadAllPendingInstance, kept in the
     * same order as its cursor list.
     */
    private ArrayList<Integer> integerArrayList = new ArrayList<Integer>();

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // The instance directories must exist before anything is read. On failure the activity
        // still completes its creation, shows an error dialog that closes it, and skips building
        // the layout.
        try {
            Collect.createODKDirs();
        } catch (RuntimeException e) {
            super.onCreate(savedInstanceState);
            createErrorDialog(e.getMessage(), EXIT);
            return;
        }

        setContentView(R.layout.chooser_list_layout);
        super.onCreate(savedInstanceState);
        // The toolbar must become the support action bar first, so that getSupportActionBar refers
        // to it when the up arrow is enabled on the next line.
        initToolbar();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        initViewsData();

    }

    /**
     * Binds the views, decides edit mode from the intent and starts the first load; each load
     * later ends in syncComplete.
     */
    private void initViewsData() {

        snackbar = findViewById(R.id.rl_choose_list_layout);
        rb_inspection_pending = findViewById(R.id.rb_inspection_pending);
        progressbar = new ProgressDialog(this);
        progressbar.setCancelable(false);


        String formMode = getIntent().getStringExtra("formMode");
        // A missing formMode counts as edit mode. Any other value, for example viewSent, leaves
        // editMode false, so setupAdapter never creates an adapter and only the empty view shows.
        if (formMode == null || "editSaved".equalsIgnoreCase(formMode)) {
            this.editMode = true;
        }

        listView = (ListView) findViewById(android.R.id.list);
        listView.setOnItemClickListener(this);

        TextView emptyView = (TextView) findViewById(android.R.id.empty);
        listView.setEmptyView(emptyView);

        // Checking the button reloads with status Pending and unchecking it reloads with Sent. The
        // new task replaces the field, so onPause and onResume detach and reattach the latest one.
        rb_inspection_pending.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

                if (b) {
                    instanceSyncTask = new InstanceSyncTask(getIntent().getStringExtra("typeOfInspection"), "Pending");
                    instanceSyncTask.setDiskSyncListener(InstanceChooserList.this);
                    instanceSyncTask.execute();

                } else {
                    instanceSyncTask = new InstanceSyncTask(getIntent().getStringExtra("typeOfInspection"), "Sent");
                    instanceSyncTask.setDiskSyncListener(InstanceChooserList.this);
                    instanceSyncTask.execute();


                }
            }
        });


        // The first load always asks for Pending, before any radio change.
        instanceSyncTask = new InstanceSyncTask(getIntent().getStringExtra("typeOfInspection"), "Pending");
        instanceSyncTask.setDiskSyncListener(this);
        instanceSyncTask.execute();


    }

    private void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up finishes this activity before the default up handling runs.
        finish();
        return super.onSupportNavigateUp();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.instance_list_menu, menu);

        final MenuItem searchItem = menu.findItem(R.id.menu_search);

        // The search action view comes from the menu resource; each text change reaches
        // onQueryTextChange.
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        searchView.setOnQueryTextListener(this);

        MenuItemCompat.setOnActionExpandListener(searchItem, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionCollapse(MenuItem menuItem) {
                // restore the full list when the search is closed
                setFilter(inspectionServeyDataArrayList);
                return true; // Return true to collapse action view
            }

            @Override
            public boolean onMenuItemActionExpand(MenuItem menuItem) {
                return true; // Return true to expand action view
            }
        });


        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case R.id.menu_sync:
                uploadAllPendingInstance();
                break;

        }

        // Other items, such as the up button, go to the superclass, which calls onSupportNavigateUp.
        return item.getItemId() == R.id.menu_sync || super.onOptionsItemSelected(item);
    }

    /**
     * Uploads every listed instance whose sending status is complete, ignoring case. For statuses
     * [complete, Sent, COMPLETE] it opens cursors for indices 0 and 2, stores [0, 2] in
     * integerArrayList and queues two uploads with messages ending 1 out of 2 and 2 out of 2. The
     * requests are queued without waiting, so the message follows the queue order, not finished
     * uploads.
     */
    private void uploadAllPendingInstance() {
        ArrayList<Cursor> pendingInspectionList = new ArrayList<Cursor>();
        integerArrayList = new ArrayList<>();

        for (int i = 0; i < inspectionServeyDataArrayList.size(); i++) {

            InspectionServeyData inspectionServeyData = inspectionServeyDataArrayList.get(i);
            if (inspectionServeyData.getSENDING_STATUS().equalsIgnoreCase("complete")) {
                InstancesDao instancesDao = new InstancesDao();
                Cursor c = instancesDao.getInstancesCursorForFilePath(inspectionServeyData.getINSTANCE_FILE_PATH());
                // The activity manages and later closes this cursor.
                startManagingCursor(c);
                Log.e("count", c.getCount() + "  gf");
                // uploadInstance reads the current row, so the cursor must sit on the first match.
                c.moveToFirst();
                pendingInspectionList.add(c);
                integerArrayList.add(i);

            }
        }

        for (int i = 0; i < pendingInspectionList.size(); i++) {
            Cursor c = pendingInspectionList.get(i);
            alertMsg = getString(R.string.uploading_file) + (i + 1) + " out of " + pendingInspectionList.size();
            progressbar.setTitle("Message");
            progressbar.setMessage(alertMsg);
            progressbar.show();

            try {
                // The index lets the response handlers update the matching entry of the full list.
                uploadInstance(c, integerArrayList.get(i));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Second upload step, run after the server accepted the XML. It gathers the jpg files in the
     * form's folder and sends them base64 encoded with the user's role, user id and the inspection
     * id. On code 200 it marks the instance submitted and Sent in the provider and in the list;
     * position is the index in the full list to update.
     */
    private void sendMedia(final String filePath, final String id, String imageUploadUrl, final int position) throws JSONException {

        Log.e("uploadMediaUrl", imageUploadUrl);

        File formXml = new File(filePath);
        File[] allFiles = formXml.getParentFile().listFiles();

        // A folder holding at most one file has no media beside the form. The instance is then
        // marked Sent at once without a second request, and status is not set to submitted here.
        if (allFiles.length <= 1) {
            ContentValues values = new ContentValues();
            values.put("inspectionSendingStatus", "Sent");
            InstancesDao instancesDao = new InstancesDao();

            String[] selectionArgs = {filePath};
            // Matches rows by file path; the returned count of changed rows is only logged.
            int updated = instancesDao.updateInstance(values, "instanceFilePath=?", selectionArgs);
            Log.e("instANCEuPDATE", updated + " RITU");
            VolleyRequestQueueController.showSnack("upload successfully", snackbar, true);

            // Updating the list entry lets setFilter redraw the new state without a re-query.
            inspectionServeyDataArrayList.get(position).setSENDING_STATUS("Sent");

            // This shows the full list again, dropping any search filter on screen.
            setFilter(inspectionServeyDataArrayList);
            progressbar.dismiss();
            return;

        }

        List<File> filesToProcess = new ArrayList<File>();
        for (int i = 0; i < allFiles.length; i++) {
            File f = allFiles[i];
            String fileName = f.getName();

            if (fileName.startsWith(".")) {
                // ignore invisible files which start with . -- e.g. .cvs files
                continue;
            }

            if (fileName.equals(formXml.getName())) {
                // don't upload the form itself
                continue;
            }

            // The extension comes back lowercased, so photo.JPG also counts as jpg.
            String extension = getFileExtension(fileName);

            // only images are uploaded; audio, video and osm files are skipped silently
            if (extension.equals("jpg")) {
                filesToProcess.add(f);
            } else if (!extension.equals("3gpp") && !extension.equals("3gp") && !extension.equals("mp4")
                    && !extension.equals("osm")) {
                Log.e("ritu", "unrecognized file type %s " + f.getName());
            }


        }

        // Without saved login data the defaults 0 and an empty role are sent.
        PrefManager pref = PrefManager.with(this);
        SharedPreferences sharedPreferences = pref.getSharedPreferences();
        int userId = sharedPreferences.getInt("userIdInt", 0);
        String role = sharedPreferences.getString("loggedInUserRole", "");
        // Payload shape: role, userId, id and imageArray. The array holds one base64 string per
        // jpg, in the order listFiles returned, which is not sorted.
        JSONArray base64EncodedImageArray = new JSONArray();
        JSONObject jsonObjectMain = new JSONObject();
        jsonObjectMain.put("role", role);
        jsonObjectMain.put("userId", userId);
        jsonObjectMain.put("id", id);

        for (int i = 0; i < filesToProcess.size(); i++) {
            String base64EncodedImage = Utility.convertToBase64(filesToProcess.get(i).getPath());
            base64EncodedImageArray.put(base64EncodedImage);
        }

        jsonObjectMain.put("imageArray", base64EncodedImageArray);

        // The count includes every file in the folder; for the form, two jpg files and one mp4 it
        // reads 4.
        alertMsg = getString(R.string.uploading_file) + allFiles.length;
        progressbar.setMessage(alertMsg);

        Log.e("Upload_Image_URL", imageUploadUrl);
        Log.e("jsonObjectMain", jsonObjectMain.toString());

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, imageUploadUrl, jsonObjectMain,

                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.e("responseXmlUpload", response.toString());
                        progressbar.dismiss();
                        // optString turns a numeric 200 into the text 200 as well, so either form
                        // of the code matches.
                        if (response.optString("code").equalsIgnoreCase("200")) {
                            ContentValues values = new ContentValues();

                            // Only this branch sets status to submitted alongside the Sent sending
                            // status.
                            values.put("status", "submitted");
                            values.put("inspectionSendingStatus", "Sent");
                            InstancesDao instancesDao = new InstancesDao();

                            String[] selectionArgs = {filePath};
                            int updated = instancesDao.updateInstance(values, "instanceFilePath=?", selectionArgs);
                            Log.e("instANCEuPDATE", updated + " RITU");

                            inspectionServeyDataArrayList.get(position).setSENDING_STATUS("Sent");

                            setFilter(inspectionServeyDataArrayList);
                            VolleyRequestQueueController.showSnack("Uploaded XML and Media File Successfully", snackbar, true);

                        } else {
                            // On a non-200 code the database and the list keep their previous
                            // status.
                            VolleyRequestQueueController.showSnack("Failed to Uploaded Media File !", snackbar, false);
                        }


                    }
                },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On a network or HTTP error the status stays as it was; the controller
                        // shows the error on the snackbar view.
                        VolleyRequestQueueController.responseVolleyErrorHandler(error, snackbar);
                        progressbar.dismiss();
                    }
                }
        ) {
        };


        // Retry policy and queue come from the shared request controller, with this request tagged
        // MediaUpload_.
        jsonObjectRequest.setRetryPolicy(VolleyRequestQueueController.getDefaultRetryPolicy());
        VolleyRequestQueueController.getInstance(this).addToRequestQueue(jsonObjectRequest, "MediaUpload_");

    }

    /**
     * Returns the text after the last dot, lowercased: photo.JPG gives jpg and a.b.tar gives tar.
     * Both file. and README, which has no dot, give an empty string.
     */
    private static String getFileExtension(String fileName) {
        String extension = "";

        int i = fileName.lastIndexOf('.');
        if (i == -1) {
            return extension;
        }

        return fileName.substring(i + 1).toLowerCase(Locale.ROOT);
    }


    /**
     * Item click listener. Uploads a pending instance, otherwise opens the
     * instance for editing or viewing.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // get the item the user has clicked on from the list that's displayed
        InspectionServeyData inspectionServeyData = adapter.getItem(position);
        // A fresh cursor on the clicked item's file path supplies the provider row id for the edit
        // URI.
        InstancesDao instancesDao = new InstancesDao();
        Cursor c = instancesDao.getInstancesCursorForFilePath(inspectionServeyData.getINSTANCE_FILE_PATH());
        startManagingCursor(c);
        Log.e("count", c.getCount() + "  gf");
        c.moveToFirst();

        // Builds the content URI of the instance row from its _id column; the cursor must hold at
        // least one row.
        Uri uri = ContentUris.withAppendedId(InstanceProviderAPI.InstanceColumns.CONTENT_URI, c.getLong(c.getColumnIndex("_id")));

        Collect.getInstance().getActivityLogger().logAction(this, "onListItemClick", uri.toString());
        Intent intent = new Intent(Intent.ACTION_EDIT, uri);


        // The row's state is read from the status tags the adapter drew. A visible pending tag
        // uploads the instance, both tags gone opens it with formMode editSaved, and any other
        // case opens it with viewSent.
        if (view.findViewById(R.id.tv_inspection_pending).getVisibility() == View.VISIBLE) {
            try {
                // The adapter may show a filtered subset, so indexOf maps the clicked item back to
                // its index in the full list.
                uploadInstance(c, inspectionServeyDataArrayList.indexOf(inspectionServeyData));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (view.findViewById(R.id.tv_inspection_pending).getVisibility() == View.GONE && view.findViewById(R.id.tv_inspection_sent).getVisibility() == View.GONE) {
            intent.putExtra("formMode", "editSaved");
            intent.putExtra("lattitude", inspectionServeyData.getLatitude());
            intent.putExtra("longitude", inspectionServeyData.getLongitude());
            // After starting the form screen this chooser finishes, so going back does not return
            // here.
            startActivity(intent);
            finish();
        } else {
            intent.putExtra("formMode", "viewSent");
            intent.putExtra("lattitude", inspectionServeyData.getLatitude());
            intent.putExtra("longitude", inspectionServeyData.getLongitude());
            startActivity(intent);
            finish();
        }
    }


    /**
     * First upload step. It reads the URLs, inspection id and file path from the cursor's current
     * row and posts role, userId, id and the form XML text to the submission URL. On code 200 it
     * chains to sendMedia with the same path, id and position. Any other code dismisses the dialog
     * and shows the server's DetailMessage.
     */
    private void uploadInstance(Cursor c, int position) throws JSONException {
        progressbar.setMessage(getString(R.string.uploading_data));
        progressbar.show();

        // All columns are read before the request is queued, so the cursor is not needed once this
        // method returns.
        final String imageUploadUrl = c.getString(c.getColumnIndex("imageUploadUrl"));
        final String id = c.getString(c.getColumnIndex("inspectionId"));
        final String uploadXMLUrl = c.getString(c.getColumnIndex("instanceSubmissionUrl"));
        Log.e("uploadXMLUrl", uploadXMLUrl);
        final String filePath = c.getString(c.getColumnIndex("instanceFilePath"));
        final String xmlFormString = Constants.getXmlFormString(filePath);
        File formXml = new File(filePath);
        File[] allFiles = formXml.getParentFile().listFiles();
        PrefManager pref = PrefManager.with(this);
        SharedPreferences sharedPreferences = pref.getSharedPreferences();
        int userId = sharedPreferences.getInt("userIdInt", 0);
        String role = sharedPreferences.getString("loggedInUserRole", "");
        JSONObject jsonObjectMain = new JSONObject();
        jsonObjectMain.put("role", role);
        jsonObjectMain.put("userId", userId);
        jsonObjectMain.put("id", id);
        jsonObjectMain.put("xml", xmlFormString);

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, uploadXMLUrl, jsonObjectMain,

                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.e("responseXmlUpload", response.toString());

                        // On success the dialog stays up, and sendMedia dismisses it when the
                        // second step ends.
                        if (response.optString("code").equalsIgnoreCase("200")) {

                            try {
                                sendMedia(filePath, id, imageUploadUrl, position);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            progressbar.dismiss();
                            VolleyRequestQueueController.showSnack(response.optString("DetailMessage", "Failded to upload"), snackbar, false);
                        }
                    }
                },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        VolleyRequestQueueController.responseVolleyErrorHandler(error, snackbar);
                        progressbar.dismiss();
                    }
                }
        ) {

            /**
             * Passing some request headers
             */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // This request sets a JSON content type header explicitly, while the media request
                // in sendMedia keeps Volley's default headers.
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json; charset=utf-8");

                return headers;
            }
        };


        jsonObjectRequest.setRetryPolicy(VolleyRequestQueueController.getDefaultRetryPolicy());
        // Tagged InstanceUpload in the shared queue, with the same retry policy as the media
        // request.
        VolleyRequestQueueController.getInstance(this).addToRequestQueue(jsonObjectRequest, "InstanceUpload");


    }


    @Override
    protected void onResume() {

        // The listener is reattached before super.onResume, so a task that finishes from now on
        // reports to this activity.
        if (this.instanceSyncTask != null) {
            this.instanceSyncTask.setDiskSyncListener(this);
        }

        super.onResume();

        // A task that finished while the listener was detached in onPause never called
        // syncComplete, so the list is built here instead. There is no task when onCreate stopped
        // at the error dialog.
        if (this.instanceSyncTask != null && this.instanceSyncTask.getStatus() == AsyncTask.Status.FINISHED) {
            syncComplete(this.instanceSyncTask.getStatusMessage());
        }
    }

    @Override
    protected void onPause() {
        if (instanceSyncTask != null) {
            // While paused the task keeps running but has no listener; onResume makes up for a
            // missed completion.
            instanceSyncTask.setDiskSyncListener(null);
        }
        super.onPause();
    }

    /**
     * The result text is not used; every completion rebuilds the list from the provider.
     */
    @Override
    public void syncComplete(String result) {

        TextView textView = (TextView) findViewById(R.id.status_text);
        setupAdapter();

    }

    @Override
    protected void onStart() {
        super.onStart();
        Collect.getInstance().getActivityLogger().logOnStart(this);
    }

    @Override
    protected void onStop() {
        Collect.getInstance().getActivityLogger().logOnStop(this);
        super.onStop();
    }

    /**
     * Rebuilds the full list from the provider rows, one item per row built from ten named columns
     * in constructor order. It then either creates the adapter or refreshes it.
     */
    private void setupAdapter() {
        // A new list object, so earlier references to the old list no longer see updates.
        inspectionServeyDataArrayList = new ArrayList<>();
        Cursor c = getCursor();

        while (c.moveToNext()) {
            inspectionServeyDataArrayList.add(new InspectionServeyData(c.getString(c.getColumnIndex("inspectionId")),
                    c.getString(c.getColumnIndex("displayName")),
                    c.getString(c.getColumnIndex("inspectionDate")),
                    c.getString(c.getColumnIndex("inspectionType")),
                    c.getString(c.getColumnIndex("inspectionBuildingName")),
                    c.getString(c.getColumnIndex("inspectionCompanyName")),
                    c.getString(c.getColumnIndex("inspectionDepartment")),
                    c.getString(c.getColumnIndex("inspectionSendingStatus")),
                    c.getString(c.getColumnIndex("instanceFilePath")),
                    c.getString(c.getColumnIndex("jsonObjectInspection")))

            );
        }
        // This cursor is not handed to startManagingCursor, so it is closed here.
        c.close();

        if (editMode) {
            if (adapter == null) {
                // The adapter gets a separate copy, not the field itself, because setFilter clears
                // the adapter and then refills it from the field.
                adapter = new InstanceInspectionListAdapter(this, new ArrayList<>(inspectionServeyDataArrayList));
                listView.setAdapter(adapter);
            } else {
                setFilter(inspectionServeyDataArrayList);
            }
        }


    }


    private Cursor getCursor() {
        // Selects rows whose jrFormId equals the intent extra, with all columns, ordered by
        // inspectionId ascending; setupAdapter reads the columns by name.
        String jrFormId = getIntent().getStringExtra("jrFormId");

        String[] selectionArgs = {jrFormId};

        String selection = "jrFormId =? ";
        String sortOrder = "inspectionId ASC ";
        return Collect.getInstance().getContentResolver().query(InstanceProviderAPI.InstanceColumns.CONTENT_URI, null, selection, selectionArgs, sortOrder);

    }

    /**
     * Shows a non-cancelable dialog with one OK button; finish runs only when shouldExit is true.
     */
    private void createErrorDialog(String errorMsg, final boolean shouldExit) {

        Collect.getInstance().getActivityLogger().logAction(this, "createErrorDialog", "show");

        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setIcon(android.R.drawable.ic_dialog_info);
        alertDialog.setMessage(errorMsg);
        DialogInterface.OnClickListener errorListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {
                switch (i) {
                    // The single button added by setButton is the positive button, so this is the
                    // only case reached.
                    case DialogInterface.BUTTON_POSITIVE:
                        Collect.getInstance().getActivityLogger().logAction(this, "createErrorDialog", shouldExit ? "exitApplication" : "OK");
                        if (shouldExit) {
                            finish();
                        }
                        break;
                }
            }
        };
        alertDialog.setCancelable(false);
        alertDialog.setButton(getString(R.string.ok), errorListener);
        alertDialog.show();
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submit to the SearchView's default handling, since filtering
        // already follows each text change.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String search) {
        // Searches the full list of the last sync.
        // An empty query leaves the last result on screen; the full list comes back only when the
        // search is collapsed.
        if (!TextUtils.isEmpty(search)) {
            setFilter(filter(inspectionServeyDataArrayList, search));
        }
        return true;
    }


    /**
     * Replaces what the adapter shows with the given list; the adapter must already exist.
     */
    public void setFilter(ArrayList<InspectionServeyData> inspectionServeyDataFilter) {
        adapter.clear();
        adapter.addAll(inspectionServeyDataFilter);
        adapter.notifyDataSetChanged();
    }


    /**
     * Returns the items whose display name, inspection type or building name
     * contains the search text, ignoring case.
     *
     * @param inspectionServeyDataArrayList list to search; the full list is used when it is empty
     * @param search text to look for
     */
    private ArrayList<InspectionServeyData> filter(ArrayList<InspectionServeyData> inspectionServeyDataArrayList, String search) {
        // The search text is lowercased once here, while each field is lowercased per comparison.
        search = search.toLowerCase();

        final ArrayList<InspectionServeyData> filterResultList = new ArrayList<>();

        ArrayList<InspectionServeyData> myList;
        // An empty argument falls back to the full list. onQueryTextChange passes the full list,
        // so both branches search the same items there.
        if (inspectionServeyDataArrayList.size() == 0) {
            myList = this.inspectionServeyDataArrayList;
        } else {
            myList = inspectionServeyDataArrayList;
        }


        for (InspectionServeyData inspectionServeyData : myList) {
            String searchItem = inspectionServeyData.getDISPLAY_NAME();
            String type = inspectionServeyData.getINSPECTION_TYPE();
            String name = inspectionServeyData.getINSPECTION_BUILDING_NAME();
            // An item matches if any of the three fields contains the text; the search Lab becomes
            // lab and matches a display name Chem LAB.
            if (searchItem.toLowerCase().contains(search) || type.toLowerCase().contains(search) || name.toLowerCase().contains(search)) {
                filterResultList.add(inspectionServeyData);
            }

        }

        return filterResultList;
    }

    @Override
    public void onBackPressed() {

        // Back closes the chooser directly, without the superclass handling.
        finish();
    }
}
