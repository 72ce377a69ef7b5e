package com.adobe.dps.contentviewer.library.preview;

import com.adobe.dps.contentviewer.distribution.DistributionService;
import com.adobe.dps.contentviewer.image.BitmapFactory;
import com.adobe.dps.contentviewer.persistence.ApplicationOpenHelper;
import com.adobe.dps.contentviewer.signal.SignalFactory;
import com.adobe.dps.contentviewer.utils.FileUtils;
import com.adobe.dps.contentviewer.utils.concurrent.BackgroundExecutor;
import com.adobe.dps.contentviewer.utils.factories.StreamFactory;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code dagger.internal.Binding} implementation which uses constructor and field injection to inject instances of {@link FolioPreviewProviderDependencyFactory}.
 */
public final class FolioPreviewProviderDependencyFactory$$InjectAdapter extends Binding<FolioPreviewProviderDependencyFactory> implements MembersInjector<FolioPreviewProviderDependencyFactory>, Provider<FolioPreviewProviderDependencyFactory> {
    private Binding<SignalFactory> signalFactory;
    private Binding<BackgroundExecutor> executor;
    private Binding<FileUtils> fileUtils;
    private Binding<BitmapFactory> bitmapFactory;
    private Binding<StreamFactory> streamFactory;
    private Binding<DistributionService> distributionService;
    private Binding<ApplicationOpenHelper> helper;

    public FolioPreviewProviderDependencyFactory$$InjectAdapter() {
        // The keys are fully qualified class names, and true marks the binding as a singleton,
        // matching @Singleton on the class.
        super("com.adobe.dps.contentviewer.library.preview.FolioPreviewProviderDependencyFactory", "members/com.adobe.dps.contentviewer.library.preview.FolioPreviewProviderDependencyFactory", true, FolioPreviewProviderDependencyFactory.class);
    }

    /**
     * Used internally to link bindings/providers together at run time
     * according to their dependencies. This method is only called by the 
     * injector.
     *
     * @param linker the linker used to link your bindings/providers
     */
    @SuppressWarnings("unchecked")
    @Override
    public void attach(Linker linker) {
        // These key strings must match the fully qualified type names. All are requested here even
        // though helper is used only for member injection.
        signalFactory = (Binding<SignalFactory>) linker.requestBinding("com.adobe.dps.contentviewer.signal.SignalFactory", FolioPreviewProviderDependencyFactory.class);
        executor = (Binding<BackgroundExecutor>) linker.requestBinding("com.adobe.dps.contentviewer.utils.concurrent.BackgroundExecutor", FolioPreviewProviderDependencyFactory.class);
        fileUtils = (Binding<FileUtils>) linker.requestBinding("com.adobe.dps.contentviewer.utils.FileUtils", FolioPreviewProviderDependencyFactory.class);
        bitmapFactory = (Binding<BitmapFactory>) linker.requestBinding("com.adobe.dps.contentviewer.image.BitmapFactory", FolioPreviewProviderDependencyFactory.class);
        streamFactory = (Binding<StreamFactory>) linker.requestBinding("com.adobe.dps.contentviewer.utils.factories.StreamFactory", FolioPreviewProviderDependencyFactory.class);
        distributionService = (Binding<DistributionService>) linker.requestBinding("com.adobe.dps.contentviewer.distribution.DistributionService", FolioPreviewProviderDependencyFactory.class);
        helper = (Binding<ApplicationOpenHelper>) linker.requestBinding("com.adobe.dps.contentviewer.persistence.ApplicationOpenHelper", FolioPreviewProviderDependencyFactory.class);
    }

    /**
     * Used internally to collect the bindings this binding depends on.
     * This method is only called by the injector.
     *
     * @param getBindings receives the bindings needed by {@link #get()}.
     * @param injectMembersBindings receives the bindings needed by {@link #injectMembers}.
     */
    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        getBindings.add(signalFactory);
        getBindings.add(executor);
        getBindings.add(fileUtils);
        getBindings.add(bitmapFactory);
        getBindings.add(streamFactory);
        getBindings.add(distributionService);
        // helper is not a constructor argument, so it is reported among the member-injection
        // dependencies rather than with the constructor ones.
        injectMembersBindings.add(helper);
    }

    /**
     * Returns a new instance of {@link FolioPreviewProviderDependencyFactory} with its
     * injected members set.
     */
    @Override
    public FolioPreviewProviderDependencyFactory get() {
        // Argument order must match the constructor's parameter order.
        FolioPreviewProviderDependencyFactory result = new FolioPreviewProviderDependencyFactory(signalFactory.get(), executor.get(), fileUtils.get(), bitmapFactory.get(), streamFactory.get(), distributionService.get());
        // Runs before the instance is returned, so _helper is set before any caller can reach
        // createDiskCache.
        injectMembers(result);
        return result;
    }

    /**
     * Injects the {@code @Inject} annotated fields in the given instance.
     *
     * @param object the instance in which to inject members.
     */
    @Override
    public void injectMembers(FolioPreviewProviderDependencyFactory object) {
        // Overwrites the field on each call, including when the injector invokes this on an
        // existing instance.
        object._helper = helper.get();
    }

}
