/*
 * Draws a centred row of dots that tracks a ViewPager: one dot per adapter page, with the current
 * page's dot white and 1.25 times larger. setViewPager wires two listeners, a page-change listener
 * and an adapter DataSetObserver. Both call refresh, which rewrites the content description and
 * invalidates the view; the observer also requests a new layout. onMeasure and onDraw both read
 * the count from the adapter captured at binding, and a count of 0 draws nothing. Sizes are in dp
 * and converted to pixels with the display density.
 */
package com.lormevel.pribadiku.ui.uihelper.fotoslider;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * Row of dots under a ViewPager, one per page, centred in the view; the dot of the current page
 * is drawn brighter. It follows the pager it is bound to, and its content description reads
 * "position/count", e.g. "2/5".
 */
public class CircleIndicator extends View {

    private static final int COLOR_SELECTED = Color.WHITE;
    /**
     * White at half alpha, so unselected dots let the background show through.
     */
    private static final int COLOR_UNSELECTED = 0x80FFFFFF;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Radius and spacing are fixed pixel values taken from 4dp and 8dp. On a density-2 screen they
     * become 8px and 16px.
     */
    private final float radius;
    private final float spacing;

    private ViewPager viewPager;
    private PagerAdapter adapter;

    private final ViewPager.SimpleOnPageChangeListener pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            refresh();
        }
    };

    private final DataSetObserver dataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            // A different page count needs a new width as well as a redraw.
            requestLayout();
            refresh();
        }
    };

    public CircleIndicator(Context context) {
        this(context, null);
    }

    public CircleIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        radius = 4 * density;
        spacing = 8 * density;
        paint.setStyle(Paint.Style.FILL);
    }

    /**
     * Binds the indicator to the pager and its current adapter. Call it again after the pager
     * gets a new adapter; the previous binding is dropped.
     */
    public void setViewPager(ViewPager viewPager) {
        // Both old hooks are detached first. Otherwise a pager or adapter bound earlier would
        // still trigger refreshes.
        if (this.viewPager != null) this.viewPager.removeOnPageChangeListener(pageChangeListener);
        if (adapter != null) adapter.unregisterDataSetObserver(dataSetObserver);

        this.viewPager = viewPager;
        // The adapter is read only once, here. If the pager gets a new adapter later, the
        // indicator keeps counting the old one until setViewPager is called again.
        adapter = viewPager.getAdapter();
        viewPager.addOnPageChangeListener(pageChangeListener);
        if (adapter != null) adapter.registerDataSetObserver(dataSetObserver);

        // The width depends on the page count, so binding needs a new measure as well as a redraw.
        requestLayout();
        refresh();
    }

    private int getCount() {
        return adapter == null ? 0 : adapter.getCount();
    }

    private void refresh() {
        int count = getCount();
        // getCurrentItem is zero-based, hence the +1: the second of five pages reads "2/5". When
        // the count is 0 the description is empty, and viewPager is not read.
        setContentDescription(count == 0 ? "" : (viewPager.getCurrentItem() + 1) + "/" + count);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getCount();
        // The width covers count dots, the gaps between them and half a radius more. That extra
        // half radius is the growth of the enlarged selected dot, a quarter radius on each side.
        // Example with 3 dots, radius 8 and spacing 16: 48 + 32 + 4 = 84px plus padding.
        int desiredWidth = (int) Math.ceil(getPaddingLeft() + getPaddingRight()
                + count * 2 * radius + Math.max(0, count - 1) * spacing + (count > 0 ? 0.5f * radius : 0));
        // The height is the diameter of the enlarged dot. With radius 8 that is 2 × 8 × 1.25 =
        // 20px plus padding.
        int desiredHeight = (int) Math.ceil(getPaddingTop() + getPaddingBottom() + 2 * radius * 1.25f);
        setMeasuredDimension(resolveSize(desiredWidth, widthMeasureSpec),
                resolveSize(desiredHeight, heightMeasureSpec));
    }

    @Override
    protected void onDraw(@NonNull Canvas canvas) {
        super.onDraw(canvas);
        int count = getCount();
        if (count == 0) return;

        // This runs only with a non-zero count, which needs an adapter, so setViewPager has
        // already set viewPager.
        int current = viewPager.getCurrentItem();
        float rowWidth = count * 2 * radius + (count - 1) * spacing;
        float contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        // startX is the centre of the first dot. The row is centred using the plain dot size, so
        // the enlarged dot grows evenly around its own centre. For a content width of 100 and a
        // row width of 80: 10 + 8 = 18.
        float startX = getPaddingLeft() + (contentWidth - rowWidth) / 2f + radius;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;

        for (int i = 0; i < count; i++) {
            paint.setColor(i == current ? COLOR_SELECTED : COLOR_UNSELECTED);
            canvas.drawCircle(startX + i * (2 * radius + spacing), cy, i == current ? radius * 1.25f : radius, paint);
        }
    }
}
