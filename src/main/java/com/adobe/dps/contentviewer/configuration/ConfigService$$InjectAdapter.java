/*
 * Lets Dagger build ConfigService through constructor injection. attach resolves the
 * ConfigXmlParser and HttpUtils bindings, getDependencies lists both as needed by get, and get
 * passes their current instances to the constructor. There is no member injection, so only
 * Provider is implemented, and attach must run before get.
 */
package com.adobe.dps.contentviewer.configuration;

import com.adobe.dps.contentviewer.utils.HttpUtils;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class ConfigService$$InjectAdapter extends Binding<ConfigService> implements Provider<ConfigService> {
  private Binding<ConfigXmlParser> configParser;
  private Binding<HttpUtils> httpUtils;

  public ConfigService$$InjectAdapter() {
    super("com.adobe.dps.contentviewer.configuration.ConfigService", "members/com.adobe.dps.contentviewer.configuration.ConfigService", true, ConfigService.class);
  }

  @Override
  public void attach(Linker linker) {
    configParser = (Binding<ConfigXmlParser>) linker.requestBinding("com.adobe.dps.contentviewer.configuration.ConfigXmlParser", ConfigService.class);
    httpUtils = (Binding<HttpUtils>) linker.requestBinding("com.adobe.dps.contentviewer.utils.HttpUtils", ConfigService.class);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Both go into getBindings rather than injectMembersBindings because they are constructor
    // arguments.
    getBindings.add(configParser);
    getBindings.add(httpUtils);
  }

  @Override
  public ConfigService get() {
    return new ConfigService(configParser.get(), httpUtils.get());
  }

}
