/*
 * Dagger binding that fills the two injected fields of OverlayTracker. attach resolves both
 * bindings from the linker by key, getDependencies reports them as member-injection dependencies,
 * and injectMembers copies the resolved instances into the fields. attach must run before
 * injectMembers, because both binding fields start out null.
 */
package com.adobe.dps.contentviewer.analytics.overlays;

import com.adobe.dps.contentviewer.analytics.TrackerService;
import com.adobe.dps.contentviewer.folioview.controller.FolioViewUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class OverlayTracker$$InjectAdapter extends Binding<OverlayTracker> implements MembersInjector<OverlayTracker> {
  private Binding<FolioViewUtils> _folioViewUtils;
  private Binding<TrackerService> _trackerService;

  public OverlayTracker$$InjectAdapter() {
    // Registered under a members key only, with no provides key, so it serves field injection of
    // existing instances.
    super(null, "members/com.adobe.dps.contentviewer.analytics.overlays.OverlayTracker", false, com.adobe.dps.contentviewer.analytics.overlays.OverlayTracker.class);
  }

  @Override
  public void attach(Linker linker) {
    _folioViewUtils = (Binding<FolioViewUtils>) linker.requestBinding("com.adobe.dps.contentviewer.folioview.controller.FolioViewUtils", OverlayTracker.class);
    _trackerService = (Binding<TrackerService>) linker.requestBinding("com.adobe.dps.contentviewer.analytics.TrackerService", OverlayTracker.class);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_folioViewUtils);
    injectMembersBindings.add(_trackerService);
  }

  @Override
  public void injectMembers(OverlayTracker object) {
    // The fields are package-private and protected, so they are written directly from this
    // same-package adapter.
    object._folioViewUtils = _folioViewUtils.get();
    object._trackerService = _trackerService.get();
  }

}
