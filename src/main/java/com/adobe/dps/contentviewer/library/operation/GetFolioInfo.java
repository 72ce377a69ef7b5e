/*
 * Refreshes one folio, found by product id, in the library model. doWork loads any stored folio
 * from the database and fetches its descriptor from the distribution service. It then enriches
 * that descriptor with receipt registration, subscription sync, entitlements and store price.
 * Finally it updates, replaces or adds the folio in the model. The services are injected before
 * doWork runs, and postConstruct makes the constructor's model the operation's owner. A failed
 * response is logged, may raise an alert, and is rethrown, while checkForInterruption calls
 * between steps let a cancelled run stop early.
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
import com.google.common.collect.Lists;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

/**
 * Retrieves information regarding a particular folio identified by its product id.
 * <p>This operation uses the configured distribution service to retrieve folio descriptors.</p>
 */
public class GetFolioInfo extends Operation<Void>
{



    /**
     * Package-visible so the inject adapter can assign these directly; they are null until
     * injection has run.
     */
    @Inject PersistenceManager _persistenceManager;
    @Inject PurchasingServiceFactory _purchasingServiceFactory;
    @Inject EntitlementService _entitlementService;
    @Inject RenditionUtils _renditionUtils;
    @Inject DistributionService _distributionService;
    @Inject FolioFactory _folioFactory;
    @Inject SettingsService _settingsService;

    /**
     * Starts null; doWork fills it from the database and later replaces it with the updated, newly
     * created or new-id folio.
     */
    protected Folio _existingFolio = null;
    private LibraryModel _libraryModel;
    private final String _productId;

    /**
     * Retrieve information regarding the given product id
     * @param model the library model to which information regarding this folio (if it exists) will be written
     * @param productId The product id of the folio.
     */
    public GetFolioInfo(LibraryModel model, String productId)
    {
        // The boolean passed up is a superclass setting; cancelability is set separately just
        // below.
        super(true);
        _libraryModel = model;
        _isCancelable = true;
        _productId = productId;
    }

    @Override
    public void postConstruct()
    {
        super.postConstruct();
        // Ownership is set here rather than in the constructor, after the superclass setup in
        // postConstruct has run.
        setOwner(_libraryModel);
    }

    /**
     * Retrieves the Folio object corresponding to the operation, if the folio exists.
     * @return The folio, or null if no folio already exists.
     */
    public Folio getFolio()
    {
        return _existingFolio;
    }

