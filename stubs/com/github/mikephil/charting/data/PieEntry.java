// A small stand-in for MPAndroidChart's PieEntry, written for this project.
package com.github.mikephil.charting.data;

/** One slice of a pie chart: its value, label and an attached object. */
public class PieEntry extends Entry {
    private final String label;

    public PieEntry(float value, String label, Object data) {
        super(0f, value, data);
        this.label = label;
    }

    public float getValue() { return getY(); }

    public String getLabel() { return label; }
}
