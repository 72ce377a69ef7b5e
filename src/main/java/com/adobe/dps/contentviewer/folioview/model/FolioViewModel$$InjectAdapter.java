/*
 * Supplies FolioViewModel instances to Dagger. attach resolves the OverlayBindingActionService and
 * SignalFactory bindings by key, getDependencies lists both as get dependencies because they feed
 * the constructor, and get passes their values to the constructor. attach must run before get, or
 * the binding fields are still null.
 */
package com.adobe.dps.contentviewer.folioview.model;

import com.adobe.dps.contentviewer.content.overlays.binding.OverlayBindingActionService;
import com.adobe.dps.contentviewer.signal.SignalFactory;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class FolioViewModel$$InjectAdapter extends Binding<FolioViewModel> implements Provider<FolioViewModel>{
  private Binding<OverlayBindingActionService> bindingService;
  private Binding<SignalFactory> signalFactory;
  
  public FolioViewModel$$InjectAdapter() {
    // The true argument marks the binding as singleton, matching the class's @Singleton
    // annotation; get itself builds a fresh instance on every call.
    super("com.adobe.dps.contentviewer.folioview.model.FolioViewModel", 
        "members/com.adobe.dps.contentviewer.folioview.model.FolioViewModel", 
        true, 
        FolioViewModel.class);
  }

  @Override
  public void attach(Linker linker) {
    bindingService = (Binding<OverlayBindingActionService>)linker
        .requestBinding("com.adobe.dps.contentviewer.content.overlays.binding.OverlayBindingActionService", 
            FolioViewModel.class);
    signalFactory = (Binding<SignalFactory>)linker
        .requestBinding("com.adobe.dps.contentviewer.signal.SignalFactory", 
            FolioViewModel.class);
  }
  
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, 
      Set<Binding<?>> injectMembersBindings) {
    getBindings.add(bindingService);
    getBindings.add(signalFactory);
  }
  
  @Override
  public FolioViewModel get() {
    return new FolioViewModel(bindingService.get(), signalFactory.get());
  }
}
