/*
 * Holds one question's text, its answer and an integer group code, read by Gson from the keys
 * questionText, answer and group. There are no setters, and the group code reads 0 when its key is
 * absent.
 */
package in.brivotia.res.res.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class InspectionAnswerBean {
    @SerializedName("questionText")
    @Expose
    private String questionText;
    @SerializedName("answer")
    @Expose
    private String answer;
    @SerializedName("group")
    @Expose
    private int groupCode;

    public String getQuestionText() {
        return questionText;
    }

    public String getAnswer() {
        return answer;
    }

    public int getGroupCode() {
        return groupCode;
    }
}
