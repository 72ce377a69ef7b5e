/*
 * Wires ApplicationModule into the Dagger 1 runtime. The constructor passes the members-injection
 * keys, the static-injection classes and the module flags to ModuleAdapter. getBindings then
 * registers one ProvidesBinding per @Provides method, keyed by the fully qualified name of the
 * type that method returns. Each nested adapter keeps the module instance and forwards get() to
 * the matching provide method. The two adapters whose methods take a parameter look up that
 * parameter's binding in attach and report it in getDependencies, so the linker has resolved it
 * before get runs.
 */
package com.adobe.dps.contentviewer;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;

import com.adobe.dps.contentviewer.auth.AuthenticationProvider;
import com.adobe.dps.contentviewer.entitlement.EntitlementService;
import com.adobe.dps.contentviewer.folioview.controller.FolioViewUtils;
import com.adobe.dps.contentviewer.image.BitmapFactory;
import com.adobe.dps.contentviewer.library.operation.BaseFolioDownload;
import com.adobe.dps.contentviewer.library.operation.DownloadManager;
import com.adobe.dps.contentviewer.library.operation.FolioArchive;
import com.adobe.dps.contentviewer.library.operation.StackDownloadManager;
import com.adobe.dps.contentviewer.model.ContentImpl;
import com.adobe.dps.contentviewer.signal.collection.SignalingArrayList;
import com.adobe.dps.contentviewer.signal.collection.SignalingHashMap;
import com.nostra13.universalimageloader.core.ImageLoader;

import dagger.ObjectGraph;

import dagger.internal.Binding;
import dagger.internal.BindingsGroup;
import dagger.internal.Linker;
import dagger.internal.ModuleAdapter;
import dagger.internal.ProvidesBinding;

import java.util.Set;

import javax.inject.Provider;

/**
 * The type argument ties this adapter to ApplicationModule; the module instance later handed to
 * getBindings is the one built around the MainApplication.
 */
