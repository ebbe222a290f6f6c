/*
 * Plain holder for a string id and a list of SpaceDataModel entries; the getters and setters pass
 * references through unchecked, and both fields start as null.
 */
package com.synomex.AdvanceCamera.model;

import java.util.ArrayList;

public class BazarDataModel {

    ArrayList<SpaceDataModel> spaceDataModelList;

    public ArrayList<SpaceDataModel> getSpaceDataModelList() {
        return spaceDataModelList;
    }

    public void setSpaceDataModelList(ArrayList<SpaceDataModel> spaceDataModelList) {
        this.spaceDataModelList = spaceDataModelList;
    }

    public String getBazarId() {
        return bazarId;
    }

    public void setBazarId(String bazarId) {
        this.bazarId = bazarId;
    }

    String bazarId;
}
