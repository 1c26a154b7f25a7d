/*
 * Edits an instance's XML as flat text fields. onCreate queries the instance row named by the
 * intent's URI for its file path, parses that file and collects its leaf elements in document
 * order. It adds one label and one EditText per leaf, keeping leafElements and editTexts index for
 * index. In viewSent mode the fields are disabled and Save is hidden. Otherwise saveForm copies
 * each field back into its element, rewrites the whole file from the kept Document and marks the
 * row complete through the content resolver.
 */
package in.brivotia.res.activity;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import in.brivotia.res.R;
import in.brivotia.res.provider.InstanceProviderAPI;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Shows an instance's XML as one labelled field per leaf element. "viewSent" shows it read-only;
 * otherwise Save writes the values back into the same file and marks the instance complete.
 */
public class FormEntryActivity extends AppCompatActivity {

    /**
     * The single-row URI that the save's update targets.
     */
    private Uri instanceUri;
    private File instanceFile;
    /**
     * Parsed once and edited in place, so structure and attributes are written back unchanged and
     * only leaf text differs.
     */
    private Document document;
    /**
     * Parallel with editTexts: field i edits element i, and saveForm depends on both having the
     * same size and order.
     */
    private ArrayList<Element> leafElements = new ArrayList<>();
    private ArrayList<EditText> editTexts = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_form_entry);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // A missing extra gives null, which does not match, so the screen opens editable.
        boolean viewSent = "viewSent".equalsIgnoreCase(getIntent().getStringExtra("formMode"));
        instanceUri = getIntent().getData();

        try {
            // A null cursor or one with no row throws inside this try, so any lookup failure shows
            // the toast and closes the screen.
            Cursor c = getContentResolver().query(instanceUri, null, null, null, null);
            c.moveToFirst();
            instanceFile = new File(c.getString(c.getColumnIndex(InstanceProviderAPI.InstanceColumns.INSTANCE_FILE_PATH)));
            c.close();

            document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(instanceFile);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, R.string.form_entry_load_error, Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        // Starts at the root; a root with no element children becomes the only field.
        findLeafElements(document.getDocumentElement());

        LinearLayout fields = findViewById(R.id.ll_form_fields);
        for (Element element : leafElements) {
            TextView label = new TextView(this);
            label.setText(element.getNodeName());
            fields.addView(label);

            EditText editText = new EditText(this);
            editText.setText(element.getTextContent());
            if (viewSent) {
                // Disabled and unfocusable, the value stays visible but cannot be changed.
                editText.setEnabled(false);
                editText.setFocusable(false);
            }
            fields.addView(editText);
            editTexts.add(editText);
        }

        Button save = findViewById(R.id.btn_form_save);
        if (viewSent) {
            // Hidden rather than disabled, so read-only mode has no way to reach saveForm.
            save.setVisibility(View.GONE);
        } else {
            save.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    saveForm();
                }
            });
        }
    }

    // Collects, in document order, the elements that have no element children
    private void findLeafElements(Element element) {
        // Depth-first walk, so a leaf is added after everything before it in the document. Text,
        // comments and attributes are not element children, so both <a>text</a> and <a/> count as
        // leaves.
        boolean hasChildElement = false;
        NodeList children = element.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            if (children.item(i).getNodeType() == Node.ELEMENT_NODE) {
                hasChildElement = true;
                findLeafElements((Element) children.item(i));
            }
        }
        if (!hasChildElement) {
            leafElements.add(element);
        }
    }

    /**
     * Writes the field values into the same file, sets status and inspectionSendingStatus to
     * "complete", and finishes with RESULT_OK.
     */
    private void saveForm() {
        // setTextContent replaces all of a leaf's children with one text node; for a leaf these
        // can only be text, comments or processing instructions.
        for (int i = 0; i < leafElements.size(); i++) {
            leafElements.get(i).setTextContent(editTexts.get(i).getText().toString());
        }

        // The row is updated only after the file is written; on failure the method returns with
        // the status unchanged and the screen still open.
        try (FileOutputStream out = new FileOutputStream(instanceFile)) {
            document.setXmlStandalone(true);
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.transform(new DOMSource(document), new StreamResult(out));
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, R.string.form_entry_save_error, Toast.LENGTH_LONG).show();
            return;
        }

        ContentValues values = new ContentValues();
        values.put(InstanceProviderAPI.InstanceColumns.STATUS, InstanceProviderAPI.STATUS_COMPLETE);
        // Lowercase "complete" still counts as not sent in InstancesDao's Pending selection, which
        // excludes only Sent and the submitted status.
        values.put("inspectionSendingStatus", "complete");
        // The single-row URI takes the provider's row branch, so only this instance changes and
        // observers of its URI are notified.
        getContentResolver().update(instanceUri, values, null, null);

        // Tells a caller that used startActivityForResult that the form was saved.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return super.onSupportNavigateUp();
    }
}
