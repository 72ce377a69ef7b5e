/*
 * Supplies AnalyticsFolioController instances to the dagger graph with the FolioViewUtils and
 * TrackerService fields filled. attach resolves both bindings, getDependencies lists them as
 * member-injection dependencies, and get constructs a controller and then calls injectMembers.
 * attach must run first, because the other methods read the bindings it stores.
 */
package com.adobe.dps.contentviewer.analytics;

import com.adobe.dps.contentviewer.folioview.controller.FolioViewUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class AnalyticsFolioController$$InjectAdapter extends Binding<AnalyticsFolioController> implements Provider<AnalyticsFolioController>, MembersInjector<AnalyticsFolioController> {
  private Binding<FolioViewUtils> _folioViewUtils;
  private Binding<TrackerService> _trackerService;

  public AnalyticsFolioController$$InjectAdapter() {
    // The true flag makes the binding a singleton, matching @Singleton on the controller.
    super("com.adobe.dps.contentviewer.analytics.AnalyticsFolioController", "members/com.adobe.dps.contentviewer.analytics.AnalyticsFolioController", true, AnalyticsFolioController.class);
  }

  @Override
  public void attach(Linker linker) {
    _folioViewUtils = (Binding<FolioViewUtils>)linker.requestBinding("com.adobe.dps.contentviewer.folioview.controller.FolioViewUtils", AnalyticsFolioController.class);
    _trackerService = (Binding<TrackerService>)linker.requestBinding("com.adobe.dps.contentviewer.analytics.TrackerService", AnalyticsFolioController.class);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_folioViewUtils);
    injectMembersBindings.add(_trackerService);
  }

  @Override
  public AnalyticsFolioController get() {
    AnalyticsFolioController result = new AnalyticsFolioController();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(AnalyticsFolioController object) {
    // Each field is set from its binding's get. The two assignments do not depend on each other,
    // and the fields must stay package-visible to be written from here.
    object._folioViewUtils = _folioViewUtils.get();
    object._trackerService = _trackerService.get();
  }
}
