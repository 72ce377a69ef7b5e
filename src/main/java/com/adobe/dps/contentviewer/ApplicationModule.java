/*
 * Supplies the Dagger graph with objects built from the MainApplication passed to the constructor:
 * the application itself under two types, its context, its object graph, the connectivity service
 * and a shared image loader. Two provide methods take an injected parameter and return it
 * unchanged, binding AuthenticationProvider and DownloadManager to the EntitlementService and
 * StackDownloadManager the graph builds. Only the image loader is scoped @Singleton; every other
 * provide method runs again on each request. ApplicationModule$$ModuleAdapter exposes these
 * methods to Dagger, so any change to a provide method or to the annotation lists must be made
 * there as well.
 */
package com.adobe.dps.contentviewer;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;

import com.adobe.dps.contentviewer.analytics.overlays.OverlayStartTracker;
import com.adobe.dps.contentviewer.analytics.overlays.OverlayTracker;
import com.adobe.dps.contentviewer.analytics.overlays.VideoOverlayTracker;
import com.adobe.dps.contentviewer.auth.AuthenticationFragment;
import com.adobe.dps.contentviewer.auth.AuthenticationProvider;
import com.adobe.dps.contentviewer.content.AssetView;
import com.adobe.dps.contentviewer.content.CrossfadeView;
import com.adobe.dps.contentviewer.content.HtmlAssetView;
import com.adobe.dps.contentviewer.content.overlays.BackgroundAudioService;
import com.adobe.dps.contentviewer.content.overlays.ImagePanOverlayView;
import com.adobe.dps.contentviewer.content.overlays.ScrollableFrameOverlayView;
import com.adobe.dps.contentviewer.content.overlays.binding.OverlayActionTasks;
import com.adobe.dps.contentviewer.content.overlays.web.WebOverlayView;
import com.adobe.dps.contentviewer.entitlement.EntitlementService;
import com.adobe.dps.contentviewer.folioview.FolioActivity;
import com.adobe.dps.contentviewer.folioview.controller.ArticleContentViewController;
import com.adobe.dps.contentviewer.folioview.controller.ArticleViewController;
import com.adobe.dps.contentviewer.folioview.controller.FolioViewController;
import com.adobe.dps.contentviewer.folioview.controller.FolioViewUtils;
import com.adobe.dps.contentviewer.folioview.model.ContentViewModel;
import com.adobe.dps.contentviewer.folioview.model.VideoOverlayViewModel;
import com.adobe.dps.contentviewer.folioview.toc.TocListAdapter;
import com.adobe.dps.contentviewer.folioview.toc.TocListItemView;
import com.adobe.dps.contentviewer.folioview.toc.TocListView;
import com.adobe.dps.contentviewer.image.BitmapFactory;
import com.adobe.dps.contentviewer.jsapi.JsApiMediator;
import com.adobe.dps.contentviewer.jsapi.LibraryApiMediator;
import com.adobe.dps.contentviewer.jsapi.ReadingApiMediator;
import com.adobe.dps.contentviewer.library.CoverGridView;
import com.adobe.dps.contentviewer.library.CoverView;
import com.adobe.dps.contentviewer.library.EntitlementBannerView;
import com.adobe.dps.contentviewer.library.HtmlLibraryView;
import com.adobe.dps.contentviewer.library.model.LibraryViewModel;
import com.adobe.dps.contentviewer.library.operation.ArticleParse;
import com.adobe.dps.contentviewer.library.operation.BaseFolioDownload;
import com.adobe.dps.contentviewer.library.operation.DownloadManager;
import com.adobe.dps.contentviewer.library.operation.FolioArchive;
import com.adobe.dps.contentviewer.library.operation.OperationFactory;
import com.adobe.dps.contentviewer.library.model.LibraryModel;
import com.adobe.dps.contentviewer.library.operation.FolioDownload;
import com.adobe.dps.contentviewer.library.operation.FolioParse;
import com.adobe.dps.contentviewer.library.operation.FolioPurchase;
import com.adobe.dps.contentviewer.library.operation.FolioUpdate;
import com.adobe.dps.contentviewer.library.operation.GetFolioInfo;
import com.adobe.dps.contentviewer.library.operation.LibraryUpdate;
import com.adobe.dps.contentviewer.library.operation.LoadPreview;
import com.adobe.dps.contentviewer.library.operation.Operation;
import com.adobe.dps.contentviewer.library.operation.PartDownload;
import com.adobe.dps.contentviewer.library.operation.RegisterReceipt;
import com.adobe.dps.contentviewer.library.operation.SectionDownload;
import com.adobe.dps.contentviewer.library.operation.SectionUpdate;
import com.adobe.dps.contentviewer.library.operation.SignIn;
import com.adobe.dps.contentviewer.library.operation.SignOut;
import com.adobe.dps.contentviewer.library.operation.StackDownloadManager;
import com.adobe.dps.contentviewer.library.operation.Subscribe;
import com.adobe.dps.contentviewer.library.operation.ViewFolio;
import com.adobe.dps.contentviewer.model.Article;
import com.adobe.dps.contentviewer.model.ContentImpl;
import com.adobe.dps.contentviewer.model.Folio;
import com.adobe.dps.contentviewer.model.OtherFolioPart;
import com.adobe.dps.contentviewer.model.Section;
import com.adobe.dps.contentviewer.model.Subscription;
import com.adobe.dps.contentviewer.persistence.UpgradeHelper;
import com.adobe.dps.contentviewer.signal.collection.SignalingArrayList;
import com.adobe.dps.contentviewer.signal.collection.SignalingHashMap;
import com.adobe.dps.contentviewer.utils.ExternalIntentHandler;
import com.adobe.dps.contentviewer.utils.StorageLocation;
import com.adobe.dps.contentviewer.webview.DpsWebViewClient;
import com.adobe.dps.contentviewer.webview.DpsWebViewGestureListener;
import com.adobe.dps.contentviewer.webview.DpsWebViewJavascriptInterface;
import com.adobe.dps.contentviewer.webview.InAppBrowserFragment;
import com.adobe.dps.contentviewer.webview.JavascriptEventToViewerGesture;
import com.adobe.dps.sdk.ViewerSdkService;
import com.adobe.dps.sdk.shims.FolioShim;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import dagger.Module;
import dagger.ObjectGraph;
import dagger.Provides;

