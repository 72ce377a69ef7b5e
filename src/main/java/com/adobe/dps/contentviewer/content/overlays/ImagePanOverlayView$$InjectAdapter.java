/*
 * Dagger members-injection adapter for ImagePanOverlayView. attach asks the linker for bindings of
 * the view's three injected dependencies. getDependencies reports them as members-injection
 * dependencies so the graph can link them. injectMembers copies each binding's value into the
 * matching field. attach must run first, because the three binding fields stay null until it does.
 */
package com.adobe.dps.contentviewer.content.overlays;

import com.adobe.dps.contentviewer.content.RendererFactory;
import com.adobe.dps.contentviewer.folioview.controller.FolioViewUtils;
import com.adobe.dps.contentviewer.utils.factories.ViewFactory;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A binding for the members of {@link ImagePanOverlayView}. Note that this
 * binding doesn't actually "provide" a {@code ImagePanOverlayView}
 * instance; it simply performs field injections on instances that
 * were provided by another binding.
 */
public final class ImagePanOverlayView$$InjectAdapter extends Binding<ImagePanOverlayView> implements MembersInjector<ImagePanOverlayView> {
  private Binding<ViewFactory> _viewFactory;
  private Binding<FolioViewUtils> _folioViewUtils;
  private Binding<RendererFactory> _rendererFactory;

  public ImagePanOverlayView$$InjectAdapter() {
    super(null, "members/com.adobe.dps.contentviewer.content.overlays.ImagePanOverlayView", false, ImagePanOverlayView.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    // Each key is the fully qualified dependency type, and ImagePanOverlayView.class is passed as
    // the class that requires it.
    _viewFactory = (Binding<ViewFactory>) linker.requestBinding("com.adobe.dps.contentviewer.utils.factories.ViewFactory", ImagePanOverlayView.class);
    _folioViewUtils = (Binding<FolioViewUtils>) linker.requestBinding("com.adobe.dps.contentviewer.folioview.controller.FolioViewUtils", ImagePanOverlayView.class);
    _rendererFactory = (Binding<RendererFactory>) linker.requestBinding("com.adobe.dps.contentviewer.content.RendererFactory", ImagePanOverlayView.class);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_viewFactory);
    injectMembersBindings.add(_folioViewUtils);
    injectMembersBindings.add(_rendererFactory);
  }

  @Override
  public void injectMembers(ImagePanOverlayView object) {
    // The view's constructor calls the application graph's inject on itself, which reaches here
    // before the constructor reads any of these fields.
    object._viewFactory = _viewFactory.get();
    object._folioViewUtils = _folioViewUtils.get();
    object._rendererFactory = _rendererFactory.get();
  }
}
