/*
 * Fills ViewFolio's folio open controller from its binding, then passes the object to the
 * Operation members binding for the inherited fields. attach must run first, because
 * getDependencies and injectMembers use the bindings it stores. Both bindings are listed as
 * injection dependencies only, because this binding creates no instances.
 */
package com.adobe.dps.contentviewer.library.operation;

import com.adobe.dps.contentviewer.library.FolioOpenController;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A binding for the members of a class. Use this binding to inject the members of a class
 * without injecting the class itself.
 */
public final class ViewFolio$$InjectAdapter extends Binding<ViewFolio> implements MembersInjector<ViewFolio> {
  private Binding<FolioOpenController> _folioOpenController;
  private Binding<Operation> supertype;

  public ViewFolio$$InjectAdapter() {
    super(null, "members/com.adobe.dps.contentviewer.library.operation.ViewFolio", false, ViewFolio.class);
  }

  @Override public void attach(Linker linker) {
    _folioOpenController = (Binding<FolioOpenController>)linker.requestBinding("com.adobe.dps.contentviewer.library.FolioOpenController", ViewFolio.class);
    supertype = (Binding<Operation>)linker.requestBinding("members/com.adobe.dps.contentviewer.library.operation.Operation", ViewFolio.class, false, true);
  }

  @Override public void getDependencies(Set<Binding<?>> bindings, Set<Binding<?>> injectBindings) {
    injectBindings.add(_folioOpenController);
    injectBindings.add(supertype);
  }

  /**
   * The subclass field is set before the supertype's members are injected.
   */
  @Override public void injectMembers(ViewFolio folio) {
    folio._folioOpenController = _folioOpenController.get();
    supertype.injectMembers(folio);
  }
}
