/*
 * Refreshes the local folio library against the distribution server and the purchasing and
 * entitlement services, then persists any change once at the end. doWork drives the whole run. It
 * snapshots the model's folios into _pendingRemovals, fetches the folio list and reconciles added,
 * updated and vanished folios. Outside content-viewer mode it then reconciles store receipts,
 * subscriptions, entitlements and prices for the paid folios collected in _pendingFolioUpdates,
 * which is keyed by product ID. The helpers read and shrink these two working maps, so the maps
 * only hold data during doWork and are nulled before it returns. Cancellation is checked between
 * the slow steps. A distribution failure is shown to the user and rethrown only after the rest of
 * the update has run.
 */
package com.adobe.dps.contentviewer.library.operation;

import android.app.Activity;
import android.app.AlertDialog;

import com.adobe.dps.contentviewer.LibraryActivity;
import com.adobe.dps.contentviewer.MainApplication;
import com.adobe.dps.contentviewer.R;
import com.adobe.dps.contentviewer.ViewerException;
import com.adobe.dps.contentviewer.ViewerExceptionCode;
import com.adobe.dps.contentviewer.configuration.SettingsService;
import com.adobe.dps.contentviewer.debug.log.DpsLog;
import com.adobe.dps.contentviewer.debug.log.DpsLogCategory;
import com.adobe.dps.contentviewer.distribution.DistributionService;
import com.adobe.dps.contentviewer.entitlement.Entitlement;
import com.adobe.dps.contentviewer.entitlement.EntitlementService;
import com.adobe.dps.contentviewer.entitlement.exceptions.EntitlementException;
import com.adobe.dps.contentviewer.library.model.LibraryModel;
import com.adobe.dps.contentviewer.library.operation.exceptions.DistributionException;
import com.adobe.dps.contentviewer.model.Folio;
import com.adobe.dps.contentviewer.model.FolioFactory;
import com.adobe.dps.contentviewer.model.Subscription;
import com.adobe.dps.contentviewer.model.vo.FolioDescriptor;
import com.adobe.dps.contentviewer.persistence.PersistenceManager;
import com.adobe.dps.contentviewer.purchasing.Product;
import com.adobe.dps.contentviewer.purchasing.PurchasingServiceFactory;
import com.adobe.dps.contentviewer.purchasing.Receipt;
import com.adobe.dps.contentviewer.utils.HttpUtils;
import com.adobe.dps.contentviewer.utils.RenditionUtils;
import com.google.common.base.Strings;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.Iterables;
import com.google.common.collect.Multimap;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

public class LibraryUpdate extends Operation<Void> {

    @Inject PurchasingServiceFactory _purchasingServiceFactory;
    @Inject EntitlementService _entitlementService;
    @Inject DistributionService _distributionService;
    @Inject RenditionUtils _renditionUtils;
    @Inject PersistenceManager _persistenceManager;
    @Inject FolioFactory _folioFactory;
    @Inject SettingsService _settingsService;

    private LibraryModel _libraryModel;
    Map<String, Folio> _pendingRemovals = null; //A local, CLONED copy of the model's version of folios. Populated by LibraryUpdate
    Multimap<String, FolioDescriptor> _pendingFolioUpdates = null;  //Descriptors of paid folios awaiting price/entitlement updates, keyed by product ID. Populated by LibraryUpdate

    public LibraryUpdate(LibraryModel libraryModel) {
        super(true);
        _libraryModel = libraryModel;
        _isCancelable = true;
    }

    @Override
    public void postConstruct() {
        super.postConstruct();
        this.setOwner(_libraryModel);
    }

