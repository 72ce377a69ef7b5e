/*
 * Keeps the children in one group and listens to each child's ready signal. The overlay's own
 * ready state is recomputed whenever a child's signal fires or a child is added. Each lifecycle
 * override runs the inherited handling before the group's, while memory and layer requests are
 * answered by the group alone. The constructor computes the state once, so it is set before any
 * child exists.
 */
package com.adobe.dps.contentviewer.content.overlays;

import com.adobe.dps.contentviewer.content.IContent;
import com.adobe.dps.contentviewer.content.delegates.IContentLifecycle;
import com.adobe.dps.contentviewer.content.overlays.binding.OverlayBindingActionService;
import com.adobe.dps.contentviewer.folioview.controller.WindowLocation;
import com.adobe.dps.contentviewer.signal.Signal;
import com.adobe.dps.contentviewer.signal.SignalFactory;
import com.adobe.dps.contentviewer.utils.ActivityLifecycleService;
import com.adobe.dps.contentviewer.utils.concurrent.ThreadUtils;

import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * The lifecycle of an overlay made of other contents: each transition is handled by the overlay
 * first and then passed to every child. The overlay is as ready as its least ready child, and
 * fully ready when it has none.
 */
class ForwardingOverlayLifecycleDelegate extends OverlayLifecycleDelegate
{
    /**
     * Runs the auto-start waits of overlays that are given no executor of their own.
     */
    static final Executor AUTO_START_EXECUTOR = Executors.newCachedThreadPool(ThreadUtils.getNamedThreadFactory("OverlayAutoStart"));

    private final ContentGroup _children = new ContentGroup();
    /**
     * One handler is shared by all children; it ignores which child fired and rescans them all.
     */
    private final Signal.Handler<IContent> _childReadyHandler = new Signal.Handler<IContent>() {
        @Override
        public void onDispatch(IContent data) {
            updateReadyState();
        }
    };

    ForwardingOverlayLifecycleDelegate(IOverlayView content, OverlayBindingActionService bindingService, boolean autoStart, int autoStartDelay, Executor executor, ActivityLifecycleService activityLifecycleService, SignalFactory signalFactory)
    {
        super(content, bindingService, autoStart, autoStartDelay, executor, activityLifecycleService, signalFactory);
        // Runs after the field initializers, so _children already exists; with no child this
        // yields FULL.
        updateReadyState();
    }

    void addChild(IContent child)
    {
        _children.add(child);
        // Registered so any later change in this child's readiness recomputes the overlay's.
        child.getLifecycleDelegate().addReadyToDisplayHandler(_childReadyHandler);
        // Recomputed now as well, since a child that is added while not ready must lower the
        // overlay's state at once.
        updateReadyState();
    }

    List<IContent> getChildren()
    {
        return _children.getContents();
    }

    void updateReadyState()
    {
        // Starts at FULL and keeps the smallest ordinal seen; for example, one child at NONE and
        // one at FULL gives NONE.
        ReadyState ready = ReadyState.FULL;
        for (IContent child : _children.getContents()) {
            ReadyState childReady = child.getLifecycleDelegate().getReadyState();
            if (childReady.ordinal() < ready.ordinal()) {
                ready = childReady;
            }
        }
        setReadyState(ready);
    }

    @Override
    public void onInView()
    {
        super.onInView();
        _children.onInView();
    }

    @Override
    public void onNear(int direction, WindowLocation location)
    {
        super.onNear(direction, location);
        _children.onNear(direction, location);
    }

    @Override
    public void onFar(int direction, WindowLocation location)
    {
        super.onFar(direction, location);
        _children.onFar(direction, location);
    }

    @Override
    public void onOutside()
    {
        super.onOutside();
        _children.onOutside();
    }

    @Override
    public void onExitFar()
    {
        super.onExitFar();
        _children.onExitFar();
    }

    @Override
    public void onFocus()
    {
        super.onFocus();
        _children.onFocus();
    }

    @Override
    public void onUnfocus()
    {
        super.onUnfocus();
        _children.onUnfocus();
    }

    int getMemoryEstimate(IContentLifecycle.LifecycleState state)
    {
        // Only the children are counted; the overlay adds nothing of its own.
        return _children.getMemoryEstimate(state);
    }

    boolean setLayerType(int layerType)
    {
        // The layer type goes to the children, and the group's result is returned.
        return _children.setLayerType(layerType);
    }
}
