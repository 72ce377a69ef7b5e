package com.adobe.dps.contentviewer.webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.adobe.dps.contentviewer.MainApplication;
import com.adobe.dps.contentviewer.content.IContent;
import com.adobe.dps.contentviewer.content.IScalableContent;
import com.adobe.dps.contentviewer.content.delegates.ContentLifecycleDelegate;
import com.adobe.dps.contentviewer.content.delegates.IContentLifecycle;
import com.adobe.dps.contentviewer.debug.log.DpsLog;
import com.adobe.dps.contentviewer.debug.log.DpsLogCategory;
import com.adobe.dps.contentviewer.folioview.FolioActivity;
import com.adobe.dps.contentviewer.folioview.gesture.FolioViewGestureDetector;
import com.adobe.dps.contentviewer.folioview.gesture.OnGestureListener;
import com.adobe.dps.contentviewer.jsapi.ReadingApiMediator;
import com.adobe.dps.contentviewer.signal.Signal;
import com.adobe.dps.contentviewer.utils.ActivityLifecycleService;
import com.adobe.dps.contentviewer.utils.concurrent.BackgroundExecutor;
import com.adobe.dps.contentviewer.utils.concurrent.ThreadUtils;

import java.util.concurrent.atomic.AtomicReference;

import javax.inject.Inject;

/**
 * Base of the web views of a folio (HTML articles and web overlays). It shows the page at _uri
 * once its lifecycle asks, with DpsWebViewClient routing navto:/goto: links and injecting the
 * event bridge. The bridge reports touches through the JavaScript interface, so that touches the
 * page does not use go to the folio's gesture detector. Trusted content also gets the reading API.
 */
@SuppressLint("SetJavaScriptEnabled")
public abstract class DpsAbstractWebView extends WebView implements IContent, IScalableContent {

    /** Name under which the event bridge script finds DpsWebViewJavascriptInterface. */
    public static final String JS_INTERFACE_NAME = "_adobedps_webview_bridge";
    /** Name under which the reading API script finds its mediator. */
    public static final String NATIVE_BRIDGE_NAME = "_adobedps_native_bridge";

    @Inject
    protected BackgroundExecutor _backgroundExecutor;
    @Inject
    protected FolioViewGestureDetector _centralGestureDetector;
    @Inject
    ThreadUtils _webThreadUtils;

    protected Uri _uri = null;
    protected boolean _scaleContentToFit = true;
    protected boolean _useTransparentBackground = false;
    protected boolean _userInteractionEnabled = true;
    protected ContentLifecycleDelegate _lifecycleDelegate = null;
    /** Anchor to show once the page has loaded; used once. */
    protected final AtomicReference<String> _namedAnchor = new AtomicReference<String>(null);

    private final String _name;
    private final DpsWebViewGestureListener _gestureListener;
    private final Signal.Handler<Activity> _pausedHandler;
    private final Signal.Handler<Activity> _resumedHandler;
    private final ActivityLifecycleService _activityLifecycleService;
    private boolean _readingApiEnabled = false;
    private boolean _contentLoaded = false;

    private volatile GestureTarget _gestureTarget = GestureTarget.UNKNOWN;
    private MotionEvent _latestDown = null;
    private MotionEvent _latestUp = null;
    private volatile float _latestX = 0;
    private volatile float _latestY = 0;
    private volatile boolean _downReturned = false;

    public DpsAbstractWebView(Context context, String name, ActivityLifecycleService activityLifecycleService) {
        super(context);
        MainApplication.getApplication().getApplicationGraph().inject(this);
        _name = name;
        _activityLifecycleService = activityLifecycleService;

        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setDomStorageEnabled(true);
        settings.setMediaPlaybackRequiresUserGesture(false);
        setWebViewClient(new DpsWebViewClient());
        addJavascriptInterface(new DpsWebViewJavascriptInterface(new JavascriptEventToViewerGesture(this), name), JS_INTERFACE_NAME);
        _gestureListener = new DpsWebViewGestureListener(this);

        // The page sleeps while the folio view is paused.
        _pausedHandler = new Signal.Handler<Activity>() {
            @Override
            public void onDispatch(Activity activity) {
                if (activity instanceof FolioActivity) {
                    onPause();
                }
            }
        };
        _resumedHandler = new Signal.Handler<Activity>() {
            @Override
            public void onDispatch(Activity activity) {
                if (activity instanceof FolioActivity) {
                    onResume();
                }
            }
        };
        if (activityLifecycleService != null) {
            activityLifecycleService.getActivityPausedSignal().add(_pausedHandler);
            activityLifecycleService.getActivityResumedSignal().add(_resumedHandler);
        }
    }

    public String getName() {
        return _name;
    }

    /**
     * Gives trusted pages the reading API.
     */
    public void setReadingApiEnabled(boolean enabled) {
        if (enabled && !_readingApiEnabled) {
            addJavascriptInterface(new ReadingApiMediator(this), NATIVE_BRIDGE_NAME);
        } else if (!enabled && _readingApiEnabled) {
            removeJavascriptInterface(NATIVE_BRIDGE_NAME);
        }
        _readingApiEnabled = enabled;
    }

    public boolean isReadingApiEnabled() {
        return _readingApiEnabled;
    }

    public boolean isUserInteractionEnabled() {
        return _userInteractionEnabled;
    }