    @Override
    public void doWork() throws Throwable {
        boolean changed = false;

        // Every local folio starts as a removal candidate; processing the server list takes out
        // each one the server still lists, so whatever remains was dropped server side.
        _pendingRemovals = _libraryModel.getFolios().clone();
        // A new multimap is created for each run; one product ID can map to several descriptors,
        // while an identical key and descriptor pair is stored once.
        _pendingFolioUpdates = HashMultimap.create();

        // Run through the Publication Server Library Update
        DistributionService.GetFoliosResponse folios = null;
        DistributionException distributionException = null;

        // In content-viewer mode without authentication no request is made, so folios stays null
        // and the else branch below only queues existing paid folios.
        if (_settingsService.isAdobeContentViewer() && !_distributionService.isAuthenticated()) {
            //Do nothing
        }
        else {
            // Sending the stored last-modified date lets the server answer 304 when nothing
            // changed, a case handled separately below.
            folios = _distributionService.getFolios(_libraryModel.getServerLastModifiedDate(), _settingsService.getSupportedRenditionsAsServerString());

            try {
                checkResponse(folios);
            } catch (DistributionException e) {
                distributionException = e;
                // The exception is kept rather than thrown so the update still finishes on local
                // data; it is rethrown at the very end of doWork.
                handleException(distributionException, folios);
            }
        }

        DpsLog.d(DpsLogCategory.LIBRARY_UPDATE, "[After 1A] LibraryUpdate: checkForInterruption()");
        this.checkForInterruption();



        // Only a successful response with descriptors is reconciled against the snapshot; a 304, a
        // null response or an error code keeps the current list and just queues its paid folios
        // for price and entitlement refresh.
        if (folios != null && folios.descriptors != null && HttpUtils.isHttpSuccessful(folios.responseCode)) {
            changed = processLatestFolioList(folios);
        }
        else {
            // Only a "not modified" response lets us prune folios that are no longer available.
            if (folios != null && folios.responseCode == 304) {
                // With 304 the snapshot is still complete, so removal relies on each folio's own
                // server version instead of on the server list.
                changed = removeUnavailableFolios();
            }
            for (Folio folio : _libraryModel.getFolios().values()) {
                // A folio counts as paid only when it has a product ID; a bare descriptor holding
                // just its ID lets the later steps fill in price and entitlement fields.
                if (! Strings.isNullOrEmpty(folio.getProductId())) {
                    FolioDescriptor fd = new FolioDescriptor();
                    fd.id = folio.getId();
                    _pendingFolioUpdates.put(folio.getProductId(), fd);
                }
                this.checkForInterruption();
            }
        }


        DpsLog.d(DpsLogCategory.LIBRARY_UPDATE, "[After 1B] LibraryUpdate: checkForInterruption()");
        this.checkForInterruption();

        if (! _settingsService.isAdobeContentViewer()) {
            // The call is placed before the || so it always runs, even when changed is already
            // true.
            changed = updatePendingFolioDescriptorsWithReceiptsAndGrabSubscriptions() || changed;

            // Check for cancellation again, it's time consuming so we should check for cancellation again.
            DpsLog.d(DpsLogCategory.LIBRARY_UPDATE, "[After 2] LibraryUpdate: checkForInterruption()");
            this.checkForInterruption();

            // Entitlements and store prices are only fetched when at least one paid folio is
            // queued.
            if (_pendingFolioUpdates.size() > 0) {

                updatePendingFolioDescriptorsWithEntitlements();

                // Check for cancellation again, it's time consuming so we should check for cancellation again.
                DpsLog.d(DpsLogCategory.LIBRARY_UPDATE, "[After 3] LibraryUpdate: checkForInterruption()");
                this.checkForInterruption();

                // This is null when there is no purchasing service or the query was interrupted;
                // the price loops are then skipped and the generic loop further down applies the
                // queued descriptors.
                List<Product> foliesPriceList = getProducts();

                // Check for cancellation again, it's time consuming so we should check for cancellation again.
                DpsLog.d(DpsLogCategory.LIBRARY_UPDATE, "[After 4] LibraryUpdate: checkForInterruption()");
                this.checkForInterruption();

                // Use _pendingFolioUpdates so we can set the price info.
                if (foliesPriceList != null) {
                    for (Product folioProduct : foliesPriceList) {
                        String productID = folioProduct.id;
                        // Example: product p1 queued with descriptors for folios f1 and f2 has its
                        // store price, micros, currency and description copied into both, and each
                        // is then applied to its folio.
                        for (FolioDescriptor fd : _pendingFolioUpdates.get(productID)) {
                            updatePrice(fd, folioProduct.price, folioProduct.priceAmountMicros, folioProduct.priceCurrencyCode);
                            updateStoreDescription(fd, folioProduct.description);
                            applyDescriptorForFolio(fd);
                        }
                        // Removing each handled key leaves only the products the store did not
                        // return.
                        _pendingFolioUpdates.removeAll(productID);
                    }

                    //Since we were unable to update price information for these folios, we will "apply" their entitlement information and move on.
                    Iterator<FolioDescriptor> it = _pendingFolioUpdates.values().iterator();
                    while (it.hasNext()) {
                        FolioDescriptor fd = it.next();
                        // Passing nulls makes updatePrice store empty strings, so these folios
                        // lose any earlier price.
                        updatePrice(fd, null, null, null);
                        applyDescriptorForFolio(fd);
                        it.remove();
                    }
                }

                // changed is forced to true here even if nothing was applied, so persist runs
                // whenever paid folios were queued.
                changed = true;
            }
        }


        // Descriptors reach this point in content-viewer mode or when no price list came back;
        // each one whose folio is found is applied and dropped from the queue.
        if (_pendingFolioUpdates.size() > 0) {
            changed = true;
            Iterator<FolioDescriptor> it = _pendingFolioUpdates.values().iterator();
            while (it.hasNext()) {
                if (applyDescriptorForFolio(it.next())) {
                    it.remove();
                }
            }
        }

        // Persists all the changes now
        if (changed) {
            // One persist call covers all the additions, removals and descriptor updates made
            // above.
            _libraryModel.persist();
        }

        // manually clear those non-serializable fields.
        _pendingRemovals = null;
        _pendingFolioUpdates = null;

        if (distributionException != null) {
            // Thrown only after local changes have been persisted, so the caller still sees the
            // distribution failure.
            throw distributionException;
        }
    }

