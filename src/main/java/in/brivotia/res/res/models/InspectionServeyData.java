/*
 * Carries one inspection record, filled either by Gson from JSON or by one of two string-based
 * constructors, and can travel through Java serialization. Apart from parsing the id in the
 * constructors, no logic runs: fields are stored and returned as given. Several fields are bound
 * to JSON keys that differ from their names. Fields without @SerializedName are matched, under
 * Gson's default naming, by their own spelling, upper-case ones included. contractorName is
 * reached through two getter and setter pairs.
 */
package in.brivotia.res.res.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java derives one from the class's shape. Adding, removing or
 * retyping a field changes it, and bytes written before such a change will no longer read back.
 */
public class InspectionServeyData  implements Serializable {

    /**
     * Bill and work details are kept as text, so billAmount and billDate are stored as given and
     * are never parsed or checked here.
     */
    String billNo, billAmount, workName, registrationNo, lineDepartmentName, contractorName, accountHeadName, billDate;
    String DISPLAY_NAME, INSPECTION_DATE, INSPECTION_TYPE, INSPECTION_BUILDING_NAME, INSPECTION_COMPANY_NAME, INSPECTION_DEPARTMENT, SENDING_STATUS, INSTANCE_FILE_PATH;
    /**
     * Bound to the JSON key id. As an int it reads 0 when the key is absent, and the constructors
     * fill it by parsing text instead.
     */
    @SerializedName("id") int instanceId;
    @SerializedName("workId") int workId;

    /**
     * Filled from the JSON key templateName, so code that needs the template name must read it
     * through getKeyForUrlInstance.
     */
    @SerializedName("templateName") String keyForUrlInstance;
    /**
     * Filled from the JSON key workSubStatus and exposed as getBillStatus and setBillStatus.
     */
    @SerializedName("workSubStatus") String billStatus;
    /**
     * Filled from the JSON key workTypeId although exposed as templateId. For example, a payload
     * with workTypeId 3 yields getTemplateId() == 3.
     */
    @SerializedName("workTypeId") int templateId;
    @SerializedName("version")
    int version;

    /**
     * The office id is kept as text and is never converted to a number in this class.
     */
    @SerializedName("executiveEngineerOfficeId") String executiveEngineerOfficeId;
    @SerializedName("executiveEngineerOfficeName") String executiveEngineerOfficeName;
    String INSPECTION_JSON_OBJECT_DATA, templateURL, instanceURL;

    String latitude, longitude;

    public String getFileUploadURL() {
        return fileUploadURL;
    }

    public void setFileUploadURL(String fileUploadURL) {
        this.fileUploadURL = fileUploadURL;
    }

    String fileUploadURL;

    public String getImageUploadURL() {
        return imageUploadURL;
    }

    public void setImageUploadURL(String imageUploadURL) {
        this.imageUploadURL = imageUploadURL;
    }

    String imageUploadURL;
    @SerializedName("sqmAllocationId")  String sqmAllocationId;
    String billType;

    public boolean isWithinSurveyPoint() {
        return isWithinSurveyPoint;
    }

    public void setWithinSurveyPoint(boolean withinSurveyPoint) {
        isWithinSurveyPoint = withinSurveyPoint;
    }

    /**
     * The explicit false matches the JVM default for boolean, so the value is false whether or not
     * field initializers run during deserialization. It changes through setWithinSurveyPoint or a
     * JSON key of the same name.
     */
    boolean isWithinSurveyPoint=false;

    public int getVersion() {
        return version;
    }

    public String getSqmAllocationId() {
        return sqmAllocationId;
    }

