package in.brivotia.res.res.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Answers, images and files already uploaded for one inspection. A key missing from the JSON
 * leaves its list null.
 */
public class UploadAnswerBean {
    @SerializedName("inspectionAnswerBean")
    @Expose
    private ArrayList<InspectionAnswerBean> inspectionAnswerBean;
    @SerializedName("imageBean")
    @Expose
    private ArrayList<ImageBean> imageBean;
    @SerializedName("fileBean")
    @Expose
    private ArrayList<FileBean> fileBean;

    public ArrayList<InspectionAnswerBean> getInspectionAnswerBean() {
        return inspectionAnswerBean;
    }

    public ArrayList<ImageBean> getImageBean() {
        return imageBean;
    }

    public ArrayList<FileBean> getFileBean() {
        return fileBean;
    }
}