    // Go through all folios we locally have, then remove the folios that have no server version AND aren't viewable
    private boolean removeUnavailableFolios() throws SQLException {
        List<Folio> toRemovedList = new ArrayList<Folio>();

        for (Folio folio : _pendingRemovals.values()) {
            // A current server version of -1 is taken to mean there is no server copy; viewable
            // folios are kept even then.
            if (!folio.isViewable() && folio.getCurrentServerVersion() == -1) {
                toRemovedList.add(folio);
            }
        }

        boolean changed = false;
        if (toRemovedList.size() > 0) {
            // Folios are removed from the model first, then each is unpersisted so its stored
            // record is deleted as well.
            _libraryModel.removeFolios(_key, toRemovedList);
            for (Folio folio : toRemovedList) {
                folio.unpersist();
            }
            changed = true;
        }

        return changed;
    }


    /**
     * Reconciles the server descriptors with the local snapshot. Known folios are updated, and new
     * ones are created and added in one batch. Folios absent from the server are removed, or only
     * marked for deletion if they are viewable. Returns whether anything changed.
     */
    protected boolean processLatestFolioList(DistributionService.GetFoliosResponse folios) throws SQLException {

        boolean changed = false;

        List<Folio> toAddList = new ArrayList<Folio>();
        List<Folio> toRemovedList = new ArrayList<Folio>();

        // Only descriptors that pass the rendition filter are matched, so local folios whose
        // descriptor was filtered out stay in _pendingRemovals and are handled as gone below.
        List<FolioDescriptor> descriptors = _renditionUtils.filterFolioByRenditions(folios.descriptors);

        for (FolioDescriptor folioDescriptor : descriptors) {

            Folio folio = _pendingRemovals.get(folioDescriptor.id);

            if (folio != null) { // means the library already  has it
                // This folio successfully pass the rendition test, let's make sure we persist it.
                if (!folio.shouldPersist()) {
                    // Setting the flag through _key changes the model, so it counts as a change
                    // even when the details are the same.
                    folio.setShouldPersist(_key, true);
                    changed = true;
                }

                // Even when no new folios are added we should still check to see if the folio was updated server side.
                changed = processUpdatedFolioDetails(folioDescriptor, folio) || changed;
            }
            else {  // means the folio is new
                // New paid folios are queued with their full descriptor, so the price and
                // entitlement steps update them after addFolios has placed them in the model.
                Folio newFolio = _folioFactory.createFolio(folioDescriptor);
                toAddList.add(newFolio);

                if (!Strings.isNullOrEmpty(folioDescriptor.productId)) {
                    _pendingFolioUpdates.put(folioDescriptor.productId, folioDescriptor);
                }

            }

        }

        // Handles the cases where folios may require cleanup; remaining items here should have been removed.
        for (Folio folio : _pendingRemovals.values()) {
            // Viewable folios are only marked for deletion; the rest are removed right away.
            if (!folio.isViewable()) {
                toRemovedList.add(folio);
            }
            else {
                folio.markForDeletion(_key);
            }

        }

        // Let the store know the changes.
        if (toAddList.size() > 0) {
            _libraryModel.addFolios(_key, toAddList);
            changed = true;
        }

        if (toRemovedList.size() > 0) {
            _libraryModel.removeFolios(_key, toRemovedList);
            for (Folio folio : toRemovedList) {
                folio.unpersist();
            }
            changed = true;
        }

        // The new last-modified date is stored even when no folio changed, so the next request can
        // be answered with 304.
        _libraryModel.setServerLastModifiedDate(_key, folios.lastModified);

        return changed;
    }

