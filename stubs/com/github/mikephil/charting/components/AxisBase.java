// A small stand-in for MPAndroidChart's AxisBase, written for this project.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.ValueFormatter;

/** Settings shared by the x and y axes of the line chart. */
public abstract class AxisBase extends ComponentBase {
    private boolean drawGridLines = true;
    private boolean drawAxisLine = true;
    private boolean drawLabels = true;
    private float granularity;
    private float spaceMin;
    private ValueFormatter formatter;

    public void setDrawGridLines(boolean enabled) { drawGridLines = enabled; }

    public boolean isDrawGridLinesEnabled() { return drawGridLines; }

    public void setDrawAxisLine(boolean enabled) { drawAxisLine = enabled; }

    public boolean isDrawAxisLineEnabled() { return drawAxisLine; }

    public void setDrawLabels(boolean enabled) { drawLabels = enabled; }

    public boolean isDrawLabelsEnabled() { return drawLabels; }

    /** The smallest step between two axis labels, in axis units. */
    public void setGranularity(float granularity) { this.granularity = Math.max(0f, granularity); }

    public float getGranularity() { return granularity; }

    /** Extra room below the lowest value, in axis units. */
    public void setSpaceMin(float space) { spaceMin = Math.max(0f, space); }

    public float getSpaceMin() { return spaceMin; }

    /** This stand-in draws solid axis lines only, so there is no dashing to switch off. */
    public void disableAxisLineDashedLine() { }

    /** This stand-in draws solid grid lines only, so there is no dashing to switch off. */
    public void disableGridDashedLine() { }

    public void setValueFormatter(ValueFormatter formatter) { this.formatter = formatter; }

    /** The label text for an axis value; a formatter that fails gives an empty label. */
    public String getFormattedLabel(float value) {
        try {
            String s = formatter != null ? formatter.getFormattedValue(value) : ValueFormatter.DEFAULT.getFormattedValue(value);
            return s == null ? "" : s;
        } catch (RuntimeException e) {
            return "";
        }
    }
}