    @Override
    public void doWork() throws Throwable {
        // The database is only read while no folio is cached, so a rerun of the same operation
        // reuses the folio found earlier.
        if (_existingFolio == null) {
            try {
                // Only the first matching row is used if several share the product id; a database
                // error is logged and the run continues with no stored folio.
                List<Folio> folios = Folio.getDao().queryForEq("productId", _productId);
                if (folios != null && folios.size() > 0) {
                    _existingFolio = folios.get(0);
                } else {
                    _existingFolio = null;
                }
            } catch (SQLException e) {
                DpsLog.e(DpsLogCategory.DATABASE, e, "Failure reading from Folio table");
            }
        }

        DistributionService.GetFoliosResponse res = _distributionService.getFolio(_productId);
        try{
            // Bad responses are logged and may raise an alert in handleException, then rethrown so
            // the operation ends in failure.
            checkResponse(res);
        }
        catch (DistributionException e){
            handleException(e, res);
            throw e;
        }

        DpsLog.d(DpsLogCategory.LIBRARY_UPDATE, "[After 1] GetfolioInfo: checkForInterruption()");
        this.checkForInterruption();

        FolioDescriptor desc = null;

        // Only a successful response with descriptors can yield a descriptor; a response that
        // passed checkResponse without success, such as a 304, leaves desc null.
        if (res != null && res.descriptors != null && HttpUtils.isHttpSuccessful(res.responseCode)){
            if(res.descriptors.size() > 0){
                // Descriptors are narrowed to the renditions this device supports, and the first
                // survivor is used.
                List<FolioDescriptor> filteredMD = _renditionUtils.filterFolioByRenditions(res.descriptors);
                desc = filteredMD.get(0);
            }
            // The server sent no usable descriptor for a folio stored locally, so the folio is
            // removed from the model and from storage, and the run ends.
            if(desc == null){
                if(_existingFolio != null){
                    _libraryModel.removeFolios(_key, Lists.newArrayList(_existingFolio));
                    _existingFolio.unpersist();
                    return;
                }
            }
        }

        DpsLog.d(DpsLogCategory.LIBRARY_UPDATE, "[After 1A] GetfolioInfo: checkForInterruption()");
        this.checkForInterruption();

        boolean libraryChanged = false;

        if(desc != null){
            if (!Strings.isNullOrEmpty(desc.productId)){

                if (_existingFolio != null) {
                    // When a stored paid folio is now marked free, its price is cleared so the old
                    // price is not shown.
                    if (!_existingFolio.isFree() && desc.isFree) {
                        desc.price = "";
                    }
                }

                // copy subscriptions hash map
                Map<?, Subscription> oldSubscriptions = _libraryModel.getSubscriptions().clone();
                List<Receipt> allReceipts = null;
                try {
                    // With no purchasing service, allReceipts stays null and the whole receipt and
                    // subscription sync below is skipped, so no subscriptions are removed.
                    if(_purchasingServiceFactory.getPurchasingService() != null)
                        allReceipts = _purchasingServiceFactory.getPurchasingService().getReceipts();
                } catch (InterruptedException e) {
                    DpsLog.e(DpsLogCategory.LIBRARY_UPDATE, e,
                            "Got an interrupted exception while attempting to retrieve receipts from purchasing store.");
                }

                if (allReceipts != null) {
                    for (Receipt receipt : allReceipts){
                        if (receipt.type == Product.Type.SINGLE){
                            if(receipt.productId.equals(desc.productId)){

                                String entitlementType = null;
                                if (_existingFolio != null) {
                                    entitlementType = _existingFolio.getEntitlementType();
                                }
                                // A single-issue receipt is registered only when the stored folio
                                // has no entitlement type yet, or one left as UNSYNCED by an
                                // earlier failure.
                                if (Strings.isNullOrEmpty(entitlementType) || entitlementType.equals("UNSYNCED")) {
                                    try {
                                        this._entitlementService.registerReceipt(desc.id, receipt);
                                        desc.entitlementType = "receipt";
                                    } catch (Exception e) {
                                        // Invalid purchase, configuration and not-found errors are
                                        // treated as final, and the folio is left unentitled. Any
                                        // other error marks it UNSYNCED so a later run retries the
                                        // registration.
                                        if (e instanceof ViewerException && (((ViewerException) e).getErrorCode() == ViewerExceptionCode.INVALID_PURCHASE ||
                                                ((ViewerException) e).getErrorCode() == ViewerExceptionCode.PUBLICATION_CONFIGURATION ||
                                                ((ViewerException) e).getErrorCode() == ViewerExceptionCode.NOT_FOUND)) {
                                            DpsLog.e(DpsLogCategory.LIBRARY_UPDATE, e, "Receipt validation for %s failed. Folio not marked entitled.", desc.productId);
                                        } else {
                                            desc.entitlementType = "UNSYNCED";
                                            DpsLog.e(DpsLogCategory.LIBRARY_UPDATE, e,
                                                    "Receipt validation for %s failed. Folio marked as unsynced.", desc.productId);
                                        }
                                    }
                                }
                            }
                        }
                        else if (receipt.type == Product.Type.SUBSCRIPTION){
                            Subscription sub = _folioFactory.createSubscription(receipt);

                            // Subscriptions are keyed by their hash key. A new key is registered
                            // before being added to the model, and a registration failure keeps it
                            // out of the list.
                            if (!_libraryModel.getSubscriptions().containsKey(sub.getHashKey())) {
                                try{
                                    this._entitlementService.registerSubscriptionReceipt(receipt);
                                    _libraryModel.addSubscriptions(_key, Arrays.asList(sub));
                                    libraryChanged = true;
                                } catch (Exception e) {
                                    DpsLog.e(DpsLogCategory.LIBRARY_UPDATE, e,
                                            "Receipt validation for subscription %s failed. Not added to subscription list",
                                            receipt.productId);
                                }

                            } else {
                                Subscription oldSubEntry = _libraryModel.getSubscriptions().get(sub.getHashKey());
                                // updateWith subscription
                                libraryChanged = oldSubEntry.updateWith(_key, receipt) || libraryChanged;
                            }
                            // Runs whether registration succeeded or failed, so a receipt's
                            // subscription is never removed as stale in this pass.
                            oldSubscriptions.remove(sub.getHashKey());
                        }
                    }

                    // remove everything left in oldSubscriptions
                    if (oldSubscriptions.size() > 0) {
                        ArrayList<Subscription> subsToRemove = new ArrayList<Subscription>(oldSubscriptions.values());
                        _libraryModel.removeSubscriptions(_key, subsToRemove);
                        // unpersist these subscriptions
                        for (Subscription eachSub : subsToRemove) {
                            eachSub.unpersist();
                        }
                    }
                    DpsLog.d(DpsLogCategory.LIBRARY_UPDATE, "[After 2] GetFolioInfo: checkForInterruption()");
                    this.checkForInterruption();
                }

                // Server entitlements take precedence over the type set from receipts above. A
                // non-null empty list clears the type to an empty string, while a null list keeps
                // the receipt-derived value.
                List<Entitlement> entls = this._entitlementService.getEntitlements(Arrays.asList(desc.productId));

                if(entls != null)
                {
                    Entitlement entl = null;
                    if(entls.size() > 0)
                        entl = entls.get(0);

                    if(entl != null)
                    {
                        desc.entitlementType = Strings.nullToEmpty(entl.type);
                        desc.subscriberId = Strings.nullToEmpty(entl.subscriberId);
                        desc.subscriberType = Strings.nullToEmpty(entl.subscriberType);
                    }
                    else
                    {
                        desc.entitlementType = "";
                    }
                }

                // retrieve price and store description
                DpsLog.d(DpsLogCategory.LIBRARY_UPDATE, "[After 3] GetFolioInfo: checkForInterruption()");
                this.checkForInterruption();

                // Store product data sets price and description. Several products only log an
                // error and leave both unchanged, and an empty list clears the price. A null
                // result, as when there is no purchasing service, leaves both unchanged.
                List<Product> products = this.getProductInfo(_productId);
                DpsLog.d(DpsLogCategory.LIBRARY_UPDATE, "[After 4] GetFolioInfo: checkForInterruption()");
                this.checkForInterruption();


                if (products != null) {
                    if (products.size() > 1){
                        DpsLog.e(DpsLogCategory.LIBRARY_UPDATE, "More then one productInfo returned for a single productId");
                    } else if (products.size() == 1){

                        Product product = products.get(0);
                        updatePrice(desc, product.price);
                        updateStoreDescription(desc, product.description);

                    } else { // if products.size() == 0
                        // product not found in store
                        updatePrice(desc, null);
                    }
                }

                // Set whenever a descriptor with a product id was processed, so the model is
                // persisted at the end of these runs.
                libraryChanged = true;
            }
        }

        // A 304 with a stored folio returns without changes; every other case with no descriptor
        // fails, including a first lookup that finds nothing.
        if (desc == null){
            // A 304 leaves the stored folio as it is.
            if (res.responseCode == 304 && _existingFolio != null) {
                return;
            }
            throw new IllegalArgumentException("No folio found with the provided productId");
        }

        if (_existingFolio != null) {
            // The same id means the stored folio is updated in place with the new descriptor.
            if (_existingFolio.getId().equals(desc.id)) {
                _existingFolio.updateWith(_key, desc);
            } else {
                // ID's do not match, so we have to remove and add the folio with the matching ID
                if (!_existingFolio.isInstalled() && !_existingFolio.isDownloading()) {
                    _libraryModel.removeFolios(_key, Lists.newArrayList(_existingFolio));
                    _existingFolio.unpersist();
                    Folio newFolio = _folioFactory.createFolio(desc);
                    _libraryModel.addFolios(_key, Lists.newArrayList(newFolio));
                    _existingFolio = newFolio;
                }
            }
        } else {
            Folio folio = _folioFactory.createFolio(desc);
            // A folio first found by this lookup is added to the model, but flagged so that it is
            // not persisted.
            folio.setShouldPersist(_key, false);
            _libraryModel.addFolios(_key, Lists.newArrayList(folio));
            _existingFolio = folio;
        }

        if (libraryChanged) {
            _libraryModel.persist();
        }
    }

