/*
 * Dagger binding that builds DirectEntitlementService through its injectable constructor. attach
 * asks the linker for the five constructor dependencies by key, and getDependencies reports them
 * all as get-bindings. get calls each binding and passes the results in constructor order. attach
 * must run before either of the other two methods, because the fields stay null until it does.
 */
package com.adobe.dps.contentviewer.entitlement;

import com.adobe.dps.contentviewer.configuration.SettingsService;
import com.adobe.dps.contentviewer.signal.SignalFactory;
import com.adobe.dps.contentviewer.utils.DeviceUtils;
import com.adobe.dps.contentviewer.utils.HttpUtils;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code Binding<DirectEntitlementService>} implementation which satisfies
 * Dependency Injection requests for {@code DirectEntitlementService} instances,
 * created through its injectable constructor - see {@link #get()} for more
 * information.
 */
public final class DirectEntitlementService$$InjectAdapter extends Binding<DirectEntitlementService>
    implements Provider<DirectEntitlementService> {
  /**
   * Each field holds the binding for one constructor argument and is named after the parameter it
   * fills.
   */
  private Binding<SignalFactory> signalFactory;
  private Binding<HttpUtils> httpUtils;
  private Binding<SettingsService> settingsService;
  private Binding<DeviceUtils> deviceUtils;
  private Binding<DirectEntitlementParser> xmlParser;

  public DirectEntitlementService$$InjectAdapter() {
    // The first key provides instances and the second is the members-injection key. The true flag
    // marks the binding as a singleton, which matches the class's @Singleton.
    super("com.adobe.dps.contentviewer.entitlement.DirectEntitlementService", "members/com.adobe.dps.contentviewer.entitlement.DirectEntitlementService", true, DirectEntitlementService.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    signalFactory = (Binding<SignalFactory>) linker.requestBinding(
        "com.adobe.dps.contentviewer.signal.SignalFactory", DirectEntitlementService.class);
    httpUtils = (Binding<HttpUtils>) linker.requestBinding(
        "com.adobe.dps.contentviewer.utils.HttpUtils", DirectEntitlementService.class);
    settingsService = (Binding<SettingsService>) linker.requestBinding(
        "com.adobe.dps.contentviewer.configuration.SettingsService", DirectEntitlementService.class);
    deviceUtils = (Binding<DeviceUtils>) linker.requestBinding(
        "com.adobe.dps.contentviewer.utils.DeviceUtils", DirectEntitlementService.class);
    xmlParser = (Binding<DirectEntitlementParser>) linker.requestBinding(
        "com.adobe.dps.contentviewer.entitlement.DirectEntitlementParser", DirectEntitlementService.class);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All five dependencies go into getBindings, not injectMembersBindings, because they feed the
    // constructor rather than field injection.
    getBindings.add(signalFactory);
    getBindings.add(httpUtils);
    getBindings.add(settingsService);
    getBindings.add(deviceUtils);
    getBindings.add(xmlParser);
  }

  /**
   * Returns a new instance of {@code DirectEntitlementService} built from
   * its injected constructor dependencies.
   */
  @Override
  public DirectEntitlementService get() {
    // The argument order must match the constructor's parameter list: signal factory, HTTP utils,
    // settings, device utils, then parser.
    DirectEntitlementService result = new DirectEntitlementService(signalFactory.get(), httpUtils.get(), settingsService.get(), deviceUtils.get(), xmlParser.get());
    return result;
  }

}
