package com.adobe.dps.sdk;

import com.adobe.dps.contentviewer.configuration.SettingsService;
import com.adobe.dps.contentviewer.library.model.LibraryModel;
import com.adobe.dps.contentviewer.utils.concurrent.BackgroundExecutor;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A {@code Binding<ViewerSdkService.SdkBinder>} implementation which injects
 * members of {@code ViewerSdkService.SdkBinder} instances.
 */
public final class ViewerSdkService$SdkBinder$$InjectAdapter extends Binding<ViewerSdkService.SdkBinder>
    implements MembersInjector<ViewerSdkService.SdkBinder> {
  private Binding<LibraryModel> _libraryModel;
  private Binding<SettingsService> _settingsService;
  private Binding<BackgroundExecutor> _executor;
  private Binding<IAdobeViewer.Stub> supertype;

  public ViewerSdkService$SdkBinder$$InjectAdapter() {
    super(null, "members/com.adobe.dps.sdk.ViewerSdkService$SdkBinder", false, ViewerSdkService.SdkBinder.class);
  }

  /**
   * Configures the binding with references to various collaborating classes
   * and other Bindings.
   *
   * @param linker the linker which provides linked Bindings
   */
  @SuppressWarnings("unchecked")
  @Override public void attach(Linker linker) {
    _libraryModel = (Binding<LibraryModel>) linker.requestBinding("com.adobe.dps.contentviewer.library.model.LibraryModel", ViewerSdkService.SdkBinder.class);
    _settingsService = (Binding<SettingsService>) linker.requestBinding("com.adobe.dps.contentviewer.configuration.SettingsService", ViewerSdkService.SdkBinder.class);
    _executor = (Binding<BackgroundExecutor>) linker.requestBinding("com.adobe.dps.contentviewer.utils.concurrent.BackgroundExecutor", ViewerSdkService.SdkBinder.class);
    supertype = (Binding<IAdobeViewer.Stub>) linker.requestBinding("members/com.adobe.dps.sdk.IAdobeViewer$Stub", ViewerSdkService.SdkBinder.class, false, true);
  }

  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_libraryModel);
    injectMembersBindings.add(_settingsService);
    injectMembersBindings.add(_executor);
    injectMembersBindings.add(supertype);
  }

  /**
   * Injects dependencies on the fields and methods of an existing {@code
   * ViewerSdkService.SdkBinder} instance.
   *
   * @param injectTarget The {@code ViewerSdkService.SdkBinder} instance to inject dependencies into.
   */
  @Override public void injectMembers(ViewerSdkService.SdkBinder injectTarget) {
    injectTarget._libraryModel = _libraryModel.get();
    injectTarget._settingsService = _settingsService.get();
    injectTarget._executor = _executor.get();
    supertype.injectMembers(injectTarget);
  }
}
