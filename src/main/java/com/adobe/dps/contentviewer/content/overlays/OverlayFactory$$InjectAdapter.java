/*
 * Dagger 1 binding that constructs OverlayFactory and fills its thirteen @Inject fields. The
 * linker first calls attach, which looks up one binding per dependency by its fully qualified key
 * and keeps it in a field named like the target field. getDependencies then reports those bindings
 * so the graph can link and check them, and get and injectMembers pull an instance from each
 * binding and assign it. Every dependency goes through field injection, so get and injectMembers
 * need attach to have run first; before that, each stored binding is still null.
 */
package com.adobe.dps.contentviewer.content.overlays;

import com.adobe.dps.contentviewer.content.MediaPlaybackManager;
import com.adobe.dps.contentviewer.content.RendererFactory;
import com.adobe.dps.contentviewer.content.overlays.binding.OverlayBindingActionService;
import com.adobe.dps.contentviewer.folioview.controller.FolioViewUtils;
import com.adobe.dps.contentviewer.folioview.model.FolioViewModel;
import com.adobe.dps.contentviewer.image.BitmapFactory;
import com.adobe.dps.contentviewer.pdf.PdfManager;
import com.adobe.dps.contentviewer.signal.SignalFactory;
import com.adobe.dps.contentviewer.utils.ActivityLifecycleService;
import com.adobe.dps.contentviewer.utils.BitmapUtils;
import com.adobe.dps.contentviewer.utils.MediaUtils;
import com.adobe.dps.contentviewer.utils.concurrent.BackgroundExecutor;
import com.adobe.dps.contentviewer.utils.concurrent.ThreadUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for {@link com.adobe.dps.contentviewer.content.overlays.OverlayFactory}.
 * Use this if you need to inject members of a class but not the class
 * itself. Most applications should inject the class itself.
 *
 */
