/*
 * Supplies AnalyticsAppStartCloseMonitor instances to the dagger object graph. attach looks up the
 * SharedPreferencesFactory binding, getDependencies reports it as a member-injection dependency,
 * and get builds a monitor and fills its field through injectMembers. attach must run before get
 * or injectMembers, because both read the binding it stores.
 */
package com.adobe.dps.contentviewer.analytics;

import com.adobe.dps.contentviewer.utils.SharedPreferencesFactory;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class AnalyticsAppStartCloseMonitor$$InjectAdapter extends Binding<AnalyticsAppStartCloseMonitor> implements Provider<AnalyticsAppStartCloseMonitor>, MembersInjector<AnalyticsAppStartCloseMonitor> {
  private Binding<SharedPreferencesFactory> _sharedPreferencesFactory;

  public AnalyticsAppStartCloseMonitor$$InjectAdapter() {
    // The true flag marks the binding as a singleton, matching the monitor's @Singleton
    // annotation.
    super("com.adobe.dps.contentviewer.analytics.AnalyticsAppStartCloseMonitor", "members/com.adobe.dps.contentviewer.analytics.AnalyticsAppStartCloseMonitor", true, AnalyticsAppStartCloseMonitor.class);
  }

  @Override
  public void attach(Linker linker) {
    _sharedPreferencesFactory = (Binding<SharedPreferencesFactory>)linker.requestBinding("com.adobe.dps.contentviewer.utils.SharedPreferencesFactory", AnalyticsAppStartCloseMonitor.class);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_sharedPreferencesFactory);
  }

  @Override
  public AnalyticsAppStartCloseMonitor get() {
    AnalyticsAppStartCloseMonitor result = new AnalyticsAppStartCloseMonitor();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(AnalyticsAppStartCloseMonitor object) {
    // The field is written directly from another class, so it must stay visible within the
    // package.
    object._sharedPreferencesFactory = _sharedPreferencesFactory.get();
  }
}
