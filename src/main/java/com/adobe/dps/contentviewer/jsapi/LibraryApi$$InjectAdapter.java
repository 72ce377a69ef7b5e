/*
 * Builds and injects LibraryApi instances. attach looks up the LibraryModel binding and the
 * member-injection binding for FolioApiService. get constructs a LibraryApi from the model and
 * then runs injectMembers, which only delegates to the FolioApiService binding because LibraryApi
 * declares no injected fields of its own. The true flag passed to the constructor matches the
 * @Singleton annotation on the class.
 */
package com.adobe.dps.contentviewer.jsapi;

import com.adobe.dps.contentviewer.library.model.LibraryModel;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class LibraryApi$$InjectAdapter extends Binding<LibraryApi> implements Provider<LibraryApi>, MembersInjector<LibraryApi> {
  private Binding<LibraryModel> libraryModel;
  private Binding<FolioApiService> supertype;

  public LibraryApi$$InjectAdapter() {
    super("com.adobe.dps.contentviewer.jsapi.LibraryApi", "members/com.adobe.dps.contentviewer.jsapi.LibraryApi", true, com.adobe.dps.contentviewer.jsapi.LibraryApi.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    libraryModel = (Binding<LibraryModel>) linker.requestBinding("com.adobe.dps.contentviewer.library.model.LibraryModel", com.adobe.dps.contentviewer.jsapi.LibraryApi.class);
    supertype = (Binding<FolioApiService>) linker.requestBinding("members/com.adobe.dps.contentviewer.jsapi.FolioApiService", com.adobe.dps.contentviewer.jsapi.LibraryApi.class, false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(libraryModel);
    injectMembersBindings.add(supertype);
  }

  @Override
  public LibraryApi get() {
    // Constructor injection comes first and field injection second, so inherited fields are still
    // unset while the LibraryApi constructor runs.
    LibraryApi result = new LibraryApi(libraryModel.get());
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(LibraryApi object) {
    supertype.injectMembers(object);
  }
}
