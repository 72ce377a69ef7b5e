/*
 * Shows a scrollable frame overlay. Its child overlays are built into an OverlayLayout sized to
 * the frame's content area, and that layout sits inside a two-axis scroll view that fills the
 * frame. The constructor injects its helpers, creates a forwarding lifecycle delegate, then adds
 * each child's view to the content layout and each child to the delegate. When the frame's size
 * changes, the content layout is resized by the ratio of the frame's size to its bounds, so the
 * content and the frame share one scale.
 */
package com.adobe.dps.contentviewer.content.overlays;

import android.content.Context;
import android.graphics.Rect;

import com.adobe.dps.contentviewer.MainApplication;
import com.adobe.dps.contentviewer.analytics.overlays.ITrackableOverlay;
import com.adobe.dps.contentviewer.analytics.overlays.OverlayTracker;
import com.adobe.dps.contentviewer.debug.log.DpsLog;
import com.adobe.dps.contentviewer.debug.log.DpsLogCategory;
import com.adobe.dps.contentviewer.foliomodel.Dimension;
import com.adobe.dps.contentviewer.foliomodel.Overlay;
import com.adobe.dps.contentviewer.foliomodel.ScrollableFrameOverlay;
import com.adobe.dps.contentviewer.foliomodel.parser.OverlayType;
import com.adobe.dps.contentviewer.folioview.controller.FolioViewUtils;
import com.adobe.dps.contentviewer.folioview.view.ScrollView2D;
import com.adobe.dps.contentviewer.model.Article;
import com.adobe.dps.contentviewer.model.Orientation;
import com.adobe.dps.contentviewer.signal.SignalFactory;
import com.adobe.dps.contentviewer.utils.factories.ViewFactory;

import javax.inject.Inject;

/**
 * A frame inside which a content area larger than the frame scrolls. The content is made of the
 * frame's child overlays, whose bounds are relative to the content area; it is scaled like the
 * frame itself.
 */
public class ScrollableFrameOverlayView extends FrameOverlayView<ScrollableFrameOverlay> {

    @Inject
    OverlayFactory _overlayFactory;
    @Inject
    FolioViewUtils _folioViewUtils;
    @Inject
    ViewFactory _viewFactory;

    private final Rect _bounds;
    private final Dimension _contentSize;
    private final ScrollView2D _scrollView;
    private final OverlayLayout _content;

    public ScrollableFrameOverlayView(Context context, Article article, ScrollableFrameOverlay overlay, Orientation orientation, SignalFactory signalFactory) {
        super(context, article, overlay, new OverlayTracker(overlay, article, OverlayType.SCROLLABLE_FRAME));
        // The factory and view helpers come from the application graph.
        MainApplication.getApplication().getApplicationGraph().inject(this);
        // Created with autostart off, a delay of 0 and null for the binding service, executor and
        // activity lifecycle service; children are added to it in the loop below.
        _lifecycleDelegate = new ForwardingOverlayLifecycleDelegate(this, null, false, 0, null, null, signalFactory);
        _bounds = _folioViewUtils.getCurrentOverlayBounds(overlay, orientation);
        // Without a declared content size, the content area equals the frame's bounds; with
        // neither, the content layout has no model size and uses a scale of 1.
        _contentSize = overlay.contentSize != null ? overlay.contentSize
                : (_bounds != null ? new Dimension(_bounds.width(), _bounds.height()) : null);

        _content = new OverlayLayout(context, _contentSize);
        // The children of this frame share a store of their own, separate from the one the
        // enclosing article's overlays use.
        IOverlayDataStore dataStore = new OverlayDataStore();
        for (Overlay child : overlay.overlays) {
            Rect childBounds = _folioViewUtils.getCurrentOverlayBounds(child, orientation);
            // A child with no bounds in this orientation is never built, and it is logged just
            // like one the factory returns null for.
            IOverlayView childView = childBounds == null ? null : _overlayFactory.contentForOverlay(context, article, child, dataStore, orientation);
            if (childView == null) {
                DpsLog.w(DpsLogCategory.OVERLAYS, "Scrollable frame %s: overlay %s is not shown in %s", overlay.id, child.id, orientation);
                continue;
            }
            if (childView instanceof ITrackableOverlay) {
                ((ITrackableOverlay) childView).getTracker().setParent(_tracker);
            }
            _content.addOverlayView(childView.getView(), childBounds);
            _lifecycleDelegate.addChild(childView);
        }

        _scrollView = _viewFactory.createScrollView(context);
        _scrollView.setSnappingType(ScrollView2D.SnappingType.NONE);
        _scrollView.setVerticalScrollBarEnabled(false);
        _scrollView.setHorizontalScrollBarEnabled(false);
        // WRAP_CONTENT stays only until onSizeChanged sets exact sizes, which it does when the
        // bounds and the content size are both known and positive.
        _scrollView.addView(_content, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(_scrollView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        if (overlay.contentDescriptionForAutomation != null) {
            setContentDescription(overlay.contentDescriptionForAutomation);
        }
    }

    /**
     * The content takes the frame's scale: content pixels times the frame's width over its
     * bounds' width.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (_bounds != null && _contentSize != null && _bounds.width() > 0 && _bounds.height() > 0) {
            LayoutParams params = (LayoutParams) _content.getLayoutParams();
            // Content 1200 wide, in bounds 600 wide, in a frame laid out 900 wide gives 1200 * 900
            // / 600 = 1800.
            params.width = Math.round(_contentSize.width * w / (float) _bounds.width());
            params.height = Math.round(_contentSize.height * h / (float) _bounds.height());
            // Posted rather than called here, so the layout request comes after the layout pass
            // that delivered this size change.
            post(new Runnable() {
                @Override
                public void run() {
                    _content.requestLayout();
                }
            });
        }
    }

    public ScrollView2D getScrollView() {
        return _scrollView;
    }
}
