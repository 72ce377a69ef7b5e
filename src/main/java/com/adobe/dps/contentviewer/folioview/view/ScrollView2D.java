/*
 * Scrolls one content child in two directions for the folio gesture detector, which calls onDown,
 * then canScroll, allowScroll and doScroll for each move, and ends with onUp, onFling or onCancel.
 * A move through doScroll marks the view as dragging, and the end of that drag calls settle. With
 * PAGE snapping, settle picks a page with target and animates there with the Scroller, which
 * computeScroll advances frame by frame. Every position passes through scrollTo, which clamps it
 * to the scaled content's bounds. A scrollToPage made before layout is kept as pending and
 * replayed by onLayout.
 */
package com.adobe.dps.contentviewer.folioview.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Scroller;

import com.adobe.dps.contentviewer.folioview.gesture.OnGestureListener;

/**
 * A view scrolling its one content child in both directions, driven by the folio gesture
 * detector through the OnGestureListener negotiation. With PAGE snapping it rests only on whole
 * pages of its own size (the folio's articles, an article's pages); the content can be zoomed
 * between set limits.
 */
public class ScrollView2D extends FrameLayout implements OnGestureListener {

    /**
     * NONE lets the view rest anywhere and lets a fling glide on; PAGE makes settle stop only on
     * multiples of the view's width and height.
     */
    public static enum SnappingType {
        NONE,
        PAGE
    }

    /**
     * Taps and double taps on the scroll view; the rest of the negotiation stays with the view.
     */
    public static abstract class ScrollView2DGestureListener extends OnGestureListener.SimpleOnGestureListener {
    }

    /**
     * Told when the view comes to rest on another page.
     */
    public interface OnPageChangeListener {
        /**
         * The page indexes are in units of the view's size; settle calls this as the animated move
         * to the new page begins, not when it ends.
         */
        void onPageChanged(ScrollView2D view, int pageX, int pageY);
    }

    /**
     * A content of pages of the scroll view's size, laid side by side (horizontal) or stacked.
     */
    public static class PageStrip extends ViewGroup {
        /**
         * True lays pages left to right, false stacks them top to bottom.
         */
        private final boolean _horizontal;

        public PageStrip(Context context, boolean horizontal) {
            super(context);
            _horizontal = horizontal;
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // The page size comes from the parent's measured size when it has one, which
            // ScrollView2D.onMeasure sets before it measures its children; otherwise it comes from
            // the spec.
            View parent = (View) getParent();
            int pageWidth = parent != null && parent.getMeasuredWidth() > 0 ? parent.getMeasuredWidth() : MeasureSpec.getSize(widthMeasureSpec);
            int pageHeight = parent != null && parent.getMeasuredHeight() > 0 ? parent.getMeasuredHeight() : MeasureSpec.getSize(heightMeasureSpec);
            int count = getChildCount();
            for (int i = 0; i < count; i++) {
                getChildAt(i).measure(MeasureSpec.makeMeasureSpec(pageWidth, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(pageHeight, MeasureSpec.EXACTLY));
            }
            // For example, three horizontal pages of 800x600 measure 2400x600.
            setMeasuredDimension(_horizontal ? pageWidth * count : pageWidth, _horizontal ? pageHeight : pageHeight * count);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                int w = child.getMeasuredWidth();
                int h = child.getMeasuredHeight();
                // Each page is offset by its index times its size; since every child was measured
                // to the same page size, the pages abut.
                int x = _horizontal ? i * w : 0;
                int y = _horizontal ? 0 : i * h;
                child.layout(x, y, x + w, y + h);
            }
        }
    }

    private SnappingType _snapping = SnappingType.NONE;
    private boolean _scrollingEnabled = true;
    private boolean _scalingEnabled = false;
    private boolean _doubletapEnabled = true;
    private float _minScale = 1f;
    private float _maxScale = 1f;
    private float _defaultScale = 1f;
    /**
     * The scale applied to the content; the measured content sizes are multiplied by it to get the
     * scroll bounds.
     */
    private float _scale = 1f;
    private ScrollView2DGestureListener _gestureListener = null;
    private OnPageChangeListener _pageChangeListener = null;
    private final Scroller _scroller;
    /**
     * Set by doScroll and cleared by onDown, onUp, onFling and onCancel; only a drag leads to
     * settle.
     */
    private boolean _dragging = false;
    /**
     * The page last rested on or sent to; settle measures the drag offset from it, and onLayout
     * realigns to it.
     */
    private int _restPageX = 0;
    private int _restPageY = 0;
    /**
     * -1 means no page is waiting; otherwise it holds a page requested before the view and its
     * content had a size.
     */
    private int _pendingPageX = -1;
    private int _pendingPageY = -1;

