/*
 * Lets Dagger inject HtmlAssetView. attach resolves bindings for the three injected fields and for
 * the member injector of DpsAbstractWebView, and getDependencies reports all four. injectMembers
 * sets the fields and then runs the superclass injection, so inherited injected fields are filled
 * too. attach has to complete before injectMembers, since each binding field stays null until
 * then.
 */
package com.adobe.dps.contentviewer.content;

import com.adobe.dps.contentviewer.content.delegates.ContentLifecycleDelegateFactory;
import com.adobe.dps.contentviewer.utils.NetworkUtils;
import com.adobe.dps.contentviewer.utils.concurrent.ThreadUtils;
import com.adobe.dps.contentviewer.webview.DpsAbstractWebView;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class HtmlAssetView$$InjectAdapter extends Binding<HtmlAssetView> implements MembersInjector<HtmlAssetView> {
  private Binding<ContentLifecycleDelegateFactory> _contentLifecycleDelegateFactory;
  private Binding<NetworkUtils> _networkUtils;
  private Binding<ThreadUtils> _threadUtils;
  /**
   * Not a value binding: it injects the members declared on DpsAbstractWebView into the same
   * object.
   */
  private Binding<DpsAbstractWebView> supertype;

  public HtmlAssetView$$InjectAdapter() {
    super(null, "members/com.adobe.dps.contentviewer.content.HtmlAssetView", false, com.adobe.dps.contentviewer.content.HtmlAssetView.class);
  }

  @Override
  public void attach(Linker linker) {
    _contentLifecycleDelegateFactory = (Binding<ContentLifecycleDelegateFactory>) linker.requestBinding("com.adobe.dps.contentviewer.content.delegates.ContentLifecycleDelegateFactory", com.adobe.dps.contentviewer.content.HtmlAssetView.class);
    _networkUtils = (Binding<NetworkUtils>) linker.requestBinding("com.adobe.dps.contentviewer.utils.NetworkUtils", com.adobe.dps.contentviewer.content.HtmlAssetView.class);
    _threadUtils = (Binding<ThreadUtils>) linker.requestBinding("com.adobe.dps.contentviewer.utils.concurrent.ThreadUtils", com.adobe.dps.contentviewer.content.HtmlAssetView.class);
    // Requested by its members key, so it resolves to the injector for the superclass's fields
    // rather than to a provided instance.
    supertype = (Binding<DpsAbstractWebView>) linker.requestBinding("members/com.adobe.dps.contentviewer.webview.DpsAbstractWebView", com.adobe.dps.contentviewer.content.HtmlAssetView.class, false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_contentLifecycleDelegateFactory);
    injectMembersBindings.add(_networkUtils);
    injectMembersBindings.add(_threadUtils);
    injectMembersBindings.add(supertype);
  }

  @Override
  public void injectMembers(HtmlAssetView object) {
    object._contentLifecycleDelegateFactory = _contentLifecycleDelegateFactory.get();
    object._networkUtils = _networkUtils.get();
    object._threadUtils = _threadUtils.get();
    // Runs after this class's own fields are set and fills the superclass fields on the same
    // object.
    supertype.injectMembers(object);
  }
}
