/*
 * Dagger binding that builds the OperationManager through its constructor. attach obtains the
 * BackgroundExecutor binding from the linker, and getDependencies lists it under get dependencies
 * because it is a constructor argument. get passes the resolved executor to a new manager.
 */
package com.adobe.dps.contentviewer.library.operation;

import com.adobe.dps.contentviewer.utils.concurrent.BackgroundExecutor;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class OperationManager$$InjectAdapter extends Binding<OperationManager>
  implements Provider<OperationManager>
{
  private Binding<BackgroundExecutor> executor;

  public OperationManager$$InjectAdapter()
  {
    super("com.adobe.dps.contentviewer.library.operation.OperationManager", "members/com.adobe.dps.contentviewer.library.operation.OperationManager", true, OperationManager.class);
  }

  public void attach(Linker linker)
  {
    this.executor = ((Binding)linker.requestBinding("com.adobe.dps.contentviewer.utils.concurrent.BackgroundExecutor", OperationManager.class));
  }

  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings)
  {
    getBindings.add(this.executor);
  }

  /**
   * Nothing is injected after construction; the executor is the only dependency.
   */
  public OperationManager get()
  {
    return new OperationManager((BackgroundExecutor)this.executor.get());
  }
}
