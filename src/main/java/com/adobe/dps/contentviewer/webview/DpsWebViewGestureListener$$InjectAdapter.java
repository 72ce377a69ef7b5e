package com.adobe.dps.contentviewer.webview;

import com.adobe.dps.contentviewer.analytics.TrackerService;
import com.adobe.dps.contentviewer.folioview.gesture.OnGestureListener;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A binding for {@code @Inject} fields.
 *
 */
public final class DpsWebViewGestureListener$$InjectAdapter extends Binding<DpsWebViewGestureListener> implements MembersInjector<DpsWebViewGestureListener> {
  private Binding<TrackerService> _trackerService;
  private Binding<OnGestureListener.SimpleOnGestureListener> supertype;

  public DpsWebViewGestureListener$$InjectAdapter() {
    // The provider key is null because the class has no @Inject constructor. This binding can only
    // fill fields of an instance built elsewhere; it cannot create one.
    super(null, "members/com.adobe.dps.contentviewer.webview.DpsWebViewGestureListener", false, com.adobe.dps.contentviewer.webview.DpsWebViewGestureListener.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependencies.
   */
  @Override
public void attach(Linker linker) {
    _trackerService = (Binding<TrackerService>)linker.requestBinding("com.adobe.dps.contentviewer.analytics.TrackerService", DpsWebViewGestureListener.class);
    // Also requests the superclass's members binding, so fields declared in
    // SimpleOnGestureListener get injected too. The flags allow that class to have no injectable
    // fields.
    supertype = (Binding<OnGestureListener.SimpleOnGestureListener>)linker.requestBinding("members/com.adobe.dps.contentviewer.folioview.gesture.OnGestureListener$SimpleOnGestureListener", DpsWebViewGestureListener.class, false, true);
  }

  /**
   * Used internally obtain dependency information, such as for cyclical
   * graph detection.
   */
  @Override
public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_trackerService);
    // Both bindings are member injections. They are reported here for cycle detection, and
    // getBindings stays empty.
    injectMembersBindings.add(supertype);
  }

  /**
   * Injects any {@code @Inject} annotated fields in the given instance,
   * satisfying the dependencies of {@code object}
   */
  @Override
public void injectMembers(DpsWebViewGestureListener object) {
    object._trackerService = _trackerService.get();
    // The superclass fields are filled after this class's own field.
    supertype.injectMembers(object);
  }

}
