package com.adobe.dps.contentviewer.content.overlays.binding;

import com.adobe.dps.contentviewer.utils.concurrent.BackgroundExecutor;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * Injection adapter for {@link com.adobe.dps.contentviewer.content.overlays.binding.OverlayActionTasks$ParallelActionTask}.
 */
public final class OverlayActionTasks$ParallelActionTask$$InjectAdapter extends Binding<OverlayActionTasks.ParallelActionTask>
    implements MembersInjector<OverlayActionTasks.ParallelActionTask> {
  private Binding<BackgroundExecutor> _backgroundExecutor;

  public OverlayActionTasks$ParallelActionTask$$InjectAdapter() {
    // A null provide key means the task is built with new and only has its field filled.
    super(null, "members/com.adobe.dps.contentviewer.content.overlays.binding.OverlayActionTasks$ParallelActionTask", false, OverlayActionTasks.ParallelActionTask.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  public void attach(Linker linker) {
    // The key is the executor's fully qualified class name.
    _backgroundExecutor = (Binding<BackgroundExecutor>) linker.requestBinding("com.adobe.dps.contentviewer.utils.concurrent.BackgroundExecutor", OverlayActionTasks.ParallelActionTask.class);
  }

  /**
   * Used internally obtain dependency information, such as for cyclical
   * graph detection.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // A field injection, so it goes only into injectMembersBindings.
    injectMembersBindings.add(_backgroundExecutor);
  }

  /**
   * Injects any {@link javax.inject.Inject} annotated fields in the given instance,
   * satisfying its dependencies.
   */
  @Override
  public void injectMembers(OverlayActionTasks.ParallelActionTask object) {
    // Runs from inject(this) in the task's constructor.
    object._backgroundExecutor = _backgroundExecutor.get();
  }
}
