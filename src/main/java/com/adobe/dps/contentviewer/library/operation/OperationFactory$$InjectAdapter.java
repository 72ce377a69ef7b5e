/*
 * Dagger binding that builds OperationFactory instances and fills their application graph field.
 * attach asks the linker for the ObjectGraph binding, and getDependencies reports it as a
 * members-injection dependency. get constructs a factory with the no-argument constructor and then
 * calls injectMembers, so attach must have run before get or injectMembers is used.
 */
package com.adobe.dps.contentviewer.library.operation;

import dagger.MembersInjector;
import dagger.ObjectGraph;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class OperationFactory$$InjectAdapter extends Binding<OperationFactory>
    implements MembersInjector<OperationFactory>, Provider<OperationFactory>
{
  private Binding<ObjectGraph> _applicationGraph;

  public OperationFactory$$InjectAdapter()
  {
    // The first key serves get requests and the second serves members injection; true marks the
    // binding as a singleton.
    super("com.adobe.dps.contentviewer.library.operation.OperationFactory", "members/com.adobe.dps.contentviewer.library.operation.OperationFactory", true, OperationFactory.class);
  }

  public void attach(Linker linker)
  {
    this._applicationGraph = ((Binding)linker.requestBinding("dagger.ObjectGraph", OperationFactory.class));
  }

  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings)
  {
    injectMembersBindings.add(this._applicationGraph);
  }

  public OperationFactory get()
  {
    OperationFactory localOperationFactory = new OperationFactory();
    injectMembers(localOperationFactory);
    return localOperationFactory;
  }

  public void injectMembers(OperationFactory object)
  {
    object._applicationGraph = ((ObjectGraph)this._applicationGraph.get());
  }
}
