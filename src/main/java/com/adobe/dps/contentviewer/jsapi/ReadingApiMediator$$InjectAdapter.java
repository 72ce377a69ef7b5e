package com.adobe.dps.contentviewer.jsapi;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A binding for {@link ReadingApiMediator} members.
 *
 * This acts as a {@code MembersInjector<ReadingApiMediator>}: it injects
 * dependencies into the fields of a supplied {@code ReadingApiMediator}.
 */
public final class ReadingApiMediator$$InjectAdapter extends Binding<ReadingApiMediator> implements MembersInjector<ReadingApiMediator> {
  private Binding<TransactionApi> _transactionApi;
  private Binding<DialogApi> _dialogApi;
  private Binding<DeviceApi> _deviceApi;
  private Binding<ConfigurationApi> _configurationApi;
  private Binding<AnalyticsApi> _analyticsApi;
  private Binding<ReadingApi> _readingApi;
  private Binding<FolioDataApi> _folioDataApi;
  private Binding<JsApiMediator> supertype;

  public ReadingApiMediator$$InjectAdapter() {
    // A null first key means this adapter provides no instances; it only injects members under the
    // "members/" key.
    super(null, "members/com.adobe.dps.contentviewer.jsapi.ReadingApiMediator", false, ReadingApiMediator.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  public void attach(Linker linker) {
    // Keys are fully qualified type names and must match the keys the graph binds these APIs
    // under, or linking fails.
    _transactionApi = (Binding<TransactionApi>) linker.requestBinding("com.adobe.dps.contentviewer.jsapi.TransactionApi", ReadingApiMediator.class);
    _dialogApi = (Binding<DialogApi>) linker.requestBinding("com.adobe.dps.contentviewer.jsapi.DialogApi", ReadingApiMediator.class);
    _deviceApi = (Binding<DeviceApi>) linker.requestBinding("com.adobe.dps.contentviewer.jsapi.DeviceApi", ReadingApiMediator.class);
    _configurationApi = (Binding<ConfigurationApi>) linker.requestBinding("com.adobe.dps.contentviewer.jsapi.ConfigurationApi", ReadingApiMediator.class);
    _analyticsApi = (Binding<AnalyticsApi>) linker.requestBinding("com.adobe.dps.contentviewer.jsapi.AnalyticsApi", ReadingApiMediator.class);
    _readingApi = (Binding<ReadingApi>) linker.requestBinding("com.adobe.dps.contentviewer.jsapi.ReadingApi", ReadingApiMediator.class);
    _folioDataApi = (Binding<FolioDataApi>) linker.requestBinding("com.adobe.dps.contentviewer.jsapi.FolioDataApi", ReadingApiMediator.class);
    // The trailing (false, true) arguments ask for JsApiMediator's members binding; injectMembers
    // delegates to it so the superclass's @Inject members are filled too.
    supertype = (Binding<JsApiMediator>) linker.requestBinding("members/com.adobe.dps.contentviewer.jsapi.JsApiMediator", ReadingApiMediator.class, false, true);
  }

  /**
   * Used internally obtain dependency information, such as for cyclical
   * graph detection.
   */
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Every dependency goes into injectMembersBindings and none into getBindings, because nothing
    // here is passed to a constructor.
    injectMembersBindings.add(_transactionApi);
    injectMembersBindings.add(_dialogApi);
    injectMembersBindings.add(_deviceApi);
    injectMembersBindings.add(_configurationApi);
    injectMembersBindings.add(_analyticsApi);
    injectMembersBindings.add(_readingApi);
    injectMembersBindings.add(_folioDataApi);
    injectMembersBindings.add(supertype);
  }

  /**
   * Injects any {@code @Inject} annotated fields and methods in the given
   * instance, as well as any supertype's {@code @Inject} annotated fields and methods.
   */
  @Override
  public void injectMembers(ReadingApiMediator object) {
    object._transactionApi = _transactionApi.get();
    object._dialogApi = _dialogApi.get();
    object._deviceApi = _deviceApi.get();
    object._configurationApi = _configurationApi.get();
    object._analyticsApi = _analyticsApi.get();
    object._readingApi = _readingApi.get();
    object._folioDataApi = _folioDataApi.get();
    // The superclass members are injected after this class's own fields.
    supertype.injectMembers(object);
  }

}