    public void setSqmAllocationId(String sqmAllocationId) {
        this.sqmAllocationId = sqmAllocationId;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public String getExecutiveEngineerOfficeId() {
        return executiveEngineerOfficeId;
    }

    public void setExecutiveEngineerOfficeId(String executiveEngineerOfficeId) {
        this.executiveEngineerOfficeId = executiveEngineerOfficeId;
    }

    public String getExecutiveEngineerOfficeName() {
        return executiveEngineerOfficeName;
    }

    public void setExecutiveEngineerOfficeName(String executiveEngineerOfficeName) {
        this.executiveEngineerOfficeName = executiveEngineerOfficeName;
    }

    String workTypeName;
    String worksubTypeName;

    public String getWorkTypeName() {
        return workTypeName;
    }

    public void setWorkTypeName(String workTypeName) {
        this.workTypeName = workTypeName;
    }

    public String getWorksubTypeName() {
        return worksubTypeName;
    }

    public void setWorksubTypeName(String worksubTypeName) {
        this.worksubTypeName = worksubTypeName;
    }

    String inspectionName;

    public String getInspectionUploadedDate() {
        return inspectionUploadedDate;
    }

    public void setInspectionUploadedDate(String inspectionUploadedDate) {
        this.inspectionUploadedDate = inspectionUploadedDate;
    }

    String inspectionUploadedDate;

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    /**
     * Returns the raw JSON text as stored, and callers must parse it themselves. It is null after
     * the nine-argument constructor unless the setter is called.
     */
    public String getINSPECTION_JSON_OBJECT_DATA() {
        return INSPECTION_JSON_OBJECT_DATA;
    }

    public void setINSPECTION_JSON_OBJECT_DATA(String INSPECTION_JSON_OBJECT_DATA) {
        this.INSPECTION_JSON_OBJECT_DATA = INSPECTION_JSON_OBJECT_DATA;
    }

    /**
     * The first argument must parse as an int; null or non-numeric text throws
     * NumberFormatException. INSPECTION_JSON_OBJECT_DATA is not set here.
     */
    public InspectionServeyData(String instanceId, String displayName, String inspectionDate, String inspectionType, String inspectionBuildingName, String inspectionCompanyName, String inspectionDepartment, String sendingStatus, String instanceFilePath) {
        // Parsing happens before any other field is set, so a bad id throws out of the constructor
        // and no object is produced. For example, "42" gives 42 and "-7" gives -7, but " 42"
        // throws.
        this.instanceId = Integer.parseInt(instanceId);
        this.DISPLAY_NAME = displayName;
        this.INSPECTION_DATE = inspectionDate;
        this.INSPECTION_TYPE = inspectionType;
        this.INSPECTION_BUILDING_NAME = inspectionBuildingName;
        this.INSPECTION_COMPANY_NAME = inspectionCompanyName;
        this.INSPECTION_DEPARTMENT = inspectionDepartment;
        this.SENDING_STATUS = sendingStatus;
        // Fields outside these nine, such as the bill details and URLs, stay null or 0 after this
        // constructor.
        this.INSTANCE_FILE_PATH = instanceFilePath;

    }
    /**
     * Ten-argument form that also sets INSPECTION_JSON_OBJECT_DATA from the tenth argument. The
     * first argument again goes through Integer.parseInt and throws on non-numeric text.
     */
    public InspectionServeyData(String instanceId, String displayName, String inspectionDate, String inspectionType, String inspectionBuildingName, String inspectionCompanyName, String inspectionDepartment, String sendingStatus, String instanceFilePath, String inspectionJsonObjectData) {
        // The ten-argument constructor repeats the nine assignments instead of calling the other
        // constructor, so a field added to one must be added to the other by hand to keep them in
        // step.
        this.instanceId = Integer.parseInt(instanceId);
        this.DISPLAY_NAME = displayName;
        this.INSPECTION_DATE = inspectionDate;
        this.INSPECTION_TYPE = inspectionType;
        this.INSPECTION_BUILDING_NAME = inspectionBuildingName;
        this.INSPECTION_COMPANY_NAME = inspectionCompanyName;
        this.INSPECTION_DEPARTMENT = inspectionDepartment;
        this.SENDING_STATUS = sendingStatus;
        this.INSTANCE_FILE_PATH = instanceFilePath;
        this.INSPECTION_JSON_OBJECT_DATA = inspectionJsonObjectData;


    }

    public String getINSTANCE_FILE_PATH() {
        return INSTANCE_FILE_PATH;
    }

    public void setINSTANCE_FILE_PATH(String INSTANCE_FILE_PATH) {
        this.INSTANCE_FILE_PATH = INSTANCE_FILE_PATH;
    }

    public String getContractorName() {
        return contractorName;
    }

    public void setContractorName(String contractorName) {
        this.contractorName = contractorName;
    }

    public String getDISPLAY_NAME() {
        return DISPLAY_NAME;
    }

    public void setDISPLAY_NAME(String DISPLAY_NAME) {
        this.DISPLAY_NAME = DISPLAY_NAME;
    }

    public String getINSPECTION_DATE() {
        return INSPECTION_DATE;
    }

    public void setINSPECTION_DATE(String INSPECTION_DATE) {
        this.INSPECTION_DATE = INSPECTION_DATE;
    }

    public String getINSPECTION_TYPE() {
        return INSPECTION_TYPE;
    }

    public void setINSPECTION_TYPE(String INSPECTION_TYPE) {
        this.INSPECTION_TYPE = INSPECTION_TYPE;
    }

    public String getINSPECTION_BUILDING_NAME() {
        return INSPECTION_BUILDING_NAME;
    }

    public void setINSPECTION_BUILDING_NAME(String INSPECTION_BUILDING_NAME) {
        this.INSPECTION_BUILDING_NAME = INSPECTION_BUILDING_NAME;
    }

    public String getINSPECTION_COMPANY_NAME() {
        return INSPECTION_COMPANY_NAME;
    }

    public void setINSPECTION_COMPANY_NAME(String INSPECTION_COMPANY_NAME) {
        this.INSPECTION_COMPANY_NAME = INSPECTION_COMPANY_NAME;
    }

    public String getINSPECTION_DEPARTMENT() {
        return INSPECTION_DEPARTMENT;
    }

    public void setINSPECTION_DEPARTMENT(String INSPECTION_DEPARTMENT) {
        this.INSPECTION_DEPARTMENT = INSPECTION_DEPARTMENT;
    }

    public String getSENDING_STATUS() {
        return SENDING_STATUS;
    }

    public void setSENDING_STATUS(String SENDING_STATUS) {
        this.SENDING_STATUS = SENDING_STATUS;
    }

    public String getBillDate() {
        return billDate;
    }

    public void setBillDate(String billDate) {
        this.billDate = billDate;
    }

    public int getTemplateId() {
        return templateId;
    }

    public String getInspectionName() {
        return inspectionName;
    }

    public String getBillStatus() {
        return billStatus;
    }

    public void setBillStatus(String billStatus) {
        this.billStatus = billStatus;
    }

    public String getRegistrationNo() {
        return registrationNo;
    }

    public void setRegistrationNo(String registrationNo) {
        this.registrationNo = registrationNo;
    }

    public void setInspectionName(String inspectionName) {
        this.inspectionName = inspectionName;
    }

    public void setTemplateId(int templateId) {
        this.templateId = templateId;
    }

    /**
     * Bound to the JSON key uploadURL. The annotation takes precedence over the capitalised field
     * name when Gson reads or writes it.
     */
    @SerializedName("uploadURL") String UploadInstanceURL;

    public String getTemplateURL() {
        return templateURL;
    }

    public void setTemplateURL(String templateURL) {
        this.templateURL = templateURL;
    }

    public String getInstanceURL() {
        return instanceURL;
    }

    public void setInstanceURL(String instanceURL) {
        this.instanceURL = instanceURL;
    }

    public String getUploadInstanceURL() {
        return UploadInstanceURL;
    }

    public void setUploadInstanceURL(String uploadInstanceURL) {
        UploadInstanceURL = uploadInstanceURL;
    }

    public String getKeyForUrlInstance() {
        return keyForUrlInstance;
    }

    public void setKeyForUrlInstance(String keyForUrlInstance) {
        this.keyForUrlInstance = keyForUrlInstance;
    }

    public int getInstanceId() {
        return instanceId;
    }

    public void setInstanceId(int instanceId) {
        this.instanceId = instanceId;
    }

    public String getBillAmount() {
        return billAmount;
    }

    public void setBillAmount(String billAmount) {
        this.billAmount = billAmount;
    }

    public String getWorkName() {
        return workName;
    }

    public void setWorkName(String workName) {
        this.workName = workName;
    }

    public String getBillNo() {
        return billNo;
    }

    public void setBillNo(String billNo) {
        this.billNo = billNo;
    }

    public String getLineDepartmentName() {
        return lineDepartmentName;
    }

    public void setLineDepartmentName(String lineDepartmentName) {
        this.lineDepartmentName = lineDepartmentName;
    }

    /**
     * Reads contractorName, the same field as getContractorName, so both getters always return the
     * same value.
     */
    public String getConstructionName() {
        return contractorName;
    }

    /**
     * Also writes contractorName. If setContractorName and setConstructionName are both called
     * with different values, only the later value is kept.
     */
    public void setConstructionName(String contractorName) {
        this.contractorName = contractorName;
    }

    public String getAccountHeadName() {
        return accountHeadName;
    }

    public void setAccountHeadName(String accountHeadName) {
        this.accountHeadName = accountHeadName;
    }

    /**
     * workId comes from the JSON key workId as an int, so an absent key reads as 0.
     */
    public int getWorkId() {
        return workId;
    }

    public void setWorkId(int workId) {
        this.workId = workId;
    }

    public void setBillType(String billType) {
        this.billType = billType;
    }

    public String getBillType() {
        return billType;
    }
}