    /**
     * Retrieves the product information from the purchasing service.
     * @param productId The product id to look up.
     * @return The products corresponding to the productId passed in, or null if none could be retrieved.
     */
    private List<Product> getProductInfo(String productId){
        List<Product> products = null;
        try {
            if(_purchasingServiceFactory.getPurchasingService() != null)
                products = _purchasingServiceFactory.getPurchasingService().getProducts(Lists.newArrayList(productId));
        } catch (InterruptedException e) {
            DpsLog.e(DpsLogCategory.LIBRARY_UPDATE, e,
                    "Got an interrupted exception while attempting to retrieve products from purchasing store.");
        }
        return products;
    }

    /**
     * Checks the response result, and throws an appropriate exception if it was unsuccessful
     * @param res The result from the distribution server request
     */
    private void checkResponse(DistributionService.GetFoliosResponse res) throws DistributionException {
        if (res != null && res.ticketIsExpired) {
            throw new DistributionException(ViewerExceptionCode.INVALID_TICKET, "UpdateLibrary failed due to expired ticket", null, null, 0);
        }
        // Since && binds tighter than ||, this fails a null response or a successful one without
        // descriptors. An expired ticket is checked first and wins over both.
        if (res == null || HttpUtils.isHttpSuccessful(res.responseCode) && res.descriptors == null) {
            throw new DistributionException(ViewerExceptionCode.UNKNOWN_ERROR, "UpdateLibrary Failed due to null response", null, null, 0);
        } else if (!HttpUtils.isHttpSuccessful(res.responseCode) && res.responseCode != 304) {
            throw new DistributionException(ViewerExceptionCode.BAD_RESPONSE, "UpdateLibrary Failed due to Bad Distribution Response", null, null, res.responseCode);
        }
    }

