/*
 * Wires a ContentFactory into Dagger's runtime graph. attach asks the Linker for one binding per
 * dependency, and getDependencies reports all of them as members-injection dependencies. get
 * builds a ContentFactory with its no-argument constructor and then fills its seven fields through
 * injectMembers. attach must run before get or injectMembers, because the binding fields stay null
 * until then.
 */
package com.adobe.dps.contentviewer.content;

import com.adobe.dps.contentviewer.folioview.controller.FolioViewUtils;
import com.adobe.dps.contentviewer.folioview.model.FolioViewModel;
import com.adobe.dps.contentviewer.image.BitmapFactory;
import com.adobe.dps.contentviewer.pdf.PdfManager;
import com.adobe.dps.contentviewer.signal.SignalFactory;
import com.adobe.dps.contentviewer.utils.ActivityLifecycleService;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding representing ContentFactory.
 */
public final class ContentFactory$$InjectAdapter extends Binding<ContentFactory> implements Provider<ContentFactory>, MembersInjector<ContentFactory> {
  private Binding<RendererFactory> _rendererFactory;
  private Binding<FolioViewUtils> _folioViewUtils;
  private Binding<BitmapFactory> _bitmapFactory;
  private Binding<PdfManager> _pdfManager;
  private Binding<FolioViewModel> _folioViewModel;
  private Binding<SignalFactory> _signalFactory;
  private Binding<ActivityLifecycleService> _activityLifecycleService;

  public ContentFactory$$InjectAdapter() {
    // The two strings are the provision key and the members-injection key for ContentFactory, and
    // the true flag marks the binding as a singleton, matching the @Singleton annotation on
    // ContentFactory.
    super("com.adobe.dps.contentviewer.content.ContentFactory", "members/com.adobe.dps.contentviewer.content.ContentFactory", true, ContentFactory.class);
  }

  @SuppressWarnings("unchecked")
  @Override
  public void attach(Linker linker) {
    // Keys are fully qualified class names; passing ContentFactory.class as the requiring object
    // lets the Linker say which type needed a binding it could not find.
    _rendererFactory = (Binding<RendererFactory>) linker.requestBinding("com.adobe.dps.contentviewer.content.RendererFactory", ContentFactory.class);
    _folioViewUtils = (Binding<FolioViewUtils>) linker.requestBinding("com.adobe.dps.contentviewer.folioview.controller.FolioViewUtils", ContentFactory.class);
    _bitmapFactory = (Binding<BitmapFactory>) linker.requestBinding("com.adobe.dps.contentviewer.image.BitmapFactory", ContentFactory.class);
    _pdfManager = (Binding<PdfManager>) linker.requestBinding("com.adobe.dps.contentviewer.pdf.PdfManager", ContentFactory.class);
    _folioViewModel = (Binding<FolioViewModel>) linker.requestBinding("com.adobe.dps.contentviewer.folioview.model.FolioViewModel", ContentFactory.class);
    _signalFactory = (Binding<SignalFactory>) linker.requestBinding("com.adobe.dps.contentviewer.signal.SignalFactory", ContentFactory.class);
    _activityLifecycleService = (Binding<ActivityLifecycleService>) linker.requestBinding("com.adobe.dps.contentviewer.utils.ActivityLifecycleService", ContentFactory.class);
  }

  /**
   * Nothing goes into getBindings because the constructor takes no arguments; every dependency
   * arrives through field injection, so all seven bindings are listed as members-injection
   * dependencies.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_rendererFactory);
    injectMembersBindings.add(_folioViewUtils);
    injectMembersBindings.add(_bitmapFactory);
    injectMembersBindings.add(_pdfManager);
    injectMembersBindings.add(_folioViewModel);
    injectMembersBindings.add(_signalFactory);
    injectMembersBindings.add(_activityLifecycleService);
  }

  /**
   * Construction and injection happen back to back, so an instance obtained through get already
   * has every collaborator assigned.
   */
  @Override
  public ContentFactory get() {
    ContentFactory result = new ContentFactory();
    injectMembers(result);
    return result;
  }

  /**
   * Assignment order has no effect here because ContentFactory's constructor is empty and nothing
   * reads these fields until after injection.
   */
  @Override
  public void injectMembers(ContentFactory object) {
    object._rendererFactory = _rendererFactory.get();
    object._folioViewUtils = _folioViewUtils.get();
    object._bitmapFactory = _bitmapFactory.get();
    object._pdfManager = _pdfManager.get();
    object._folioViewModel = _folioViewModel.get();
    object._signalFactory = _signalFactory.get();
    object._activityLifecycleService = _activityLifecycleService.get();
  }
}
