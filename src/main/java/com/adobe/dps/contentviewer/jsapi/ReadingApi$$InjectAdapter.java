/*
 * Builds and injects ReadingApi instances. attach resolves the FolioViewModel binding and the
 * FolioApiService members binding. get passes the view model to the ReadingApi constructor and
 * then injects members. injectMembers only forwards to the FolioApiService binding because
 * ReadingApi declares no injected fields of its own. getDependencies lists the constructor
 * argument under get bindings and the supertype under member injection.
 */
package com.adobe.dps.contentviewer.jsapi;

import com.adobe.dps.contentviewer.folioview.model.FolioViewModel;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class ReadingApi$$InjectAdapter extends Binding<ReadingApi> implements Provider<ReadingApi>, MembersInjector<ReadingApi> {
  private Binding<FolioViewModel> folioViewModel;
  private Binding<FolioApiService> supertype;

  public ReadingApi$$InjectAdapter() {
    super("com.adobe.dps.contentviewer.jsapi.ReadingApi", "members/com.adobe.dps.contentviewer.jsapi.ReadingApi", true, com.adobe.dps.contentviewer.jsapi.ReadingApi.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    folioViewModel = (Binding<FolioViewModel>) linker.requestBinding("com.adobe.dps.contentviewer.folioview.model.FolioViewModel", com.adobe.dps.contentviewer.jsapi.ReadingApi.class);
    supertype = (Binding<FolioApiService>) linker.requestBinding("members/com.adobe.dps.contentviewer.jsapi.FolioApiService", com.adobe.dps.contentviewer.jsapi.ReadingApi.class, false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(folioViewModel);
    injectMembersBindings.add(supertype);
  }

  @Override
  public ReadingApi get() {
    // The instance is constructed before injection, so any field inherited from FolioApiService is
    // unset while the ReadingApi constructor runs.
    ReadingApi result = new ReadingApi(folioViewModel.get());
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(ReadingApi object) {
    supertype.injectMembers(object);
  }
}