    public OnGestureListener getGestureListener() {
        return _gestureListener;
    }

    /**
     * Starts loading the page unless it is loaded already.
     *
     * @return true when a load was started
     */
    public boolean loadContent() {
        if (!_webThreadUtils.isMainThread()) {
            _webThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadContent();
                }
            });
            return true;
        }
        if (_contentLoaded || _uri == null) {
            return false;
        }
        _contentLoaded = true;
        setBackgroundColor(_useTransparentBackground ? Color.TRANSPARENT : Color.WHITE);
        getSettings().setLoadWithOverviewMode(_scaleContentToFit);
        getSettings().setUseWideViewPort(_scaleContentToFit);
        DpsLog.d(DpsLogCategory.WEBVIEW, "%s loading %s", _name, _uri);
        loadUrl(_uri.toString());
        return true;
    }

    /**
     * Drops the page; it is hidden until loaded again.
     */
    public void unloadContent() {
        if (!_webThreadUtils.isMainThread()) {
            _webThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    unloadContent();
                }
            });
            return;
        }
        if (!_contentLoaded) {
            return;
        }
        _contentLoaded = false;
        stopLoading();
        loadUrl("about:blank");
        if (_lifecycleDelegate != null) {
            _lifecycleDelegate.addVisibilityBlocker(this);
            _lifecycleDelegate.setReadyState(IContentLifecycle.ReadyState.NONE);
        }
    }

    public boolean isContentLoaded() {
        return _contentLoaded;
    }

    /**
     * Called by DpsWebViewClient once a page (other than about:blank) has loaded and the bridge
     * is in: goes to the pending anchor and shows the page.
     */
    public void onPageFinished() {
        if (!_contentLoaded) {
            return;
        }
        String anchor = _namedAnchor.getAndSet(null);
        if (anchor != null && !anchor.isEmpty()) {
            evaluateJavascript("window.location.hash=" + org.json.JSONObject.quote(anchor) + ";", null);
        }
        if (_lifecycleDelegate != null) {
            _lifecycleDelegate.setReadyState(IContentLifecycle.ReadyState.FULL);
            _lifecycleDelegate.removeVisibilityBlocker(this);
        }
    }

    // ---- IContent ----

    @Override
    public IContentLifecycle getLifecycleDelegate() {
        return _lifecycleDelegate;
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public int getMemoryEstimate(IContentLifecycle.LifecycleState minimumCachedLifecycleState) {
        return minimumCachedLifecycleState.ordinal() >= IContentLifecycle.LifecycleState.NEAR.ordinal()
                ? getWidth() * getHeight() * 4 : 0;
    }

    @Override
    public boolean setLayerType(int layerType) {
        super.setLayerType(layerType, null);
        return true;
    }

    @Override
    public void setScalingFactor(float modelScalingFactor, float viewportScalingFactor, Rect viewportRectWhenScaled, boolean force) {
    }

    // ---- touches shared with the folio's gesture detector ----

    /**
     * Records the touches for the event bridge. Once the folio's detector owns a gesture, the
     * page no longer sees it.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        _latestX = event.getRawX();
        _latestY = event.getRawY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                _gestureTarget = GestureTarget.UNKNOWN;
                _downReturned = false;
                synchronized (this) {
                    recycle(_latestDown);
                    _latestDown = MotionEvent.obtain(event);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                synchronized (this) {
                    recycle(_latestUp);
                    _latestUp = MotionEvent.obtain(event);
                }
                break;
            default:
                break;
        }
        if (_gestureTarget == GestureTarget.CENTRAL) {
            return true;
        }
        if (!_userInteractionEnabled) {
            return false;
        }
        return super.onTouchEvent(event);
    }

    private static void recycle(MotionEvent event) {
        if (event != null) {
            event.recycle();
        }
    }

    /** Passes an event to the page itself. */
    public boolean consumeTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    /** The last down, handed over once; the caller recycles it. */
    public synchronized MotionEvent retrieveLatestDownEventForConsumption() {
        MotionEvent event = _latestDown;
        _latestDown = null;
        return event;
    }

    /** The last up, handed over once; the caller recycles it. */
    public synchronized MotionEvent retrieveLatestUpEventForConsumption() {
        MotionEvent event = _latestUp;
        _latestUp = null;
        return event;
    }

    public float getLatestX() {
        return _latestX;
    }

    public float getLatestY() {
        return _latestY;
    }

    public void setGestureTarget(GestureTarget target) {
        _gestureTarget = target;
    }

    public GestureTarget getGestureTarget() {
        return _gestureTarget;
    }

    public void setDownReturned(boolean downReturned) {
        _downReturned = downReturned;
    }

    public boolean isDownReturned() {
        return _downReturned;
    }

    /** True when the page is wider than the view, so it scrolls sideways itself. */
    public boolean isOffsetX() {
        return computeHorizontalScrollRange() > getWidth();
    }

    /** True when the page is taller than the view, so it scrolls up and down itself. */
    public boolean isOffsetY() {
        return computeVerticalScrollRange() > getHeight();
    }

    @Override
    public void destroy() {
        if (_activityLifecycleService != null) {
            _activityLifecycleService.getActivityPausedSignal().remove(_pausedHandler);
            _activityLifecycleService.getActivityResumedSignal().remove(_resumedHandler);
        }
        super.destroy();
    }
}
