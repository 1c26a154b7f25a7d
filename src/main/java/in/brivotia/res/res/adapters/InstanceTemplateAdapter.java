/*
 * Shows a list of instance groups, one row per InstanceGroupData, with the form name as the title
 * and the instance count beside it. A tap hands the tapped group back to whoever owns the list.
 * That is the InstanceMainActivity when one was passed in. Otherwise it is the fragment, which
 * must be one of three inspection fragment types for the tap to do anything. updateList swaps the
 * backing list and redraws every row.
 */
package in.brivotia.res.res.adapters;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import in.brivotia.res.R;
import in.brivotia.res.adapters.model.InstanceGroupData;
import in.brivotia.res.res.activity.InstanceMainActivity;
import in.brivotia.res.res.fragments.InspectionListOfficeWiseFragment;
import in.brivotia.res.res.fragments.InspectionsCounterListFragment;
import in.brivotia.res.res.fragments.InspectionsCounterUploadedListFragment;

import java.util.ArrayList;

public class InstanceTemplateAdapter extends RecyclerView.Adapter<InstanceTemplateAdapter.ViewHolder> {

    /**
     * Held by reference, not copied, and indexed by adapter position both when binding and when
     * handling clicks.
     */
    private ArrayList<InstanceGroupData> rv_list;
    /**
     * May be null; when it is, clicks are routed to workListFragment instead.
     */
    private InstanceMainActivity instanceMainActivity;
    private Fragment workListFragment;

    public InstanceTemplateAdapter(InstanceMainActivity instanceMainActivity, Fragment workListFragment, ArrayList<InstanceGroupData> rv_list) {
        this.instanceMainActivity = instanceMainActivity;
        this.workListFragment = workListFragment;
        this.rv_list = rv_list;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_one, viewGroup, false);
        return new InstanceTemplateAdapter.ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull InstanceTemplateAdapter.ViewHolder viewHolder, int i) {
        InstanceGroupData item = rv_list.get(i);
        Log.e("onBindViewHolder", new Gson().toJson(item));
        // A form name equal to the text "null" in any letter case, such as "NULL", is shown as
        // "Total Works".
        viewHolder.text1.setText(item.getFormName().equalsIgnoreCase("null") ? "Total Works" :item.getFormName());
        viewHolder.tv_counter.setText(item.getNumberOfInstance());
    }
    /**
     * Inner, non-static class, so its click listener can read the adapter's activity, fragment and
     * list fields.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView text1;
        TextView tv_counter;
        public ViewHolder(View itemView) {
            super(itemView);
            text1 = itemView.findViewById(R.id.tv_header_one);
            tv_counter = itemView.findViewById(R.id.tv_counter_one);
            // The counter is forced visible because WorkListAdapter hides the same view in the
            // shared item_one layout.
            tv_counter.setVisibility(View.VISIBLE);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The activity takes priority; if it is null and the fragment is of any other
                    // type, the tap does nothing.
                    if (instanceMainActivity == null) {
                        // getLayoutPosition is read at tap time, so the group passed on matches
                        // the row as currently laid out rather than the position it was bound at.
                        if (workListFragment instanceof InspectionsCounterListFragment) {
                            ((InspectionsCounterListFragment) workListFragment).openInstanceList(rv_list.get(getLayoutPosition()));
                        } else if (workListFragment instanceof InspectionListOfficeWiseFragment) {
                            ((InspectionListOfficeWiseFragment) workListFragment).openInstanceList(rv_list.get(getLayoutPosition()));
                        }else if (workListFragment instanceof InspectionsCounterUploadedListFragment) {
                            ((InspectionsCounterUploadedListFragment) workListFragment).openInstanceList(rv_list.get(getLayoutPosition()));
                        }
                    } else {
                        instanceMainActivity.openInstanceList(rv_list.get(getLayoutPosition()));
                    }
                }
            });
        }
    }

    /**
     * Defers to RecyclerView.Adapter, which returns NO_ID, so rows carry no stable IDs.
     */
    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    @Override
    public int getItemCount() {
        return rv_list.size();
    }

    /**
     * Keeps the given list itself rather than a copy and rebinds all visible rows, with no
     * per-item change animations.
     */
    public void updateList(ArrayList<InstanceGroupData> data) {
        rv_list = data;
        notifyDataSetChanged();
    }

}
