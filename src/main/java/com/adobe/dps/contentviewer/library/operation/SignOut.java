/*
 * Signs the user out and then reconciles the library's folios with the signed-out state. doWork
 * logs out and then branches on the settings service. In Adobe Content Viewer mode,
 * doWorkForAdobeContentViewer cancels downloads and removes uninstalled folios. Otherwise, folios
 * are grouped by product id and paid downloads are cancelled. Entitlements are then refreshed from
 * the entitlement service when the device is online; when it is offline or the fetch fails,
 * clearIntegratorEntitlements removes only integrator entitlements. Folio updates pass the
 * inherited _key, and the library model is persisted only when some update reports a change.
 */
package com.adobe.dps.contentviewer.library.operation;

import com.adobe.dps.contentviewer.auth.AuthenticationProvider;
import com.adobe.dps.contentviewer.configuration.SettingsService;
import com.adobe.dps.contentviewer.debug.log.DpsLog;
import com.adobe.dps.contentviewer.debug.log.DpsLogCategory;
import com.adobe.dps.contentviewer.entitlement.Entitlement;
import com.adobe.dps.contentviewer.entitlement.EntitlementService;
import com.adobe.dps.contentviewer.entitlement.exceptions.EntitlementException;
import com.adobe.dps.contentviewer.library.model.LibraryModel;
import com.adobe.dps.contentviewer.model.Folio;
import com.adobe.dps.contentviewer.model.vo.FolioDescriptor;
import com.adobe.dps.contentviewer.persistence.PersistenceManager;
import com.adobe.dps.contentviewer.utils.NetworkUtils;
import com.google.common.base.Strings;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.inject.Inject;

/**
 * An <tt>Operation</tt> that signs the user out and updates or clears the entitlements of the
 * folios owned by the <tt>LibraryModel</tt>.
 */
public class SignOut extends Operation<Void> {
    
    @Inject AuthenticationProvider _authenticationProvider;
    @Inject EntitlementService _entitlementService;
    @Inject LibraryModel _libraryModel;
    @Inject NetworkUtils _networkUtils;
    @Inject PersistenceManager _persistenceManager;
    @Inject SettingsService _settingsService;

    /**
     * Constructs an instance of the <tt>SignOut</tt> class.
     */
    protected SignOut() {
        super(true);
    }
    
    @Override
    public void postConstruct() {
        super.postConstruct();

        // Uses the injected _libraryModel, so injection must be complete before postConstruct
        // runs.
        setOwner(_libraryModel);
    }

    // Operation overrides