    /**
     * Takes the folio out of the removal candidates and either applies the descriptor now or
     * queues it for the purchasing steps. It returns true only when the descriptor was applied
     * directly and updateWith reported a change.
     */
    private boolean processUpdatedFolioDetails(FolioDescriptor descriptor, Folio folio) {

        boolean result = false;

        // A folio that became free drops its old price data; the blanked fields travel in the
        // descriptor into updateWith.
        if (!folio.isFree() && descriptor.isFree) {
            descriptor.price = "";
            descriptor.priceAmountMicros = "";
            descriptor.priceCurrencyCode = "";
        }

        _pendingRemovals.remove(descriptor.id);

        // The queued path needs a product ID on both the folio and the descriptor; if either is
        // empty the descriptor is applied at once.
        if (Strings.isNullOrEmpty(folio.getProductId()) || Strings.isNullOrEmpty(descriptor.productId)) {
            // Only update the descriptors directly if the folio is not paid; everything else is handled via the purchasing service.
            result = folio.updateWith(_key, descriptor);
        }
        else {
            _pendingFolioUpdates.put(descriptor.productId, descriptor);
        }

        return result;
    }

    /**
     * Asks the store about every queued product ID in a single call; it returns null with no
     * purchasing service or on interruption, which doWork treats as having no price data.
     */
    private List<Product> getProducts() {

        List<Product> foliesPriceList = null;

        try {
            if (_purchasingServiceFactory.getPurchasingService() != null)
                foliesPriceList = _purchasingServiceFactory.getPurchasingService().getProducts(new ArrayList<String>(_pendingFolioUpdates.keySet()));
        } catch (InterruptedException e) {
            DpsLog.e(DpsLogCategory.LIBRARY_UPDATE, e, "Got an interrupted exception while attempting to retrieve products from purchasing store.");
        }

        return foliesPriceList;
    }

    private void updatePendingFolioDescriptorsWithEntitlements() {
        // A copy of the queue from which entitled descriptors are taken out; whatever remains
        // afterwards has no entitlement.
        Multimap<String, FolioDescriptor> originalPendingDescriptors = HashMultimap.create(_pendingFolioUpdates);

        // - Check Entitlement service to see if some are entitled.
        List<Entitlement> entitled = null;
        try {
            // On failure entitled stays null, and no descriptor's entitlement fields are touched.
            entitled = _entitlementService.getEntitlements();
        } catch (EntitlementException e) {
            DpsLog.e(DpsLogCategory.ENTITLEMENT, e, "exception while trying to get entitlements.");
        }

        if (entitled != null) {
            for (Entitlement item : entitled) {
                Collection<FolioDescriptor> entitledFolios = _pendingFolioUpdates.get(item.productId);
                for (FolioDescriptor folio : entitledFolios) {
                    // nullToEmpty keeps the descriptor fields non-null when an entitlement lacks a
                    // type or subscriber data.
                    folio.entitlementType = Strings.nullToEmpty(item.type);

					/* Add Subscription Information from Entitlement if it exists */
                    folio.subscriberId = Strings.nullToEmpty(item.subscriberId);
                    folio.subscriberType = Strings.nullToEmpty(item.subscriberType);

                    originalPendingDescriptors.remove(item.productId, folio);   //this is a temp list to ensure we don't try to "fix" these products later.
                }

                // Multimap.get returns an empty view, never null, for an unknown key, so this
                // flags entitlements for products that are not queued.
                if (entitledFolios.isEmpty()) {
                    DpsLog.w(DpsLogCategory.ENTITLEMENT, "productID: [%s] is entitled, but unavailable in our non-free list.", item.productId);
                }
            }

            // The remaining descriptors are not entitled, so clear their entitlement type.
            for (FolioDescriptor fd : originalPendingDescriptors.values()) {
                Folio folio = this._libraryModel.getFolios().get(fd.id);
                if (!"UNSYNCED".equals(folio.getEntitlementType())) {
                    fd.entitlementType = ""; // don't apply if it's unsynced
                }
            }
        }
    }

