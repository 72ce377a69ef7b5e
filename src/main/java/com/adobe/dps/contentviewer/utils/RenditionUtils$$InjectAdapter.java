/*
 * Dagger binding that builds RenditionUtils for the object graph. attach looks up bindings for its
 * three injected fields, and getDependencies reports them for field injection. get creates an
 * instance with the no-argument constructor, then fills the fields through injectMembers.
 */
package com.adobe.dps.contentviewer.utils;

import com.adobe.dps.contentviewer.library.model.LibraryModel;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class RenditionUtils$$InjectAdapter extends Binding<RenditionUtils> implements MembersInjector<RenditionUtils>, Provider<RenditionUtils> {
  private Binding<DeviceUtils> _deviceUtils;
  private Binding<LibraryModel> _libraryModel;
  private Binding<FolioDescriptorUtils> _folioDescriptorUtils;

  public RenditionUtils$$InjectAdapter() {
    // The first key lets the graph provide RenditionUtils itself, and the second covers field
    // injection; true marks it a singleton, matching the class's @Singleton.
    super("com.adobe.dps.contentviewer.utils.RenditionUtils", "members/com.adobe.dps.contentviewer.utils.RenditionUtils", true, RenditionUtils.class);
  }

  @Override
  public void attach(Linker linker) {
    // attach has to run before get or injectMembers, or the three binding fields are still null
    // there.
    _deviceUtils = (Binding<DeviceUtils>) linker.requestBinding("com.adobe.dps.contentviewer.utils.DeviceUtils", RenditionUtils.class);
    _libraryModel = (Binding<LibraryModel>) linker.requestBinding("com.adobe.dps.contentviewer.library.model.LibraryModel", RenditionUtils.class);
    _folioDescriptorUtils = (Binding<FolioDescriptorUtils>) linker.requestBinding("com.adobe.dps.contentviewer.utils.FolioDescriptorUtils", RenditionUtils.class);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_deviceUtils);
    injectMembersBindings.add(_libraryModel);
    injectMembersBindings.add(_folioDescriptorUtils);
  }

  @Override
  public RenditionUtils get() {
    // The fields are empty right after construction, so injectMembers has to run before the object
    // is handed out.
    RenditionUtils result = new RenditionUtils();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(RenditionUtils object) {
    object._deviceUtils = _deviceUtils.get();
    object._libraryModel = _libraryModel.get();
    object._folioDescriptorUtils = _folioDescriptorUtils.get();
  }
}
