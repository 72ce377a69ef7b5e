/*
 * Builds a FolioActivity and fills its injected fields through the Dagger 1 binding mechanism. The
 * linker first calls attach, which resolves one binding for each field by its fully qualified key,
 * plus a members binding for the DpsActivity superclass. getDependencies then reports those same
 * bindings so the graph can link and validate them. injectMembers copies one instance from each
 * binding into the matching field and hands the object to the superclass binding for the inherited
 * fields. attach must run before get or injectMembers, because until then every binding field is
 * null.
 */
package com.adobe.dps.contentviewer.folioview;

import com.adobe.dps.contentviewer.content.ContentFactory;
import com.adobe.dps.contentviewer.content.MediaPlaybackManager;
import com.adobe.dps.contentviewer.content.RendererFactory;
import com.adobe.dps.contentviewer.foliomodel.parser.FolioXmlReader;
import com.adobe.dps.contentviewer.folioview.controller.NavigationController;
import com.adobe.dps.contentviewer.folioview.controller.ViewControllerFactory;
import com.adobe.dps.contentviewer.folioview.gesture.FolioViewGestureDetector;
import com.adobe.dps.contentviewer.folioview.gesture.FolioViewGestureListener;
import com.adobe.dps.contentviewer.folioview.model.FolioViewModel;
import com.adobe.dps.contentviewer.image.BitmapFactory;
import com.adobe.dps.contentviewer.image.BitmapPool;
import com.adobe.dps.contentviewer.library.model.LibraryModel;
import com.adobe.dps.contentviewer.library.operation.OperationFactory;
import com.adobe.dps.contentviewer.pdf.PdfManager;
import com.adobe.dps.contentviewer.persistence.PersistenceManager;
import com.adobe.dps.contentviewer.utils.DeviceUtils;
import com.adobe.dps.contentviewer.utils.DpsActivity;
import com.adobe.dps.contentviewer.utils.StorageUtils;
import com.adobe.dps.contentviewer.utils.concurrent.BackgroundExecutor;
import com.adobe.dps.contentviewer.utils.concurrent.ThreadUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code Binding<FolioActivity>} for members injection. This adapter for
 * members injection uses informations from all super classes of
 * {@link FolioActivity} to inject its members.
 */
