package com.adobe.dps.contentviewer.webview;

import android.app.ActionBar;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageButton;

import com.adobe.dps.contentviewer.MainApplication;
import com.adobe.dps.contentviewer.R;
import com.adobe.dps.contentviewer.utils.ExternalIntentHandler;
import com.adobe.dps.contentviewer.web.WebViewUtils;
import com.adobe.widget.ProgressBar;

import javax.inject.Inject;

/**
 * The fragment responsible for the Web view
 */
public class InAppBrowserFragment extends Fragment {

  @Inject WebViewUtils _webViewUtils;
  @Inject ExternalIntentHandler _externalIntentHandler;
  @Inject WebViewClientFactory _webViewClientFactory;
  private ViewGroup _containerView = null;
  private WebView _webView = null;
  private ProgressBar _progressBar = null;
  private ImageButton _backButton = null;
  private ImageButton _forwardButton = null;
  private ImageButton _cancelRefreshButton = null;
  private ImageButton _externalButton = null;
  private String _url = null;

  public InAppBrowserFragment() {
    MainApplication.getApplication().getApplicationGraph().inject(this);
  }

  @Override
  public void onDestroy() {
    /* Loads a blank page to stop whatever is running in the WebView. */
    _webView.loadUrl("about:blank");

    super.onDestroy();
  }

