package com.adobe.dps.contentviewer.content.overlays;

import com.adobe.dps.contentviewer.content.IContent;
import com.adobe.dps.contentviewer.content.delegates.IContentLifecycle;
import com.adobe.dps.contentviewer.content.overlays.binding.OverlayBindingActionService;
import com.adobe.dps.contentviewer.folioview.controller.WindowLocation;
import com.adobe.dps.contentviewer.signal.Signal;
import com.adobe.dps.contentviewer.signal.SignalFactory;
import com.adobe.dps.contentviewer.utils.ActivityLifecycleService;
import com.adobe.dps.contentviewer.utils.concurrent.ThreadUtils;

import java.util.ArrayList;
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

    private final List<IContent> _children = new ArrayList<IContent>();
    private final Signal.Handler<IContent> _childReadyHandler = new Signal.Handler<IContent>() {
        @Override
        public void onDispatch(IContent data) {
            updateReadyState();
        }
    };

    ForwardingOverlayLifecycleDelegate(IOverlayView content, OverlayBindingActionService bindingService, boolean autoStart, int autoStartDelay, Executor executor, ActivityLifecycleService activityLifecycleService, SignalFactory signalFactory)
    {
        super(content, bindingService, autoStart, autoStartDelay, executor, activityLifecycleService, signalFactory);
        updateReadyState();
    }

    void addChild(IContent child)
    {
        _children.add(child);
        child.getLifecycleDelegate().addReadyToDisplayHandler(_childReadyHandler);
        updateReadyState();
    }

    List<IContent> getChildren()
    {
        return _children;
    }

    void updateReadyState()
    {
        ReadyState ready = ReadyState.FULL;
        for (IContent child : _children) {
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
        for (IContent child : _children) {
            child.getLifecycleDelegate().onInView();
        }
    }

    @Override
    public void onNear(int direction, WindowLocation location)
    {
        super.onNear(direction, location);
        for (IContent child : _children) {
            child.getLifecycleDelegate().onNear(direction, location);
        }
    }

    @Override
    public void onFar(int direction, WindowLocation location)
    {
        super.onFar(direction, location);
        for (IContent child : _children) {
            child.getLifecycleDelegate().onFar(direction, location);
        }
    }

    @Override
    public void onOutside()
    {
        super.onOutside();
        for (IContent child : _children) {
            child.getLifecycleDelegate().onOutside();
        }
    }

    @Override
    public void onExitFar()
    {
        super.onExitFar();
        for (IContent child : _children) {
            child.getLifecycleDelegate().onExitFar();
        }
    }

    @Override
    public void onFocus()
    {
        super.onFocus();
        for (IContent child : _children) {
            child.getLifecycleDelegate().onFocus();
        }
    }

    @Override
    public void onUnfocus()
    {
        super.onUnfocus();
        for (IContent child : _children) {
            child.getLifecycleDelegate().onUnfocus();
        }
    }

    int getMemoryEstimate(IContentLifecycle.LifecycleState state)
    {
        int total = 0;
        for (IContent child : _children) {
            total += child.getMemoryEstimate(state);
        }
        return total;
    }

    boolean setLayerType(int layerType)
    {
        boolean result = true;
        for (IContent child : _children) {
            result &= child.setLayerType(layerType);
        }
        return result;
    }
}