public final class OverlayFactory$$InjectAdapter extends Binding<OverlayFactory>
        implements MembersInjector<OverlayFactory>, Provider<OverlayFactory> {
    private Binding<RendererFactory> _rendererFactory;
    private Binding<FolioViewUtils> _folioViewUtils;
    private Binding<BitmapFactory> _bitmapFactory;
    private Binding<PdfManager> _pdfManager;
    private Binding<FolioViewModel> _folioViewModel;
    private Binding<ThreadUtils> _threadUtils;
    private Binding<SignalFactory> _signalFactory;
    private Binding<ActivityLifecycleService> _activityLifecycleService;
    private Binding<OverlayBindingActionService> _bindingService;
    private Binding<BitmapUtils> _bitmapUtils;
    private Binding<BackgroundExecutor> _executor;
    private Binding<MediaPlaybackManager> _mediaManager;
    private Binding<MediaUtils> _mediaUtils;

    public OverlayFactory$$InjectAdapter() {
        super("com.adobe.dps.contentviewer.content.overlays.OverlayFactory", "members/com.adobe.dps.contentviewer.content.overlays.OverlayFactory", true, com.adobe.dps.contentviewer.content.overlays.OverlayFactory.class);
    }

    /**
     * Used internally to link bindings/providers together at run time
     * according to their dependency graph.
     */
    @SuppressWarnings("unchecked")
    @Override public void attach(Linker linker) {
        // Each request passes OverlayFactory.class as the requiring type, so a missing binding is
        // reported against this class. The order here matches both the field order and the
        // assignment order in injectMembers.
        _rendererFactory = (Binding<RendererFactory>) linker.requestBinding("com.adobe.dps.contentviewer.content.RendererFactory", com.adobe.dps.contentviewer.content.overlays.OverlayFactory.class);
        _folioViewUtils = (Binding<FolioViewUtils>) linker.requestBinding("com.adobe.dps.contentviewer.folioview.controller.FolioViewUtils", com.adobe.dps.contentviewer.content.overlays.OverlayFactory.class);
        _bitmapFactory = (Binding<BitmapFactory>) linker.requestBinding("com.adobe.dps.contentviewer.image.BitmapFactory", com.adobe.dps.contentviewer.content.overlays.OverlayFactory.class);
        _pdfManager = (Binding<PdfManager>) linker.requestBinding("com.adobe.dps.contentviewer.pdf.PdfManager", com.adobe.dps.contentviewer.content.overlays.OverlayFactory.class);
        _folioViewModel = (Binding<FolioViewModel>) linker.requestBinding("com.adobe.dps.contentviewer.folioview.model.FolioViewModel", com.adobe.dps.contentviewer.content.overlays.OverlayFactory.class);
        _threadUtils = (Binding<ThreadUtils>) linker.requestBinding("com.adobe.dps.contentviewer.utils.concurrent.ThreadUtils", com.adobe.dps.contentviewer.content.overlays.OverlayFactory.class);
        _signalFactory = (Binding<SignalFactory>) linker.requestBinding("com.adobe.dps.contentviewer.signal.SignalFactory", com.adobe.dps.contentviewer.content.overlays.OverlayFactory.class);
        _activityLifecycleService = (Binding<ActivityLifecycleService>) linker.requestBinding("com.adobe.dps.contentviewer.utils.ActivityLifecycleService", com.adobe.dps.contentviewer.content.overlays.OverlayFactory.class);
        _bindingService = (Binding<OverlayBindingActionService>) linker.requestBinding("com.adobe.dps.contentviewer.content.overlays.binding.OverlayBindingActionService", com.adobe.dps.contentviewer.content.overlays.OverlayFactory.class);
        _bitmapUtils = (Binding<BitmapUtils>) linker.requestBinding("com.adobe.dps.contentviewer.utils.BitmapUtils", com.adobe.dps.contentviewer.content.overlays.OverlayFactory.class);
        _executor = (Binding<BackgroundExecutor>) linker.requestBinding("com.adobe.dps.contentviewer.utils.concurrent.BackgroundExecutor", com.adobe.dps.contentviewer.content.overlays.OverlayFactory.class);
        _mediaManager = (Binding<MediaPlaybackManager>) linker.requestBinding("com.adobe.dps.contentviewer.content.MediaPlaybackManager", com.adobe.dps.contentviewer.content.overlays.OverlayFactory.class);
        _mediaUtils = (Binding<MediaUtils>) linker.requestBinding("com.adobe.dps.contentviewer.utils.MediaUtils", com.adobe.dps.contentviewer.content.overlays.OverlayFactory.class);
    }

    /**
     * Returns the binding's dependencies.
     */
    @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // All dependencies go into injectMembersBindings and none into getBindings. OverlayFactory
        // is built with its no-argument constructor and receives everything through fields.
        injectMembersBindings.add(_rendererFactory);
        injectMembersBindings.add(_folioViewUtils);
        injectMembersBindings.add(_bitmapFactory);
        injectMembersBindings.add(_pdfManager);
        injectMembersBindings.add(_folioViewModel);
        injectMembersBindings.add(_threadUtils);
        injectMembersBindings.add(_signalFactory);
        injectMembersBindings.add(_activityLifecycleService);
        injectMembersBindings.add(_bindingService);
        injectMembersBindings.add(_bitmapUtils);
        injectMembersBindings.add(_executor);
        injectMembersBindings.add(_mediaManager);
        injectMembersBindings.add(_mediaUtils);
    }

    /**
     * Returns the object for this binding. If this adapter was created with
     * {@code mustInjectMembers}, the fields and methods on the returned instance will
     * have been injected.
     */
    @Override public com.adobe.dps.contentviewer.content.overlays.OverlayFactory get() {
        // Construction and injection are split, so the same injectMembers path serves both a fresh
        // instance here and an instance built elsewhere. The returned object has every injected
        // field set.
        com.adobe.dps.contentviewer.content.overlays.OverlayFactory result = new com.adobe.dps.contentviewer.content.overlays.OverlayFactory();
        injectMembers(result);
        return result;
    }

    /**
     * Injects any {@code @Inject} annotated fields in the given instance,
     * as well as any supertype fields.
     */
    @Override public void injectMembers(com.adobe.dps.contentviewer.content.overlays.OverlayFactory object) {
        // Each get() on a dependency binding yields what that binding provides: a shared instance
        // for singleton bindings, a new one otherwise. The target fields are package-private in
        // OverlayFactory, which is why this adapter must sit in the same package to assign them.
        object._rendererFactory = _rendererFactory.get();
        object._folioViewUtils = _folioViewUtils.get();
        object._bitmapFactory = _bitmapFactory.get();
        object._pdfManager = _pdfManager.get();
        object._folioViewModel = _folioViewModel.get();
        object._threadUtils = _threadUtils.get();
        object._signalFactory = _signalFactory.get();
        object._activityLifecycleService = _activityLifecycleService.get();
        object._bindingService = _bindingService.get();
        object._bitmapUtils = _bitmapUtils.get();
        object._executor = _executor.get();
        object._mediaManager = _mediaManager.get();
        object._mediaUtils = _mediaUtils.get();
    }
}
