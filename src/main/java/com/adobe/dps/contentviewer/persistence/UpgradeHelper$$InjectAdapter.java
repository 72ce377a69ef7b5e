/*
 * Supplies UpgradeHelper instances to a Dagger object graph and fills their four injected fields.
 * The linker first calls attach, which looks up one binding per dependency by its key.
 * getDependencies then reports those bindings so the graph can be checked. get and injectMembers
 * read a value from each binding and assign it to the matching field. attach must run before get
 * or injectMembers, because the binding fields stay null until it does.
 */
package com.adobe.dps.contentviewer.persistence;

import com.adobe.dps.contentviewer.entitlement.EntitlementService;
import com.adobe.dps.contentviewer.utils.FileUtils;
import com.adobe.dps.contentviewer.utils.SharedPreferencesFactory;
import com.adobe.dps.contentviewer.utils.concurrent.BackgroundExecutor;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code dagger.internal.Binding} implementation of
 * {@link com.adobe.dps.contentviewer.persistence.UpgradeHelper}.
 */
public final class UpgradeHelper$$InjectAdapter extends Binding<UpgradeHelper> implements MembersInjector<UpgradeHelper>, Provider<UpgradeHelper> {
  /**
   * Each binding is resolved in attach and supplies the value for the UpgradeHelper field of the
   * same name.
   */
  private Binding<SharedPreferencesFactory> _sharedPreferencesFactory;
  private Binding<EntitlementService> _entitlementService;
  private Binding<FileUtils> _fileUtils;
  private Binding<BackgroundExecutor> _backgroundExecutor;

  public UpgradeHelper$$InjectAdapter() {
    // The first key is the provide key and the second the members-injection key. true marks the
    // binding as singleton, matching the @Singleton on UpgradeHelper.
    super("com.adobe.dps.contentviewer.persistence.UpgradeHelper", "members/com.adobe.dps.contentviewer.persistence.UpgradeHelper", true, UpgradeHelper.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    // UpgradeHelper.class is passed as the requiring class, so a failed lookup names it.
    _sharedPreferencesFactory = (Binding<SharedPreferencesFactory>) linker.requestBinding("com.adobe.dps.contentviewer.utils.SharedPreferencesFactory", UpgradeHelper.class);
    _entitlementService = (Binding<EntitlementService>) linker.requestBinding("com.adobe.dps.contentviewer.entitlement.EntitlementService", UpgradeHelper.class);
    _fileUtils = (Binding<FileUtils>) linker.requestBinding("com.adobe.dps.contentviewer.utils.FileUtils", UpgradeHelper.class);
    _backgroundExecutor = (Binding<BackgroundExecutor>) linker.requestBinding("com.adobe.dps.contentviewer.utils.concurrent.BackgroundExecutor", UpgradeHelper.class);
  }

  /**
   * Visits all field and method dependencies.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All four go into the members-injection set, not the get set, because they are filled into
    // fields after construction rather than passed to a constructor.
    injectMembersBindings.add(_sharedPreferencesFactory);
    injectMembersBindings.add(_entitlementService);
    injectMembersBindings.add(_fileUtils);
    injectMembersBindings.add(_backgroundExecutor);
  }

  /**
   * Returns the fully injected instance.
   */
  @Override
  public UpgradeHelper get() {
    // UpgradeHelper is built with its no-argument constructor, so its fields are null until
    // injectMembers returns.
    UpgradeHelper result = new UpgradeHelper();
    injectMembers(result);
    return result;
  }

  /**
   * Injects any {@code @Inject} annotated fields in the given instance.
   */
  @Override
  public void injectMembers(UpgradeHelper object) {
    // Each binding's get supplies the value, so a singleton dependency yields the same shared
    // instance on every injection.
    object._sharedPreferencesFactory = _sharedPreferencesFactory.get();
    object._entitlementService = _entitlementService.get();
    object._fileUtils = _fileUtils.get();
    object._backgroundExecutor = _backgroundExecutor.get();
  }
}
