/*
 * Lists work types, one row per WorkTypeList, showing the name from getWorkTypeNameE in the shared
 * item_one layout with its counter hidden. Tapping a row asks the hosting GpWorkActivity to
 * download the instances for that row's position. The activity must therefore index the same list
 * order as this adapter.
 */
package in.brivotia.res.res.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import in.brivotia.res.R;
import in.brivotia.res.res.activity.GpWorkActivity;
import in.brivotia.res.res.models.WorkTypeList;

import java.util.ArrayList;

public class WorkListAdapter extends RecyclerView.Adapter<WorkListAdapter.ViewHolder> {

    private ArrayList<WorkTypeList> rv_list;
    /**
     * Must be a GpWorkActivity, because clicks cast it; any other context throws a
     * ClassCastException on tap.
     */
    private Context context;

    public WorkListAdapter(Context context, ArrayList<WorkTypeList> rv_list) {
        this.context = context;
        this.rv_list = rv_list;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_one, viewGroup, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {
        WorkTypeList item = rv_list.get(i);
        // Logs each bound item as JSON at error level, on every bind, including binds caused by
        // scrolling.
        Log.e("onBindViewHolder", new Gson().toJson(item));
        viewHolder.text1.setText(item.getWorkTypeNameE());
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView text1;
        TextView tv_counter;

        public ViewHolder(View itemView) {
            super(itemView);
            text1 = itemView.findViewById(R.id.tv_header_one);
            tv_counter = itemView.findViewById(R.id.tv_counter_one);
            // INVISIBLE rather than GONE keeps the counter's space in the row layout.
            tv_counter.setVisibility(View.INVISIBLE);
            // Only the tapped row's current layout position is passed on, not the WorkTypeList
            // item itself.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((GpWorkActivity) context).downloadGpInstancesList(getLayoutPosition());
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
     * Keeps the given list by reference and rebinds all visible rows, with no per-item change
     * animations.
     */
    public void updateList(ArrayList<WorkTypeList> data) {
        rv_list = data;
        notifyDataSetChanged();
    }

}
