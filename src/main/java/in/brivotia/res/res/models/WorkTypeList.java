/*
 * Groups inspection records under one work type. It holds the type's numeric id, an enabled int,
 * two name strings and the list of InspectionServeyData that belong to it, each with a plain
 * getter and setter.
 */
package in.brivotia.res.res.models;

import java.io.Serializable;
import java.util.ArrayList;

public class WorkTypeList implements Serializable {

    int workTypeId, enabled;
    String workTypeNameE, workTypeNameH;

     /**
      * Starts as an empty list, not null. The getter hands out this same list, so adding to it
      * changes this object, and the setter may replace it with null.
      */
     ArrayList<InspectionServeyData> inspectionServeyDataArrayList = new ArrayList<>();

    public int getWorkTypeId() {
        return workTypeId;
    }

    public void setWorkTypeId(int workTypeId) {
        this.workTypeId = workTypeId;
    }

    public int getEnabled() {
        return enabled;
    }

    public void setEnabled(int enabled) {
        this.enabled = enabled;
    }

    public String getWorkTypeNameE() {
        return workTypeNameE;
    }

    public void setWorkTypeNameE(String workTypeNameE) {
        this.workTypeNameE = workTypeNameE;
    }

    public String getWorkTypeNameH() {
        return workTypeNameH;
    }

    public void setWorkTypeNameH(String workTypeNameH) {
        this.workTypeNameH = workTypeNameH;
    }

    public ArrayList<InspectionServeyData> getInspectionServeyDataArrayList() {
        return inspectionServeyDataArrayList;
    }

    public void setInspectionServeyDataArrayList(ArrayList<InspectionServeyData> inspectionServeyDataArrayList) {
        this.inspectionServeyDataArrayList = inspectionServeyDataArrayList;
    }


}
