package com.adobe.dps.contentviewer.library.preview;

import com.adobe.dps.contentviewer.signal.SignalFactory;
import com.adobe.dps.contentviewer.utils.concurrent.BackgroundExecutor;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code dagger.internal.Binding} implementation which uses constructor injection to inject instances of {@link FolioPreviewProvider}.
 */
public final class FolioPreviewProvider$$InjectAdapter extends Binding<FolioPreviewProvider> implements Provider<FolioPreviewProvider> {
    private Binding<FolioPreviewProviderDependencyFactory> dependencyFactory;
    private Binding<SignalFactory> signalFactory;
    private Binding<BackgroundExecutor> executor;

    public FolioPreviewProvider$$InjectAdapter() {
        // The keys are fully qualified class names, and true marks the binding as a singleton,
        // matching @Singleton on the class.
        super("com.adobe.dps.contentviewer.library.preview.FolioPreviewProvider", "members/com.adobe.dps.contentviewer.library.preview.FolioPreviewProvider", true, FolioPreviewProvider.class);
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
        // These key strings must match the fully qualified type names; moving or renaming a type
        // requires updating them.
        dependencyFactory = (Binding<FolioPreviewProviderDependencyFactory>) linker.requestBinding("com.adobe.dps.contentviewer.library.preview.FolioPreviewProviderDependencyFactory", FolioPreviewProvider.class);
        signalFactory = (Binding<SignalFactory>) linker.requestBinding("com.adobe.dps.contentviewer.signal.SignalFactory", FolioPreviewProvider.class);
        executor = (Binding<BackgroundExecutor>) linker.requestBinding("com.adobe.dps.contentviewer.utils.concurrent.BackgroundExecutor", FolioPreviewProvider.class);
    }

    /**
     * Used internally to collect the bindings this binding depends on.
     * This method is only called by the injector.
     *
     * @param getBindings receives the bindings needed by {@link #get()}.
     * @param injectMembersBindings receives the bindings needed for member injection.
     */
    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // All three are constructor arguments. The class has no injected fields, so
        // injectMembersBindings stays empty.
        getBindings.add(dependencyFactory);
        getBindings.add(signalFactory);
        getBindings.add(executor);
    }

    /**
     * Returns a new instance of {@link FolioPreviewProvider} built from the bound dependencies.
     */
    @Override
    public FolioPreviewProvider get() {
        // Argument order must match the constructor's parameter order.
        return new FolioPreviewProvider(dependencyFactory.get(), signalFactory.get(), executor.get());
    }

}
