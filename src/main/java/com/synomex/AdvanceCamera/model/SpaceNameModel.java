/*
 * Plain holder for a space's name, id and floor; getSpaceName and getSpaceId read the name and
 * spaceid fields, and floor may stay null.
 */
package com.synomex.AdvanceCamera.model;

public class SpaceNameModel {
    String name;

    public String getSpaceName() {
        return name;
    }

    public void setSpaceName(String spaceName) {
        this.name = spaceName;
    }

    public String getSpaceId() {
        return spaceid;
    }

    public void setSpaceId(String spaceId) {
        this.spaceid = spaceId;
    }

    String spaceid;

    public String getFloor() {
        return floor;
    }

    public void setFloor(String floor) {
        this.floor = floor;
    }

    String floor;
}
