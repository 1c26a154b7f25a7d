/*
 * Plain holder for one download's details, passed to download tasks and used as the key of their
 * result maps. The four-argument constructor leaves every instance value null, and
 * FormDownloadList passes an empty resOrGp. No equals or hashCode is defined here, so as a HashMap
 * key each object matches only itself.
 */
package in.brivotia.res.logic;

/**
 * One file to download: a form template (4-argument constructor) or an inspection's instance with
 * the values its instances row needs (19-argument constructor).
 */
public class FormDetails {
    public String formID;
    public String formName;
    public String downloadUrl;
    /**
     * Neither constructor sets it, so it stays null unless assigned directly.
     */
    public String formVersion;
    public String resOrGp;

    // instance values
    public String description;
    public String contractorName;
    public String lineDepartmentName;
    public String billNumber;
    public String inspectionName;
    public String billDate;
    public String submissionUrl;
    public String templateUrl;
    public String templateId;
    public String registrationNo;
    public String imageUploadUrl;
    public String fileUploadUrl;
    public String sendingStatus;
    public String workName;
    public String jsonObjectInspection;

    public FormDetails(String formID, String formName, String downloadUrl, String resOrGp) {
        this.formID = formID;
        this.formName = formName;
        this.downloadUrl = downloadUrl;
        this.resOrGp = resOrGp;
    }

    /**
     * Parameters do not follow the field order: downloadUrl is ninth and resOrGp fourteenth. Every
     * parameter is a String, so arguments passed in the wrong position still compile.
     */
    public FormDetails(String formID, String formName, String description, String contractorName,
                       String lineDepartmentName, String billNumber, String inspectionName, String billDate,
                       String downloadUrl, String submissionUrl, String templateUrl, String templateId,
                       String registrationNo, String resOrGp, String imageUploadUrl, String fileUploadUrl,
                       String sendingStatus, String workName, String jsonObjectInspection) {
        this.formID = formID;
        this.formName = formName;
        this.description = description;
        this.contractorName = contractorName;
        this.lineDepartmentName = lineDepartmentName;
        this.billNumber = billNumber;
        this.inspectionName = inspectionName;
        this.billDate = billDate;
        this.downloadUrl = downloadUrl;
        this.submissionUrl = submissionUrl;
        this.templateUrl = templateUrl;
        this.templateId = templateId;
        this.registrationNo = registrationNo;
        this.resOrGp = resOrGp;
        this.imageUploadUrl = imageUploadUrl;
        this.fileUploadUrl = fileUploadUrl;
        this.sendingStatus = sendingStatus;
        this.workName = workName;
        this.jsonObjectInspection = jsonObjectInspection;
    }
}
