package com.lormevel.pribadiku.ui.uihelper;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewParent;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * ImageView that fits its picture in the view and lets the user zoom it: pinch to scale between
 * 1x and 4x of the fitted size, double tap to switch between 1x and 2.5x at the tapped point, and
 * drag to move a zoomed picture. The picture never leaves the view: a side smaller than the view
 * stays centred, a larger one always covers it. A single tap is a click.
 */
public class TouchImageView extends AppCompatImageView {

    private static final float MIN_ZOOM = 1f;
    private static final float MAX_ZOOM = 4f;
    private static final float DOUBLE_TAP_ZOOM = 2.5f;

    private Matrix matrix;
    /**
     * Zoom relative to the fitted picture; 1 means fitted.
     */
    private float currentZoom = 1f;
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;
    private float lastX, lastY;
    private int activePointerId = MotionEvent.INVALID_POINTER_ID;

    public TouchImageView(Context context) {
        super(context);
        init(context);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        matrix = new Matrix();
        setScaleType(ScaleType.MATRIX);
        setClickable(true);

        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });

        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return performClick();
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (currentZoom > MIN_ZOOM)
                    fitImage();
                else
                    zoomBy(DOUBLE_TAP_ZOOM, e.getX(), e.getY());
                return true;
            }
        });
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // ImageView's constructor can set a drawable before init has run.
        if (matrix != null) fitImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitImage();
    }

    /**
     * Scales the picture to fit inside the view, keeping its proportions, centres it and resets
     * the zoom to 1.
     */
    private void fitImage() {
        Drawable drawable = getDrawable();
        int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        currentZoom = 1f;
        matrix.reset();
        if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0
                || viewWidth <= 0 || viewHeight <= 0) {
            setImageMatrix(matrix);
            return;
        }

        float scale = Math.min((float) viewWidth / drawable.getIntrinsicWidth(),
                (float) viewHeight / drawable.getIntrinsicHeight());
        matrix.setScale(scale, scale);
        matrix.postTranslate((viewWidth - drawable.getIntrinsicWidth() * scale) / 2f,
                (viewHeight - drawable.getIntrinsicHeight() * scale) / 2f);
        setImageMatrix(matrix);
    }

    /**
     * Multiplies the zoom by factor around (focusX, focusY), kept between MIN_ZOOM and MAX_ZOOM.
     */
    private void zoomBy(float factor, float focusX, float focusY) {
        if (getDrawable() == null) return;
        float newZoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, currentZoom * factor));
        factor = newZoom / currentZoom;
        currentZoom = newZoom;
        matrix.postScale(factor, factor, focusX - getPaddingLeft(), focusY - getPaddingTop());
        keepInBounds();
        setImageMatrix(matrix);
    }

    private void dragBy(float dx, float dy) {
        if (getDrawable() == null) return;
        matrix.postTranslate(dx, dy);
        keepInBounds();
        setImageMatrix(matrix);
    }

    /**
     * The picture's rectangle in the view's content area under the current matrix.
     */
    private RectF getImageBounds() {
        Drawable drawable = getDrawable();
        RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        matrix.mapRect(rect);
        return rect;
    }

    /**
     * Centres a side that is smaller than the view and pulls a larger side back so it leaves no
     * gap at the edges.
     */
    private void keepInBounds() {
        RectF rect = getImageBounds();
        int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        float dx = 0, dy = 0;

        if (rect.width() <= viewWidth) dx = (viewWidth - rect.width()) / 2f - rect.left;
        else if (rect.left > 0) dx = -rect.left;
        else if (rect.right < viewWidth) dx = viewWidth - rect.right;

        if (rect.height() <= viewHeight) dy = (viewHeight - rect.height()) / 2f - rect.top;
        else if (rect.top > 0) dy = -rect.top;
        else if (rect.bottom < viewHeight) dy = viewHeight - rect.bottom;

        matrix.postTranslate(dx, dy);
    }

    /**
     * A zoomed picture that still has hidden parts on that side scrolls itself, so a ViewPager
     * around it only turns the page once the edge is reached.
     */
    @Override
    public boolean canScrollHorizontally(int direction) {
        if (getDrawable() == null || currentZoom <= MIN_ZOOM) return false;
        RectF rect = getImageBounds();
        int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        if (direction < 0) return rect.left < -0.5f;
        return rect.right > viewWidth + 0.5f;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                activePointerId = event.getPointerId(0);
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_DOWN: {
                // A second finger means a pinch: the parent must not take the gesture as a swipe.
                ViewParent parent = getParent();
                if (parent != null) parent.requestDisallowInterceptTouchEvent(true);
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                int index = event.findPointerIndex(activePointerId);
                if (index < 0) break;
                float x = event.getX(index);
                float y = event.getY(index);
                if (!scaleDetector.isInProgress() && currentZoom > MIN_ZOOM) {
                    dragBy(x - lastX, y - lastY);
                }
                lastX = x;
                lastY = y;
                break;
            }
            case MotionEvent.ACTION_POINTER_UP: {
                // When the tracked finger lifts, another one carries on the drag.
                int index = event.getActionIndex();
                if (event.getPointerId(index) == activePointerId) {
                    int newIndex = index == 0 ? 1 : 0;
                    activePointerId = event.getPointerId(newIndex);
                    lastX = event.getX(newIndex);
                    lastY = event.getY(newIndex);
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                activePointerId = MotionEvent.INVALID_POINTER_ID;
                break;
        }
        return true;
    }
}
