/*
 * Lets the application graph fill in the FolioViewGestureDetector field of
 * JavascriptEventToViewerGesture, whose constructor requests this by injecting itself. attach
 * resolves the detector binding, getDependencies reports it, and injectMembers copies its value
 * into the object.
 */
package com.adobe.dps.contentviewer.webview;

import com.adobe.dps.contentviewer.folioview.gesture.FolioViewGestureDetector;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * Provides a method to inject the dependencies of the JavascriptEventToViewerGesture class.
 */
public final class JavascriptEventToViewerGesture$$InjectAdapter extends Binding<JavascriptEventToViewerGesture>
    implements MembersInjector<JavascriptEventToViewerGesture> {
  private Binding<FolioViewGestureDetector> _centralGestureDetector;

  public JavascriptEventToViewerGesture$$InjectAdapter() {
    // The null provide key means the graph can only inject members into an existing object and
    // never construct one, which fits a class whose constructor needs a DpsAbstractWebView.
    super(null, "members/com.adobe.dps.contentviewer.webview.JavascriptEventToViewerGesture", false, JavascriptEventToViewerGesture.class);
  }

  /**
   * {@inheritDoc}
   *
   * @see dagger.internal.Binding#attach(dagger.internal.Linker)
   */
  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    _centralGestureDetector = (Binding<FolioViewGestureDetector>) linker.requestBinding("com.adobe.dps.contentviewer.folioview.gesture.FolioViewGestureDetector", JavascriptEventToViewerGesture.class);
  }

  /**
   * {@inheritDoc}
   *
   * @see dagger.internal.Binding#getDependencies(java.util.Set, java.util.Set)
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_centralGestureDetector);
  }

  /**
   * {@inheritDoc}
   *
   * @see dagger.MembersInjector#injectMembers(java.lang.Object)
   */
  @Override
  public void injectMembers(JavascriptEventToViewerGesture object) {
    // Requires attach to have run first; otherwise the binding field is null.
    object._centralGestureDetector = _centralGestureDetector.get();
  }
}
