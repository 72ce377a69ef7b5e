package com.adobe.dps.contentviewer.persistence;

import com.j256.ormlite.dao.ReferenceObjectCache;

import dagger.MembersInjector;
import dagger.ObjectGraph;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Supplies the singleton ModelObjectCache through its no-argument constructor and then injects its
 * applicationGraph field, plus any ReferenceObjectCache members. attach resolves both bindings,
 * and get and injectMembers depend on it having run. The injected graph is what
 * ModelObjectCache.put uses to inject newly cached PostConstruct objects.
 */
public final class ModelObjectCache$$InjectAdapter extends Binding<ModelObjectCache> implements MembersInjector<ModelObjectCache>, Provider<ModelObjectCache> {
  private Binding<ReferenceObjectCache> supertypeBinding;
  private Binding<ObjectGraph> applicationGraphBinding;

  public ModelObjectCache$$InjectAdapter() {
    // The true argument makes this a singleton binding, so every DAO given this cache shares one
    // instance.
    super("com.adobe.dps.contentviewer.persistence.ModelObjectCache", "members/com.adobe.dps.contentviewer.persistence.ModelObjectCache", true, ModelObjectCache.class);
  }

  @Override
  @SuppressWarnings("unchecked") // Unsafe!
  public void attach(Linker linker) {
    applicationGraphBinding = (Binding<ObjectGraph>) linker.requestBinding("dagger.ObjectGraph", ModelObjectCache.class);
    supertypeBinding = (Binding<ReferenceObjectCache>) linker.requestBinding("members/com.j256.ormlite.dao.ReferenceObjectCache", ModelObjectCache.class, false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Both dependencies are members-only because the constructor takes no arguments.
    injectMembersBindings.add(applicationGraphBinding);
    injectMembersBindings.add(supertypeBinding);
  }

  @Override
  public ModelObjectCache get() {
    ModelObjectCache result = new ModelObjectCache();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(ModelObjectCache object) {
    // applicationGraph is set before the superclass members, and put needs it for any object whose
    // shouldPostConstruct returns true.
    object.applicationGraph = applicationGraphBinding.get();
    supertypeBinding.injectMembers(object);
  }
}
