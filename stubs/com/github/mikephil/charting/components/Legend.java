// A small stand-in for MPAndroidChart's Legend, written for this project.
package com.github.mikephil.charting.components;

/** The legend (colour box + label per entry) the charts draw under the plot. */
public class Legend extends ComponentBase {
    private boolean wordWrap;

    /** With word wrap the legend breaks into several rows instead of running past the view's edge. */
    public void setWordWrapEnabled(boolean enabled) {
        wordWrap = enabled;
    }

    public boolean isWordWrapEnabled() {
        return wordWrap;
    }
}
