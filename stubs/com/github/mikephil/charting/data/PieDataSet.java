// A small stand-in for MPAndroidChart's PieDataSet, written for this project.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IPieDataSet;

import java.util.List;

/** The slices of a pie chart with their colours. */
public class PieDataSet extends DataSet<PieEntry> implements IPieDataSet {
    private float sliceSpace;
    private boolean sliceColorAsValueLineColor;

    public PieDataSet(List<PieEntry> entries, String label) {
        super(entries, label);
    }

    /** Gap between slices in dp (0..20). */
    public void setSliceSpace(float space) { sliceSpace = Math.max(0f, Math.min(20f, space)); }

    @Override
    public float getSliceSpace() { return sliceSpace; }

    /** Colour of the line to a value drawn outside its slice; this stand-in draws values inside the slices. */
    public void setUsingSliceColorAsValueLineColor(boolean enabled) { sliceColorAsValueLineColor = enabled; }

    public boolean isUsingSliceColorAsValueLineColor() { return sliceColorAsValueLineColor; }
}
