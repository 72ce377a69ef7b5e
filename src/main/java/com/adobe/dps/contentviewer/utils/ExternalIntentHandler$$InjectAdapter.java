/*
 * Dagger binding for ExternalIntentHandler. attach() looks up the TrackerService binding through
 * the linker, get() builds a handler and then fills its field, and injectMembers() fills the field
 * on an existing handler. Both of those read the binding that attach() stores, so attach() must
 * run first.
 */
package com.adobe.dps.contentviewer.utils;

import com.adobe.dps.contentviewer.analytics.TrackerService;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class ExternalIntentHandler$$InjectAdapter extends Binding<ExternalIntentHandler>
    implements MembersInjector<com.adobe.dps.contentviewer.utils.ExternalIntentHandler>, Provider<com.adobe.dps.contentviewer.utils.ExternalIntentHandler> {
  private Binding<TrackerService> _trackerService;

  public ExternalIntentHandler$$InjectAdapter() {
    // The plain key and the "members/" key both name this type, and true makes the binding a
    // singleton, in line with the class's @Singleton.
    super("com.adobe.dps.contentviewer.utils.ExternalIntentHandler", "members/com.adobe.dps.contentviewer.utils.ExternalIntentHandler", true, com.adobe.dps.contentviewer.utils.ExternalIntentHandler.class);
  }

  @Override public void attach(Linker linker) {
    _trackerService = (Binding<TrackerService>) linker.requestBinding("com.adobe.dps.contentviewer.analytics.TrackerService", com.adobe.dps.contentviewer.utils.ExternalIntentHandler.class);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // This is listed only as a member dependency because the constructor takes no injected
    // arguments, so getBindings is left empty.
    injectMembersBindings.add(_trackerService);
  }

  @Override
  public ExternalIntentHandler get() {
  	ExternalIntentHandler result = new ExternalIntentHandler();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(ExternalIntentHandler object) {
    object._trackerService = _trackerService.get();
  }
}