public final class ApplicationModule$$ModuleAdapter extends ModuleAdapter<ApplicationModule> {
  private static final String[] INJECTS = {
      "members/com.adobe.dps.contentviewer.LibraryActivity",
      "members/com.adobe.dps.contentviewer.NativeLibraryFragment",
      "members/com.adobe.dps.contentviewer.HtmlLibraryFragment",
      "members/com.adobe.dps.contentviewer.auth.AuthenticationFragment",
      "members/com.adobe.dps.contentviewer.folioview.FolioActivity",
      "members/com.adobe.dps.contentviewer.folioview.controller.ArticleViewController",
      "members/com.adobe.dps.contentviewer.folioview.controller.FolioViewController",
      "members/com.adobe.dps.contentviewer.folioview.controller.ArticleContentViewController",
      "members/com.adobe.dps.contentviewer.folioview.model.ContentViewModel",
      "members/com.adobe.dps.contentviewer.folioview.model.VideoOverlayViewModel",
      "members/com.adobe.dps.contentviewer.folioview.toc.TocListAdapter",
      "members/com.adobe.dps.contentviewer.folioview.toc.TocListItemView",
      "members/com.adobe.dps.contentviewer.folioview.toc.TocListView",
      "members/com.adobe.dps.contentviewer.content.CrossfadeView",
      "members/com.adobe.dps.contentviewer.content.overlays.ImagePanOverlayView",
      "members/com.adobe.dps.contentviewer.analytics.overlays.OverlayTracker",
      "members/com.adobe.dps.contentviewer.analytics.overlays.VideoOverlayTracker",
      "members/com.adobe.dps.contentviewer.analytics.overlays.OverlayStartTracker",
      "members/com.adobe.dps.contentviewer.content.overlays.binding.OverlayActionTasks$OpenLinkActionTask",
      "members/com.adobe.dps.contentviewer.content.overlays.binding.OverlayActionTasks$ParallelActionTask",
      "members/com.adobe.dps.contentviewer.image.BitmapFactory",
      "members/com.adobe.dps.contentviewer.jsapi.JsApiMediator",
      "members/com.adobe.dps.contentviewer.jsapi.LibraryApiMediator",
      "members/com.adobe.dps.contentviewer.jsapi.ReadingApiMediator",
      "members/com.adobe.dps.contentviewer.library.CoverGridView",
      "members/com.adobe.dps.contentviewer.library.EntitlementBannerView",
      "members/com.adobe.dps.contentviewer.library.HtmlLibraryView",
      "members/com.adobe.dps.contentviewer.library.model.LibraryViewModel",
      "members/com.adobe.dps.contentviewer.library.operation.StackDownloadManager",
      "members/com.adobe.dps.contentviewer.utils.ExternalIntentHandler",
      "members/com.adobe.dps.contentviewer.utils.StorageLocation",
      "members/com.adobe.dps.contentviewer.webview.DpsWebViewClient",
      "members/com.adobe.dps.contentviewer.webview.DpsWebViewGestureListener",
      "members/com.adobe.dps.contentviewer.webview.DpsWebViewJavascriptInterface",
      "members/com.adobe.dps.contentviewer.webview.InAppBrowserFragment",
      "members/com.adobe.dps.contentviewer.webview.JavascriptEventToViewerGesture",
      "members/com.adobe.dps.sdk.ViewerSdkService",
      "members/com.adobe.dps.contentviewer.persistence.UpgradeHelper",
      "members/com.adobe.dps.contentviewer.library.operation.LibraryUpdate",
      "members/com.adobe.dps.contentviewer.library.operation.GetFolioInfo",
      "members/com.adobe.dps.contentviewer.library.operation.SignIn",
      "members/com.adobe.dps.contentviewer.library.operation.SignOut",
      "members/com.adobe.dps.contentviewer.library.operation.Subscribe",
      "members/com.adobe.dps.contentviewer.library.operation.FolioDownload",
      "members/com.adobe.dps.contentviewer.library.operation.FolioUpdate",
      "members/com.adobe.dps.contentviewer.library.operation.FolioPurchase",
      "members/com.adobe.dps.contentviewer.library.operation.RegisterReceipt",
      "members/com.adobe.dps.contentviewer.library.operation.FolioArchive",
      "members/com.adobe.dps.contentviewer.library.operation.LoadPreview",
      "members/com.adobe.dps.contentviewer.library.operation.ViewFolio",
      "members/com.adobe.dps.contentviewer.library.operation.SectionDownload",
      "members/com.adobe.dps.contentviewer.library.operation.SectionUpdate",
      "members/com.adobe.dps.contentviewer.library.operation.PartDownload",
      "members/com.adobe.dps.contentviewer.library.operation.FolioParse",
      "members/com.adobe.dps.contentviewer.library.operation.ArticleParse",
      "members/com.adobe.dps.contentviewer.library.operation.Operation",
      "members/com.adobe.dps.contentviewer.library.operation.OperationFactory",
      "members/com.adobe.dps.contentviewer.library.model.LibraryModel",
      "members/com.adobe.dps.contentviewer.model.Folio",
      "members/com.adobe.dps.contentviewer.model.Article",
      "members/com.adobe.dps.contentviewer.model.Section",
      "members/com.adobe.dps.contentviewer.model.OtherFolioPart",
      "members/com.adobe.dps.contentviewer.model.Subscription",
      "members/com.adobe.dps.contentviewer.library.CoverView",
      "members/com.adobe.dps.contentviewer.content.AssetView",
      "members/com.adobe.dps.contentviewer.content.HtmlAssetView",
      "members/com.adobe.dps.contentviewer.content.overlays.web.WebOverlayView",
      "members/com.adobe.dps.contentviewer.content.overlays.ScrollableFrameOverlayView",
      "members/com.adobe.dps.contentviewer.content.overlays.BackgroundAudioService",
      "members/com.adobe.dps.sdk.ViewerSdkService$SdkBinder",
      "members/com.adobe.dps.sdk.shims.FolioShim"
  };
  private static final Class<?>[] STATIC_INJECTIONS = { FolioViewUtils.class, BitmapFactory.class, BaseFolioDownload.class, FolioArchive.class, SignalingArrayList.class, SignalingHashMap.class, ContentImpl.class };
  private static final Class<?>[] INCLUDES = { };