import javax.inject.Singleton;

/**
 * The application's Dagger module: the bindings that can't be built from an @Inject constructor, the classes that
 * inject themselves or are injected by the operation factory and the model cache, and the static injections.
 * Its adapter is ApplicationModule$$ModuleAdapter (no annotation processor runs in this build).
 */
@Module(
        injects = {
                LibraryActivity.class, NativeLibraryFragment.class, HtmlLibraryFragment.class, AuthenticationFragment.class,
                FolioActivity.class, ArticleViewController.class, FolioViewController.class, ArticleContentViewController.class,
                ContentViewModel.class, VideoOverlayViewModel.class,
                TocListAdapter.class, TocListItemView.class, TocListView.class, CrossfadeView.class, ImagePanOverlayView.class,
                OverlayTracker.class, VideoOverlayTracker.class, OverlayStartTracker.class, OverlayActionTasks.OpenLinkActionTask.class, OverlayActionTasks.ParallelActionTask.class,
                BitmapFactory.class, JsApiMediator.class, LibraryApiMediator.class, ReadingApiMediator.class, CoverGridView.class,
                EntitlementBannerView.class, HtmlLibraryView.class, LibraryViewModel.class, StackDownloadManager.class,
                ExternalIntentHandler.class, StorageLocation.class, DpsWebViewClient.class, DpsWebViewGestureListener.class,
                DpsWebViewJavascriptInterface.class, InAppBrowserFragment.class, JavascriptEventToViewerGesture.class,
                ViewerSdkService.class, UpgradeHelper.class,
                LibraryUpdate.class, GetFolioInfo.class, SignIn.class, SignOut.class, Subscribe.class, FolioDownload.class,
                FolioUpdate.class, FolioPurchase.class, RegisterReceipt.class, FolioArchive.class, LoadPreview.class,
                ViewFolio.class, SectionDownload.class, SectionUpdate.class, PartDownload.class, FolioParse.class,
                ArticleParse.class, Operation.class, OperationFactory.class, LibraryModel.class,
                Folio.class, Article.class, Section.class, OtherFolioPart.class, Subscription.class,
                CoverView.class, AssetView.class, HtmlAssetView.class, WebOverlayView.class, ScrollableFrameOverlayView.class,
                BackgroundAudioService.class, ViewerSdkService.SdkBinder.class, FolioShim.class
        },
        staticInjections = {
                FolioViewUtils.class, BitmapFactory.class, BaseFolioDownload.class, FolioArchive.class,
                SignalingArrayList.class, SignalingHashMap.class, ContentImpl.class
        },
        library = true
)
public class ApplicationModule {

    // The single application object that every provide method draws from; it is fixed for the
    // module's life.
    private final MainApplication _application;

    // Takes a MainApplication rather than any Application because provideMainApplication must
    // return that type and provideObjectGraph calls getApplicationGraph on it.
    public ApplicationModule(MainApplication application) {
        _application = application;
    }

    // Unscoped, but it always yields the same object since it returns the stored field.
    @Provides
    MainApplication provideMainApplication() {
        return _application;
    }

    // Same object as provideMainApplication, bound a second time so classes asking for the
    // platform Application type get it too.
    @Provides
    Application provideApplication() {
        return _application;
    }

    // Returns getApplicationContext() of the application rather than the field itself, so code
    // should not assume the injected Context is the same reference as the injected Application.
    @Provides
    Context provideContext() {
        return _application.getApplicationContext();
    }

    // Reads the graph from MainApplication on each request instead of keeping a copy, so it
    // reflects whatever the application holds at that moment.
    @Provides
    ObjectGraph provideObjectGraph() {
        return _application.getApplicationGraph();
    }

    // Looked up through getSystemService on each request and then cast; the cast holds because
    // CONNECTIVITY_SERVICE maps to ConnectivityManager.
    @Provides
    ConnectivityManager provideConnectivityManager() {
        return (ConnectivityManager) _application.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    // @Singleton lets the graph call this at most once; the adapter mirrors it with its singleton
    // flag.
    @Provides
    @Singleton
    ImageLoader provideImageLoader() {
        // getInstance returns the one process-wide ImageLoader of Universal Image Loader, shared
        // with any code that uses the library directly.
        ImageLoader imageLoader = ImageLoader.getInstance();
        // Initialises only if nothing else has: an ImageLoader configured elsewhere keeps its own
        // configuration, and a later call, such as one from another graph, does not initialise it
        // twice.
        if (!imageLoader.isInited()) {
            // createDefault builds the library's default configuration from the application.
            imageLoader.init(ImageLoaderConfiguration.createDefault(_application));
        }
        return imageLoader;
    }

    // Binds AuthenticationProvider to the EntitlementService the graph supplies and returns it
    // unchanged; this compiles only because an EntitlementService is an AuthenticationProvider.
    @Provides
    AuthenticationProvider provideAuthenticationProvider(EntitlementService entitlementService) {
        return entitlementService;
    }

    // Likewise binds DownloadManager to the graph's StackDownloadManager, which is itself listed
    // in injects.
    @Provides
    DownloadManager provideDownloadManager(StackDownloadManager downloadManager) {
        return downloadManager;
    }
}
