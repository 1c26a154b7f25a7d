/*
 * Holds one answered question from a random inspection: its code, answer, who answered and in what
 * role, and a date-time string, all read by Gson from the annotated keys. Every field has a plain
 * getter and setter, and nothing is computed.
 */
package in.brivotia.res.res.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class RandomInspectionDoneData implements Serializable {

    /**
     * A fixed serialVersionUID lets Java serialization keep accepting older bytes after compatible
     * field changes, as long as this number is left alone.
     */
    private final static long serialVersionUID = 6448595785799002953L;
    @SerializedName("id")
    @Expose
    private Integer id;
    @SerializedName("code")
    @Expose
    private String code;
    @SerializedName("questionText")
    @Expose
    private String questionText;
    @SerializedName("answer")
    @Expose
    private String answer;
    /**
     * Typed as Object, so Gson picks the Java type from the JSON token. For example, billId 12
     * comes back as Double 12.0, text comes back as a String, and null stays null.
     */
    @SerializedName("billId")
    @Expose
    private Object billId;
    /**
     * Integer rather than int, so a missing or null workId stays null, and unboxing it without a
     * check throws NullPointerException.
     */
    @SerializedName("workId")
    @Expose
    private Integer workId;
    @SerializedName("answerBy")
    @Expose
    private Integer answerBy;
    @SerializedName("answerByName")
    @Expose
    private Object answerByName;
    @SerializedName("answerByRole")
    @Expose
    private String answerByRole;
    /**
     * group is also an Object, unlike InspectionAnswerBean's int groupCode for the same key, so
     * callers must check its runtime type before using it.
     */
    @SerializedName("group")
    @Expose
    private Object group;
    @SerializedName("random_inspection_date_time")
    @Expose
    private String randomInspectionDateTime;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getQuestionText() {
        return questionText;
    }

    public void setQuestionText(String questionText) {
        this.questionText = questionText;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public Object getBillId() {
        return billId;
    }

    public void setBillId(Object billId) {
        this.billId = billId;
    }

    public Integer getWorkId() {
        return workId;
    }

    public void setWorkId(Integer workId) {
        this.workId = workId;
    }

    public Integer getAnswerBy() {
        return answerBy;
    }

    public void setAnswerBy(Integer answerBy) {
        this.answerBy = answerBy;
    }

    public Object getAnswerByName() {
        return answerByName;
    }

    public void setAnswerByName(Object answerByName) {
        this.answerByName = answerByName;
    }

    public String getAnswerByRole() {
        return answerByRole;
    }

    public void setAnswerByRole(String answerByRole) {
        this.answerByRole = answerByRole;
    }

    public Object getGroup() {
        return group;
    }

    public void setGroup(Object group) {
        this.group = group;
    }

    public String getRandomInspectionDateTime() {
        return randomInspectionDateTime;
    }

    public void setRandomInspectionDateTime(String randomInspectionDateTime) {
        this.randomInspectionDateTime = randomInspectionDateTime;
    }
}
