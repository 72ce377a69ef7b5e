/*
 * Builds one state of a multi-state overlay as a layout of its child overlay views, each placed at
 * bounds relative to the multi-state overlay. The constructor creates each child through the
 * overlay factory, parents its tracker when a tracker is given, and adds it to a ContentGroup.
 * That group backs both the lifecycle delegate and the memory estimate. A ContentReadyHandler
 * built over the same children sets this state's ready state to FULL or NONE as it shows or hides
 * the content.
 */
package com.adobe.dps.contentviewer.content.overlays;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import com.adobe.dps.contentviewer.analytics.overlays.ITrackableOverlay;
import com.adobe.dps.contentviewer.analytics.overlays.OverlayTracker;
import com.adobe.dps.contentviewer.content.ContentReadyHandler;
import com.adobe.dps.contentviewer.content.IContent;
import com.adobe.dps.contentviewer.content.LoadPriority;
import com.adobe.dps.contentviewer.content.delegates.ContentLifecycleDelegate;
import com.adobe.dps.contentviewer.content.delegates.IContentLifecycle;
import com.adobe.dps.contentviewer.debug.log.DpsLog;
import com.adobe.dps.contentviewer.debug.log.DpsLogCategory;
import com.adobe.dps.contentviewer.foliomodel.MultiStateOverlay;
import com.adobe.dps.contentviewer.foliomodel.Overlay;
import com.adobe.dps.contentviewer.folioview.controller.FolioViewUtils;
import com.adobe.dps.contentviewer.model.Article;
import com.adobe.dps.contentviewer.model.Orientation;
import com.adobe.dps.contentviewer.signal.SignalFactory;
import com.adobe.dps.contentviewer.utils.concurrent.ThreadUtils;

import java.util.List;

/**
 * One state of a multi-state overlay: the overlays it holds, placed at their bounds, which are
 * relative to the multi-state overlay. It is ready once all of them are.
 */
public class StateView extends OverlayLayout implements IContent {

    private final MultiStateOverlay.State _state;
    private final ContentGroup _children = new ContentGroup();
    private final ContentLifecycleDelegate _lifecycleDelegate;
    private final ContentReadyHandler _readyHandler;

    public StateView(Context context, Article article, MultiStateOverlay.State state, IOverlayDataStore dataStore, Orientation orientation,
            OverlayFactory overlayFactory, FolioViewUtils folioViewUtils, ThreadUtils threadUtils, OverlayTracker tracker,
            SignalFactory signalFactory) {
        // Without a model size the scale is 1, so child bounds are used as view pixels until
        // setModelSize is called.
        super(context, null);
        _state = state;
        for (Overlay overlay : state.overlays) {
            Rect bounds = folioViewUtils.getCurrentOverlayBounds(overlay, orientation);
            // A child with no bounds in this orientation is never built, and it is logged along
            // with those the factory returns null for.
            IOverlayView child = bounds == null ? null : overlayFactory.contentForOverlay(context, article, overlay, dataStore, orientation);
            if (child == null) {
                DpsLog.w(DpsLogCategory.OVERLAYS, "State %s: overlay %s is not shown in %s", state.id, overlay.id, orientation);
                continue;
            }
            // The tracker may be null, and then child trackers are left as they are.
            if (child instanceof ITrackableOverlay && tracker != null) {
                ((ITrackableOverlay) child).getTracker().setParent(tracker);
            }
            _children.add(child);
            addOverlayView(child.getView(), bounds);
        }

        // Created after the loop, so the group already holds every child when the delegate
        // receives it.
        _lifecycleDelegate = new ContentGroup.LifecycleDelegate(this, LoadPriority.ContentType.OVERLAY, signalFactory, _children);

        // Given the state id, the children list and FULL as the ready level; its show and hide
        // callbacks are the only places here that change this state's ready state.
        _readyHandler = new ContentReadyHandler(state.id, _children.getContents(), new ContentReadyHandler.ContentReadyListener() {
            @Override
            public void onShowContent(Object layoutKey) {
                _lifecycleDelegate.setReadyState(IContentLifecycle.ReadyState.FULL);
            }

            @Override
            public void onHideContent(Object layoutKey) {
                _lifecycleDelegate.setReadyState(IContentLifecycle.ReadyState.NONE);
            }
        }, IContentLifecycle.ReadyState.FULL, threadUtils);
    }

    public MultiStateOverlay.State getState() {
        return _state;
    }

    List<IContent> getChildren() {
        // The group's own list is returned, so callers see the children in the order they were
        // added.
        return _children.getContents();
    }

    @Override
    public IContentLifecycle getLifecycleDelegate() {
        return _lifecycleDelegate;
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public int getMemoryEstimate(IContentLifecycle.LifecycleState state) {
        // The estimate covers the children only; nothing is added for this view itself.
        return _children.getMemoryEstimate(state);
    }

    @Override
    public boolean setLayerType(int layerType) {
        // Applied to this view with no paint; children are not passed the call, and true is always
        // returned.
        super.setLayerType(layerType, null);
        return true;
    }
}
