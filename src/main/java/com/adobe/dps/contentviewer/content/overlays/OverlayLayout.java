/*
 * Lays out child views at rectangles given in model pixels, scaling each rectangle by the ratio of
 * this view's measured size to the model size. onMeasure fixes this view's own size first, then
 * measures each child exactly to its scaled bounds, or to the full size when it has none. onLayout
 * uses the same scales to place each child's top-left corner. The model size can be replaced at
 * any time, which starts a new layout pass. Every child must carry BoundsLayoutParams, since both
 * passes cast to that type.
 */
package com.adobe.dps.contentviewer.content.overlays;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import com.adobe.dps.contentviewer.foliomodel.Dimension;

/**
 * Places overlay views at their bounds, given in the pixels of a model area (an article page, a
 * state of a multi-state overlay, the content of a scrollable frame) that is scaled to the size
 * this view is given. A child added without bounds fills the whole area.
 */
public class OverlayLayout extends ViewGroup {

    private Dimension _modelSize;

    public OverlayLayout(Context context, Dimension modelSize) {
        super(context);
        _modelSize = modelSize;
    }

    public void setModelSize(Dimension modelSize) {
        _modelSize = modelSize;
        // The scales depend on the model size, so a new one needs a fresh measure and layout.
        requestLayout();
    }

    public Dimension getModelSize() {
        return _modelSize;
    }

    /**
     * @param bounds the child's place in model pixels, or null to fill the area
     */
    public void addOverlayView(View child, Rect bounds) {
        addView(child, new BoundsLayoutParams(bounds));
    }

    private float scaleX() {
        // Without a usable model size the scale is 1, so bounds are read as view pixels; a
        // measured width of 1536 over a model width of 768 gives 2.
        return hasModelSize() ? getMeasuredWidth() / (float) _modelSize.width : 1f;
    }

    private float scaleY() {
        return hasModelSize() ? getMeasuredHeight() / (float) _modelSize.height : 1f;
    }

    private boolean hasModelSize() {
        return _modelSize != null && !_modelSize.isNull();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The model size becomes the measured size only when the parent leaves that dimension
        // unconstrained, which gives a scale of 1; in any other mode the spec's size is taken as
        // is.
        int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED && hasModelSize()
                ? _modelSize.width : MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED && hasModelSize()
                ? _modelSize.height : MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        // Read after setMeasuredDimension, because the scales are computed from the measured size
        // just set.
        float sx = scaleX();
        float sy = scaleY();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            Rect bounds = ((BoundsLayoutParams) child.getLayoutParams()).bounds;
            // Each dimension is scaled and rounded on its own: a bounds width of 100 at scale 1.5
            // gives 150.
            int w = bounds == null ? width : Math.round(bounds.width() * sx);
            int h = bounds == null ? height : Math.round(bounds.height() * sy);
            child.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        float sx = scaleX();
        float sy = scaleY();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            Rect bounds = ((BoundsLayoutParams) child.getLayoutParams()).bounds;
            int x = bounds == null ? 0 : Math.round(bounds.left * sx);
            int y = bounds == null ? 0 : Math.round(bounds.top * sy);
            // The child keeps the measured size from onMeasure and is only moved to its scaled
            // origin, so width and height are not rounded a second time.
            child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
        }
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // When this returns false, addView converts the params, so the casts in onMeasure and
        // onLayout always find BoundsLayoutParams.
        return p instanceof BoundsLayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new BoundsLayoutParams(null);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        // Foreign params lose their sizes and become full-area children.
        return new BoundsLayoutParams(null);
    }

    public static class BoundsLayoutParams extends ViewGroup.LayoutParams {
        public final Rect bounds;

        public BoundsLayoutParams(Rect bounds) {
            // MATCH_PARENT only satisfies the base class; the sizes actually used come from the
            // bounds in onMeasure.
            super(MATCH_PARENT, MATCH_PARENT);
            this.bounds = bounds;
        }
    }
}
