/*
 * Wires the seven service fields of GetFolioInfo into Dagger's object graph. attach asks the
 * Linker for one binding per field, plus a members binding for the Operation superclass.
 * getDependencies reports all eight bindings so the graph can check them. injectMembers pulls an
 * instance from each binding into the object's package-visible fields, then hands the object to
 * the superclass binding. attach must run before injectMembers, because every binding field stays
 * null until it does.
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
 * A {@code Binding<GetFolioInfo>} implementation which injects members to GetFolioInfo.
 */
public final class GetFolioInfo$$InjectAdapter extends Binding<GetFolioInfo>
        implements MembersInjector<GetFolioInfo> {
    /**
     * Each field holds the binding that supplies the GetFolioInfo field of the same name; all of
     * them are set only in attach.
     */
    private Binding<PersistenceManager> _persistenceManager;
    private Binding<PurchasingServiceFactory> _purchasingServiceFactory;
    private Binding<EntitlementService> _entitlementService;
    private Binding<RenditionUtils> _renditionUtils;
    private Binding<DistributionService> _distributionService;
    private Binding<FolioFactory> _folioFactory;
    private Binding<SettingsService> _settingsService;
    /**
     * Members binding for Operation, so fields that GetFolioInfo inherits are injected too.
     */
    private Binding<Operation> supertype;

    public GetFolioInfo$$InjectAdapter() {
        // No provide key is passed, so this binding only injects members into an existing
        // GetFolioInfo and never constructs one; it is not a singleton, and GetFolioInfo is named
        // as the requester.
        super(null, "members/com.adobe.dps.contentviewer.library.operation.GetFolioInfo", false, GetFolioInfo.class);
    }

    /**
     * Used internally to link bindings/providers together at run time
     * according to their dependency graph.
     */
    @SuppressWarnings("unchecked")
    @Override public void attach(Linker linker) {
        // Keys are fully qualified class names; the cast is unchecked because requestBinding
        // returns an untyped binding.
        _persistenceManager = (Binding<PersistenceManager>) linker.requestBinding("com.adobe.dps.contentviewer.persistence.PersistenceManager", GetFolioInfo.class);
        _purchasingServiceFactory = (Binding<PurchasingServiceFactory>) linker.requestBinding("com.adobe.dps.contentviewer.purchasing.PurchasingServiceFactory", GetFolioInfo.class);
        _entitlementService = (Binding<EntitlementService>) linker.requestBinding("com.adobe.dps.contentviewer.entitlement.EntitlementService", GetFolioInfo.class);
        _renditionUtils = (Binding<RenditionUtils>) linker.requestBinding("com.adobe.dps.contentviewer.utils.RenditionUtils", GetFolioInfo.class);
        _distributionService = (Binding<DistributionService>) linker.requestBinding("com.adobe.dps.contentviewer.distribution.DistributionService", GetFolioInfo.class);
        _folioFactory = (Binding<FolioFactory>) linker.requestBinding("com.adobe.dps.contentviewer.model.FolioFactory", GetFolioInfo.class);
        _settingsService = (Binding<SettingsService>) linker.requestBinding("com.adobe.dps.contentviewer.configuration.SettingsService", GetFolioInfo.class);
        // The two extra flags relax the lookup for the superclass members binding compared with
        // the plain field requests above.
        supertype = (Binding<Operation>) linker.requestBinding("members/com.adobe.dps.contentviewer.library.operation.Operation", GetFolioInfo.class, false, true);
    }

    /**
     * Returns the binding's member dependencies.
     */
    @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // All eight go into the members-injection set and none into the get set, matching a
        // binding that only injects members.
        injectMembersBindings.add(_persistenceManager);
        injectMembersBindings.add(_purchasingServiceFactory);
        injectMembersBindings.add(_entitlementService);
        injectMembersBindings.add(_renditionUtils);
        injectMembersBindings.add(_distributionService);
        injectMembersBindings.add(_folioFactory);
        injectMembersBindings.add(_settingsService);
        injectMembersBindings.add(supertype);
    }

    /**
     * Injects any member fields on the given object.
     */
    @Override public void injectMembers(GetFolioInfo object) {
        // Fields are assigned from get() in declaration order; each binding decides whether it
        // returns a shared or a new instance.
        object._persistenceManager = _persistenceManager.get();
        object._purchasingServiceFactory = _purchasingServiceFactory.get();
        object._entitlementService = _entitlementService.get();
        object._renditionUtils = _renditionUtils.get();
        object._distributionService = _distributionService.get();
        object._folioFactory = _folioFactory.get();
        object._settingsService = _settingsService.get();
        // Superclass members are injected last, after this class's own fields.
        supertype.injectMembers(object);
    }

}
