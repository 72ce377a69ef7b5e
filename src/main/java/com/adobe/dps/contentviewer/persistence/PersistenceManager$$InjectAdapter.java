package com.adobe.dps.contentviewer.persistence;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Supplies the singleton PersistenceManager by calling its empty constructor and then setting its
 * two injected fields. attach has to resolve the cache and open-helper bindings before get or
 * injectMembers runs. There is no supertype binding because PersistenceManager declares no
 * superclass.
 */
public final class PersistenceManager$$InjectAdapter extends Binding<PersistenceManager> implements MembersInjector<PersistenceManager>, Provider<PersistenceManager> {
  private Binding<ModelObjectCache> _modelObjectCache;
  private Binding<ApplicationOpenHelper> _helper;

  public PersistenceManager$$InjectAdapter() {
    super("com.adobe.dps.contentviewer.persistence.PersistenceManager", "members/com.adobe.dps.contentviewer.persistence.PersistenceManager", true, PersistenceManager.class);
  }

  @Override
  @SuppressWarnings("unchecked") // Unsafe!
  public void attach(Linker linker) {
    // The adapter's fields share their names with the target's fields but hold bindings, not
    // values.
    _modelObjectCache = (Binding<ModelObjectCache>) linker.requestBinding("com.adobe.dps.contentviewer.persistence.ModelObjectCache", PersistenceManager.class);
    _helper = (Binding<ApplicationOpenHelper>) linker.requestBinding("com.adobe.dps.contentviewer.persistence.ApplicationOpenHelper", PersistenceManager.class);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Both are field dependencies, since the constructor needs nothing.
    injectMembersBindings.add(_modelObjectCache);
    injectMembersBindings.add(_helper);
  }

  @Override
  public PersistenceManager get() {
    PersistenceManager result = new PersistenceManager();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(PersistenceManager object) {
    object._modelObjectCache = _modelObjectCache.get();
    // The helper binding is a singleton, so each createDao call uses the connection source of one
    // shared ApplicationOpenHelper.
    object._helper = _helper.get();
  }
}
