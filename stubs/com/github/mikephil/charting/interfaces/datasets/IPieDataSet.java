// A small stand-in for MPAndroidChart's IPieDataSet, written for this project.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.PieEntry;

/** What the pie chart reads from its data set. */
public interface IPieDataSet {
    int getEntryCount();

    PieEntry getEntryForIndex(int index);

    int getColor(int index);

    /** Gap between slices, in dp. */
    float getSliceSpace();

    int getValueTextColor();
}
