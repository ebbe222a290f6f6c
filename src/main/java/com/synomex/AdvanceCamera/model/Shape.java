/*
 * Describes one drawable annotation, and its Type decides which fields are meaningful. The
 * four-argument constructor fills the arrow fields: a Paint, a Path for the shaft and a Path for
 * the head. The three-argument constructor fills the circle fields: a Paint and a CircleValue that
 * holds position and radius. The fields of the other kind stay null, so a reader must check the
 * type before using them, as the annotation view's onDraw does.
 */
package com.synomex.AdvanceCamera.model;

import android.graphics.Paint;
import android.graphics.Path;

public class Shape {

    Type type;

    public Shape(Type type,Paint paintArraow,Path drawLine,Path drawArrow)
    {
        this.type=type;
        this.paintArraow=paintArraow;
        this.drawLine=drawLine;
        this.drawArrow=drawArrow;


    }
    public Shape(Type type,Paint paintCircle,CircleValue circlePosition)
    {
        this.type=type;
        this.paintCircle=paintCircle;
        this.circlePosition=circlePosition;
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public Paint getPaintArraow() {
        return paintArraow;
    }

    public void setPaintArraow(Paint paintArraow) {
        this.paintArraow = paintArraow;
    }

    public Path getDrawLine() {
        return drawLine;
    }

    public void setDrawLine(Path drawLine) {
        this.drawLine = drawLine;
    }

    public Path getDrawArrow() {
        return drawArrow;
    }

    public void setDrawArrow(Path drawArrow) {
        this.drawArrow = drawArrow;
    }

    public float getMiddleX() {
        return middleX;
    }

    public void setMiddleX(float middleX) {
        this.middleX = middleX;
    }

    public float getMiddleY() {
        return middleY;
    }

    public void setMiddleY(float middleY) {
        this.middleY = middleY;
    }

    Paint paintArraow;
    Path drawLine;
    Path drawArrow;
    /**
     * A value of -1 means the midpoint is unset; actionUp in the annotation view stores the shaft
     * midpoint here once an arrow is kept.
     */
    float middleX=-1;
    float middleY=-1;

    public Paint getPaintCircle() {
        return paintCircle;
    }

    public void setPaintCircle(Paint paintCircle) {
        this.paintCircle = paintCircle;
    }

    public CircleValue getCirclePosition() {
        return circlePosition;
    }

    public void setCirclePosition(CircleValue circlePosition) {
        this.circlePosition = circlePosition;
    }

    Paint paintCircle;
    CircleValue circlePosition;

}
