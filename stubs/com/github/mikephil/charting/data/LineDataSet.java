// A small stand-in for MPAndroidChart's LineDataSet, written for this project.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.List;

/** The entries of one line with how the line, its points and the area under it are drawn. */
public class LineDataSet extends DataSet<Entry> {
    public enum Mode { LINEAR, CUBIC_BEZIER }

    private Mode mode = Mode.LINEAR;
    private int circleColor = Color.rgb(140, 234, 255);
    private float circleRadius = 4f;
    private boolean drawCircles = true;
    private boolean drawFilled;
    private int fillColor = Color.rgb(140, 234, 255);
    private float cubicIntensity = 0.2f;
    private float[] dash;
    private float dashPhase;

    public LineDataSet(List<Entry> entries, String label) {
        super(entries, label);
    }

    public void setMode(Mode mode) { this.mode = mode; }

    public Mode getMode() { return mode; }

    public void setCircleColor(int color) { circleColor = color; }

    public int getCircleColor() { return circleColor; }

    /** Radius of the point circles, in dp. */
    public void setCircleRadius(float radius) { if (radius >= 1f) circleRadius = radius; }

    public float getCircleRadius() { return circleRadius; }

    public void setDrawCircles(boolean enabled) { drawCircles = enabled; }

    public boolean isDrawCirclesEnabled() { return drawCircles; }

    public void setDrawFilled(boolean enabled) { drawFilled = enabled; }

    public boolean isDrawFilledEnabled() { return drawFilled; }

    public void setFillColor(int color) { fillColor = color; }

    public int getFillColor() { return fillColor; }

    /** Curve strength for CUBIC_BEZIER, kept within 0.05..1. */
    public void setCubicIntensity(float intensity) { cubicIntensity = Math.max(0.05f, Math.min(1f, intensity)); }

    public float getCubicIntensity() { return cubicIntensity; }

    /** Draws the line dashed: dash and gap length in px, and the phase. */
    public void enableDashedLine(float lineLength, float spaceLength, float phase) {
        dash = new float[]{lineLength, spaceLength};
        dashPhase = phase;
    }

    /** {dash, gap} lengths, or null for a solid line. */
    public float[] getDashIntervals() { return dash; }

    public float getDashPhase() { return dashPhase; }
}