  /**
   * The three booleans are positional (overrides, then complete and library after the includes
   * array), so a swapped pair still compiles; check the order against ModuleAdapter before
   * changing one.
   */
  public ApplicationModule$$ModuleAdapter() {
    // overrides = false, complete = true, library = true, as on the @Module of ApplicationModule.
    super(ApplicationModule.class, INJECTS, STATIC_INJECTIONS, false, INCLUDES, true, true);
  }

  @Override
  public void getBindings(BindingsGroup bindings, ApplicationModule module) {
    bindings.contributeProvidesBinding("com.adobe.dps.contentviewer.MainApplication", new ProvideMainApplicationProvidesAdapter(module));
    bindings.contributeProvidesBinding("android.app.Application", new ProvideApplicationProvidesAdapter(module));
    bindings.contributeProvidesBinding("android.content.Context", new ProvideContextProvidesAdapter(module));
    bindings.contributeProvidesBinding("dagger.ObjectGraph", new ProvideObjectGraphProvidesAdapter(module));
    bindings.contributeProvidesBinding("android.net.ConnectivityManager", new ProvideConnectivityManagerProvidesAdapter(module));
    bindings.contributeProvidesBinding("com.nostra13.universalimageloader.core.ImageLoader", new ProvideImageLoaderProvidesAdapter(module));
    bindings.contributeProvidesBinding("com.adobe.dps.contentviewer.auth.AuthenticationProvider", new ProvideAuthenticationProviderProvidesAdapter(module));
    bindings.contributeProvidesBinding("com.adobe.dps.contentviewer.library.operation.DownloadManager", new ProvideDownloadManagerProvidesAdapter(module));
  }

  /**
   * Pattern shared by the first six adapters: they have no dependencies, so they override neither
   * attach nor getDependencies. All of them except the ImageLoader one are unscoped, so each get()
   * calls the module method afresh.
   */
  public static final class ProvideMainApplicationProvidesAdapter extends ProvidesBinding<MainApplication> implements Provider<MainApplication> {
    private final ApplicationModule module;

    public ProvideMainApplicationProvidesAdapter(ApplicationModule module) {
      // The arguments are the key, the singleton flag (false, so the graph caches nothing), and
      // the module class and method names, which name the provide method this binding stands for.
      super("com.adobe.dps.contentviewer.MainApplication", false, "com.adobe.dps.contentviewer.ApplicationModule", "provideMainApplication");
      this.module = module;
      // Marks the binding as coming from a library module, matching library = true, so Dagger does
      // not flag it when no injected class uses it.
      setLibrary(true);
    }

    @Override
    public MainApplication get() {
      // Returns the same MainApplication on every call, since the module holds only one.
      return module.provideMainApplication();
    }
  }

  public static final class ProvideApplicationProvidesAdapter extends ProvidesBinding<Application> implements Provider<Application> {
    private final ApplicationModule module;

    public ProvideApplicationProvidesAdapter(ApplicationModule module) {
      super("android.app.Application", false, "com.adobe.dps.contentviewer.ApplicationModule", "provideApplication");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public Application get() {
      // This is the same object as the MainApplication binding, typed as Application.
      return module.provideApplication();
    }
  }

  public static final class ProvideContextProvidesAdapter extends ProvidesBinding<Context> implements Provider<Context> {
    private final ApplicationModule module;

    public ProvideContextProvidesAdapter(ApplicationModule module) {
      super("android.content.Context", false, "com.adobe.dps.contentviewer.ApplicationModule", "provideContext");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public Context get() {
      // This is not the field itself but whatever getApplicationContext returns for it.
      return module.provideContext();
    }
  }

  public static final class ProvideObjectGraphProvidesAdapter extends ProvidesBinding<ObjectGraph> implements Provider<ObjectGraph> {
    private final ApplicationModule module;

    public ProvideObjectGraphProvidesAdapter(ApplicationModule module) {
      super("dagger.ObjectGraph", false, "com.adobe.dps.contentviewer.ApplicationModule", "provideObjectGraph");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public ObjectGraph get() {
      // Hands out the graph the application holds at the moment of the call.
      return module.provideObjectGraph();
    }
  }

