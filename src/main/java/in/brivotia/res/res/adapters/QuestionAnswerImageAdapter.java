/*
 * Supplies one row per ImageBean, each inflated from item_image, with a holder that keeps a
 * reference to the layout's NetworkImageView. Binding writes nothing into the holder, so row
 * content comes only from the layout itself. The row count follows rv_list, which updateList
 * replaces before redrawing.
 */
package in.brivotia.res.res.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import in.brivotia.res.R;
import in.brivotia.res.res.models.ImageBean;
import in.brivotia.res.res.request.VolleyRequestQueueController;

import java.util.ArrayList;
import java.util.List;

public class QuestionAnswerImageAdapter extends RecyclerView.Adapter<QuestionAnswerImageAdapter.ViewHolder> {

    /**
     * Only its size is read, to set the row count.
     */
    private List<ImageBean> rv_list;
    private Context context;
    public class ViewHolder extends RecyclerView.ViewHolder {

        NetworkImageView ivQuestionAnswer;


        public ViewHolder(View itemView) {
            super(itemView);
            ivQuestionAnswer = itemView.findViewById(R.id.ivQuestionAnswer);
        }

    }

    /**
     * Taken from the VolleyRequestQueueController instance for the given context when the adapter
     * is built.
     */
    private final ImageLoader mImageLoader;
    public QuestionAnswerImageAdapter(Context context, List<ImageBean> rv_list) {
        this.context = context;
        this.rv_list = rv_list;
        mImageLoader = VolleyRequestQueueController.getInstance(context).getImageLoader();
    }
    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_image, viewGroup, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {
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
     * Keeps the given list by reference rather than copying it, and rebinds every visible row.
     */
    public void updateList(ArrayList<ImageBean> data) {
        rv_list = data;
        notifyDataSetChanged();
    }

}
