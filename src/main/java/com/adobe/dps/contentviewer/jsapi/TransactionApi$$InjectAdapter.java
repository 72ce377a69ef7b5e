/*
 * Supplies TransactionApi instances to the Dagger 1 object graph and fills in their injected
 * fields. The linker first calls attach, which looks up one binding per injected field plus a
 * members binding for the JsApiService superclass. getDependencies then reports those bindings to
 * the graph. get builds an instance with the no-argument constructor and hands it to
 * injectMembers, which reads each binding and assigns the matching field. attach must run before
 * get or injectMembers, because the binding fields stay null until it does.
 */
package com.adobe.dps.contentviewer.jsapi;

import com.adobe.dps.contentviewer.auth.AuthenticationProvider;
import com.adobe.dps.contentviewer.library.model.LibraryModel;
import com.adobe.dps.contentviewer.library.operation.OperationFactory;
import com.adobe.dps.contentviewer.library.operation.OperationManager;
import com.adobe.dps.contentviewer.utils.concurrent.BackgroundExecutor;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Uses JSR 330 {@code @Inject} annotations to find and inject dependencies.
 */
public final class TransactionApi$$InjectAdapter extends Binding<TransactionApi>
      implements MembersInjector<TransactionApi>, Provider<TransactionApi> {
  private Binding<OperationFactory> _libraryOperationFactory;
  private Binding<AuthenticationProvider> _authenticationProvider;
  private Binding<LibraryModel> _libraryModel;
  private Binding<OperationManager> _operationManager;
  private Binding<BackgroundExecutor> _executor;
  private Binding<JsApiService> supertype;

  public TransactionApi$$InjectAdapter() {
    // The arguments are the provide key, the members-injection key, a singleton flag set to true
    // to match the @Singleton on TransactionApi, and the class that needs the binding.
    super("com.adobe.dps.contentviewer.jsapi.TransactionApi", "members/com.adobe.dps.contentviewer.jsapi.TransactionApi", true, TransactionApi.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    // Each key is the fully qualified type name, and TransactionApi.class is passed as the
    // requester so that a missing binding can be traced back to this class.
    _libraryOperationFactory = (Binding<OperationFactory>) linker.requestBinding("com.adobe.dps.contentviewer.library.operation.OperationFactory", TransactionApi.class);
    _authenticationProvider = (Binding<AuthenticationProvider>) linker.requestBinding("com.adobe.dps.contentviewer.auth.AuthenticationProvider", TransactionApi.class);
    _libraryModel = (Binding<LibraryModel>) linker.requestBinding("com.adobe.dps.contentviewer.library.model.LibraryModel", TransactionApi.class);
    _operationManager = (Binding<OperationManager>) linker.requestBinding("com.adobe.dps.contentviewer.library.operation.OperationManager", TransactionApi.class);
    _executor = (Binding<BackgroundExecutor>) linker.requestBinding("com.adobe.dps.contentviewer.utils.concurrent.BackgroundExecutor", TransactionApi.class);
    // The members-only key requests the superclass's field injections rather than a provider of
    // JsApiService, so injectMembers can finish by filling in the inherited fields.
    supertype = (Binding<JsApiService>) linker.requestBinding("members/com.adobe.dps.contentviewer.jsapi.JsApiService", TransactionApi.class, false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Every binding goes into the members set and none into the get set, because the constructor
    // takes no arguments and all six are used only by injectMembers.
    injectMembersBindings.add(_libraryOperationFactory);
    injectMembersBindings.add(_authenticationProvider);
    injectMembersBindings.add(_libraryModel);
    injectMembersBindings.add(_operationManager);
    injectMembersBindings.add(_executor);
    injectMembersBindings.add(supertype);
  }

  @Override
  public TransactionApi get() {
    // A fresh object is built on each call here, and the singleton flag passed to the constructor
    // is what lets the graph reuse it.
    TransactionApi result = new TransactionApi();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(TransactionApi object) {
    // Each field takes the current value from its binding, so attach must already have resolved
    // the bindings.
    object._libraryOperationFactory = _libraryOperationFactory.get();
    object._authenticationProvider = _authenticationProvider.get();
    object._libraryModel = _libraryModel.get();
    object._operationManager = _operationManager.get();
    object._executor = _executor.get();
    // The superclass's injected fields are filled in last, after this class's five fields.
    supertype.injectMembers(object);
  }

}