public final class FolioActivity$$InjectAdapter extends Binding<FolioActivity>
        implements MembersInjector<FolioActivity>, Provider<FolioActivity> {
    /**
     * One binding per injected field of FolioActivity, all set in attach; the field order matches
     * the assignment order in injectMembers.
     */
    private Binding<DeviceUtils> _deviceUtils;
    private Binding<NavigationController> _navigationController;
    private Binding<ContentFactory> _contentFactory;
    private Binding<FolioXmlReader> _folioXmlReader;
    private Binding<ViewControllerFactory> _controllerFactory;
    private Binding<LibraryModel> _libraryModel;
    private Binding<OperationFactory> _operationFactory;
    private Binding<BackgroundExecutor> _executor;
    private Binding<FolioViewModel> _viewModel;
    private Binding<RendererFactory> _rendererFactory;
    private Binding<BitmapFactory> _bitmapFactory;
    private Binding<BitmapPool> _bitmapPool;
    private Binding<PdfManager> _pdfManager;
    private Binding<MediaPlaybackManager> _mediaPlaybackManager;
    private Binding<PersistenceManager> _persistenceManager;
    private Binding<ThreadUtils> _threadUtils;
    private Binding<StorageUtils> _storageUtils;
    private Binding<FolioViewGestureDetector> _gestureDetector;
    private Binding<FolioViewGestureListener> _gestureListener;
    /**
     * Members-only binding for DpsActivity; it injects the inherited fields of the same object
     * instead of creating anything.
     */
    private Binding<DpsActivity> supertype;

    /**
     * The first key is the provide key used when FolioActivity itself is requested, and the
     * "members/" key is used for members injection. false means the binding is not a singleton, so
     * each get builds a new activity. FolioActivity.class is recorded as the requester for error
     * reporting.
     */
    public FolioActivity$$InjectAdapter() {
        super("com.adobe.dps.contentviewer.folioview.FolioActivity",
                "members/com.adobe.dps.contentviewer.folioview.FolioActivity", false,
                FolioActivity.class);
    }

    /**
     * {@inheritDoc}
     */
    @SuppressWarnings("unchecked")
    @Override
    public void attach(Linker linker) {
        // Each request is keyed by the dependency's class name, and FolioActivity.class is passed
        // as the requester. The unchecked cast relies on the key naming the same type as the field
        // it is stored in.
        _deviceUtils =
                (Binding<DeviceUtils>) linker.requestBinding(
                        "com.adobe.dps.contentviewer.utils.DeviceUtils", FolioActivity.class);
        _navigationController =
                (Binding<NavigationController>) linker.requestBinding(
                        "com.adobe.dps.contentviewer.folioview.controller.NavigationController",
                        FolioActivity.class);
        _contentFactory =
                (Binding<ContentFactory>) linker.requestBinding(
                        "com.adobe.dps.contentviewer.content.ContentFactory", FolioActivity.class);
        _folioXmlReader =
                (Binding<FolioXmlReader>) linker.requestBinding(
                        "com.adobe.dps.contentviewer.foliomodel.parser.FolioXmlReader",
                        FolioActivity.class);
        _controllerFactory =
                (Binding<ViewControllerFactory>) linker
                        .requestBinding(
                                "com.adobe.dps.contentviewer.folioview.controller.ViewControllerFactory",
                                FolioActivity.class);
        _libraryModel =
                (Binding<LibraryModel>) linker.requestBinding(
                        "com.adobe.dps.contentviewer.library.model.LibraryModel",
                        FolioActivity.class);
        _operationFactory =
                (Binding<OperationFactory>) linker.requestBinding(
                        "com.adobe.dps.contentviewer.library.operation.OperationFactory",
                        FolioActivity.class);
        _executor =
                (Binding<BackgroundExecutor>) linker.requestBinding(
                        "com.adobe.dps.contentviewer.utils.concurrent.BackgroundExecutor",
                        FolioActivity.class);
        _viewModel =
                (Binding<FolioViewModel>) linker.requestBinding(
                        "com.adobe.dps.contentviewer.folioview.model.FolioViewModel",
                        FolioActivity.class);
        _rendererFactory =
                (Binding<RendererFactory>) linker.requestBinding(
                        "com.adobe.dps.contentviewer.content.RendererFactory", FolioActivity.class);
        _bitmapFactory =
                (Binding<BitmapFactory>) linker.requestBinding(
                        "com.adobe.dps.contentviewer.image.BitmapFactory", FolioActivity.class);
        _bitmapPool =
                (Binding<BitmapPool>) linker.requestBinding(
                        "com.adobe.dps.contentviewer.image.BitmapPool", FolioActivity.class);
        _pdfManager =
                (Binding<PdfManager>) linker.requestBinding(
                        "com.adobe.dps.contentviewer.pdf.PdfManager", FolioActivity.class);
        _mediaPlaybackManager =
                (Binding<MediaPlaybackManager>) linker.requestBinding(
                        "com.adobe.dps.contentviewer.content.MediaPlaybackManager",
                        FolioActivity.class);
        _persistenceManager =
                (Binding<PersistenceManager>) linker.requestBinding(
                        "com.adobe.dps.contentviewer.persistence.PersistenceManager",
                        FolioActivity.class);
        _threadUtils =
                (Binding<ThreadUtils>) linker.requestBinding(
                        "com.adobe.dps.contentviewer.utils.concurrent.ThreadUtils",
                        FolioActivity.class);
        _storageUtils =
                (Binding<StorageUtils>) linker.requestBinding(
                        "com.adobe.dps.contentviewer.utils.StorageUtils", FolioActivity.class);
        _gestureDetector =
                (Binding<FolioViewGestureDetector>) linker.requestBinding(
                        "com.adobe.dps.contentviewer.folioview.gesture.FolioViewGestureDetector",
                        FolioActivity.class);
        _gestureListener =
                (Binding<FolioViewGestureListener>) linker.requestBinding(
                        "com.adobe.dps.contentviewer.folioview.gesture.FolioViewGestureListener",
                        FolioActivity.class);
        // Uses the "members/" key because only DpsActivity's fields are wanted. The trailing flags
        // tell the linker that the superclass need not declare injections of its own and that the
        // request comes from library code, so a supertype with nothing to inject links without
        // error.
        supertype =
                (Binding<DpsActivity>) linker.requestBinding(
                        "members/com.adobe.dps.contentviewer.utils.DpsActivity",
                        FolioActivity.class, false, true);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // All twenty bindings go into the members-injection set and none into getBindings, since
        // this adapter only sets fields and calls no constructor with arguments. A binding added
        // here but never requested in attach would be null.
        injectMembersBindings.add(_deviceUtils);
        injectMembersBindings.add(_navigationController);
        injectMembersBindings.add(_contentFactory);
        injectMembersBindings.add(_folioXmlReader);
        injectMembersBindings.add(_controllerFactory);
        injectMembersBindings.add(_libraryModel);
        injectMembersBindings.add(_operationFactory);
        injectMembersBindings.add(_executor);
        injectMembersBindings.add(_viewModel);
        injectMembersBindings.add(_rendererFactory);
        injectMembersBindings.add(_bitmapFactory);
        injectMembersBindings.add(_bitmapPool);
        injectMembersBindings.add(_pdfManager);
        injectMembersBindings.add(_mediaPlaybackManager);
        injectMembersBindings.add(_persistenceManager);
        injectMembersBindings.add(_threadUtils);
        injectMembersBindings.add(_storageUtils);
        injectMembersBindings.add(_gestureDetector);
        injectMembersBindings.add(_gestureListener);
        injectMembersBindings.add(supertype);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public FolioActivity get() {
        // Uses the public no-argument constructor and then fills the fields, so the returned
        // activity carries every dependency listed above.
        FolioActivity result = new FolioActivity();
        injectMembers(result);
        return result;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void injectMembers(FolioActivity object) {
        // Each get() asks the matching binding for an instance; whether that is shared or new
        // depends on how that type is bound elsewhere in the graph.
        object._deviceUtils = _deviceUtils.get();
        object._navigationController = _navigationController.get();
        object._contentFactory = _contentFactory.get();
        object._folioXmlReader = _folioXmlReader.get();
        object._controllerFactory = _controllerFactory.get();
        object._libraryModel = _libraryModel.get();
        object._operationFactory = _operationFactory.get();
        object._executor = _executor.get();
        object._viewModel = _viewModel.get();
        object._rendererFactory = _rendererFactory.get();
        object._bitmapFactory = _bitmapFactory.get();
        object._bitmapPool = _bitmapPool.get();
        object._pdfManager = _pdfManager.get();
        object._mediaPlaybackManager = _mediaPlaybackManager.get();
        object._persistenceManager = _persistenceManager.get();
        object._threadUtils = _threadUtils.get();
        object._storageUtils = _storageUtils.get();
        object._gestureDetector = _gestureDetector.get();
        object._gestureListener = _gestureListener.get();
        // The superclass fields are injected last, after all of FolioActivity's own fields are
        // assigned.
        supertype.injectMembers(object);
    }

}
