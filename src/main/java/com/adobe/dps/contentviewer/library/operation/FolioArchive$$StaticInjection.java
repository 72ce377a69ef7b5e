/*
 * Sets FolioArchive's static PersistenceManager: attach resolves its binding and inject then
 * assigns it, which must happen before FolioArchive.getDao is first called.
 */
package com.adobe.dps.contentviewer.library.operation;

import com.adobe.dps.contentviewer.persistence.PersistenceManager;

import dagger.internal.Binding;
import dagger.internal.Linker;
import dagger.internal.StaticInjection;

/**
 * Static injector for FolioArchive
 */
public final class FolioArchive$$StaticInjection extends StaticInjection {

        private Binding<PersistenceManager> _persistenceManager;

        @Override public void attach(Linker linker) {
            _persistenceManager = (Binding<PersistenceManager>) linker.requestBinding("com.adobe.dps.contentviewer.persistence.PersistenceManager", FolioArchive.class);
        }

        @Override public void inject() {
            // Without this assignment getDao would dereference a null manager when it first builds
            // the DAO.
            FolioArchive._persistenceManager = _persistenceManager.get();
        }
    }
