/*
 * Injects the eight service fields of a LibraryApiMediator and then the fields it inherits from
 * JsApiMediator. attach resolves one binding per service plus the JsApiMediator members binding.
 * getDependencies lists all nine as member-injection dependencies. injectMembers assigns each
 * service before delegating to the supertype binding, which sets the inherited ThreadUtils field.
 * With a null provide key this adapter cannot construct a mediator; instances come from the
 * mediator constructor, which asks the application graph to inject them.
 */
package com.adobe.dps.contentviewer.jsapi;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class LibraryApiMediator$$InjectAdapter extends Binding<LibraryApiMediator> implements MembersInjector<LibraryApiMediator> {
  private Binding<AuthenticationApi> _authenticationApi;
  private Binding<LibraryApi> _libraryApi;
  private Binding<TransactionApi> _transactionApi;
  private Binding<DialogApi> _dialogApi;
  private Binding<DeviceApi> _deviceApi;
  private Binding<SettingsApi> _settingsApi;
  private Binding<ConfigurationApi> _configurationApi;
  private Binding<AnalyticsApi> _analyticsApi;
  private Binding<JsApiMediator> supertype;

  public LibraryApiMediator$$InjectAdapter() {
    super(null, "members/com.adobe.dps.contentviewer.jsapi.LibraryApiMediator", false, com.adobe.dps.contentviewer.jsapi.LibraryApiMediator.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    _authenticationApi = (Binding<AuthenticationApi>) linker.requestBinding("com.adobe.dps.contentviewer.jsapi.AuthenticationApi", com.adobe.dps.contentviewer.jsapi.LibraryApiMediator.class);
    _libraryApi = (Binding<LibraryApi>) linker.requestBinding("com.adobe.dps.contentviewer.jsapi.LibraryApi", com.adobe.dps.contentviewer.jsapi.LibraryApiMediator.class);
    _transactionApi = (Binding<TransactionApi>) linker.requestBinding("com.adobe.dps.contentviewer.jsapi.TransactionApi", com.adobe.dps.contentviewer.jsapi.LibraryApiMediator.class);
    _dialogApi = (Binding<DialogApi>) linker.requestBinding("com.adobe.dps.contentviewer.jsapi.DialogApi", com.adobe.dps.contentviewer.jsapi.LibraryApiMediator.class);
    _deviceApi = (Binding<DeviceApi>) linker.requestBinding("com.adobe.dps.contentviewer.jsapi.DeviceApi", com.adobe.dps.contentviewer.jsapi.LibraryApiMediator.class);
    _settingsApi = (Binding<SettingsApi>) linker.requestBinding("com.adobe.dps.contentviewer.jsapi.SettingsApi", com.adobe.dps.contentviewer.jsapi.LibraryApiMediator.class);
    _configurationApi = (Binding<ConfigurationApi>) linker.requestBinding("com.adobe.dps.contentviewer.jsapi.ConfigurationApi", com.adobe.dps.contentviewer.jsapi.LibraryApiMediator.class);
    _analyticsApi = (Binding<AnalyticsApi>) linker.requestBinding("com.adobe.dps.contentviewer.jsapi.AnalyticsApi", com.adobe.dps.contentviewer.jsapi.LibraryApiMediator.class);
    // Requesting the JsApiMediator members key rather than its type fills the inherited
    // ThreadUtils field without constructing a separate JsApiMediator.
    supertype = (Binding<JsApiMediator>) linker.requestBinding("members/com.adobe.dps.contentviewer.jsapi.JsApiMediator", com.adobe.dps.contentviewer.jsapi.LibraryApiMediator.class, false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Every dependency goes into the member-injection set and none into the get set, since this
    // adapter never calls a constructor.
    injectMembersBindings.add(_authenticationApi);
    injectMembersBindings.add(_libraryApi);
    injectMembersBindings.add(_transactionApi);
    injectMembersBindings.add(_dialogApi);
    injectMembersBindings.add(_deviceApi);
    injectMembersBindings.add(_settingsApi);
    injectMembersBindings.add(_configurationApi);
    injectMembersBindings.add(_analyticsApi);
    injectMembersBindings.add(supertype);
  }

  @Override
  public void injectMembers(LibraryApiMediator object) {
    // LibraryApi is declared @Singleton, so every mediator receives the same instance. That is why
    // a service keeps a set of mediators and sends each update to all of them.
    object._authenticationApi = _authenticationApi.get();
    object._libraryApi = _libraryApi.get();
    object._transactionApi = _transactionApi.get();
    object._dialogApi = _dialogApi.get();
    object._deviceApi = _deviceApi.get();
    object._settingsApi = _settingsApi.get();
    object._configurationApi = _configurationApi.get();
    object._analyticsApi = _analyticsApi.get();
    // The mediator constructor reads the service fields only after this whole call returns, so the
    // order of these assignments relative to the supertype step does not matter to it.
    supertype.injectMembers(object);
  }
}