    public ScrollView2D(Context context, AttributeSet attrs) {
        super(context, attrs);
        _scroller = new Scroller(context);
        setClipChildren(true);
    }

    // ---- configuration ----

    /**
     * @param width  the viewport width, and with widthCount the unscaled content width
     * @param height the viewport height, and with heightCount the unscaled content height
     */
    public void setDimensionsOfScrollableContent(SnappingType snapping, int width, float widthCount, int height, float heightCount) {
        _snapping = snapping;
    }

    public void setSnappingType(SnappingType snapping) {
        _snapping = snapping;
    }

    public void setScrollingEnabled(boolean enabled) {
        _scrollingEnabled = enabled;
    }

    public void setScalingEnabled(boolean enabled) {
        _scalingEnabled = enabled;
    }

    public boolean isScalingEnabled() {
        return _scalingEnabled;
    }

    public void setDoubletapEnabled(boolean enabled) {
        _doubletapEnabled = enabled;
    }

    /**
     * @param apply true to take the initial scale at once
     */
    public void setScalingLimits(float minScale, float maxScale, float initialScale, boolean apply) {
        _minScale = minScale;
        // The maximum is raised to at least the minimum, and the initial scale is clamped between
        // them; limits 1 and 4 with an initial 6 give a default of 4.
        _maxScale = Math.max(minScale, maxScale);
        _defaultScale = Math.max(_minScale, Math.min(_maxScale, initialScale));
        if (apply) {
            setScale(_defaultScale);
        }
    }

    public void setGestureListener(ScrollView2DGestureListener listener) {
        _gestureListener = listener;
    }

    public void setOnPageChangeListener(OnPageChangeListener listener) {
        _pageChangeListener = listener;
    }

