/*
 * Moves a CircleIndicator up out of a Snackbar's way inside a CoordinatorLayout. Every
 * SnackbarLayout is declared a dependency, and each time one moves, the indicator's vertical
 * translation is recomputed from all overlapping snackbars.
 */
package com.lormevel.pribadiku.ui.uihelper.fotoslider;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;

import com.google.android.material.snackbar.Snackbar;

import java.util.List;

public class SnackBarBehavior extends CoordinatorLayout.Behavior<CircleIndicator> {
    public SnackBarBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SnackBarBehavior() {
        super();
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, CircleIndicator child, View dependency) {
        return dependency instanceof Snackbar.SnackbarLayout;
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, CircleIndicator child, View dependency) {
        float translationY = getTranslationYForSnackbar(parent, child);
        child.setTranslationY(translationY);
        // Returning true tells the parent that the child's position changed.
        return true;
    }

    /**
     * Keeps the most negative (translationY − height) across overlapping snackbars. For example, a
     * 48px snackbar at translation 0 gives −48, lifting the indicator 48px; with no overlap the
     * result stays 0, restoring the resting position.
     */
    private float getTranslationYForSnackbar(CoordinatorLayout parent, CircleIndicator child) {
        float minOffset = 0;
        final List<View> dependencies = parent.getDependencies(child);
        for (int i = 0, z = dependencies.size(); i < z; i++) {
            final View view = dependencies.get(i);
            if (view instanceof Snackbar.SnackbarLayout && parent.doViewsOverlap(child, view)) {
                minOffset = Math.min(minOffset,
                        ViewCompat.getTranslationY(view) - view.getHeight());
            }
        }

        return minOffset;
    }
}
