/*
 * Fills the FolioViewModel, NavigationController and FolioViewUtils fields of a TocListView.
 * attach resolves one binding per field through the linker. getDependencies reports all three as
 * members-injection dependencies. injectMembers then copies each bound instance into the matching
 * field, so attach must come first or the gets would hit null bindings.
 */
package com.adobe.dps.contentviewer.folioview.toc;

import com.adobe.dps.contentviewer.folioview.controller.FolioViewUtils;
import com.adobe.dps.contentviewer.folioview.controller.NavigationController;
import com.adobe.dps.contentviewer.folioview.model.FolioViewModel;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A Dagger Adapter for the TocListView.
 */
public final class TocListView$$InjectAdapter extends Binding<TocListView> implements MembersInjector<TocListView> {
  private Binding<FolioViewUtils> _folioViewUtils;
  private Binding<NavigationController> _navController;
  private Binding<FolioViewModel> _viewModel;

  public TocListView$$InjectAdapter() {
    super(null, "members/com.adobe.dps.contentviewer.folioview.toc.TocListView", false, TocListView.class);
  }

  @Override
  public void attach(Linker linker) {
    // Each request names its type by fully qualified class name and passes TocListView as the
    // class that requires it.
    _viewModel = (Binding<FolioViewModel>) linker.requestBinding("com.adobe.dps.contentviewer.folioview.model.FolioViewModel", TocListView.class);
    _navController = (Binding<NavigationController>) linker.requestBinding("com.adobe.dps.contentviewer.folioview.controller.NavigationController", TocListView.class);
    _folioViewUtils = (Binding<FolioViewUtils>) linker.requestBinding("com.adobe.dps.contentviewer.folioview.controller.FolioViewUtils", TocListView.class);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Only injectMembersBindings is filled; getBindings is left untouched because no constructor
    // arguments are injected.
    injectMembersBindings.add(_viewModel);
    injectMembersBindings.add(_navController);
    injectMembersBindings.add(_folioViewUtils);
  }

  @Override
  public void injectMembers(TocListView object) {
    // TocListView's constructor calls getCurrentFolio on _viewModel right after injection, so this
    // assignment has to have happened by then.
    object._viewModel = _viewModel.get();
    object._navController = _navController.get();
    object._folioViewUtils = _folioViewUtils.get();
  }

}