  /**
   * Applies activity specific configuration to the web view.
   * {@inheritDoc}
   */
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // The view hierarchy is built once and kept across view recreations, so the page and its
    // history survive; a later onCreateView only re-parents it.
    if (_containerView != null) {
      // A view may have only one parent, so it is detached from the old container before being
      // returned again.
      if (_containerView.getParent() instanceof ViewGroup) {
        ((ViewGroup) _containerView.getParent()).removeView(_containerView);
      }

      // Just need to reset the actionbar.
      updateActionBar(inflater);

      return _containerView;

    } else {
      _containerView = (ViewGroup) inflater.inflate(R.layout.fragment_in_app_browser, null);
      _webView = ((WebView) _containerView.findViewById(R.id.web_view));
      _progressBar = (ProgressBar) _containerView.findViewById(R.id.progress_bar);

      // Must follow the findViewById calls above, since updateActionBar reads _webView's progress
      // and history.
      updateActionBar(inflater);

      //Applies the viewer configuration
      _webViewUtils.applyViewerConfig(_webView);

      // We need below methods of WebSetting to support Web view
      _webView.getSettings().setLoadWithOverviewMode(true);
      _webView.getSettings().setUseWideViewPort(true);
      _webView.getSettings().setSupportZoom(true);
      _webView.getSettings().setBuiltInZoomControls(true);
      _webView.getSettings().setDisplayZoomControls(false);

      // Both clients are set before loadUrl so the first load already reports progress and goes
      // through the in-app client.
      _webView.setWebViewClient(_webViewClientFactory.createInAppBrowserClient());

      _webView.setWebChromeClient(_webChromeClient);

      //Get URL from the intent
      Intent intent = getActivity().getIntent();
      // The activity must have been started with a "url" string extra; the page is loaded only on
      // first view creation.
      _url = intent.getExtras().getString("url");
      _webView.loadUrl(_url);

      return _containerView;
    }
  }

  /**
   * Sets up the action bar for the web view fragment.
   *
   * @param inflater - Layout inflater for inflating custom views
   */
  private void updateActionBar(LayoutInflater inflater) {
    // Runs on every onCreateView; the custom view is inflated anew and the button fields are
    // reassigned to its buttons.
    ActionBar bar = getActivity().getActionBar();

    //Disables some default action bar capabilities
    bar.setDisplayOptions(0, ActionBar.DISPLAY_SHOW_HOME);
    // Each call clears only the flag given as mask, leaving the other display options as they are.
    bar.setDisplayOptions(0, ActionBar.DISPLAY_SHOW_TITLE);

    //Sets the custom view
    bar.setDisplayShowCustomEnabled(true);
    View customViews = inflater.inflate(R.layout.fragment_in_app_browser_action_bar, null);
    bar.setCustomView(customViews);

    //Method call to find and set listener for the back button
    _backButton = (ImageButton) customViews.findViewById(R.id.back_button);
    _backButton.setOnClickListener(_goBackClickListener);
    //Method call to find and set listener for the forward button
    _forwardButton = (ImageButton) customViews.findViewById(R.id.forward_button);
    _forwardButton.setOnClickListener(_goForwardClickListener);
    updateNavigationButtons();

    //Method call to find and set listener for the cancel/refresh button
    _cancelRefreshButton = (ImageButton) customViews.findViewById(R.id.cancel_refresh_button);
    _cancelRefreshButton.setOnClickListener(_cancelRefreshClickListener);
    // Matches the new cancel/refresh icon to a load that may already be under way or finished.
    updateProgress(_webView.getProgress());

    //Method call to find and set listener for the launch externally button
    _externalButton = (ImageButton) customViews.findViewById(R.id.external_button);
    _externalButton.setOnClickListener(_openExternalClickListener);
  }

  /**
   * Updates the navigation buttons back and forward.
   */
  private void updateNavigationButtons() {
    _backButton.setEnabled(_webView.canGoBack());
    _forwardButton.setEnabled(_webView.canGoForward());
  }

  /**
   * Updates the progress bar and cancel/refresh button in the action bar.
   *
   * @param newProgress - Current progress point of the page
   */
  private void updateProgress(int newProgress) {
    // Progress callbacks can arrive after the fragment is detached, when getResources would fail,
    // so such updates are dropped.
    if (isAdded()) {
      //if page has started loading make progress bar visible
      if (newProgress < 100 && _progressBar.getVisibility() == View.GONE) {
        _progressBar.setVisibility(View.VISIBLE);
        _cancelRefreshButton.setImageResource(R.drawable.ic_cancel_dark);
        _cancelRefreshButton.setContentDescription(getResources().getString(R.string.cancel_button));
      }

      _progressBar.setProgress(newProgress);

      // If page is done loading, hide progress bar again.
      if (newProgress == 100) {
        _progressBar.setVisibility(View.GONE);
        _cancelRefreshButton.setImageResource(R.drawable.ic_refresh_dark);
        _cancelRefreshButton.setContentDescription(getResources().getString(R.string.reload_button));
      }
    }
  }

  /**
   * Action listeners for the buttons on the action bar
   */
  //Action for when the cancel/refresh button gets tapped
  private final View.OnClickListener _cancelRefreshClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      //Reload when the page is done loading, otherwise cancel the loading
      if (_webView.getProgress() == 100) {
        _webView.reload();
      } else {
        _webView.stopLoading();
      }
    }
  };

  //Action for when the back button get tapped
  private final View.OnClickListener _goBackClickListener = new View.OnClickListener() {
    // Buttons are refreshed at once; onProgressChanged refreshes them again as the new page loads.
    @Override
    public void onClick(View v) {
      _webView.goBack();
      updateNavigationButtons();
    }
  };

  //Action for when the forward button gets tapped
  private final View.OnClickListener _goForwardClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      _webView.goForward();
      updateNavigationButtons();
    }
  };

  //Action for when the external button gets tapped
  private final View.OnClickListener _openExternalClickListener = new View.OnClickListener() {
    // Uses the web view's current URL, so a page reached inside the browser is what opens
    // externally.
    @Override
    public void onClick(View v) {
      //Opens the current URI in a different application
      _externalIntentHandler.handleUri(Uri.parse(_webView.getUrl()));
    }
  };

  /**
   * Updates the action bar based on the web view's progress.
   */
  private final WebChromeClient _webChromeClient = new WebChromeClient() {
    // Back/forward are refreshed on every progress step, since history changes as navigation
    // starts.
    @Override
    public void onProgressChanged(WebView webView, int progress) {
      updateProgress(progress);
      updateNavigationButtons();
    }
  };

  @Override
  public void onPause() {
    super.onPause();
    // _webView is only set in onCreateView, so pause and resume skip it before the view exists.
    if (_webView != null) {
      _webView.onPause();
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    if (_webView != null) {
      _webView.onResume();
    }
  }
}
