/*
 * Dagger binding that builds the singleton FolioDataApi. attach looks up the FolioViewModel and
 * FolioViewUtils bindings plus the JsApiService members binding, and getDependencies reports them
 * for graph checks. get passes the first two to the constructor before injecting the superclass
 * members.
 */
package com.adobe.dps.contentviewer.jsapi;

import com.adobe.dps.contentviewer.folioview.controller.FolioViewUtils;
import com.adobe.dps.contentviewer.folioview.model.FolioViewModel;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for {@link FolioDataApi}.
 */
public final class FolioDataApi$$InjectAdapter extends Binding<FolioDataApi>
    implements MembersInjector<FolioDataApi>, Provider<FolioDataApi> {
  private Binding<FolioViewModel> folioViewModel;
  private Binding<FolioViewUtils> folioViewUtils;
  private Binding<JsApiService> supertype;

  public FolioDataApi$$InjectAdapter() {
    // The provide key and the "members/" key name the same type; true marks the binding as a
    // singleton.
    super("com.adobe.dps.contentviewer.jsapi.FolioDataApi", "members/com.adobe.dps.contentviewer.jsapi.FolioDataApi", true, FolioDataApi.class);
  }

  @Override
  public void attach(Linker linker) {
    folioViewModel = (Binding<FolioViewModel>)linker.requestBinding("com.adobe.dps.contentviewer.folioview.model.FolioViewModel", FolioDataApi.class);
    folioViewUtils = (Binding<FolioViewUtils>)linker.requestBinding("com.adobe.dps.contentviewer.folioview.controller.FolioViewUtils", FolioDataApi.class);
    // Only the members of JsApiService are requested, since FolioDataApi itself is built through
    // its constructor.
    supertype = (Binding<JsApiService>)linker.requestBinding("members/com.adobe.dps.contentviewer.jsapi.JsApiService", FolioDataApi.class, false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(folioViewModel);
    getBindings.add(folioViewUtils);
    injectMembersBindings.add(supertype);
  }

  @Override
  public FolioDataApi get() {
    // The constructor gets resolved instances; injectMembers then fills fields declared in
    // JsApiService.
    FolioDataApi result = new FolioDataApi(folioViewModel.get(), folioViewUtils.get());
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(FolioDataApi object) {
    supertype.injectMembers(object);
  }

}
