/*
 * Lets the Dagger graph create InAppBrowserFragment and fill in its three injected fields. attach
 * must run first to resolve the WebViewUtils, ExternalIntentHandler and WebViewClientFactory
 * bindings by key. getDependencies then reports those bindings, and get or injectMembers copies
 * each binding's current value into the fragment.
 */
package com.adobe.dps.contentviewer.webview;

import com.adobe.dps.contentviewer.utils.ExternalIntentHandler;
import com.adobe.dps.contentviewer.web.WebViewUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Dagger binding that provides and injects InAppBrowserFragment.
 */
public final class InAppBrowserFragment$$InjectAdapter extends Binding<InAppBrowserFragment>
    implements Provider<InAppBrowserFragment>, MembersInjector<InAppBrowserFragment> {
  /**
   * These stay null until attach runs, and injectMembers dereferences them, so calling it earlier
   * throws NullPointerException.
   */
  private Binding<WebViewUtils> _webViewUtils;
  private Binding<ExternalIntentHandler> _externalIntentHandler;
  private Binding<WebViewClientFactory> _webViewClientFactory;

  public InAppBrowserFragment$$InjectAdapter() {
    // The keys are the fully qualified class name for provision and the members/ prefixed name for
    // injection; false marks the binding as not a singleton, so each get builds a new fragment.
    super("com.adobe.dps.contentviewer.webview.InAppBrowserFragment", "members/com.adobe.dps.contentviewer.webview.InAppBrowserFragment", false, InAppBrowserFragment.class);
  }

  /**
   * {@inheritDoc}
   *
   * @see dagger.internal.Binding#attach(dagger.internal.Linker)
   */
  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    // The second argument names the class that needs the binding, so a missing binding is reported
    // against InAppBrowserFragment.
    _webViewUtils = (Binding<WebViewUtils>) linker.requestBinding("com.adobe.dps.contentviewer.web.WebViewUtils", InAppBrowserFragment.class);
    _externalIntentHandler = (Binding<ExternalIntentHandler>) linker.requestBinding("com.adobe.dps.contentviewer.utils.ExternalIntentHandler", InAppBrowserFragment.class);
    _webViewClientFactory = (Binding<WebViewClientFactory>) linker.requestBinding("com.adobe.dps.contentviewer.webview.WebViewClientFactory", InAppBrowserFragment.class);
  }

  /**
   * {@inheritDoc}
   *
   * @see dagger.internal.Binding#getDependencies(java.util.Set, java.util.Set)
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Only the members set is filled, because all three dependencies are field injections rather
    // than constructor arguments.
    injectMembersBindings.add(_webViewUtils);
    injectMembersBindings.add(_externalIntentHandler);
    injectMembersBindings.add(_webViewClientFactory);
  }

  /**
   * {@inheritDoc}
   *
   * @see javax.inject.Provider#get()
   */
  @Override
  public InAppBrowserFragment get() {
    InAppBrowserFragment result = new InAppBrowserFragment();
    injectMembers(result);
    return result;
  }

  /**
   * {@inheritDoc}
   *
   * @see dagger.MembersInjector#injectMembers(java.lang.Object)
   */
  @Override
  public void injectMembers(InAppBrowserFragment object) {
    object._webViewUtils = _webViewUtils.get();
    object._externalIntentHandler = _externalIntentHandler.get();
    object._webViewClientFactory = _webViewClientFactory.get();
  }
}
