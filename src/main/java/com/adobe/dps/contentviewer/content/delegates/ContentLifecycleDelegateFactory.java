package com.adobe.dps.contentviewer.content.delegates;

import com.adobe.dps.contentviewer.content.LoadPriority;
import com.adobe.dps.contentviewer.content.overlays.OverlayLifecycleDelegate;
import com.adobe.dps.contentviewer.content.overlays.web.WebOverlayView;
import com.adobe.dps.contentviewer.signal.SignalFactory;
import com.adobe.dps.contentviewer.utils.ActivityLifecycleService;
import com.adobe.dps.contentviewer.webview.DpsAbstractWebView;

import java.util.concurrent.Executor;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Builds the lifecycle delegates of the web views: the page is loaded once the view comes near
 * and unloaded once it leaves the far window.
 */
@Singleton
public class ContentLifecycleDelegateFactory {

    @Inject
    public ContentLifecycleDelegateFactory() {
    }

    public ContentLifecycleDelegate createHtmlAssetLifecycleDelegate(final DpsAbstractWebView webView,
            LoadPriority.ContentType contentType, SignalFactory signalFactory) {
        return new ContentLifecycleDelegate(webView, contentType, signalFactory) {
            @Override
            public void onInView() {
                super.onInView();
                webView.loadContent();
            }

            @Override
            public void onNear(int pageNumber, com.adobe.dps.contentviewer.folioview.controller.WindowLocation location) {
                super.onNear(pageNumber, location);
                webView.loadContent();
            }

            @Override
            public void onOutside() {
                super.onOutside();
                webView.unloadContent();
            }

            @Override
            public void onExitFar() {
                super.onExitFar();
                webView.unloadContent();
            }
        };
    }

    /**
     * A web overlay loads when it auto-starts or when it is tapped (DpsWebViewGestureListener). It
     * stays hidden until its page has loaded, so its own blocker does not hold back the auto-start.
     */
    public ContentLifecycleDelegate createWebOverlayLifecycleDelegate(final WebOverlayView webView, boolean autoStart,
            int autoStartDelay, Executor executor, ActivityLifecycleService activityLifecycleService,
            SignalFactory signalFactory) {
        return new OverlayLifecycleDelegate(webView, autoStart, autoStartDelay, executor, activityLifecycleService, signalFactory) {
            @Override
            protected boolean canAutoStart() {
                synchronized (_visibilityBlockers) {
                    return _state == LifecycleState.IN_VIEW && _isFocused
                            && (_visibilityBlockers.isEmpty() || (_visibilityBlockers.size() == 1 && _visibilityBlockers.contains(webView)));
                }
            }

            @Override
            public void onAutoStart() {
                webView.loadContent();
            }

            @Override
            public void onExitFar() {
                super.onExitFar();
                webView.unloadContent();
            }
        };
    }
}
