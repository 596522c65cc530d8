// A small stand-in for MPAndroidChart's ComponentBase, written for this project.
package com.github.mikephil.charting.components;

/** A chart part (axis, legend, description) that can be switched off. */
public abstract class ComponentBase {
    private boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
