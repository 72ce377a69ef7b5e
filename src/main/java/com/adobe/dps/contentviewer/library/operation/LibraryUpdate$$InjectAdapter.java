/*
 * Wires the injected collaborators into a LibraryUpdate operation through Dagger's runtime binding
 * protocol. The linker first calls attach, which resolves one binding per dependency by its key.
 * getDependencies then reports all of them as members-injection dependencies, including the
 * members binding for the Operation supertype. injectMembers finally copies each resolved instance
 * into the operation's package-visible fields and then delegates to the supertype binding. attach
 * must run before the other two methods, because until then every binding field is null.
 */
package com.adobe.dps.contentviewer.library.operation;

import com.adobe.dps.contentviewer.configuration.SettingsService;
import com.adobe.dps.contentviewer.distribution.DistributionService;
import com.adobe.dps.contentviewer.entitlement.EntitlementService;
import com.adobe.dps.contentviewer.model.FolioFactory;
import com.adobe.dps.contentviewer.persistence.PersistenceManager;
import com.adobe.dps.contentviewer.purchasing.PurchasingServiceFactory;
import com.adobe.dps.contentviewer.utils.RenditionUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * Dagger binding that injects the members of a LibraryUpdate operation.
 */
public final class LibraryUpdate$$InjectAdapter extends Binding<LibraryUpdate> implements MembersInjector<LibraryUpdate> {
    private Binding<PersistenceManager> _persistenceManager;
    private Binding<PurchasingServiceFactory> _purchasingServiceFactory;
    private Binding<EntitlementService> _entitlementService;
    private Binding<RenditionUtils> _renditionUtils;
    private Binding<DistributionService> _distributionService;
    private Binding<FolioFactory> _folioFactory;
    private Binding<SettingsService> _settingsService;
    /**
     * Members-injection binding for the Operation superclass, so that fields declared there are
     * also filled.
     */
    private Binding<Operation> supertype;

    public LibraryUpdate$$InjectAdapter() {
        // A null provide key makes this a members-only binding: it can inject an existing
        // LibraryUpdate but never construct one, and false marks it as not a singleton.
        super(null, "members/com.adobe.dps.contentviewer.library.operation.LibraryUpdate", false, LibraryUpdate.class);
    }

    @Override
    public void attach(Linker linker) {
        _persistenceManager = (Binding<PersistenceManager>) linker.requestBinding("com.adobe.dps.contentviewer.persistence.PersistenceManager", LibraryUpdate.class);
        _purchasingServiceFactory = (Binding<PurchasingServiceFactory>) linker.requestBinding("com.adobe.dps.contentviewer.purchasing.PurchasingServiceFactory", LibraryUpdate.class);
        _entitlementService = (Binding<EntitlementService>) linker.requestBinding("com.adobe.dps.contentviewer.entitlement.EntitlementService", LibraryUpdate.class);
        _renditionUtils = (Binding<RenditionUtils>) linker.requestBinding("com.adobe.dps.contentviewer.utils.RenditionUtils", LibraryUpdate.class);
        _distributionService = (Binding<DistributionService>) linker.requestBinding("com.adobe.dps.contentviewer.distribution.DistributionService", LibraryUpdate.class);
        _folioFactory = (Binding<FolioFactory>) linker.requestBinding("com.adobe.dps.contentviewer.model.FolioFactory", LibraryUpdate.class);
        _settingsService = (Binding<SettingsService>) linker.requestBinding("com.adobe.dps.contentviewer.configuration.SettingsService", LibraryUpdate.class);
        // Requested by its members key, so it injects Operation's fields into an existing instance
        // rather than providing a new Operation.
        supertype = (Binding<Operation>) linker.requestBinding("members/com.adobe.dps.contentviewer.library.operation.Operation", LibraryUpdate.class, false, true);
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // All eight go into the members-injection set and none into the get set, because this
        // binding never creates instances itself.
        injectMembersBindings.add(_persistenceManager);
        injectMembersBindings.add(_purchasingServiceFactory);
        injectMembersBindings.add(_entitlementService);
        injectMembersBindings.add(_renditionUtils);
        injectMembersBindings.add(_distributionService);
        injectMembersBindings.add(_folioFactory);
        injectMembersBindings.add(_settingsService);
        injectMembersBindings.add(supertype);
    }

    @Override
    public void injectMembers(LibraryUpdate object) {
        // Each get() returns whatever the resolved binding supplies, so scoping and sharing of
        // these services are decided by those bindings, not here.
        object._persistenceManager = _persistenceManager.get();
        object._purchasingServiceFactory = _purchasingServiceFactory.get();
        object._entitlementService = _entitlementService.get();
        object._renditionUtils = _renditionUtils.get();
        object._distributionService = _distributionService.get();
        object._folioFactory = _folioFactory.get();
        object._settingsService = _settingsService.get();
        // Supertype injection runs last, after this class's own seven fields have been assigned.
        supertype.injectMembers(object);
    }
}
