/*
 * Wires the six collaborators of OpenLinkActionTask into the Dagger object graph. attach asks the
 * Linker for one binding per dependency key and stores each in a field. getDependencies reports
 * those same bindings as members-injection dependencies so the graph can be checked. injectMembers
 * then copies each binding's current instance into the task's matching package-private field.
 * attach has to run before the other two methods, because the binding fields stay null until then.
 */
package com.adobe.dps.contentviewer.content.overlays.binding;

import com.adobe.dps.contentviewer.analytics.TrackerService;
import com.adobe.dps.contentviewer.folioview.controller.NavigationController;
import com.adobe.dps.contentviewer.folioview.model.FolioViewModel;
import com.adobe.dps.contentviewer.utils.ExternalIntentHandler;
import com.adobe.dps.contentviewer.utils.FileUtils;
import com.adobe.dps.contentviewer.utils.concurrent.ThreadUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * Injection adapter for {@link com.adobe.dps.contentviewer.content.overlays.binding.OverlayActionTasks$OpenLinkActionTask}.
 */
public final class OverlayActionTasks$OpenLinkActionTask$$InjectAdapter extends Binding<OverlayActionTasks.OpenLinkActionTask>
    implements MembersInjector<OverlayActionTasks.OpenLinkActionTask> {
  /**
   * One binding per injected field of the task; attach fills each, and getDependencies and
   * injectMembers read them.
   */
  private Binding<NavigationController> _navigationController;
  private Binding<TrackerService> _trackerService;
  private Binding<ExternalIntentHandler> _externalIntentHandler;
  private Binding<FileUtils> _fileUtils;
  private Binding<FolioViewModel> _folioViewModel;
  private Binding<ThreadUtils> _threadUtils;

  public OverlayActionTasks$OpenLinkActionTask$$InjectAdapter() {
    // The binding is members-only: it has no provider key, its key carries the members/ prefix and
    // it is not a singleton. It therefore only fills fields of an instance created elsewhere, such
    // as by the task's own constructor.
    super(null, "members/com.adobe.dps.contentviewer.content.overlays.binding.OverlayActionTasks$OpenLinkActionTask", false, OverlayActionTasks.OpenLinkActionTask.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  public void attach(Linker linker) {
    // Each key is the dependency's fully qualified class name, and the task class is passed as the
    // type that requires it.
    _navigationController = (Binding<NavigationController>) linker.requestBinding("com.adobe.dps.contentviewer.folioview.controller.NavigationController", OverlayActionTasks.OpenLinkActionTask.class);
    _trackerService = (Binding<TrackerService>) linker.requestBinding("com.adobe.dps.contentviewer.analytics.TrackerService", OverlayActionTasks.OpenLinkActionTask.class);
    _externalIntentHandler = (Binding<ExternalIntentHandler>) linker.requestBinding("com.adobe.dps.contentviewer.utils.ExternalIntentHandler", OverlayActionTasks.OpenLinkActionTask.class);
    _fileUtils = (Binding<FileUtils>) linker.requestBinding("com.adobe.dps.contentviewer.utils.FileUtils", OverlayActionTasks.OpenLinkActionTask.class);
    _folioViewModel = (Binding<FolioViewModel>) linker.requestBinding("com.adobe.dps.contentviewer.folioview.model.FolioViewModel", OverlayActionTasks.OpenLinkActionTask.class);
    _threadUtils = (Binding<ThreadUtils>) linker.requestBinding("com.adobe.dps.contentviewer.utils.concurrent.ThreadUtils", OverlayActionTasks.OpenLinkActionTask.class);
  }

  /**
   * Used internally obtain dependency information, such as for cyclical
   * graph detection.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Only the members-injection set is filled; getBindings stays untouched, as no constructor
    // dependencies are requested.
    injectMembersBindings.add(_navigationController);
    injectMembersBindings.add(_trackerService);
    injectMembersBindings.add(_externalIntentHandler);
    injectMembersBindings.add(_fileUtils);
    injectMembersBindings.add(_folioViewModel);
    injectMembersBindings.add(_threadUtils);
  }

  /**
   * Injects any {@link javax.inject.Inject} annotated fields in the given instance,
   * satisfying its dependencies.
   */
  @Override
  public void injectMembers(OverlayActionTasks.OpenLinkActionTask object) {
    // Each get() returns the instance the linked binding supplies at this moment, so attach must
    // already have run or the field is null.
    object._navigationController = _navigationController.get();
    object._trackerService = _trackerService.get();
    object._externalIntentHandler = _externalIntentHandler.get();
    object._fileUtils = _fileUtils.get();
    object._folioViewModel = _folioViewModel.get();
    object._threadUtils = _threadUtils.get();
  }
}
