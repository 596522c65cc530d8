// A small stand-in for MPAndroidChart's ValueFormatter, written for this project.
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.data.PieEntry;

import java.text.DecimalFormat;

/** Turns chart values into label text; subclasses override the methods they need. */
public abstract class ValueFormatter {
    /** The formatter used where none was set. */
    public static final ValueFormatter DEFAULT = new ValueFormatter() { };

    private final DecimalFormat format = new DecimalFormat("#,##0.#");

    public String getFormattedValue(float value) {
        return format.format(value);
    }

    /** The text drawn on a pie slice; {@code value} is a percentage when the chart uses percent values. */
    public String getPieLabel(float value, PieEntry pieEntry) {
        return getFormattedValue(value);
    }
}
