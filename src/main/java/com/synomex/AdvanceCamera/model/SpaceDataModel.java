package com.synomex.AdvanceCamera.model;

/**
 * An element of BazarDataModel's space list.
 */
public class SpaceDataModel {
}
