/*
 * Lets the user pick forms from the server's list and hands the picked ones to DownloadFormsTask.
 * onCreate sets up a multiple-choice list and sends a Volley GET for the form list. The response
 * replaces formList and the adapter together, in the same order, so a checked position maps to one
 * FormDetails. The Download button collects the checked entries and runs the task with this
 * activity as its listener. Results come back as a dialog and errors as a snack.
 */
package in.brivotia.res.activity;

import android.app.AlertDialog;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;

import in.brivotia.res.R;
import in.brivotia.res.listeners.FormDownloaderListener;
import in.brivotia.res.logic.FormDetails;
import in.brivotia.res.res.request.Utility;
import in.brivotia.res.res.request.VolleyRequestQueueController;
import in.brivotia.res.tasks.DownloadFormsTask;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fetches the server's form list, lets the user check forms and downloads the checked ones.
 */
public class FormDownloadList extends AppCompatActivity implements FormDownloaderListener {

    private ListView listView;
    /**
     * The view that network errors and onError messages are shown against.
     */
    private View snackbar;
    private DownloadFormsTask downloadFormsTask;
    /**
     * Kept index for index with the adapter's names; it stays empty until the response arrives, so
     * a Download click before then finds nothing checked and does nothing.
     */
    private ArrayList<FormDetails> formList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.form_download_list);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        snackbar = findViewById(R.id.ll_form_download);
        listView = findViewById(R.id.lv_form_download);
        // Multiple choice makes getCheckedItemPositions report every row the user ticked.
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setEmptyView(findViewById(R.id.tv_form_download_empty));

        findViewById(R.id.btn_download_selected).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                downloadSelectedForms();
            }
        });

        fetchFormList();
    }

    // Asks the server for [{"formID","formName","downloadUrl"}]
    private void fetchFormList() {
        JsonArrayRequest request = new JsonArrayRequest(Request.Method.GET, Utility.HOST_URL + "formList", null,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        Log.e("formList", response.toString());
                        showFormList(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        VolleyRequestQueueController.responseVolleyErrorHandler(error, snackbar);
                    }
                });

        request.setRetryPolicy(VolleyRequestQueueController.getDefaultRetryPolicy());
        VolleyRequestQueueController.getInstance(this).addToRequestQueue(request);
    }

    private void showFormList(JSONArray response) {
        // Rebuilt on each response together with the adapter below, so positions in both keep
        // matching.
        formList = new ArrayList<>();
        ArrayList<String> formNames = new ArrayList<>();
        for (int i = 0; i < response.length(); i++) {
            JSONObject form = response.optJSONObject(i);
            // optString gives an empty string for a missing key, so an entry lacking a field still
            // gets a row; templates carry an empty resOrGp.
            formList.add(new FormDetails(form.optString("formID"), form.optString("formName"), form.optString("downloadUrl"), ""));
            formNames.add(form.optString("formName"));
        }
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, formNames));
    }

    private void downloadSelectedForms() {
        ArrayList<FormDetails> selected = new ArrayList<>();
        // Sparse: positions never checked are absent, and get(i) returns false for them.
        SparseBooleanArray checked = listView.getCheckedItemPositions();
        for (int i = 0; i < formList.size(); i++) {
            if (checked.get(i)) {
                selected.add(formList.get(i));
            }
        }
        // With nothing checked, no task is started.
        if (selected.size() == 0) {
            return;
        }

        // A new task is made for each click, with this activity receiving its callbacks.
        downloadFormsTask = new DownloadFormsTask();
        downloadFormsTask.setDownloaderListener(this);
        downloadFormsTask.execute(selected);
    }

    /**
     * Shows one "formName - message" line per form.
     */
    @Override
    public void formsDownloadingComplete(HashMap<FormDetails, String> result) {
        // HashMap iteration order is unspecified, so the lines need not follow the list's order;
        // trim below drops the last newline.
        StringBuilder message = new StringBuilder();
        for (FormDetails form : result.keySet()) {
            message.append(form.formName).append(" - ").append(result.get(form)).append("\n");
        }

        new AlertDialog.Builder(this)
                .setTitle(R.string.form_download_result)
                .setMessage(message.toString().trim())
                .setPositiveButton(R.string.ok, null)
                .show();
    }

    @Override
    public void progressUpdate(String currentFile, int progress, int total) {

    }

    @Override
    public void onError(String message) {
        // Task errors go to the same view as network errors.
        VolleyRequestQueueController.showSnack(message, snackbar, false);
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return super.onSupportNavigateUp();
    }
}
