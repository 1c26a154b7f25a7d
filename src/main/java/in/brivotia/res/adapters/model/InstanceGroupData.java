/*
 * Holds one form's id, display name and instance count, plus an optional work type id and a nested
 * list of entries of the same type, as a serializable value object.
 */
package in.brivotia.res.adapters.model;

import java.io.Serializable;
import java.util.ArrayList;

public class InstanceGroupData implements Serializable {
    String templateUrl;
    String jreFormId;
    String formName;
    /**
     * Kept as text exactly as passed; nothing here parses or checks it as a number.
     */
    String numberOfInstance;
    /**
     * Children of this same type, so entries can nest; null until setmList is called, and the
     * getter returns the stored list itself.
     */
    ArrayList<InstanceGroupData> mList;
    String workTypeId;

    /**
     * Leaves workTypeId null; the four-argument constructor sets it.
     */
    public InstanceGroupData(String jreFormId, String formName, String numberOfInstance) {
        this.jreFormId = jreFormId;
        this.formName = formName;
        this.numberOfInstance = numberOfInstance;
    }

    public InstanceGroupData(String jreFormId, String formName, String numberOfInstance,String workTypeId) {
        this.jreFormId = jreFormId;
        this.formName = formName;
        this.numberOfInstance = numberOfInstance;
        this.workTypeId = workTypeId;
    }



    public String getJreFormId() {
        return jreFormId;
    }
    public String getWorkTypeId(){
        return workTypeId;}

    public void setWorkTypeId(String workTypeId){ this.workTypeId = workTypeId;}

    public void setJreFormId(String jreFormId) {
        this.jreFormId = jreFormId;
    }

    public String getFormName() {
        return formName;
    }

    public void setFormName(String formName) {
        this.formName = formName;
    }

    public String getNumberOfInstance() {
        return numberOfInstance;
    }

    public void setNumberOfInstance(String numberOfInstance) {
        this.numberOfInstance = numberOfInstance;
    }

    public ArrayList<InstanceGroupData> getmList() {
        return mList;
    }

    public void setmList(ArrayList<InstanceGroupData> mList) {
        this.mList = mList;
    }
}
