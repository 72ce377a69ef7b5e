/*
 * Lets Dagger both create and fill a FolioOpenController. get builds an instance with the
 * no-argument constructor and then injects its SettingsService field, while injectMembers only
 * fills an instance that already exists. attach must run before either one, since it looks up the
 * settings binding.
 */
package com.adobe.dps.contentviewer.library;

import com.adobe.dps.contentviewer.configuration.SettingsService;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class FolioOpenController$$InjectAdapter extends Binding<FolioOpenController> implements Provider<FolioOpenController>, MembersInjector<FolioOpenController> {
  private Binding<SettingsService> _settingsService;

  public FolioOpenController$$InjectAdapter() {
    // The third argument marks the binding as singleton-scoped, which matches the Singleton
    // annotation on the class.
    super("com.adobe.dps.contentviewer.library.FolioOpenController", "members/com.adobe.dps.contentviewer.library.FolioOpenController", true, FolioOpenController.class);
  }

  @SuppressWarnings("unchecked")
  @Override public void attach(Linker linker) {
    _settingsService = (Binding<SettingsService>)linker.requestBinding("com.adobe.dps.contentviewer.configuration.SettingsService", FolioOpenController.class);
  }

  @Override public void getDependencies(Set<Binding<?>> bindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_settingsService);
  }

  @Override public FolioOpenController get() {
    FolioOpenController result = new FolioOpenController();
    injectMembers(result);
    return result;
  }

  @Override public void injectMembers(FolioOpenController object) {
    object._settingsService = _settingsService.get();
  }

}