    public View getContentView() {
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

    // ---- scale ----

    public void setScaleToDefault() {
        setScale(_defaultScale);
    }

    public void setScale(float scale) {
        _scale = scale;
        View content = getContentView();
        if (content != null) {
            // A top-left pivot makes the scaled content grow right and down from the scroll
            // origin, which matches how getContentWidth and the scroll positions scale.
            content.setPivotX(0);
            content.setPivotY(0);
            content.setScaleX(scale);
            content.setScaleY(scale);
        }
        // Re-clamps the position, since a smaller scale lowers the largest scroll.
        scrollTo(getScrollX(), getScrollY());
    }

    /**
     * Zooms by a factor about a point of the view, within the limits.
     */
    public void scaleBy(float factor, float focusX, float focusY) {
        if (!_scalingEnabled) {
            return;
        }
        float newScale = Math.max(_minScale, Math.min(_maxScale, _scale * factor));
        // The focus is turned into unscaled content coordinates so it can stay under the finger:
        // at scale 1, a scroll of 100 and a focus of 50 give point 150; at scale 2 the scroll
        // becomes 150*2-50 = 250.
        float contentX = (getScrollX() + focusX) / _scale;
        float contentY = (getScrollY() + focusY) / _scale;
        setScale(newScale);
        scrollTo(Math.round(contentX * newScale - focusX), Math.round(contentY * newScale - focusY));
    }

    // ---- position ----

    private int getContentWidth() {
        View content = getContentView();
        return content == null ? 0 : Math.round(content.getMeasuredWidth() * _scale);
    }

    private int getContentHeight() {
        View content = getContentView();
        return content == null ? 0 : Math.round(content.getMeasuredHeight() * _scale);
    }

    private int getMaxScrollX() {
        // Zero when the content fits, so the view then cannot scroll that way.
        return Math.max(0, getContentWidth() - getWidth());
    }

    private int getMaxScrollY() {
        return Math.max(0, getContentHeight() - getHeight());
    }

    @Override
    public void scrollTo(int x, int y) {
        super.scrollTo(Math.max(0, Math.min(getMaxScrollX(), x)), Math.max(0, Math.min(getMaxScrollY(), y)));
    }

    public void scrollToScaledPosition(int x, int y) {
        // Takes a position in unscaled content coordinates.
        scrollTo(Math.round(x * _scale), Math.round(y * _scale));
    }

    /**
     * Moves to a page; before the first layout the move waits for it.
     */
    public void scrollToPage(int pageX, int pageY, boolean animate) {
        // The rest page is recorded even when the move is deferred, so that settle and onLayout
        // use it.
        _restPageX = pageX;
        _restPageY = pageY;
        // Without a size, page offsets would be zero and the largest scroll would clamp to zero,
        // so the move waits for layout.
        if (getWidth() == 0 || getHeight() == 0 || getContentView() == null || getContentView().getMeasuredWidth() == 0) {
            _pendingPageX = pageX;
            _pendingPageY = pageY;
            return;
        }
        _pendingPageX = -1;
        _pendingPageY = -1;
        // Page offsets are the page index times the view's size; page 2 of an 800-wide view is at
        // x = 1600.
        int x = pageX * getWidth();
        int y = pageY * getHeight();
        // Stops any running glide so the new move starts from the current position.
        _scroller.forceFinished(true);
        if (animate) {
            // A 300 ms animation that computeScroll steps through.
            _scroller.startScroll(getScrollX(), getScrollY(), x - getScrollX(), y - getScrollY(), 300);
            postInvalidateOnAnimation();
        } else {
            scrollTo(x, y);
        }
    }

    public void finishAnimation() {
        if (!_scroller.isFinished()) {
            _scroller.abortAnimation();
            // Jumps straight to where the animation would have ended.
            scrollTo(_scroller.getFinalX(), _scroller.getFinalY());
        }
    }

    @Override
    public void computeScroll() {
        // The scroller reports true while it is still moving; each step posts another invalidation
        // so that this runs again on the next frame.
        if (_scroller.computeScrollOffset()) {
            scrollTo(_scroller.getCurrX(), _scroller.getCurrY());
            postInvalidateOnAnimation();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // A pending page comes first; otherwise, under PAGE snapping, a change of bounds realigns
        // to the rest page, because page offsets depend on the view's size; otherwise the position
        // is only re-clamped.
        if (_pendingPageX >= 0) {
            scrollToPage(_pendingPageX, _pendingPageY, false);
        } else if (_snapping == SnappingType.PAGE && changed) {
            scrollToPage(_restPageX, _restPageY, false);
        } else {
            scrollTo(getScrollX(), getScrollY());
        }
    }

    @Override
    protected void measureChildWithMargins(View child, int parentWidthMeasureSpec, int widthUsed, int parentHeightMeasureSpec, int heightUsed) {
        // The content may be larger than this view: it is measured at its own size.
        ViewGroup.LayoutParams lp = child.getLayoutParams();
        // An explicit size is exact and MATCH_PARENT is exactly the parent's size; WRAP_CONTENT is
        // unspecified, so the content may grow beyond this view.
        int widthSpec = lp.width >= 0 ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(parentWidthMeasureSpec), lp.width == LayoutParams.MATCH_PARENT ? MeasureSpec.EXACTLY : MeasureSpec.UNSPECIFIED);
        int heightSpec = lp.height >= 0 ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(parentHeightMeasureSpec), lp.height == LayoutParams.MATCH_PARENT ? MeasureSpec.EXACTLY : MeasureSpec.UNSPECIFIED);
        child.measure(widthSpec, heightSpec);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measure this view first so a PageStrip content can read the page size from it.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
        // Children are measured after setMeasuredDimension so a PageStrip can read the page size
        // from this view.
        for (int i = 0; i < getChildCount(); i++) {
            measureChildWithMargins(getChildAt(i), widthMeasureSpec, 0, heightMeasureSpec, 0);
        }
    }

    // ---- gesture negotiation ----

    @Override
    public boolean onDown(MotionEvent e) {
        // A new touch stops any running animation or fling.
        _scroller.forceFinished(true);
        _dragging = false;
        // The down is claimed only when the gesture listener claims it.
        return _gestureListener != null && _gestureListener.onDown(e);
    }

    @Override
    public boolean onUp(MotionEvent e) {
        if (_dragging) {
            _dragging = false;
            // A drag that ended without a fling settles with no velocity.
            settle(0, 0);
            return true;
        }
        return false;
    }

