/*
 * Builds SignOut objects and fills their injected fields for a Dagger object graph. attach
 * resolves one binding for each injected field of SignOut, plus a members-only binding for the
 * Operation superclass. getDependencies reports all of these bindings to the graph. get constructs
 * a SignOut and hands it to injectMembers, which sets each field from its binding and then lets
 * the superclass binding inject inherited members. attach must run before get or injectMembers,
 * because the binding fields stay null until then.
 */
package com.adobe.dps.contentviewer.library.operation;

import com.adobe.dps.contentviewer.auth.AuthenticationProvider;
import com.adobe.dps.contentviewer.configuration.SettingsService;
import com.adobe.dps.contentviewer.entitlement.EntitlementService;
import com.adobe.dps.contentviewer.library.model.LibraryModel;
import com.adobe.dps.contentviewer.persistence.PersistenceManager;
import com.adobe.dps.contentviewer.utils.NetworkUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * InjectAdapter for <tt>SignOut</tt>.
 */
public final class SignOut$$InjectAdapter extends Binding<SignOut> implements MembersInjector<SignOut>, Provider<SignOut> {
  private Binding<AuthenticationProvider> _authenticationProvider;
  private Binding<EntitlementService> _entitlementService;
  private Binding<LibraryModel> _libraryModel;
  private Binding<NetworkUtils> _networkUtils;
  private Binding<PersistenceManager> _persistenceManager;
  private Binding<SettingsService> _settingsService;
  /**
   * Binding for Operation's own members; it is requested under the "members/" key, so it only
   * injects fields into an existing object and never constructs one.
   */
  private Binding<Operation> supertype;

  public SignOut$$InjectAdapter() {
    // The arguments are the provider key, the members-injection key, false so that the binding is
    // not a singleton and each get builds a new SignOut, and the class that requires it.
    super("com.adobe.dps.contentviewer.library.operation.SignOut", "members/com.adobe.dps.contentviewer.library.operation.SignOut", false, com.adobe.dps.contentviewer.library.operation.SignOut.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    _authenticationProvider = (Binding<AuthenticationProvider>) linker.requestBinding("com.adobe.dps.contentviewer.auth.AuthenticationProvider", com.adobe.dps.contentviewer.library.operation.SignOut.class);
    _entitlementService = (Binding<EntitlementService>) linker.requestBinding("com.adobe.dps.contentviewer.entitlement.EntitlementService", com.adobe.dps.contentviewer.library.operation.SignOut.class);
    _libraryModel = (Binding<LibraryModel>) linker.requestBinding("com.adobe.dps.contentviewer.library.model.LibraryModel", com.adobe.dps.contentviewer.library.operation.SignOut.class);
    _networkUtils = (Binding<NetworkUtils>) linker.requestBinding("com.adobe.dps.contentviewer.utils.NetworkUtils", com.adobe.dps.contentviewer.library.operation.SignOut.class);
    _persistenceManager = (Binding<PersistenceManager>) linker.requestBinding("com.adobe.dps.contentviewer.persistence.PersistenceManager", com.adobe.dps.contentviewer.library.operation.SignOut.class);
    _settingsService = (Binding<SettingsService>) linker.requestBinding("com.adobe.dps.contentviewer.configuration.SettingsService", com.adobe.dps.contentviewer.library.operation.SignOut.class);
    // Passing false allows Operation to have no injectable members of its own without the request
    // failing.
    supertype = (Binding<Operation>) linker.requestBinding("members/com.adobe.dps.contentviewer.library.operation.Operation", com.adobe.dps.contentviewer.library.operation.SignOut.class, false, true);
  }

  /**
   * Used internally obtain dependency information, such as for cyclical
   * graph detection.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Every dependency goes into the members-injection set and none into getBindings, because
    // SignOut is built with a no-argument constructor and receives everything through its fields.
    injectMembersBindings.add(_authenticationProvider);
    injectMembersBindings.add(_entitlementService);
    injectMembersBindings.add(_libraryModel);
    injectMembersBindings.add(_networkUtils);
    injectMembersBindings.add(_persistenceManager);
    injectMembersBindings.add(_settingsService);
    injectMembersBindings.add(supertype);
  }

  @Override
  public com.adobe.dps.contentviewer.library.operation.SignOut get() {
    // The constructor is protected, but this adapter shares SignOut's package, so it can call it.
    com.adobe.dps.contentviewer.library.operation.SignOut result = new com.adobe.dps.contentviewer.library.operation.SignOut();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(com.adobe.dps.contentviewer.library.operation.SignOut object) {
    // Fields are assigned directly, which depends on SignOut declaring them package-private.
    object._authenticationProvider = _authenticationProvider.get();
    object._entitlementService = _entitlementService.get();
    object._libraryModel = _libraryModel.get();
    object._networkUtils = _networkUtils.get();
    object._persistenceManager = _persistenceManager.get();
    object._settingsService = _settingsService.get();
    // Inherited members are injected after SignOut's own fields.
    supertype.injectMembers(object);
  }

}
