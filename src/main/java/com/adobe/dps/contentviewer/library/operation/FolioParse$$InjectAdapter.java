/*
 * Lets Dagger fill FolioParse's injected field on an instance created elsewhere. attach must run
 * first, because it looks up the OperationFactory binding and the member binding of Operation.
 * getDependencies reports both bindings to the graph. injectMembers assigns _operationFactory,
 * then passes the object to the Operation binding so inherited fields are injected too.
 */
package com.adobe.dps.contentviewer.library.operation;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * Injection adapter for FolioParse.
 */
public final class FolioParse$$InjectAdapter extends Binding<FolioParse> implements MembersInjector<FolioParse> {
  private Binding<OperationFactory> _operationFactory;
  private Binding<Operation> supertype;

  public FolioParse$$InjectAdapter() {
    super(null, "members/com.adobe.dps.contentviewer.library.operation.FolioParse", false, FolioParse.class);
  }
  @Override public void attach(Linker linker) {
    _operationFactory = (Binding<OperationFactory>) linker.requestBinding("com.adobe.dps.contentviewer.library.operation.OperationFactory", FolioParse.class);
    supertype = (Binding<Operation>) linker.requestBinding("members/com.adobe.dps.contentviewer.library.operation.Operation", FolioParse.class, false, true);
  }
  @Override public void getDependencies(Set<Binding<?>> injectables, Set<Binding<?>> dependencies) {
    dependencies.add(_operationFactory);
    dependencies.add(supertype);
  }
  @Override public void injectMembers(FolioParse object) {
    object._operationFactory = _operationFactory.get();
    supertype.injectMembers(object);
  }
}
