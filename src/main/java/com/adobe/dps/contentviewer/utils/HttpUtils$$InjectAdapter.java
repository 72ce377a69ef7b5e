/*
 * Dagger binding for HttpUtils. attach() resolves the HttpUrlConnectionFactory binding, and get()
 * or injectMembers() stores its instance in _httpFactory, which HttpUtils uses to open the
 * connection for each request it builds.
 */
package com.adobe.dps.contentviewer.utils;

import com.adobe.dps.contentviewer.net.HttpUrlConnectionFactory;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class HttpUtils$$InjectAdapter extends Binding<HttpUtils> implements MembersInjector<com.adobe.dps.contentviewer.utils.HttpUtils>,
        Provider<com.adobe.dps.contentviewer.utils.HttpUtils> {
  private Binding<HttpUrlConnectionFactory> _httpFactory;

  public HttpUtils$$InjectAdapter() {
    super("com.adobe.dps.contentviewer.utils.HttpUtils", "members/com.adobe.dps.contentviewer.utils.HttpUtils", true, com.adobe.dps.contentviewer.utils.HttpUtils.class);
  }

  @Override public void attach(Linker linker) {
    _httpFactory = (Binding<HttpUrlConnectionFactory>) linker.requestBinding("com.adobe.dps.contentviewer.net.HttpUrlConnectionFactory", HttpUtils.class);
  }

  /**
   * Only the member-injection set is filled, because the factory reaches HttpUtils through a field
   * and not through its no-argument constructor.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_httpFactory);
  }

  @Override
  public HttpUtils get() {
  	// The constructor leaves _httpFactory null, so the object cannot open connections until
  	// injectMembers() runs.
  	HttpUtils result = new HttpUtils();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(HttpUtils object) {
    object._httpFactory = _httpFactory.get();
  }
}
