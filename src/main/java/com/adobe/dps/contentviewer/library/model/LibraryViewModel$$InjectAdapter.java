/*
 * Builds and injects LibraryViewModel from the dependency graph. attach() looks up a binding for
 * each dependency by its type key, and getDependencies() reports which ones construction needs and
 * which ones member injection needs. get() calls the constructor with a SignalFactory and a
 * LibraryModel, then runs injectMembers() to fill five fields. attach() must have run before get()
 * or injectMembers(), because the binding fields stay null until then.
 */
package com.adobe.dps.contentviewer.library.model;

import com.adobe.dps.contentviewer.configuration.SettingsService;
import com.adobe.dps.contentviewer.library.operation.OperationManager;
import com.adobe.dps.contentviewer.signal.SignalFactory;
import com.adobe.dps.contentviewer.utils.RenditionUtils;
import com.adobe.dps.contentviewer.utils.concurrent.BackgroundExecutor;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class LibraryViewModel$$InjectAdapter extends Binding<LibraryViewModel> implements MembersInjector<LibraryViewModel>, Provider<LibraryViewModel> {
  private Binding<SignalFactory> signalFactoryBinding;
  private Binding<LibraryModel> constructorLibraryModelBinding;
  private Binding<LibraryModel> fieldLibraryModelBinding;
  private Binding<BackgroundExecutor> executorBinding;
  private Binding<RenditionUtils> renditionUtilsBinding;
  private Binding<SettingsService> settingsServiceBinding;
  private Binding<OperationManager> operationManagerBinding;

  public LibraryViewModel$$InjectAdapter() {
    // The arguments are the provide key, the members key, true to mark the binding a singleton,
    // and the class that requires it.
    super("com.adobe.dps.contentviewer.library.model.LibraryViewModel", "members/com.adobe.dps.contentviewer.library.model.LibraryViewModel", true, com.adobe.dps.contentviewer.library.model.LibraryViewModel.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    signalFactoryBinding = (Binding<SignalFactory>) linker.requestBinding("com.adobe.dps.contentviewer.signal.SignalFactory", com.adobe.dps.contentviewer.library.model.LibraryViewModel.class);
    // LibraryModel is requested twice under the same key: this binding supplies the constructor
    // argument, and the next one supplies the _libraryModel field.
    constructorLibraryModelBinding = (Binding<LibraryModel>) linker.requestBinding("com.adobe.dps.contentviewer.library.model.LibraryModel", com.adobe.dps.contentviewer.library.model.LibraryViewModel.class);
    fieldLibraryModelBinding = (Binding<LibraryModel>) linker.requestBinding("com.adobe.dps.contentviewer.library.model.LibraryModel", com.adobe.dps.contentviewer.library.model.LibraryViewModel.class);
    executorBinding = (Binding<BackgroundExecutor>) linker.requestBinding("com.adobe.dps.contentviewer.utils.concurrent.BackgroundExecutor", com.adobe.dps.contentviewer.library.model.LibraryViewModel.class);
    renditionUtilsBinding = (Binding<RenditionUtils>) linker.requestBinding("com.adobe.dps.contentviewer.utils.RenditionUtils", com.adobe.dps.contentviewer.library.model.LibraryViewModel.class);
    settingsServiceBinding = (Binding<SettingsService>) linker.requestBinding("com.adobe.dps.contentviewer.configuration.SettingsService", com.adobe.dps.contentviewer.library.model.LibraryViewModel.class);
    operationManagerBinding = (Binding<OperationManager>) linker.requestBinding("com.adobe.dps.contentviewer.library.operation.OperationManager", com.adobe.dps.contentviewer.library.model.LibraryViewModel.class);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // The first two bindings are needed to call the constructor, so they go in getBindings. The
    // rest are needed only to fill fields, so they go in injectMembersBindings.
    getBindings.add(signalFactoryBinding);
    getBindings.add(constructorLibraryModelBinding);
    injectMembersBindings.add(fieldLibraryModelBinding);
    injectMembersBindings.add(executorBinding);
    injectMembersBindings.add(renditionUtilsBinding);
    injectMembersBindings.add(settingsServiceBinding);
    injectMembersBindings.add(operationManagerBinding);
  }

  @Override
  public com.adobe.dps.contentviewer.library.model.LibraryViewModel get() {
    // By the time injectMembers runs on the next line, the LibraryViewModel constructor has
    // already injected itself through the application graph.
    com.adobe.dps.contentviewer.library.model.LibraryViewModel result = new com.adobe.dps.contentviewer.library.model.LibraryViewModel(signalFactoryBinding.get(), constructorLibraryModelBinding.get());
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(com.adobe.dps.contentviewer.library.model.LibraryViewModel object) {
    // These assignments overwrite any field values the constructor set through its own graph
    // injection.
    object._libraryModel = fieldLibraryModelBinding.get();
    object._executor = executorBinding.get();
    object._renditionUtils = renditionUtilsBinding.get();
    object._settingsService = settingsServiceBinding.get();
    object._operationManager = operationManagerBinding.get();
  }
}
