/*
 * Renders one inspection's record as a single scrolling list in three stretches: question and
 * answer rows, then one row per image, then one row per file. Every row uses the same
 * item_question_answer layout, and binding decides the row kind from the position alone, then
 * toggles which views are visible. Pictures are fetched through the shared Volley ImageLoader.
 * Tapping a picture opens GalleryActivity at that picture's index within its own list. updateList
 * replaces only the questions, so the image and file stretches shift with the new question count.
 */
package in.brivotia.res.res.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.toolbox.ImageLoader;

import in.brivotia.res.R;
import in.brivotia.res.res.activity.GalleryActivity;
import in.brivotia.res.res.models.FileBean;
import in.brivotia.res.res.models.ImageBean;
import in.brivotia.res.res.models.InspectionAnswerBean;
import in.brivotia.res.res.request.VolleyRequestQueueController;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class QuestionAnswerAdapter extends RecyclerView.Adapter<QuestionAnswerAdapter.ViewHolder> {

    /**
     * Question rows come first, so this list's size is the position where image rows begin.
     */
    private List<InspectionAnswerBean> rv_list;
    /**
     * imageBean rows follow the questions, so rv_list's size plus imageBean's size is the position
     * where file rows begin.
     */
    private List<ImageBean> imageBean, imageBean2 = new ArrayList<>();
    /**
     * File rows close the list, after every question and image.
     */
    private List<FileBean> fileBean;
    private Context context;
    /**
     * Taken from the VolleyRequestQueueController instance for this context when the adapter is
     * built.
     */
    private final ImageLoader mImageLoader;

    public QuestionAnswerAdapter(Context context, List<InspectionAnswerBean> rv_list, List<ImageBean> imageBean, List<FileBean> fileBean) {
        this.context = context;
        this.imageBean = imageBean;
        this.fileBean = fileBean;
        this.rv_list = rv_list;
        mImageLoader = VolleyRequestQueueController.getInstance(context).getImageLoader();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_question_answer, viewGroup, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {
        // Positions are split by list sizes; with 3 questions, 2 images and 1 file, positions 0 to
        // 2 are questions, 3 and 4 are images, and 5 is the file.
        if (i < rv_list.size()) {
            // Every visibility is set on each bind because holders are recycled across row kinds;
            // a holder last used for an image would otherwise keep showing its picture.
            viewHolder.tvImageTitle.setVisibility(View.GONE);
            viewHolder.tvGroup.setVisibility(View.VISIBLE);
            viewHolder.llQuestion.setVisibility(View.VISIBLE);
            viewHolder.ivQuestionAnswer.setVisibility(View.GONE);
            InspectionAnswerBean inspectionAnswerBean = rv_list.get(i);
            // Group code 1 marks a section heading: only its text shows, in tvGroup, and the
            // question and answer block is hidden.
            if (inspectionAnswerBean.getGroupCode() == 1) {
                viewHolder.tvGroup.setText(inspectionAnswerBean.getQuestionText());
                viewHolder.llQuestion.setVisibility(View.GONE);
            } else {
                viewHolder.tvGroup.setVisibility(View.GONE);
                viewHolder.tvQuestion.setText("Q. " + inspectionAnswerBean.getQuestionText());
                viewHolder.tvAnswer.setText(inspectionAnswerBean.getAnswer());
            }
        } else {
            viewHolder.tvGroup.setVisibility(View.GONE);
            viewHolder.llQuestion.setVisibility(View.GONE);
            viewHolder.ivQuestionAnswer.setVisibility(View.VISIBLE);
            viewHolder.tvImageTitle.setVisibility(View.VISIBLE);
            // In the same example, position 4 maps to image index 4 - 3 = 1.
            if (i < rv_list.size() + imageBean.size()) {
                viewHolder.tvImageTitle.setText("Image : ");
                // The listener shows ic_logo while loading and the system alert icon if the load
                // fails.
                mImageLoader.get(imageBean.get(i - rv_list.size()).getImageUrl(), ImageLoader.getImageListener(viewHolder.ivQuestionAnswer,
                        R.drawable.ic_logo, android.R.drawable.ic_dialog_alert));

            } else {
                // Position 5 maps to file index 5 - (3 + 2) = 0; file rows load a picture from the
                // file's image URL, the same way image rows do.
                mImageLoader.get(fileBean.get(i - (rv_list.size() + imageBean.size())).getImageUrl(), ImageLoader.getImageListener(viewHolder.ivQuestionAnswer,
                        R.drawable.ic_logo, android.R.drawable.ic_dialog_alert));
                viewHolder.tvImageTitle.setText("File : ");
            }
        }

    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvGroup;
        TextView tvQuestion;
        TextView tvAnswer;
        TextView tvImageTitle;
        ImageView ivQuestionAnswer;
        View llQuestion;

        public ViewHolder(View itemView) {
            super(itemView);
            tvImageTitle = itemView.findViewById(R.id.tvImageTitle);
            tvGroup = itemView.findViewById(R.id.tvGroup);
            tvQuestion = itemView.findViewById(R.id.tvQuestion);
            tvAnswer = itemView.findViewById(R.id.tvAnswer);
            ivQuestionAnswer = itemView.findViewById(R.id.ivQuestionAnswer);
            llQuestion = itemView.findViewById(R.id.llQuestion);
            // Only the picture is clickable, and question and group rows hide it, so taps on those
            // rows never reach this handler.
            ivQuestionAnswer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Recomputes the row kind from the current layout position, using the same
                    // offsets as binding. It sends GalleryActivity the whole image or file list,
                    // an isFile flag, and the index within that list.
                    if ((getLayoutPosition() >= rv_list.size() + imageBean.size())) {
                        context.startActivity(new Intent(context, GalleryActivity.class).putExtra("data", (Serializable) fileBean).putExtra("isFile", true).putExtra("pos", getLayoutPosition() - (rv_list.size() + imageBean.size())));
                    } else {
                        context.startActivity(new Intent(context, GalleryActivity.class).putExtra("data", (Serializable) imageBean).putExtra("isFile", false).putExtra("pos", getLayoutPosition() - rv_list.size()));
                    }
                }
            });
        }

    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    @Override
    public int getItemCount() {
        // The total is the sum of the three lists, so all three must be non-null.
        return rv_list.size() + imageBean.size() + fileBean.size();
    }

    /**
     * Only the question list changes; the image and file lists keep what the constructor received.
     */
    public void updateList(ArrayList<InspectionAnswerBean> data) {
        rv_list = data;
        notifyDataSetChanged();
    }

}