    @Override
    protected void doWork() throws Throwable {
        // Accumulates whether any updateWith call changed a folio; it decides the persist at the
        // end.
        boolean commit = false;

        // Logout runs before either branch, so any entitlement fetch below happens after the user
        // is signed out.
        this._authenticationProvider.logout();
        
        if (this._settingsService.isAdobeContentViewer()) {
            doWorkForAdobeContentViewer();
        } else {
        
            // A multimap, because several folios can share one product id. Hash-based, so the same
            // folio added twice under one id is stored only once.
            Multimap<String, Folio> productIdToFolioMap = HashMultimap.create();
            for (Folio folio: this._libraryModel.getFolios().values()) {
                // If a folio has no productID, ignore it.
                if (Strings.isNullOrEmpty(folio.getProductId())) {
                    continue;
                }
                // The folio is mapped before the download check, so downloading folios still take
                // part in entitlement reconciliation.
                productIdToFolioMap.put(folio.getProductId(), folio);
                /*
                 * Cancel the running download of any non-free folio that is downloading
                 * and has an entitlement type set.
                 */
                if (folio.isFree() || !folio.isDownloading()
                        || folio.getEntitlementType() == null) {
                    continue;
                }
                Operation operation = folio.getCurrentStateChangingOperation();
                if (operation != null
                        && (operation instanceof BaseFolioDownload)) {
                    operation.cancel();
                }
            }

            // Fetch the entitlements to update the folios. If we can't obtain the list of entitlements,
            // just remove the entitlements of integrator folios.
            if (this._networkUtils.isOnline()) {
                try {
                    List<Entitlement> entitlements = this._entitlementService.getEntitlements();
                    if (entitlements != null) {
                        for (Entitlement ent : entitlements) {
                            // A Guava multimap returns an empty collection for an unknown key,
                            // never null, so isEmpty is enough here.
                            Collection<Folio> folios = productIdToFolioMap.get(ent.productId);
                            if (!folios.isEmpty()) {
                                for (Folio folio : folios) {
                                    FolioDescriptor folioDescriptor = new FolioDescriptor();
                                    folioDescriptor.id           = folio.getId();
                                    // nullToEmpty keeps null entitlement fields out of the
                                    // descriptor.
                                    folioDescriptor.entitlementType = Strings.nullToEmpty(ent.type);
                                    folioDescriptor.subscriberId = Strings.nullToEmpty(ent.subscriberId);
                                    folioDescriptor.subscriberType = Strings.nullToEmpty(ent.subscriberType);
                                    // updateWith is placed before the ||, so it runs for every
                                    // folio; the reverse order would skip updates once commit
                                    // became true.
                                    commit = folio.updateWith(_key, folioDescriptor) || commit;
                                }
                                // Removing the id leaves in the map only folios that got no
                                // entitlement. For example, with folios for products A and B and
                                // an entitlement only for A, the B folios are cleared below. A
                                // second entitlement for A finds an empty collection and is logged
                                // as an error.
                                productIdToFolioMap.removeAll(ent.productId);
                            } else {
                                DpsLog.e(DpsLogCategory.AUTHENTICATION, "A pending update for folio with product id %s" +
                                        "could not complete because the folio could not be found.", ent.productId);
                            }
                        }

                        // Clear out any entitlements that we weren't able to update.
                        for (Folio folio : productIdToFolioMap.values()) {
                            // Only the id and an empty entitlement type are set; the subscriber
                            // fields keep their defaults.
                            FolioDescriptor folioDescriptor = new FolioDescriptor();
                            folioDescriptor.id           = folio.getId();
                            folioDescriptor.entitlementType = "";
                            commit = folio.updateWith(_key, folioDescriptor) || commit;
                        }
                    }
                } catch (EntitlementException e) {
                    DpsLog.e(DpsLogCategory.AUTHENTICATION, e, "exception while trying to get entitlements.");

                    // Folios that were already updated have been removed from the map, so only the
                    // remaining ones are cleared, and an earlier commit stays true.
                    if (clearIntegratorEntitlements(productIdToFolioMap.values()) || commit) {
                        commit = true;
                    }
                }
            } else {
                // When offline, only integrator entitlements are cleared; other folios keep their
                // entitlement type.
                if (clearIntegratorEntitlements(productIdToFolioMap.values())) {
                    commit = true;
                }
            }
            
            
            // Persist models.
            if (commit) {
                this._libraryModel.persist();
            }
        }
    }

    /**
     * Cancels every download regardless of price or entitlement and removes every folio that is
     * not installed; entitlements are never touched on this path.
     */
    private void doWorkForAdobeContentViewer() throws Throwable {
        List<Folio> folios = new ArrayList<Folio>();
        for (Folio folio: this._libraryModel.getFolios().values()) {
            
            /*
             * cancel the folio operation.
             */

            Operation operation = folio.getCurrentStateChangingOperation();
            // instanceof is false for null, so folios with no running operation need no separate
            // check.
            if (operation instanceof BaseFolioDownload) {
                operation.cancel();
            }
            if (folio.isInstalled() == false) {
                folios.add(folio);
            }
        }

        // When nothing is removed, the model is not persisted.
        if (folios.size() > 0) {
            this._libraryModel.removeFolios(_key, folios);
            // Persist models.
            this._libraryModel.persist();
            // Each removed folio's own stored data is unpersisted only after the library model has
            // been saved without it.
            for (Folio folio: folios) {
                folio.unpersist();
            }
        }
    }
    
    /**
     * Returns true if updateWith reported a change for any integrator folio. Calling equals on the
     * literal handles folios whose entitlement type is null.
     */
    private boolean clearIntegratorEntitlements(Collection<Folio> folios) {
        boolean commit = false;
        for (Folio folio : folios) {
            if ("integrator".equals(folio.getEntitlementType())) {
                FolioDescriptor folioDescriptor = new FolioDescriptor();
                folioDescriptor.id = folio.getId();
                folioDescriptor.entitlementType = "";
                // Same ordering as in doWork, so every integrator folio is updated even after
                // commit becomes true.
                commit = folio.updateWith(_key, folioDescriptor) || commit;
            }
        }
        return commit;
    }
}
