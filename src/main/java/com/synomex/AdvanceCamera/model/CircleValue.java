/*
 * Mutable value holding a circle's centre, colour and radius, where the centre and radius can be
 * changed after construction.
 */
package com.synomex.AdvanceCamera.model;

/**
 * A circle annotation: centre, colour and radius in pixels.
 */
public class CircleValue {

    /**
     * The centre is kept as floats so it can fall between pixels, while the radius stays a whole
     * number of pixels.
     */
    private float x;
    private float y;
    private int color;
    private int radius;

    public CircleValue(float x, float y, int color, int radius) {
        this.x = x;
        this.y = y;
        this.color = color;
        this.radius = radius;
    }

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
    }

    public int getRadius() {
        return radius;
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }
}
