// A small stand-in for MPAndroidChart's Entry, written for this project.
package com.github.mikephil.charting.data;

/** One value of a chart: x, y and an object the caller attaches. */
public class Entry {
    private final float x;
    private final float y;
    private final Object data;

    public Entry(float x, float y, Object data) {
        this.x = x;
        this.y = y;
        this.data = data;
    }

    public float getX() { return x; }

    public float getY() { return y; }

    public Object getData() { return data; }
}
