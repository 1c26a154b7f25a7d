package in.brivotia.res.res.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One uploaded image of an inspection, JSON {"imageUrl": "..."}.
 */
public class ImageBean implements Serializable {
    @SerializedName("imageUrl")
    @Expose
    private String imageUrl;

    public String getImageUrl() {
        return imageUrl;
    }
}