  public static final class ProvideConnectivityManagerProvidesAdapter extends ProvidesBinding<ConnectivityManager> implements Provider<ConnectivityManager> {
    private final ApplicationModule module;

    public ProvideConnectivityManagerProvidesAdapter(ApplicationModule module) {
      super("android.net.ConnectivityManager", false, "com.adobe.dps.contentviewer.ApplicationModule", "provideConnectivityManager");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public ConnectivityManager get() {
      return module.provideConnectivityManager();
    }
  }

  public static final class ProvideImageLoaderProvidesAdapter extends ProvidesBinding<ImageLoader> implements Provider<ImageLoader> {
    private final ApplicationModule module;

    public ProvideImageLoaderProvidesAdapter(ApplicationModule module) {
      // This is the only adapter passing true for singleton, matching @Singleton on
      // provideImageLoader: the graph keeps the first ImageLoader it gets and answers later
      // requests with it.
      super("com.nostra13.universalimageloader.core.ImageLoader", true, "com.adobe.dps.contentviewer.ApplicationModule", "provideImageLoader");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public ImageLoader get() {
      // Runs once per graph because of the singleton flag; provideImageLoader also guards its own
      // init against a second call.
      return module.provideImageLoader();
    }
  }

  /**
   * Needs an EntitlementService to build its result, so unlike the plain adapters it must be
   * linked through attach before get can run.
   */
  public static final class ProvideAuthenticationProviderProvidesAdapter extends ProvidesBinding<AuthenticationProvider> implements Provider<AuthenticationProvider> {
    private final ApplicationModule module;
    /**
     * Null until attach runs; get would throw NullPointerException before that.
     */
    private Binding<EntitlementService> entitlementService;

    public ProvideAuthenticationProviderProvidesAdapter(ApplicationModule module) {
      super("com.adobe.dps.contentviewer.auth.AuthenticationProvider", false, "com.adobe.dps.contentviewer.ApplicationModule", "provideAuthenticationProvider");
      this.module = module;
      setLibrary(true);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void attach(Linker linker) {
      // Asks the linker for the EntitlementService binding, naming ApplicationModule as the class
      // that requires it and passing this adapter's class loader for finding that binding. The
      // cast is unchecked because the string key carries no type.
      entitlementService = (Binding<EntitlementService>) linker.requestBinding("com.adobe.dps.contentviewer.entitlement.EntitlementService", ApplicationModule.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      // Reports the dependency so the graph's checks see the edge from AuthenticationProvider to
      // EntitlementService. Nothing goes into injectMembersBindings, since the provide method
      // needs no injected members.
      getBindings.add(entitlementService);
    }

    @Override
    public AuthenticationProvider get() {
      // Passes the linked EntitlementService to the module, which returns it unchanged as the
      // AuthenticationProvider.
      return module.provideAuthenticationProvider(entitlementService.get());
    }
  }

  /**
   * Same shape as the AuthenticationProvider adapter, with StackDownloadManager as the dependency.
   */
  public static final class ProvideDownloadManagerProvidesAdapter extends ProvidesBinding<DownloadManager> implements Provider<DownloadManager> {
    private final ApplicationModule module;
    private Binding<StackDownloadManager> stackDownloadManager;

    public ProvideDownloadManagerProvidesAdapter(ApplicationModule module) {
      super("com.adobe.dps.contentviewer.library.operation.DownloadManager", false, "com.adobe.dps.contentviewer.ApplicationModule", "provideDownloadManager");
      this.module = module;
      setLibrary(true);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void attach(Linker linker) {
      // The key has no "members/" prefix, so it asks for a StackDownloadManager instance rather
      // than for member injection into one.
      stackDownloadManager = (Binding<StackDownloadManager>) linker.requestBinding("com.adobe.dps.contentviewer.library.operation.StackDownloadManager", ApplicationModule.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(stackDownloadManager);
    }

    @Override
    public DownloadManager get() {
      // Returns the StackDownloadManager instance itself, typed as DownloadManager.
      return module.provideDownloadManager(stackDownloadManager.get());
    }
  }
}
