/*
 * RecyclerView adapter that lists inspection records and routes taps back to
 * InstanceDetailsPageListFragment. onBindViewHolder fills each row, blanking null fields and
 * removing every "null" substring. It sets the pending and sent badges from the sending status,
 * and shows or hides the fetch button using a flag fixed at construction. Each ViewHolder installs
 * three click listeners once. Each listener looks up its record at the current layout position in
 * rv_list, so after updateList it reads the new list.
 */
package in.brivotia.res.res.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import in.brivotia.res.R;
import in.brivotia.res.res.fragments.InstanceDetailsPageListFragment;
import in.brivotia.res.res.models.InspectionServeyData;

import java.util.ArrayList;

public class InstanceInspectionAdapter extends RecyclerView.Adapter<InstanceInspectionAdapter.ViewHolder> {

    /**
     * Held by reference and replaced whole by updateList.
     */
    private ArrayList<InspectionServeyData> rv_list;
    /**
     * Set once in the constructor. It shows or hides the fetch button in every row alike.
     */
    private boolean isShowFetchInspection;
    InstanceDetailsPageListFragment fragment;

    public InstanceInspectionAdapter(InstanceDetailsPageListFragment fragment, ArrayList<InspectionServeyData> rv_list,boolean isShowFetchInspection) {
        this.fragment = fragment;
        this.rv_list = rv_list;
        this.isShowFetchInspection=isShowFetchInspection;
    }

    @Override
    @NonNull
    public InstanceInspectionAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_inspection, viewGroup, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull InstanceInspectionAdapter.ViewHolder holder, int i) {
        InspectionServeyData data = rv_list.get(i);
        // replaceAll removes each occurrence of "null", even inside words; for example, "Block
        // null" becomes "Block ".
        holder.tv_inspection_id.setText(data.getDISPLAY_NAME() == null ? "" : data.getDISPLAY_NAME().replaceAll("null", ""));
        holder.tv_inspection_date.setText(data.getINSPECTION_DATE() == null ? "" : data.getINSPECTION_DATE().replaceAll("null", ""));

        // A null type hides the row. Because views are recycled, the else branch must set it
        // visible again.
        if (data.getINSPECTION_TYPE() == null)
            holder.tv_inspection_type.setVisibility(View.GONE);
        else {
            holder.tv_inspection_type.setVisibility(View.VISIBLE);
            holder.tv_inspection_type.setText(data.getINSPECTION_TYPE().replaceAll("null", ""));
        }

        holder.tv_inspection_building_name.setText(data.getINSPECTION_BUILDING_NAME() == null ? "" : data.getINSPECTION_BUILDING_NAME().replaceAll("null", ""));
        holder.tv_inspection_company_name.setText(data.getINSPECTION_COMPANY_NAME() == null ? "" : data.getINSPECTION_COMPANY_NAME().replaceAll("null", ""));
        holder.tv_inspection_line_department_name.setText(data.getLineDepartmentName() == null ? "" : data.getLineDepartmentName().replaceAll("null", ""));
        // "complete" shows the pending badge, which can be tapped to upload. "Sent" shows the sent
        // badge, and null, "uploaded_inspections" or any other status shows neither.
        if (data.getSENDING_STATUS() == null) {
            holder.tv_inspection_pending.setVisibility(View.GONE);
            holder.tv_inspection_sent.setVisibility(View.GONE);
        } else if (data.getSENDING_STATUS().equalsIgnoreCase("complete")) {
            holder.tv_inspection_pending.setVisibility(View.VISIBLE);
            holder.tv_inspection_sent.setVisibility(View.GONE);
        } else if (data.getSENDING_STATUS().equalsIgnoreCase("Sent")) {
            holder.tv_inspection_pending.setVisibility(View.GONE);
            holder.tv_inspection_sent.setVisibility(View.VISIBLE);
        } else if (data.getSENDING_STATUS().equalsIgnoreCase("uploaded_inspections")) {
            holder.tv_inspection_pending.setVisibility(View.GONE);
            holder.tv_inspection_sent.setVisibility(View.GONE);
        } else {
            holder.tv_inspection_pending.setVisibility(View.GONE);
            holder.tv_inspection_sent.setVisibility(View.GONE);
        }
        // Every row gets the same visibility, because the flag does not depend on the record.
        holder.btnFetchRandomInspection.setVisibility(isShowFetchInspection?View.VISIBLE:View.GONE);
    }

    @Override
    public long getItemId(int position) {
        // This only defers to the default, so items have no stable ids.
        return super.getItemId(position);
    }

    @Override
    public int getItemCount() {
        return rv_list.size();
    }

    /**
     * The list is replaced by reference, and notifyDataSetChanged rebinds every row.
     */
    public void updateList(ArrayList<InspectionServeyData> rv_list) {
        this.rv_list = rv_list;
        notifyDataSetChanged();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView tv_inspection_id, tv_inspection_date, tv_inspection_type, tv_inspection_building_name
                , tv_inspection_company_name, tv_inspection_line_department_name, tv_inspection_pending, tv_inspection_sent;
        Button btnFetchRandomInspection;

        public ViewHolder(View itemView) {
            super(itemView);
            tv_inspection_id = (TextView) itemView.findViewById(R.id.tv_inspection_id);
            tv_inspection_date = (TextView) itemView.findViewById(R.id.tv_inspection_date);
            tv_inspection_type = (TextView) itemView.findViewById(R.id.tv_inspection_type);
            tv_inspection_building_name = (TextView) itemView.findViewById(R.id.tv_inspection_building_name);
            tv_inspection_company_name = (TextView) itemView.findViewById(R.id.tv_inspection_company_name);
            tv_inspection_line_department_name = (TextView) itemView.findViewById(R.id.tv_inspection_line_department_name);
            tv_inspection_pending = (TextView) itemView.findViewById(R.id.tv_inspection_pending);
            tv_inspection_sent = (TextView) itemView.findViewById(R.id.tv_inspection_sent);
            btnFetchRandomInspection= (Button) itemView.findViewById(R.id.btnFetchRandomInspection);
            // The listeners are attached once per holder rather than on each bind, so the position
            // must be read when the click happens.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    InspectionServeyData inspectionServeyData = rv_list.get(getLayoutPosition());
                    // The literal comes first, so a record with a null status goes to openInstance
                    // instead of throwing.
                    if ("uploaded_inspections".equalsIgnoreCase(inspectionServeyData.getSENDING_STATUS()))
                        fragment.openUploadedWork(inspectionServeyData);
                    else
                        fragment.openInstance(inspectionServeyData);
                }
            });
            tv_inspection_pending.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The pending badge is visible only for "complete" rows, so uploads start from
                    // those rows. The position is passed so the fragment can act on that row.
                    fragment.uploadInstanceToServer(rv_list.get(getLayoutPosition()), getLayoutPosition());
                }
            });
            btnFetchRandomInspection.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The button is visible only when isShowFetchInspection was true, and it
                    // passes the record with its position.
                    fragment.openFetchRandomInspection(rv_list.get(getLayoutPosition()), getLayoutPosition());
                }
            });
        }
    }
}
