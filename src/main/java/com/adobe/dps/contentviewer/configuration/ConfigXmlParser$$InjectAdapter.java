/*
 * Lets Dagger build and member-inject ConfigXmlParser. ConfigXmlParser declares no injected fields
 * of its own, so attach only requests the members binding of its superclass BaseXmlParser, and
 * injectMembers delegates to it. get calls the no-argument constructor and then injects members.
 */
package com.adobe.dps.contentviewer.configuration;

import com.adobe.dps.contentviewer.utils.BaseXmlParser;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class ConfigXmlParser$$InjectAdapter extends Binding<ConfigXmlParser> implements MembersInjector<ConfigXmlParser>, Provider<ConfigXmlParser> {
  private Binding<BaseXmlParser> supertype;

  public ConfigXmlParser$$InjectAdapter() {
    super("com.adobe.dps.contentviewer.configuration.ConfigXmlParser", "members/com.adobe.dps.contentviewer.configuration.ConfigXmlParser", true, ConfigXmlParser.class);
  }

  @Override
  public void attach(Linker linker) {
    // The extra flags relax the usual checks so that a superclass members binding can still be
    // linked.
    supertype = (Binding<BaseXmlParser>) linker.requestBinding("members/com.adobe.dps.contentviewer.utils.BaseXmlParser", ConfigXmlParser.class, false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(supertype);
  }

  @Override
  public ConfigXmlParser get() {
    ConfigXmlParser result = new ConfigXmlParser();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(ConfigXmlParser object) {
    supertype.injectMembers(object);
  }

}
