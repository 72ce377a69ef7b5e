/*
 * Fills the injected ThreadUtils field of a JsApiMediator. attach asks the linker for the
 * ThreadUtils binding, getDependencies reports it as a member-injection dependency, and
 * injectMembers copies its value into the field. The first constructor argument is null, so this
 * adapter can only inject an existing mediator and never constructs one.
 */
package com.adobe.dps.contentviewer.jsapi;

import com.adobe.dps.contentviewer.utils.concurrent.ThreadUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class JsApiMediator$$InjectAdapter extends Binding<JsApiMediator> implements MembersInjector<JsApiMediator> {
  private Binding<ThreadUtils> _threadUtils;

  public JsApiMediator$$InjectAdapter() {
    super(null, "members/com.adobe.dps.contentviewer.jsapi.JsApiMediator", false, com.adobe.dps.contentviewer.jsapi.JsApiMediator.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    _threadUtils = (Binding<ThreadUtils>) linker.requestBinding("com.adobe.dps.contentviewer.utils.concurrent.ThreadUtils", com.adobe.dps.contentviewer.jsapi.JsApiMediator.class);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_threadUtils);
  }

  @Override
  public void injectMembers(JsApiMediator object) {
    // attach must have run first; otherwise _threadUtils is still null and this line throws.
    object._threadUtils = _threadUtils.get();
  }
}
