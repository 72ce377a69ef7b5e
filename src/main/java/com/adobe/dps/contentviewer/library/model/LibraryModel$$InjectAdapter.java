/*
 * Dagger 1 binding that builds LibraryModel. attach requests nine bindings from the Linker, and
 * getDependencies splits them into two constructor arguments and seven field dependencies. get
 * calls the two-argument constructor before injectMembers fills the fields. Because the
 * constructor runs first, the LibraryModel constructor can rely only on its SignalFactory and
 * AuthenticationProvider arguments, and injected fields such as _operationFactory are still null
 * inside it. attach must run before get or injectMembers.
 */
package com.adobe.dps.contentviewer.library.model;

import com.adobe.dps.contentviewer.auth.AuthenticationProvider;
import com.adobe.dps.contentviewer.configuration.SettingsService;
import com.adobe.dps.contentviewer.library.operation.OperationFactory;
import com.adobe.dps.contentviewer.model.FolioFactory;
import com.adobe.dps.contentviewer.persistence.PersistenceManager;
import com.adobe.dps.contentviewer.signal.SignalFactory;
import com.adobe.dps.contentviewer.utils.AssetUtils;
import com.adobe.dps.contentviewer.utils.concurrent.BackgroundExecutor;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * InjectAdapter for {@link LibraryModel}.
 */
public final class LibraryModel$$InjectAdapter extends Binding<LibraryModel> implements MembersInjector<LibraryModel>, Provider<LibraryModel> {
  /**
   * These two bindings feed the constructor; the rest feed fields set after construction.
   */
  private Binding<SignalFactory> signalFactoryParameter;
  private Binding<AuthenticationProvider> authenticationProviderParameter;
  private Binding<PersistenceManager> persistenceManagerField;
  private Binding<OperationFactory> operationFactoryField;
  private Binding<BackgroundExecutor> executorField;
  /**
   * SignalFactory is requested a second time under the same key, because it is needed both as a
   * constructor argument and for the injected _signalFactory field.
   */
  private Binding<SignalFactory> signalFactoryField;
  private Binding<FolioFactory> folioFactoryField;
  private Binding<AssetUtils> assetUtilsField;
  private Binding<SettingsService> settingsServiceField;

  public LibraryModel$$InjectAdapter() {
    // The third argument true marks the binding a singleton, so the Linker keeps one LibraryModel,
    // matching @Singleton on the class.
    super("com.adobe.dps.contentviewer.library.model.LibraryModel", "members/com.adobe.dps.contentviewer.library.model.LibraryModel", true, LibraryModel.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    signalFactoryParameter = (Binding<SignalFactory>) linker.requestBinding("com.adobe.dps.contentviewer.signal.SignalFactory", LibraryModel.class);
    authenticationProviderParameter = (Binding<AuthenticationProvider>) linker.requestBinding("com.adobe.dps.contentviewer.auth.AuthenticationProvider", LibraryModel.class);
    persistenceManagerField = (Binding<PersistenceManager>) linker.requestBinding("com.adobe.dps.contentviewer.persistence.PersistenceManager", LibraryModel.class);
    operationFactoryField = (Binding<OperationFactory>) linker.requestBinding("com.adobe.dps.contentviewer.library.operation.OperationFactory", LibraryModel.class);
    executorField = (Binding<BackgroundExecutor>) linker.requestBinding("com.adobe.dps.contentviewer.utils.concurrent.BackgroundExecutor", LibraryModel.class);
    signalFactoryField = (Binding<SignalFactory>) linker.requestBinding("com.adobe.dps.contentviewer.signal.SignalFactory", LibraryModel.class);
    folioFactoryField = (Binding<FolioFactory>) linker.requestBinding("com.adobe.dps.contentviewer.model.FolioFactory", LibraryModel.class);
    assetUtilsField = (Binding<AssetUtils>) linker.requestBinding("com.adobe.dps.contentviewer.utils.AssetUtils", LibraryModel.class);
    settingsServiceField = (Binding<SettingsService>) linker.requestBinding("com.adobe.dps.contentviewer.configuration.SettingsService", LibraryModel.class);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // getBindings lists what get needs to construct the object, and injectMembersBindings lists
    // what injectMembers needs afterwards; each binding goes into only one of the two sets.
    getBindings.add(signalFactoryParameter);
    getBindings.add(authenticationProviderParameter);
    injectMembersBindings.add(persistenceManagerField);
    injectMembersBindings.add(operationFactoryField);
    injectMembersBindings.add(executorField);
    injectMembersBindings.add(signalFactoryField);
    injectMembersBindings.add(folioFactoryField);
    injectMembersBindings.add(assetUtilsField);
    injectMembersBindings.add(settingsServiceField);
  }

  @Override
  public LibraryModel get() {
    // The constructor arguments are resolved first; the fields are filled only once the object
    // exists.
    LibraryModel result = new LibraryModel(signalFactoryParameter.get(), authenticationProviderParameter.get());
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(LibraryModel object) {
    // Assigns LibraryModel's package-visible injected fields directly, each from its binding's
    // get; this runs from get after construction, or on its own for an existing instance.
    object._persistenceManager = persistenceManagerField.get();
    object._operationFactory = operationFactoryField.get();
    object._executor = executorField.get();
    object._signalFactory = signalFactoryField.get();
    object._folioFactory = folioFactoryField.get();
    object._assetUtils = assetUtilsField.get();
    object._settingsService = settingsServiceField.get();
  }

}
