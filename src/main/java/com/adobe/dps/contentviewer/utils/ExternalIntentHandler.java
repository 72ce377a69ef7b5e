package com.adobe.dps.contentviewer.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.adobe.dps.contentviewer.MainApplication;
import com.adobe.dps.contentviewer.analytics.TrackerService;
import com.adobe.dps.contentviewer.analytics.UrlDestination;
import com.adobe.dps.contentviewer.debug.log.DpsLog;
import com.adobe.dps.contentviewer.debug.log.DpsLogCategory;
import com.adobe.dps.contentviewer.foliomodel.parser.OverlayType;

import java.util.List;
import java.util.Locale;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The constructor pulls its fields from the application graph, so an instance made with plain new
 * is injected as well.
 */
@Singleton
public class ExternalIntentHandler {

  @Inject TrackerService _trackerService;

  public ExternalIntentHandler() {
    MainApplication.getApplication().getApplicationGraph().inject(this);
  }

  /**
   * handles a URI, tracking the click if it is an HTTP URI
   * @param uri the URI
   * @param conversionSource the analytics conversion source
   * @param overlayType the type of overlay that this URL is contained within, if any
   * @return true if the URI could be handled
   */
  public boolean handleUriWithAnalytics(Uri uri, String conversionSource, OverlayType overlayType) {
    // Only HTTP URIs are reported as clicks, and only while an activity is current. The URI is
    // opened either way.
    if (UriUtils.isHttpUri(uri)) {
      if (MainApplication.getCurrentActivity() != null) {
        _trackerService
          .trackURLClicks(uri.toString(), UrlDestination.IN_DEVICE_BROWSER,
                        conversionSource, overlayType);
      }
    } else {
      DpsLog.d(DpsLogCategory.ANALYTICS, "Not tracking non-HTTP URI of: %s", uri);
    }
    return handleUri(uri);
  }

  public boolean handleUri(Uri uri) {
    final String mimeType = UriUtils.getMimeType(uri);
    boolean hasActivity;
    // Local HTML is sent only to explicit browser components, not to any app that can view the
    // type.
    if (UriUtils.isFileUri(uri) && mimeType != null && mimeType.toLowerCase(Locale.ENGLISH).contains("html")) {
      // Local HTML files are only opened in Chrome or the stock browser
      Intent intent = new Intent(Intent.ACTION_VIEW);
      intent.setDataAndType(uri, mimeType);
      intent.setClassName("com.android.chrome", "com.android.chrome.Main");

      Intent browserIntent = new Intent(Intent.ACTION_VIEW);
      browserIntent.setDataAndType(uri, mimeType);
      browserIntent.setClassName("com.android.browser", "com.android.browser.BrowserActivity");

      // The stock browser is tried only when the Chrome component cannot be resolved.
      hasActivity = handleIntent(intent) || handleIntent(browserIntent);

    } else {
      Intent intent = new Intent();
      intent.setAction(Intent.ACTION_VIEW);
      // mimeType may be null here. The intent then carries only the URI for resolution.
      intent.setDataAndType(uri, mimeType);
      hasActivity = handleIntent(intent);
    }
    if (!hasActivity) {
      DpsLog.e(DpsLogCategory.WEBVIEW, "No available activity for %s", uri);
    }
    return hasActivity;
  }

  /**
   * evaluate the URI to see if the system can handle it
   * @param uri the URI to be tested
   * @return true if there is an application that can handle this URI
   */
  public boolean canHandleUri(Uri uri) {
      boolean canHandle = false;
      // A null URI or no current activity gives false. This query uses the URI without a MIME
      // type, unlike handleUri.
      if (uri != null) {
          final Context ctx = MainApplication.getCurrentActivity();
          if (ctx != null) {
              Intent i = new Intent(Intent.ACTION_VIEW, uri);
              List<ResolveInfo> appList = ctx.getPackageManager().queryIntentActivities(i, 0);
              canHandle = (appList != null && !appList.isEmpty());
          }
      }
      return canHandle;
  }

  public boolean handleIntent(Intent intent) {
    final boolean handledExternalIntent;
    // Intents are started from the current activity. With none, nothing starts and false is
    // returned.
    final Activity ctx = MainApplication.getCurrentActivity();
    if (ctx == null) {
        DpsLog.e(DpsLogCategory.EXTERNAL_INTENT_HANDLER, "No context available for the external intent: " + intent.getDataString());
        handledExternalIntent = false;
    } else {
        handledExternalIntent = handleIntent(intent, ctx);
    }
    return handledExternalIntent;
  }

  private boolean handleIntent(Intent intent, Context ctx) {
    boolean handledExternalIntent = false;
    // Resolving first means an intent with no handler is logged and returns false, rather than
    // being started.
    List<ResolveInfo> appList = ctx.getPackageManager().queryIntentActivities(intent, 0);
    if (appList != null && !appList.isEmpty()) {
        try {
            ctx.startActivity(intent);
        } catch (ActivityNotFoundException anfe) {
            DpsLog.e(DpsLogCategory.EXTERNAL_INTENT_HANDLER, anfe);
        }
        handledExternalIntent = true;
    } else {
        DpsLog.e(DpsLogCategory.EXTERNAL_INTENT_HANDLER, "No activities available that can perform intent: " + intent.getDataString());
    }
    return handledExternalIntent;
  }
}
