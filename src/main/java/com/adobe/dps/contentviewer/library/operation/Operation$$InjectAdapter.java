/*
 * Dagger binding that can both construct and members-inject an Operation. attach gets bindings for
 * OperationManager, SignalFactory and BackgroundExecutor. get builds an Operation with the no-arg
 * constructor and fills it through injectMembers. Subclass adapters such as LoadPreview's call
 * injectMembers here to fill the inherited fields.
 */
package com.adobe.dps.contentviewer.library.operation;

import com.adobe.dps.contentviewer.signal.SignalFactory;
import com.adobe.dps.contentviewer.utils.concurrent.BackgroundExecutor;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for {@code Operation}'s members.
 */
public final class Operation$$InjectAdapter extends Binding<Operation<?>> implements MembersInjector<Operation<?>>, Provider<Operation<?>> {
  private Binding<OperationManager> _operationManager;
  private Binding<SignalFactory> _signalFactory;
  private Binding<BackgroundExecutor> _executor;

  public Operation$$InjectAdapter() {
    // The first key serves get() requests; the second is the members key that the LoadPreview
    // adapter requests.
    super("com.adobe.dps.contentviewer.library.operation.Operation<T>", "members/com.adobe.dps.contentviewer.library.operation.Operation", false, Operation.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override public void attach(Linker linker) {
    _operationManager = (Binding<OperationManager>) linker.requestBinding("com.adobe.dps.contentviewer.library.operation.OperationManager", Operation.class);
    _signalFactory = (Binding<SignalFactory>) linker.requestBinding("com.adobe.dps.contentviewer.signal.SignalFactory", Operation.class);
    _executor = (Binding<BackgroundExecutor>) linker.requestBinding("com.adobe.dps.contentviewer.utils.concurrent.BackgroundExecutor", Operation.class);
  }

  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_operationManager);
    injectMembersBindings.add(_signalFactory);
    injectMembersBindings.add(_executor);
  }

  @Override public Operation<?> get() {
    // get itself does not call postConstruct, so the operation's signals are not created by this
    // method.
    Operation<?> result = new Operation();
    injectMembers(result);
    return result;
  }

  @Override public void injectMembers(Operation<?> object) {
    object._operationManager = _operationManager.get();
    object._signalFactory = _signalFactory.get();
    object._executor = _executor.get();
  }
}
