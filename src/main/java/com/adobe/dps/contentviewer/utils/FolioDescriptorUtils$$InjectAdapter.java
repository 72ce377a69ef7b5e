/*
 * Dagger binding for FolioDescriptorUtils. attach() resolves the LibraryModel binding, and that
 * binding's instance is then copied into _libraryModel, either on a new object from get() or on an
 * existing one through injectMembers().
 */
package com.adobe.dps.contentviewer.utils;

import com.adobe.dps.contentviewer.library.model.LibraryModel;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class FolioDescriptorUtils$$InjectAdapter extends Binding<FolioDescriptorUtils> implements MembersInjector<com.adobe.dps.contentviewer.utils.FolioDescriptorUtils>,
        Provider<com.adobe.dps.contentviewer.utils.FolioDescriptorUtils> {
  private Binding<LibraryModel> _libraryModel;

  public FolioDescriptorUtils$$InjectAdapter() {
    super("com.adobe.dps.contentviewer.utils.FolioDescriptorUtils", "members/com.adobe.dps.contentviewer.utils.FolioDescriptorUtils", true, com.adobe.dps.contentviewer.utils.FolioDescriptorUtils.class);
  }

  @Override public void attach(Linker linker) {
    // The second argument names the class that requests LibraryModel, so the linker can report
    // which class needs a binding it cannot find.
    _libraryModel = (Binding<LibraryModel>) linker.requestBinding("com.adobe.dps.contentviewer.library.model.LibraryModel", FolioDescriptorUtils.class);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_libraryModel);
  }

  @Override
  public FolioDescriptorUtils get() {
  	// The constructor injects nothing by itself, so _libraryModel stays null until injectMembers()
  	// on the next line sets it.
  	FolioDescriptorUtils result = new FolioDescriptorUtils();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(FolioDescriptorUtils object) {
    // This uses the binding stored by attach(), so calling it before attach() fails on a null
    // binding.
    object._libraryModel = _libraryModel.get();
  }
}