    /**
     * Registers single-issue receipts for queued paid folios and syncs store subscriptions with
     * the model, removing stored subscriptions that no receipt matched. Returns true when a
     * subscription was added or updated.
     */
    private boolean updatePendingFolioDescriptorsWithReceiptsAndGrabSubscriptions() throws SQLException {

        boolean changed = false;

        // Each subscription matched by a receipt is taken out of this clone, leaving the ones to
        // delete.
        Map<?, Subscription> subscriptionsPendingRemoval = _libraryModel.getSubscriptions().clone();

        //- Grabs subscriptions
        //- Check Receipt service to see if some are purchased.
        List<Receipt> purchasedSKUs = null;

        try {
            if (_purchasingServiceFactory.getPurchasingService() != null)
                purchasedSKUs = _purchasingServiceFactory.getPurchasingService().getReceipts();
        } catch (InterruptedException e) {
            DpsLog.e(DpsLogCategory.LIBRARY_UPDATE, e, "Got an interrupted exception while attempting to retrieve receipts from purchasing store.");
        }

        if (purchasedSKUs != null) {
            // try to validate the receipts against DPS.
            for (Receipt currentReceipt : purchasedSKUs) {

                if (currentReceipt.type == Product.Type.SINGLE) {

                    // Only one descriptor queued for the product, the first that getFirst returns,
                    // is given the receipt.
                    FolioDescriptor folio = Iterables.getFirst(_pendingFolioUpdates.get(currentReceipt.productId), null);
                    if (folio != null) {
                        String entitlementType = ((Folio)_libraryModel.getFolios().get(folio.id)).getEntitlementType();

                        // Receipts are registered only for folios that have no entitlement yet or
                        // that an earlier failure left UNSYNCED.
                        if (Strings.isNullOrEmpty(entitlementType) || entitlementType.equals("UNSYNCED")) {
                            try {
                                _entitlementService.registerReceipt(folio.id, currentReceipt);
                                // This value can be overwritten later by
                                // updatePendingFolioDescriptorsWithEntitlements if the service
                                // lists the product.
                                folio.entitlementType = "receipt";
                            } catch (Exception e) {

                                // Errors meaning the receipt was rejected leave the entitlement
                                // unchanged; any other failure marks the folio UNSYNCED, which the
                                // check above retries on a later run.
                                if (e instanceof ViewerException && (((ViewerException) e).getErrorCode() == ViewerExceptionCode.INVALID_PURCHASE ||
                                                                  ((ViewerException) e).getErrorCode() == ViewerExceptionCode.PUBLICATION_CONFIGURATION ||
                                                                  ((ViewerException) e).getErrorCode() == ViewerExceptionCode.NOT_FOUND)) {
                                    DpsLog.e(DpsLogCategory.LIBRARY_UPDATE, e, "Receipt validation for %s failed. Folio not marked entitled.", folio.productId );
                                }
                                else {
                                    folio.entitlementType = "UNSYNCED";
                                    DpsLog.e(DpsLogCategory.LIBRARY_UPDATE, e, "Receipt validation for %s failed. Folio marked as unsynced.", folio.productId );
                                }

                            }

                        }
                    }
                    else {
                        DpsLog.w(DpsLogCategory.LIBRARY_UPDATE, "productID: [%s] has a receipt, but unavailable in our non-free list.", currentReceipt.productId);
                        continue;
                    }
                }
                else if (currentReceipt.type == Product.Type.SUBSCRIPTION) {
                    // The hash key of a subscription built from the receipt tells whether the
                    // model already holds it.
                    Subscription subscription = _folioFactory.createSubscription(currentReceipt);
                    if (!_libraryModel.getSubscriptions().containsKey(subscription.getHashKey())) {
                        try {
                            // The subscription is added only after the service accepts its
                            // receipt; on failure the continue skips it and also leaves it in the
                            // removal map.
                            _entitlementService.registerSubscriptionReceipt(currentReceipt);
                            _libraryModel.addSubscriptions(_key, Arrays.asList(subscription));
                            changed = true;
                        } catch (Exception e) {
                            DpsLog.e(DpsLogCategory.LIBRARY_UPDATE, e, "Receipt validation for subscription %s failed. Not added to subscription list", currentReceipt.productId );
                            continue;
                        }
                    } else {
                        // A subscription that is already known is refreshed from the receipt
                        // without being registered again.
                        changed = ((Subscription) _libraryModel.getSubscriptions().get(subscription.getHashKey())).updateWith(_key, currentReceipt) || changed;
                    }
                    subscriptionsPendingRemoval.remove(subscription.getHashKey());
                }
            }


        }

        // If no receipts were fetched, every stored subscription is still in this map and is
        // removed here.
        if (subscriptionsPendingRemoval.size() > 0) {
            List<Subscription> toRemovedList = new ArrayList<Subscription>(subscriptionsPendingRemoval.values());
            _libraryModel.removeSubscriptions(_key, toRemovedList);

            for (Subscription s : toRemovedList) {
                s.unpersist(); //Cause the subscription to delete from the db if applicable
            }
        }

        return changed;
    }

