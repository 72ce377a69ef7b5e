/*
 * Dagger members-injection binding that fills the injected fields of an already constructed
 * LoadPreview. attach asks the linker for bindings of the four field types and for the members
 * binding of Operation. getDependencies reports all five as members-injection dependencies.
 * injectMembers then copies each binding's instance into the object and delegates to the Operation
 * binding for the inherited fields. attach must run before injectMembers, because the binding
 * fields are null until then.
 */
package com.adobe.dps.contentviewer.library.operation;

import com.adobe.dps.contentviewer.distribution.DistributionService;
import com.adobe.dps.contentviewer.folioview.controller.FolioViewUtils;
import com.adobe.dps.contentviewer.library.model.LibraryModel;
import com.nostra13.universalimageloader.core.ImageLoader;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A binding for {@code LoadPreview}'s members.
 */
public final class LoadPreview$$InjectAdapter extends Binding<LoadPreview> implements MembersInjector<LoadPreview> {
  private Binding<ImageLoader> _imageloader;
  private Binding<DistributionService> _distributionService;
  private Binding<LibraryModel> _libraryModel;
  private Binding<FolioViewUtils> _folioViewUtils;
  private Binding<Operation<?>> operationBinding;

  public LoadPreview$$InjectAdapter() {
    // The null provide key means this binding only injects members and never constructs a
    // LoadPreview, which is why it does not implement Provider.
    super(null, "members/com.adobe.dps.contentviewer.library.operation.LoadPreview", false, LoadPreview.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override public void attach(Linker linker) {
    _imageloader = (Binding<ImageLoader>) linker.requestBinding("com.nostra13.universalimageloader.core.ImageLoader", LoadPreview.class);
    _distributionService = (Binding<DistributionService>) linker.requestBinding("com.adobe.dps.contentviewer.distribution.DistributionService", LoadPreview.class);
    _libraryModel = (Binding<LibraryModel>) linker.requestBinding("com.adobe.dps.contentviewer.library.model.LibraryModel", LoadPreview.class);
    _folioViewUtils = (Binding<FolioViewUtils>) linker.requestBinding("com.adobe.dps.contentviewer.folioview.controller.FolioViewUtils", LoadPreview.class);
    // This asks for the superclass's members binding rather than a provided instance, because
    // Operation's fields are injected into this same object.
    operationBinding = (Binding<Operation<?>>) linker.requestBinding("members/com.adobe.dps.contentviewer.library.operation.Operation", LoadPreview.class, false, true);
  }

  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_imageloader);
    injectMembersBindings.add(_distributionService);
    injectMembersBindings.add(_libraryModel);
    injectMembersBindings.add(_folioViewUtils);
    injectMembersBindings.add(operationBinding);
  }

  @Override public void injectMembers(LoadPreview object) {
    // This replaces the ImageLoader that the LoadPreview constructor took from
    // ImageLoader.getInstance() with the injected one.
    object._imageloader = _imageloader.get();
    object._distributionService = _distributionService.get();
    object._libraryModel = _libraryModel.get();
    object._folioViewUtils = _folioViewUtils.get();
    // Without this delegation, the _executor, _operationManager and _signalFactory fields declared
    // in Operation would stay null, and LoadPreview.postConstruct would fail when it calls
    // super.postConstruct.
    operationBinding.injectMembers(object);
  }
}
