/*
 * Turns a tapped form template into a new editable instance. onCreate reads every forms row into a
 * cursor that is kept open for the activity's life, and lists the display names in the same order,
 * so a list position is also a cursor position. A tap reserves a free negative inspectionId and
 * copies the template's primary instance into its own file under the instances folder. It then
 * inserts an instances row pointing at that file and opens the row's URI for editing. onDestroy
 * closes the cursor.
 */
package in.brivotia.res.activity;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import in.brivotia.res.R;
import in.brivotia.res.application.Collect;
import in.brivotia.res.dao.FormsDao;
import in.brivotia.res.dao.InstancesDao;
import in.brivotia.res.provider.InstanceProviderAPI;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * Lists the downloaded form templates. A tap starts a new instance of that form and opens it for
 * editing.
 */
public class FormChooserList extends AppCompatActivity implements AdapterView.OnItemClickListener {

    /**
     * Read by position in onItemClick, so it stays open and unchanged while the list is shown; it
     * is closed only in onDestroy.
     */
    private Cursor formsCursor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.form_chooser_list);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // FormsDao returns the rows by displayName ascending, and the names are added in that
        // order, which keeps list item i matched to cursor row i.
        formsCursor = new FormsDao().getFormsCursor();
        ArrayList<String> formNames = new ArrayList<>();
        while (formsCursor.moveToNext()) {
            formNames.add(formsCursor.getString(formsCursor.getColumnIndex("displayName")));
        }

        ListView listView = findViewById(R.id.lv_form_chooser);
        // With an empty forms table this view replaces the list, so there is no item to tap and
        // onItemClick is not reached without rows.
        listView.setEmptyView(findViewById(R.id.tv_form_chooser_empty));
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, formNames));
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter was filled from this cursor in the same order, so the list position selects
        // the tapped form's row.
        formsCursor.moveToPosition(position);
        String jrFormId = formsCursor.getString(formsCursor.getColumnIndex("jrFormId"));
        String formName = formsCursor.getString(formsCursor.getColumnIndex("displayName"));
        String formFilePath = formsCursor.getString(formsCursor.getColumnIndex("formFilePath"));
        String resOrGp = formsCursor.getString(formsCursor.getColumnIndex("resOrGp"));

        InstancesDao instancesDao = new InstancesDao();
        // The id is needed before the path is built because it names both the folder and the file;
        // with -1 and -2 already taken, this returns -3 and the file becomes Name_-3/Name_-3.xml.
        int inspectionId = instancesDao.getFreeLocalInspectionId();
        // e.g. <instances>/Road_Survey_-1/Road_Survey_-1.xml for the template Road_Survey.xml
        String baseName = new File(formFilePath).getName().replaceAll("\\.xml$", "") + "_" + inspectionId;
        File instanceFile = new File(new File(Collect.getInstancesPath(), baseName), baseName + ".xml");

        // A failed parse or write returns before anything is inserted, so a failed copy leaves no
        // instances row behind.
        try {
            writePrimaryInstance(new File(formFilePath), instanceFile);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, R.string.form_chooser_error, Toast.LENGTH_LONG).show();
            return;
        }

        ContentValues values = new ContentValues();
        // Stored as text to match the TEXT column and the string lookups in InstancesDao; the new
        // row starts incomplete with sending status Pending.
        values.put("inspectionId", String.valueOf(inspectionId));
        values.put(InstanceProviderAPI.InstanceColumns.JR_FORM_ID, jrFormId);
        values.put(InstanceProviderAPI.InstanceColumns.DISPLAY_NAME, formName);
        values.put(InstanceProviderAPI.InstanceColumns.INSTANCE_FILE_PATH, instanceFile.getAbsolutePath());
        values.put(InstanceProviderAPI.InstanceColumns.STATUS, InstanceProviderAPI.STATUS_INCOMPLETE);
        values.put("inspectionSendingStatus", "Pending");
        values.put("resOrGp", resOrGp);
        values.put("inspectionType", "");
        values.put("inspectionBuildingName", "");
        // The provider throws rather than returning when the insert fails, so rowId here is a
        // stored row's _id.
        long rowId = instancesDao.saveInstance(values);

        // The row URI matches the provider's single-row pattern, so the edit screen can query just
        // this row for its file path.
        Intent intent = new Intent(Intent.ACTION_EDIT, ContentUris.withAppendedId(InstanceProviderAPI.InstanceColumns.CONTENT_URI, rowId));
        intent.putExtra("formMode", "editSaved");
        startActivity(intent);
    }

    /**
     * Copies the template's primary instance (the first element inside the model's instance) into
     * a document of its own and writes it to instanceFile, creating its folder.
     */
    private void writePrimaryInstance(File formFile, File instanceFile) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // Required for getElementsByTagNameNS below; the wildcard namespace finds the instance
        // element whatever namespace the template gives it.
        factory.setNamespaceAware(true);
        DocumentBuilder builder = factory.newDocumentBuilder();

        Document template = builder.parse(formFile);
        // Takes the first instance element in document order; its first child is often whitespace
        // text, so the loop steps to the first element child.
        Node primary = template.getElementsByTagNameNS("*", "instance").item(0).getFirstChild();
        while (primary.getNodeType() != Node.ELEMENT_NODE) {
            primary = primary.getNextSibling();
        }

        Document instance = builder.newDocument();
        instance.setXmlStandalone(true);
        // A node from another document cannot be appended directly, so importNode with deep=true
        // copies the whole subtree into the new document first.
        instance.appendChild(instance.importNode(primary, true));

        // The per-instance folder does not exist yet for a new id; if it cannot be made, the
        // FileOutputStream throws and the caller shows the error toast.
        instanceFile.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(instanceFile)) {
            // A Transformer with no stylesheet is an identity copy, writing the DOM out as it is.
            TransformerFactory.newInstance().newTransformer().transform(new DOMSource(instance), new StreamResult(out));
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return super.onSupportNavigateUp();
    }

    @Override
    protected void onDestroy() {
        // Null when onCreate stopped before the forms query ran.
        if (formsCursor != null) {
            formsCursor.close();
        }
        super.onDestroy();
    }
}
