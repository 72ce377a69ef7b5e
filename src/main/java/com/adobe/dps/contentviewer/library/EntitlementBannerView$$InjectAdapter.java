/*
 * Lets Dagger fill the WebViewUtils field of an EntitlementBannerView that was built elsewhere.
 * attach looks up the binding by its key, getDependencies reports it as a member dependency, and
 * injectMembers copies the resolved instance onto the view.
 */
package com.adobe.dps.contentviewer.library;

import com.adobe.dps.contentviewer.web.WebViewUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class EntitlementBannerView$$InjectAdapter extends Binding<EntitlementBannerView> implements MembersInjector<EntitlementBannerView> {
  private Binding<WebViewUtils> _webViewUtils;

  public EntitlementBannerView$$InjectAdapter() {
    // The null provide key and the false singleton flag mean this binding only injects members and
    // never constructs a view.
    super(null, "members/com.adobe.dps.contentviewer.library.EntitlementBannerView", false, EntitlementBannerView.class);
  }

  @SuppressWarnings("unchecked")
  @Override public void attach(Linker linker) {
    _webViewUtils = (Binding<WebViewUtils>)linker.requestBinding("com.adobe.dps.contentviewer.web.WebViewUtils", EntitlementBannerView.class);
  }

  @Override public void getDependencies(Set<Binding<?>> bindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_webViewUtils);
  }

  @Override public void injectMembers(EntitlementBannerView object) {
    object._webViewUtils = _webViewUtils.get();
  }

}