    /**
     * Logs every failure, but raises a user alert only when the library has no folios yet or the
     * ticket is invalid. It also needs the current activity to be a LibraryActivity that has not
     * disabled native alerts.
     */
    private void handleException(final DistributionException e, DistributionService.GetFoliosResponse res) {
        DpsLog.e(DpsLogCategory.LIBRARY_UPDATE, e, "Unable to check response code after attempting to get folios from distribution server. Response: %s", res);

        if (_libraryModel.getFolios().isEmpty() || e.getErrorCode() == ViewerExceptionCode.INVALID_TICKET) {
            final Activity currentActivity = MainApplication.getCurrentActivity();
            if (currentActivity != null && currentActivity instanceof LibraryActivity && !((LibraryActivity) currentActivity).shouldDisableNativeAlert()) {
                // Dialogs must be built and shown on the UI thread, so the work is posted there;
                // the final local values are captured by the Runnable.
                currentActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String message = e.getUserFacingErrorMessage();
                        AlertDialog.Builder builder = new AlertDialog.Builder(currentActivity);
                        builder.setMessage(message);
                        builder.setNegativeButton(R.string.ok, null);
                        AlertDialog dialog = builder.create();
                        dialog.show();
                    }
                });
            } else {
                DpsLog.e(DpsLogCategory.ACTIVITY, "Cannot show exception dialog because the currentActivity is null");
            }
        }

    }

    // Private Methods

    private void updatePrice(FolioDescriptor descriptor, String priceString) {
        // Null and empty prices both become an empty string, so the descriptor's price is never
        // null after this call.
        if (!Strings.isNullOrEmpty(priceString)) {
            descriptor.price = priceString;
        } else {
            descriptor.price = "";
        }
    }

    private void updateStoreDescription(FolioDescriptor descriptor, String storeDescription) {
        // Same rule as updatePrice: a missing store description is stored as an empty string.
        if (!Strings.isNullOrEmpty(storeDescription)) {
            descriptor.storeDescription = storeDescription;
        } else {
            descriptor.storeDescription = "";
        }
    }


}