    /**
     * Takes a move along its main axis when it can still move that way.
     */
    @Override
    public ScrollDescriptor canScroll(Vector2D delta) {
        // A disabled or hidden view takes no move, leaving it for other views.
        if (!_scrollingEnabled || getVisibility() != VISIBLE) {
            return null;
        }
        // Only the larger component of the move is taken; a tie goes horizontal.
        boolean horizontal = Math.abs(delta.x) >= Math.abs(delta.y);
        int x = getScrollX();
        int y = getScrollY();
        ScrollDescriptor descriptor = new ScrollDescriptor();
        if (horizontal) {
            // With a largest scroll of 1600: at x 0 a delta of -30 gives target 0, so null; at x
            // 1590 a delta of 30 consumes 30 but moves only 10.
            int target = Math.max(0, Math.min(getMaxScrollX(), x + delta.x));
            if (target == x) {
                return null;
            }
            descriptor.consumed.x = delta.x;
            descriptor.delta.x = target - x;
        } else {
            int target = Math.max(0, Math.min(getMaxScrollY(), y + delta.y));
            if (target == y) {
                return null;
            }
            descriptor.consumed.y = delta.y;
            descriptor.delta.y = target - y;
        }
        return descriptor;
    }

    @Override
    public void onCancel() {
        if (_dragging) {
            _dragging = false;
            settle(0, 0);
        }
    }

    @Override
    public Vector2D allowScroll(Vector2D worldPos) {
        // Allows the whole move; scrollTo does the clamping.
        return worldPos;
    }

    @Override
    public Vector2D doScroll(Vector2D worldPos, Vector2D consumed, ScrollDescriptor scrollDescriptor) {
        if (worldPos == null) {
            return null;
        }
        _dragging = true;
        int oldX = getScrollX();
        int oldY = getScrollY();
        scrollTo(oldX + worldPos.x, oldY + worldPos.y);
        // Returns the distance actually moved after clamping.
        return new Vector2D(getScrollX() - oldX, getScrollY() - oldY);
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Only a drag this view performed is settled by a fling.
        if (!_dragging) {
            return false;
        }
        _dragging = false;
        settle(velocityX, velocityY);
        return true;
    }

    public boolean onSingleTapConfirmed(MotionEvent e) {
        return _gestureListener != null && _gestureListener.onSingleTapConfirmed(e);
    }

    public boolean onDoubleTap(MotionEvent e) {
        if (!_doubletapEnabled && _gestureListener == null) {
            return false;
        }
        // Double taps are handled only by the gesture listener; there is none, the result is
        // false.
        return _gestureListener != null && _gestureListener.onDoubleTap(e);
    }

    /**
     * Comes to rest after a drag: on the next page when dragged past half a page or flung that
     * way, otherwise back on the page it left. Without snapping a fling glides on.
     */
    private void settle(float velocityX, float velocityY) {
        int width = getWidth();
        int height = getHeight();
        // A view without a size has no pages to settle on.
        if (width == 0 || height == 0) {
            return;
        }
        if (_snapping != SnappingType.PAGE) {
            if (velocityX != 0 || velocityY != 0) {
                // The velocity is negated because the content scrolls opposite to the finger; the
                // glide stays within 0 and the largest scroll.
                _scroller.fling(getScrollX(), getScrollY(), -Math.round(velocityX), -Math.round(velocityY), 0, getMaxScrollX(), 0, getMaxScrollY());
                postInvalidateOnAnimation();
            }
            return;
        }
        // Each axis picks its page on its own.
        int pageX = target(getScrollX(), width, _restPageX, velocityX, getMaxScrollX());
        int pageY = target(getScrollY(), height, _restPageY, velocityY, getMaxScrollY());
        boolean changed = pageX != _restPageX || pageY != _restPageY;
        scrollToPage(pageX, pageY, true);
        if (changed && _pageChangeListener != null) {
            _pageChangeListener.onPageChanged(this, pageX, pageY);
        }
    }

    private static int target(int scroll, int size, int restPage, float velocity, int maxScroll) {
        float offset = scroll - restPage * size;
        int page = restPage;
        final float flingVelocity = 500f;
        // With size 800 and rest page 1: a scroll of 1250 is an offset of 450, past 400, so page
        // 2; a scroll of 900 (offset 100) with velocity -600 also gives page 2.
        if (offset > size / 2f || (offset > 0 && velocity < -flingVelocity)) {
            page = restPage + 1;
        } else if (offset < -size / 2f || (offset < 0 && velocity > flingVelocity)) {
            page = restPage - 1;
        }
        // The last page is the largest scroll divided by the size, rounded up: 1600/800 gives 2
        // and 1700/800 gives 3.
        int lastPage = (maxScroll + size - 1) / size;
        return Math.max(0, Math.min(lastPage, page));
    }
}
