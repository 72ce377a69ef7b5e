package com.adobe.dps.contentviewer.jsapi;

import com.adobe.dps.contentviewer.analytics.TrackerService;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for {@link SettingsApi} members.
 *
 * Note that this acts as both a {@code MembersInjector<SettingsApi>} and as a {@code Provider<SettingsApi>}. When
 * used as a {@code MembersInjector}, this class injects dependencies into the
 * fields and methods of a supplied {@code SettingsApi}. When used as a
 * {@code Provider}, this class injects dependencies into the fields and methods of a
 * created instance.
 */
public final class SettingsApi$$InjectAdapter extends Binding<SettingsApi> implements MembersInjector<SettingsApi>, Provider<SettingsApi> {
  /**
   * Binding for the constructor argument. It is resolved through get() rather than member
   * injection.
   */
  private Binding<TrackerService> trackerService;
  private Binding<JsApiService> supertype;

  public SettingsApi$$InjectAdapter() {
    // Unlike the members-only adapters, the first key is non-null, so this adapter also acts as
    // the Provider for SettingsApi.
    super("com.adobe.dps.contentviewer.jsapi.SettingsApi", "members/com.adobe.dps.contentviewer.jsapi.SettingsApi", false, SettingsApi.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  public void attach(Linker linker) {
    trackerService = (Binding<TrackerService>) linker.requestBinding("com.adobe.dps.contentviewer.analytics.TrackerService", SettingsApi.class);
    supertype = (Binding<JsApiService>) linker.requestBinding("members/com.adobe.dps.contentviewer.jsapi.JsApiService", SettingsApi.class, false, true);
  }

  /**
   * Used internally obtain dependency information, such as for cyclical
   * graph detection.
   */
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // TrackerService is a constructor dependency, so it goes into getBindings. The superclass
    // binding is a members dependency.
    getBindings.add(trackerService);
    injectMembersBindings.add(supertype);
  }

  /**
   * Returns a fully-initialized instance of {@code SettingsApi}, injecting its
   * dependencies.
   */
  @Override
  public SettingsApi get() {
    // Build with the tracker first, then inject members so JsApiService's @Inject members are
    // filled. SettingsApi declares no injected fields of its own.
    SettingsApi result = new SettingsApi(trackerService.get());
    injectMembers(result);
    return result;
  }

  /**
   * Injects any {@code @Inject} annotated fields and methods in the given
   * instance, as well as any supertype's {@code @Inject} annotated fields and methods.
   */
  @Override
  public void injectMembers(SettingsApi object) {
    supertype.injectMembers(object);
  }

}
