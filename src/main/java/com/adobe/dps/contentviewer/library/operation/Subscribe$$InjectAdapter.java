/*
 * Injects the entitlement service and folio factory into an already created Subscribe, then hands
 * it to the Operation members binding so that inherited fields are filled too. The linker must
 * call attach before getDependencies or injectMembers, because those read the three bindings that
 * attach stores and they are null until then. This binding creates no instances and only injects
 * members, so only the members key is registered and every dependency goes into injectBindings.
 */
package com.adobe.dps.contentviewer.library.operation;

import com.adobe.dps.contentviewer.entitlement.EntitlementService;
import com.adobe.dps.contentviewer.model.FolioFactory;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A binding for the members of a class. Use this binding to inject the members of a class
 * without injecting the class itself.
 */
public final class Subscribe$$InjectAdapter extends Binding<Subscribe> implements MembersInjector<Subscribe> {
  private Binding<EntitlementService> _entitlementService;
  private Binding<FolioFactory> _folioFactory;
  /**
   * Binding for Operation's own injected members, so that injection covers the whole class chain.
   */
  private Binding<Operation> supertype;

  public Subscribe$$InjectAdapter() {
    super(null, "members/com.adobe.dps.contentviewer.library.operation.Subscribe", false, Subscribe.class);
  }

  @Override public void attach(Linker linker) {
    _entitlementService = (Binding<EntitlementService>)linker.requestBinding("com.adobe.dps.contentviewer.entitlement.EntitlementService", Subscribe.class);
    _folioFactory = (Binding<FolioFactory>)linker.requestBinding("com.adobe.dps.contentviewer.model.FolioFactory", Subscribe.class);
    supertype = (Binding<Operation>)linker.requestBinding("members/com.adobe.dps.contentviewer.library.operation.Operation", Subscribe.class, false, true);
  }

  @Override public void getDependencies(Set<Binding<?>> bindings, Set<Binding<?>> injectBindings) {
    injectBindings.add(_entitlementService);
    injectBindings.add(_folioFactory);
    injectBindings.add(supertype);
  }

  @Override public void injectMembers(Subscribe subscribe) {
    subscribe._entitlementService = _entitlementService.get();
    subscribe._folioFactory = _folioFactory.get();
    supertype.injectMembers(subscribe);
  }
}
