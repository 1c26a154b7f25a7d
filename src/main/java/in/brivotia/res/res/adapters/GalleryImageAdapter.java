/*
 * Supplies a Gallery widget with thumbnails drawn from either the image list or the file list,
 * chosen once by the isFile flag. Each cell is a new 200 by 200 ImageView that Glide fills from
 * that entry's image URL.
 */
package in.brivotia.res.res.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import in.brivotia.res.R;
import in.brivotia.res.res.models.FileBean;
import in.brivotia.res.res.models.ImageBean;

import java.util.ArrayList;

public class GalleryImageAdapter extends BaseAdapter {
    public ArrayList<ImageBean> imageList;
    public ArrayList<FileBean> fileBeans;
    private Context mContext;
    private boolean isFile;

    /**
     * isFile decides which list getView reads from and getCount sizes.
     */
    public GalleryImageAdapter(Context c, ArrayList<ImageBean> imageList, ArrayList<FileBean> fileBeans, boolean isFile) {
        mContext = c;
        this.imageList = imageList;
        this.fileBeans = fileBeans;
        this.isFile = isFile;
    }

    public int getCount() {
        // The count follows the same flag getView reads, so both work on the same list.
        return isFile ? fileBeans.size() : imageList.size();
    }

    /**
     * Item and id are both just the position, so callers get no bean from here.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is ignored, and every call builds a new view.
        ImageView imageView = new ImageView(mContext);
        if (isFile) {
            // thumbnail(0.5f) first loads a half-size preview. A failed load shows default_image,
            // and DiskCacheStrategy.ALL caches both the source and the resized result.
            Glide.with(mContext)
                    .load(fileBeans.get(position).getImageUrl()).thumbnail(0.5f)
                    .error(R.drawable.default_image)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(imageView);
        } else {
            Glide.with(mContext)
                    .load(imageList.get(position).getImageUrl()).thumbnail(0.5f)
                    .error(R.drawable.default_image)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(imageView);
        }
        // Every cell is 200 by 200 pixels, and FIT_XY stretches the picture to fill it regardless
        // of aspect ratio.
        imageView.setLayoutParams(new Gallery.LayoutParams(200, 200));
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);

        return imageView;
    }
}
