// A small stand-in for MPAndroidChart's LineData, written for this project.
package com.github.mikephil.charting.data;

import java.util.Arrays;

/** The lines of a line chart. */
public class LineData extends ChartData<LineDataSet> {
    public LineData(LineDataSet... dataSets) {
        super(Arrays.asList(dataSets));
    }
}
