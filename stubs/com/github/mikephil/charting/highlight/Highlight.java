// A small stand-in for MPAndroidChart's Highlight, written for this project.
package com.github.mikephil.charting.highlight;

/** Which value was selected: its x (for a pie chart the slice index), its y and its data set. */
public class Highlight {
    private final float x;
    private final float y;
    private final int dataSetIndex;

    public Highlight(float x, float y, int dataSetIndex) {
        this.x = x;
        this.y = y;
        this.dataSetIndex = dataSetIndex;
    }

    public float getX() { return x; }

    public float getY() { return y; }

    public int getDataSetIndex() { return dataSetIndex; }
}