    /**
     * The result only says whether the folio was found in the model, not whether updateWith
     * changed anything; doWork's final loop keeps descriptors for which it is false.
     */
    private boolean applyDescriptorForFolio(FolioDescriptor descriptor) {
        Folio folio = _libraryModel.getFolios().get(descriptor.id);
        boolean result = false;

        if (folio != null) {
            folio.updateWith(_key, descriptor);
            result = true;
        }
        else {
            DpsLog.e(DpsLogCategory.LIBRARY_UPDATE, "A pending update for folio with ID %s cannot complete because the folio cannot be found.", descriptor.id);
        }

        return result;
    }

    /**
     * The checks run in order: an expired ticket wins over every other problem, and a 304 passes
     * because it is not an error.
     */
    private void checkResponse(final DistributionService.GetFoliosResponse response) throws DistributionException {
        if (response != null && response.ticketIsExpired) {
            throw new DistributionException(ViewerExceptionCode.INVALID_TICKET, "UpdateLibrary failed due to expired ticket", null, null, 0);
        }

        // A successful code with no descriptors is treated the same as a missing response.
        if (response == null || (HttpUtils.isHttpSuccessful(response.responseCode) && response.descriptors == null)) {
            throw new DistributionException(ViewerExceptionCode.UNKNOWN_ERROR, "UpdateLibrary Failed due to null response", null, null, 0);
        }

        if (!HttpUtils.isHttpSuccessful(response.responseCode) && response.responseCode != 304) {
            throw new DistributionException(ViewerExceptionCode.BAD_RESPONSE, "UpdateLibrary Failed due to Bad Distribution Response", null, null, response.responseCode);
        }
    }


    /**
     * Shows an alert only when the library is empty or the ticket has expired; otherwise the
     * failure is only logged.
     */
    private void handleException(final DistributionException e, DistributionService.GetFoliosResponse response) {
        //If we have no folios or the ticket is just expired, we should show an alert.
        DpsLog.e(DpsLogCategory.LIBRARY_UPDATE, e, "Unable to check response code after attempting to get folios from distribution server. Response: %s", response);
        if ((_libraryModel.getFolios().isEmpty()) || (e.getErrorCode() == ViewerExceptionCode.INVALID_TICKET)) {
            final Activity currentActivity = MainApplication.getCurrentActivity();

            if (currentActivity != null && currentActivity instanceof LibraryActivity && !(((LibraryActivity)currentActivity).shouldDisableNativeAlert())) {
                // runOnUiThread posts the dialog to the activity's UI thread, where Android
                // requires dialogs to be shown.
                currentActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String errorMessage = e.getUserFacingErrorMessage();
                        AlertDialog.Builder builder = new AlertDialog.Builder(currentActivity);
                        builder.setMessage(errorMessage);
                        builder.setNegativeButton(R.string.alert_ok, null);
                        AlertDialog alertDialog = builder.create();
                        alertDialog.show();

                }} );
            }
            else {
                DpsLog.e(DpsLogCategory.ACTIVITY, "Cannot show exception dialog because the currentActivity is null");
            }

        }
    }

    /**
     * Null or empty inputs become empty strings, so the descriptor never carries null price fields
     * into updateWith.
     */
    private void updatePrice(FolioDescriptor fd, String price, String priceAmountMicros, String priceCurrencyCode) {

        if (!Strings.isNullOrEmpty(price)) {
            fd.price = price;
        }
        else {
            fd.price = "";
        }

        if (!Strings.isNullOrEmpty(priceAmountMicros)) {
            fd.priceAmountMicros = priceAmountMicros;
        }
        else {
            fd.priceAmountMicros = "";
        }

        if (!Strings.isNullOrEmpty(priceCurrencyCode)) {
            fd.priceCurrencyCode = priceCurrencyCode;
        }
        else {
            fd.priceCurrencyCode = "";
        }

    }

    /**
     * As with the price, a missing store description becomes an empty string instead of null.
     */
    private void updateStoreDescription(FolioDescriptor fd, String storeDescription) {
        if (!Strings.isNullOrEmpty(storeDescription)) {
            fd.storeDescription = storeDescription;
        }
        else {
            fd.storeDescription = "";
        }
    }
}
