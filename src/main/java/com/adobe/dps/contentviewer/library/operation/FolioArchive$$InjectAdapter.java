/*
 * Builds FolioArchive instances for the dependency-injection graph and fills their injected
 * fields. The Linker first calls attach to resolve each dependency by its key string, and
 * getDependencies then reports those bindings so they are linked before this one. After linking,
 * get constructs an object and passes it to injectMembers, which sets the seven FolioArchive
 * fields and then hands the same object to Operation's members binding for the fields it declares.
 * Each resolved binding is held in a field of this adapter and shared by every instance it builds.
 */
package com.adobe.dps.contentviewer.library.operation;

import com.adobe.dps.contentviewer.auth.AuthenticationProvider;
import com.adobe.dps.contentviewer.configuration.SettingsService;
import com.adobe.dps.contentviewer.content.MediaPlaybackManager;
import com.adobe.dps.contentviewer.library.model.LibraryModel;
import com.adobe.dps.contentviewer.utils.FileUtils;
import com.adobe.dps.contentviewer.utils.concurrent.BackgroundExecutor;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Binding for FolioArchive that creates instances and injects its fields and those of Operation.
 */
public final class FolioArchive$$InjectAdapter extends Binding<FolioArchive> implements Provider<FolioArchive>,
                MembersInjector<FolioArchive> {
        private Binding<FileUtils> _fileUtils;
        private Binding<SettingsService> _settingsService;
        private Binding<AuthenticationProvider> _authenticationProvider;
        private Binding<LibraryModel> _libraryModel;
        private Binding<BackgroundExecutor> _executor;
        private Binding<DownloadManager> _downloadManager;
        private Binding<MediaPlaybackManager> _mediaPlaybackManager;
        private Binding<Operation> supertype;

        public FolioArchive$$InjectAdapter() {
            // Uses the class name as the provide key and a "members/" key for field injection; the
            // false flag means the binding is not a singleton, so each get() builds a fresh
            // object.
            super("com.adobe.dps.contentviewer.library.operation.FolioArchive", "members/com.adobe.dps.contentviewer.library.operation.FolioArchive", false, FolioArchive.class);
        }

        /**
         * Used internally to link bindings/providers together at run time
         * according to their dependency graph.
         */
        @SuppressWarnings("unchecked")
        @Override public void attach(Linker linker) {
            // Each key string must match the fully qualified name a module provides; renaming a
            // dependency class without changing its key here leaves the binding unresolved at link
            // time.
            _fileUtils = (Binding<FileUtils>) linker.requestBinding("com.adobe.dps.contentviewer.utils.FileUtils", FolioArchive.class);
            _settingsService = (Binding<SettingsService>) linker.requestBinding("com.adobe.dps.contentviewer.configuration.SettingsService", FolioArchive.class);
            _authenticationProvider = (Binding<AuthenticationProvider>) linker.requestBinding("com.adobe.dps.contentviewer.auth.AuthenticationProvider", FolioArchive.class);
            _libraryModel = (Binding<LibraryModel>) linker.requestBinding("com.adobe.dps.contentviewer.library.model.LibraryModel", FolioArchive.class);
            _executor = (Binding<BackgroundExecutor>) linker.requestBinding("com.adobe.dps.contentviewer.utils.concurrent.BackgroundExecutor", FolioArchive.class);
            _downloadManager = (Binding<DownloadManager>) linker.requestBinding("com.adobe.dps.contentviewer.library.operation.DownloadManager", FolioArchive.class);
            _mediaPlaybackManager = (Binding<MediaPlaybackManager>) linker.requestBinding("com.adobe.dps.contentviewer.content.MediaPlaybackManager", FolioArchive.class);
            // The "members/" prefix asks for Operation's field injector rather than a provider, so
            // the superclass's fields are filled on this same object instead of a new Operation
            // being built.
            supertype = (Binding<Operation>) linker.requestBinding("members/com.adobe.dps.contentviewer.library.operation.Operation", FolioArchive.class, false, true);
        }

        /**
         * Adds this binding's direct dependencies to {@code injectMembersBindings}. These dependencies must be linked before this binding can be linked.
         */
        @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
            // All eight bindings go in the members set and none in getBindings, because they are
            // used only to fill fields and the constructor takes no arguments.
            injectMembersBindings.add(_fileUtils);
            injectMembersBindings.add(_settingsService);
            injectMembersBindings.add(_authenticationProvider);
            injectMembersBindings.add(_libraryModel);
            injectMembersBindings.add(_executor);
            injectMembersBindings.add(_downloadManager);
            injectMembersBindings.add(_mediaPlaybackManager);
            injectMembersBindings.add(supertype);
        }

        /**
         * Returns a new, fully injected instance of {@code FolioArchive}.
         */
        @Override public FolioArchive get() {
            // The constructor is protected, so only code in this package, such as this adapter,
            // can create the object before injecting it.
            FolioArchive result = new FolioArchive();
            injectMembers(result);
            return result;
        }

        /**
         * Injects any {@code @Inject} annotated fields in the given instance {@code FolioArchive}.
         */
        @Override public void injectMembers(FolioArchive object) {
            object._fileUtils = _fileUtils.get();
            object._settingsService = _settingsService.get();
            object._authenticationProvider = _authenticationProvider.get();
            object._libraryModel = _libraryModel.get();
            object._executor = _executor.get();
            object._downloadManager = _downloadManager.get();
            object._mediaPlaybackManager = _mediaPlaybackManager.get();
            // Runs after the subclass fields are set, so Operation's injected fields are filled
            // last on the same instance.
            supertype.injectMembers(object);
        }
}
