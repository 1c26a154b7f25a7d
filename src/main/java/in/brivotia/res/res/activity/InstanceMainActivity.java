/*
 * Lists locally saved form instances grouped by form id, with the number of instances in each
 * group, and opens the saved-instance chooser for a chosen group. getInstanceTemplate fills the
 * group list before setUpAdapter creates the adapter, so the first layout already shows every
 * group. Grouping is done in memory: distinct ids in first-seen order, each counted by rescanning
 * all rows.
 */
package in.brivotia.res.res.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import in.brivotia.res.R;
import in.brivotia.res.activity.InstanceChooserList;
import in.brivotia.res.adapters.model.InstanceGroupData;
import in.brivotia.res.dao.InstancesDao;
import in.brivotia.res.res.adapters.InstanceInspectionListAdapter;
import in.brivotia.res.res.adapters.InstanceTemplateAdapter;

import java.util.ArrayList;

public class InstanceMainActivity extends AppCompatActivity {

    private ArrayList<InstanceGroupData> instanceGroupDataArrayList = new ArrayList<InstanceGroupData>();
    private RecyclerView rv_list;
    private InstanceInspectionListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_instance_main);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back_toolbar);

        getInstanceTemplate();
        setUpAdapter();
    }

    private void setUpAdapter() {
        rv_list = findViewById(R.id.rv_list);
        rv_list.setLayoutManager(new LinearLayoutManager(InstanceMainActivity.this));
        // The adapter is handed this activity, null, and the shared group list.
        rv_list.setAdapter(new InstanceTemplateAdapter(this, null, instanceGroupDataArrayList));
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return super.onSupportNavigateUp();
    }

    // Groups the saved instances by form id and counts each group
    public void getInstanceTemplate(){
        InstancesDao dao = new InstancesDao();
        Cursor cursor = dao.getInstanceTemplateList();

        ArrayList<InstanceGroupData> list = new ArrayList<InstanceGroupData>();
        while (cursor.moveToNext()){
            // The jrFormId column value is passed for all three constructor arguments.
            list.add(new InstanceGroupData(cursor.getString(cursor.getColumnIndex("jrFormId")),cursor.getString(cursor.getColumnIndex("jrFormId")),cursor.getString(cursor.getColumnIndex("jrFormId"))));
        }

        // Form ids already added as groups, so each id produces one group, in the order it first
        // appears.
        ArrayList<String> templateArray=new ArrayList<String>();

        for (InstanceGroupData data : list){
            if (!templateArray.contains(data.getJreFormId())){
                // E.g. rows with ids A, B, A give group A with count "2" and group B with count
                // "1".
                data.setNumberOfInstance(getNumberInstance(list,data.getJreFormId()));
                instanceGroupDataArrayList.add(data);
                templateArray.add(data.getJreFormId());
            }
        }

        Log.e("alex",""+cursor.getCount());
        cursor.close();
    }

    /**
     * Counts rows whose id matches formId, ignoring case, and returns the count as a string, "0"
     * when none match.
     */
    private String getNumberInstance(ArrayList<InstanceGroupData> list, String formId) {
        int instanceNumber=0;

        for (InstanceGroupData data : list){
            if (formId.equalsIgnoreCase(data.getJreFormId())){
                instanceNumber ++;
            }
        }
        return ""+instanceNumber;
    }

    /**
     * Opens InstanceChooserList in "editSaved" mode, limited to this group's jrFormId.
     */
    public void openInstanceList(InstanceGroupData data){
        Intent screen = new Intent(getApplicationContext(), InstanceChooserList.class);
        screen.putExtra("formMode", "editSaved");
        screen.putExtra("jrFormId", data.getJreFormId());
        startActivity(screen);
    }
}
