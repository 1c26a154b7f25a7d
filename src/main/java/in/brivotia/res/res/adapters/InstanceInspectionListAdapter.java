/*
 * ArrayAdapter that shows inspection records in a ListView and filters them by text, ignoring
 * case. getView reuses recycled rows through a ViewHolder stored in each row's tag and fills the
 * same item layout as the RecyclerView adapter, showing the department field and always showing
 * the type. getFilter saves a copy of the records on the first pass and matches each record
 * against four fields. publishResults then replaces the adapter's contents with the matches, or
 * with the saved copy when the result is null.
 */
package in.brivotia.res.res.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import in.brivotia.res.R;
import in.brivotia.res.res.models.InspectionServeyData;

import java.util.ArrayList;

public class InstanceInspectionListAdapter extends ArrayAdapter<InspectionServeyData> implements Filterable {
    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }
    /**
     * This is the same list object the superclass holds, so clear() and addAll() in publishResults
     * change it as well.
     */
    ArrayList<InspectionServeyData> inspections;
    /**
     * Holds the last published result, which is null after a null constraint.
     */
    private ArrayList<InspectionServeyData> filteredList = new ArrayList<>();
    /**
     * Taken on the first filtering pass and never refreshed, so every later filter searches this
     * snapshot rather than the current contents.
     */
    private ArrayList<InspectionServeyData> orig;
    /**
     * The same list is given to ArrayAdapter, which getItem reads from, and is also kept in inspections.
     */
    public InstanceInspectionListAdapter(Context context, ArrayList<InspectionServeyData> inspections) {
        super(context, R.layout.item_inspection, inspections);
        this.inspections = inspections;
    }

    private static class ViewHolder {
        TextView tv_inspection_id, tv_inspection_date, tv_inspection_type, tv_inspection_building_name
                , tv_inspection_company_name, tv_inspection_line_department_name, tv_inspection_pending, tv_inspection_sent;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // getItem reads the list currently shown, which may already be filtered.
        InspectionServeyData inspection = getItem(position);
        ViewHolder viewHolder;
        final View result;

        // A row is inflated only when none is recycled, and its ViewHolder is kept in the tag so
        // later calls skip findViewById.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.item_inspection, parent, false);
            viewHolder.tv_inspection_id = (TextView) convertView.findViewById(R.id.tv_inspection_id);
            viewHolder.tv_inspection_date = (TextView) convertView.findViewById(R.id.tv_inspection_date);
            viewHolder.tv_inspection_type = (TextView) convertView.findViewById(R.id.tv_inspection_type);
            viewHolder.tv_inspection_building_name = (TextView) convertView.findViewById(R.id.tv_inspection_building_name);
            viewHolder.tv_inspection_company_name = (TextView) convertView.findViewById(R.id.tv_inspection_company_name);
            viewHolder.tv_inspection_line_department_name = (TextView) convertView.findViewById(R.id.tv_inspection_line_department_name);
            viewHolder.tv_inspection_pending = (TextView) convertView.findViewById(R.id.tv_inspection_pending);
            viewHolder.tv_inspection_sent = (TextView) convertView.findViewById(R.id.tv_inspection_sent);
            result = convertView;
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
            result = convertView;
        }
        // replaceAll strips each "null" substring, so a text of "null" shows as empty.
        viewHolder.tv_inspection_id.setText(inspection.getDISPLAY_NAME() == null ? "" : inspection.getDISPLAY_NAME().replaceAll("null", ""));
        viewHolder.tv_inspection_date.setText(inspection.getINSPECTION_DATE() == null ? "" : inspection.getINSPECTION_DATE().replaceAll("null", ""));
        viewHolder.tv_inspection_type.setText(inspection.getINSPECTION_TYPE() == null ? "" : inspection.getINSPECTION_TYPE().replaceAll("null", ""));
        viewHolder.tv_inspection_building_name.setText(inspection.getINSPECTION_BUILDING_NAME() == null ? "" : inspection.getINSPECTION_BUILDING_NAME().replaceAll("null", ""));
        viewHolder.tv_inspection_company_name.setText(inspection.getINSPECTION_COMPANY_NAME() == null ? "" : inspection.getINSPECTION_COMPANY_NAME().replaceAll("null", ""));
        viewHolder.tv_inspection_line_department_name.setText(inspection.getINSPECTION_DEPARTMENT() == null ? "" : inspection.getINSPECTION_DEPARTMENT().replaceAll("null", ""));
        // Unlike the RecyclerView adapter, the status is read without a null check, so every
        // record shown here needs a non-null sending status.
        if (inspection.getSENDING_STATUS().equalsIgnoreCase("complete")) {
            viewHolder.tv_inspection_pending.setVisibility(View.VISIBLE);
            viewHolder.tv_inspection_sent.setVisibility(View.GONE);
        } else if (inspection.getSENDING_STATUS().equalsIgnoreCase("Sent")) {
            viewHolder.tv_inspection_pending.setVisibility(View.GONE);
            viewHolder.tv_inspection_sent.setVisibility(View.VISIBLE);
        } else {
            viewHolder.tv_inspection_pending.setVisibility(View.GONE);
            viewHolder.tv_inspection_sent.setVisibility(View.GONE);
        }
        return result;
    }

    @Override
    public Filter getFilter() {
        // Each call returns a new Filter, but orig belongs to the adapter, so the snapshot is
        // shared by all of them.
        return new Filter() {
            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, Filter.FilterResults results) {
                // Filter runs performFiltering on a worker thread and this method on the UI
                // thread. A null constraint delivers null values here and shows the original data.
                filteredList = (ArrayList<InspectionServeyData>) results.values; // has the filtered values
                // clear() and addAll() act on the list that inspections also refers to.
                clear();
                // A null result shows the saved full list again.
                addAll(filteredList == null ? orig : filteredList);
                notifyDataSetChanged();  // notifies the data with new filtered values
            }

            @Override
            protected Filter.FilterResults performFiltering(CharSequence constraint) {
                Filter.FilterResults results = new Filter.FilterResults();        // Holds the results of a filtering operation in values
                ArrayList<InspectionServeyData> FilteredArrList = new ArrayList<>();

                // The copy must be made before publishResults first clears the shared list. A copy
                // taken later would hold only the filtered rows.
                if (orig == null) {
                    orig = new ArrayList<>(inspections);  // saves the original data in orig
                }

                // a null constraint leaves the result values unset
                if (constraint != null) {
                    // For example, constraint "road" matches a record whose building name is "Main
                    // Road", even if the other three fields do not match.
                    if (orig != null && orig.size() > 0) {
                        for (InspectionServeyData g : orig) {
                            // Fields and constraint are lowercased, so "Road" and "road" both match
                            // "Main Road". All four fields must be non-null for every entry.
                            if (g.getDISPLAY_NAME().toLowerCase().contains(constraint.toString().toLowerCase()) ||
                                    g.getINSPECTION_TYPE().toLowerCase().contains(constraint.toString().toLowerCase()) ||
                                    g.getINSPECTION_BUILDING_NAME().toLowerCase().contains(constraint.toString().toLowerCase()) ||
                                    g.getRegistrationNo().toLowerCase().contains(constraint.toString().toLowerCase())
                            ) {
                                FilteredArrList.add(g);
                            }
                        }
                    }
                    // set the Filtered result to return
                    results.values = FilteredArrList;
                }
                return results;
            }
        };

    }
}
