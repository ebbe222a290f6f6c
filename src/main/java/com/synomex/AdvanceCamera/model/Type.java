/*
 * Kinds of Shape; the annotation view draws only ARROW and CIRCLE.
 */
package com.synomex.AdvanceCamera.model;

public enum Type {
    ARROW,CIRCLE,NONE
}
