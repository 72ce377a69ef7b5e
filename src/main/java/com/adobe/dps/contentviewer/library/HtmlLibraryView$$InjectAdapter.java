/*
 * Lets Dagger fill the two injected fields of an HtmlLibraryView that the layout inflater
 * constructed. attach looks up bindings for WebViewUtils and ExternalIntentHandler,
 * getDependencies lists both as member dependencies, and injectMembers assigns each resolved
 * instance.
 */
package com.adobe.dps.contentviewer.library;

import com.adobe.dps.contentviewer.utils.ExternalIntentHandler;
import com.adobe.dps.contentviewer.web.WebViewUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class HtmlLibraryView$$InjectAdapter extends Binding<HtmlLibraryView> implements MembersInjector<HtmlLibraryView> {
  private Binding<WebViewUtils> _webViewUtils;
  private Binding<ExternalIntentHandler> _externalIntentHandler;

  public HtmlLibraryView$$InjectAdapter() {
    // With no provide key and a false singleton flag, this binding injects members only and never
    // creates the view itself.
    super(null, "members/com.adobe.dps.contentviewer.library.HtmlLibraryView", false, HtmlLibraryView.class);
  }

  @SuppressWarnings("unchecked")
  @Override public void attach(Linker linker) {
    _webViewUtils = (Binding<WebViewUtils>)linker.requestBinding("com.adobe.dps.contentviewer.web.WebViewUtils", HtmlLibraryView.class);
    _externalIntentHandler = (Binding<ExternalIntentHandler>)linker.requestBinding("com.adobe.dps.contentviewer.utils.ExternalIntentHandler", HtmlLibraryView.class);
  }

  @Override public void getDependencies(Set<Binding<?>> bindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_webViewUtils);
    injectMembersBindings.add(_externalIntentHandler);
  }

  /**
   * attach must have run first; otherwise both bindings are still null here.
   */
  @Override public void injectMembers(HtmlLibraryView object) {
    object._webViewUtils = _webViewUtils.get();
    object._externalIntentHandler = _externalIntentHandler.get();
  }

}
