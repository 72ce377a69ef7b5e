/*
 * Shows a single HTML asset in the app's web view base class and reports reading analytics. The
 * constructor validates the asset, copies its uri and display options into the base class, builds
 * the lifecycle delegate from the injected factory, and starts with the view blocking its own
 * visibility. A named anchor can be given at construction or navigated to later on the UI thread.
 * An attached analytics tracker receives the scroll offset on every scroll and one content-height
 * report once the page has a height.
 */
package com.adobe.dps.contentviewer.content;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;

import com.adobe.dps.contentviewer.analytics.AnalyticsFolioController;
import com.adobe.dps.contentviewer.content.delegates.ContentLifecycleDelegateFactory;
import com.adobe.dps.contentviewer.foliomodel.Asset;
import com.adobe.dps.contentviewer.signal.SignalFactory;
import com.adobe.dps.contentviewer.utils.ActivityLifecycleService;
import com.adobe.dps.contentviewer.utils.NetworkUtils;
import com.adobe.dps.contentviewer.utils.concurrent.CalledFromWrongThreadException;
import com.adobe.dps.contentviewer.utils.concurrent.ThreadUtils;
import com.adobe.dps.contentviewer.webview.DpsAbstractWebView;

import org.json.JSONObject;

import javax.inject.Inject;

@SuppressLint("SetJavaScriptEnabled")
public class HtmlAssetView extends DpsAbstractWebView implements IScalableContent
{
  @Inject NetworkUtils                         _networkUtils;
  @Inject ThreadUtils                          _threadUtils;
  @Inject ContentLifecycleDelegateFactory      _contentLifecycleDelegateFactory;

  private final Asset                          _asset;
  private final LoadPriority.ContentType       _contentType;
  private AnalyticsFolioController             _analyticsContentTracker;
  private boolean                              _shouldNotifyContentHeightChanges;

  public HtmlAssetView(
      final Context context,
      final Asset asset,
      final LoadPriority.ContentType contentType,
      final String namedAnchorToDisplay,
      final boolean readingApiEnabled,
      final SignalFactory signalFactory,
      final ActivityLifecycleService activityLifecycleService)
  {
    super(context, "HTMLArticle", activityLifecycleService);

    // Both the asset and its size must be present; the size is checked here but not read in this
    // class.
    if (asset == null)
      throw new IllegalArgumentException("Asset is null");
    if (asset.size == null)
      throw new IllegalArgumentException("Asset size is null");

    _asset = asset;
    _contentType = contentType;
    
    _namedAnchor.set(namedAnchorToDisplay);

    _uri = _asset.uri;

    _scaleContentToFit = true;
    _useTransparentBackground = false;
    _userInteractionEnabled = true;

    // The injected factory must already be set when the constructor reaches this line, or this
    // throws NullPointerException.
    _lifecycleDelegate = _contentLifecycleDelegateFactory.createHtmlAssetLifecycleDelegate(
        this,
        contentType,
        signalFactory);
    // The view starts blocked by itself, so the page stays hidden until this blocker is removed.
    _lifecycleDelegate.addVisibilityBlocker(this);

    setReadingApiEnabled(readingApiEnabled);
  }

  @Override
  public void setViewportWhenScaled(Rect viewportRect, boolean force)
  {
  }

  @SuppressLint("NewApi")
  public void navToNamedAnchor(String namedAnchor)
  {
    if(!_threadUtils.isMainThread()) {
      throw new CalledFromWrongThreadException("Must be called on main/ui thread");
    }
    
    // Quote the anchor as a JS string literal so it cannot break out of it
    String js = "window.location.hash=" + JSONObject.quote(String.valueOf(namedAnchor)) + ";";
    
    // Before KitKat there is no evaluateJavascript, so the script runs as a javascript: URL; from
    // KitKat on it is evaluated with no result callback. A null anchor becomes the string "null".
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
      loadUrl("javascript:" + js);
    } else {
      evaluateJavascript(js, null);
    }
  }

  /**
   * shouldNotifyOnHeightChange arms the one-time height report in invalidate.
   */
  public void setAnalyticsContentTracker(
      AnalyticsFolioController contentTracker,
      boolean shouldNotifyOnHeightChange)
  {
    _analyticsContentTracker = contentTracker;
    _shouldNotifyContentHeightChanges = shouldNotifyOnHeightChange;
  }

  @Override
  public void invalidate()
  {
    super.invalidate();

    // The report is sent once: the flag is cleared on the first invalidate where both heights are
    // positive. While the page has no height yet, for example content height 0, later invalidates
    // keep trying.
    if (_analyticsContentTracker != null && _shouldNotifyContentHeightChanges)
    {
      int contentHeight = getContentHeight();
      int viewHeight = getHeight();
      if (contentHeight > 0 && viewHeight > 0)
      {
        _shouldNotifyContentHeightChanges = false;
        _analyticsContentTracker.htmlContentHeightUpdated(contentHeight, viewHeight);
      }
    }
  }

  @Override
  public void onScrollChanged(int l, int t, int oldl, int oldt)
  {
    super.onScrollChanged(l, t, oldl, oldt);
    // Passes the new vertical scroll offset t on every scroll while a tracker is attached.
    if (_analyticsContentTracker != null)
      _analyticsContentTracker.markPageViewedForHtmlContent(t);
  }

  public void detachAnalyticsContentTracker()
  {
    // Because the flag is cleared too, a later tracker gets a height report only if it is set with
    // shouldNotifyOnHeightChange true.
    _analyticsContentTracker = null;
    _shouldNotifyContentHeightChanges = false;
  }
}
