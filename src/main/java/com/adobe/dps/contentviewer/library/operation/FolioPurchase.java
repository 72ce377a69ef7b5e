/*
 * Buys a folio's store product and records the result as the folio's entitlement. doWork tracks a
 * start event, then asks the purchasing service to buy the product with the activity. It goes on
 * only for OK or ITEM_ALREADY_OWNED, and for an owned item it looks up a matching receipt. The
 * receipt is registered with the entitlement service, and setEntitled writes an entitlement type
 * into the folio and persists it. alert reports failures to the user on the activity's UI thread.
 */
package com.adobe.dps.contentviewer.library.operation;

import android.app.Activity;
import android.app.AlertDialog;

import com.adobe.dps.contentviewer.LibraryActivity;
import com.adobe.dps.contentviewer.MainApplication;
import com.adobe.dps.contentviewer.R;
import com.adobe.dps.contentviewer.ViewerException;
import com.adobe.dps.contentviewer.analytics.PurchaseType;
import com.adobe.dps.contentviewer.analytics.TrackEventType;
import com.adobe.dps.contentviewer.analytics.TrackerService;
import com.adobe.dps.contentviewer.debug.log.DpsLog;
import com.adobe.dps.contentviewer.debug.log.DpsLogCategory;
import com.adobe.dps.contentviewer.entitlement.EntitlementService;
import com.adobe.dps.contentviewer.library.operation.exceptions.PurchasingException;
import com.adobe.dps.contentviewer.model.Folio;
import com.adobe.dps.contentviewer.model.vo.FolioDescriptor;
import com.adobe.dps.contentviewer.persistence.PersistenceManager;
import com.adobe.dps.contentviewer.purchasing.PurchasingActivity;
import com.adobe.dps.contentviewer.purchasing.PurchasingService;
import com.adobe.dps.contentviewer.purchasing.PurchasingServiceFactory;
import com.adobe.dps.contentviewer.purchasing.Receipt;

import java.sql.SQLException;
import java.util.List;

import javax.inject.Inject;

/**
 * This {@code Operation} is responsible for purchasing a Folio.
 *
 */
public class FolioPurchase extends Operation<Void> {

    // required injected dependencies
    @Inject
    EntitlementService _entitlementService;

    @Inject
    TrackerService _trackerService;

    @Inject
    PurchasingServiceFactory _purchasingServiceFactory;

    @Inject
    PersistenceManager _persistenceManager;

    private Folio _folio;

    /**
     * The Activity is needed to initiate the purchase.
     */
    private PurchasingActivity _activity;

    protected FolioPurchase(Folio folio, PurchasingActivity activity) {
        super(true);
        this._folio = folio;
        _activity = activity;
    }

    @Override
    public void postConstruct() {
        super.postConstruct();
        setOwner(_folio);
    }

    @Override
    protected void doWork() throws Throwable {
    	
    	// The start is tracked before the service is checked, so a start event is recorded even
    	// when the purchase fails at once.
    	final String productId = _folio.getProductId();
    	_trackerService.trackFolioPurchase(TrackEventType.FOLIO_PURCHASE_START, PurchaseType.SINGLE, productId,
    			_folio.getId(), _folio.getIssueId(),  _folio.getPrice(), _folio.getPriceAmountMicros(), _folio.getPriceCurrencyCode());
        
        if (_purchasingServiceFactory.getPurchasingService() == null)
            throw new PurchasingException(null);
        

        // Purchase this folio's product...
        PurchasingService.PurchaseResponse purchaseResponse =
        		_purchasingServiceFactory.getPurchasingService().purchase(_activity, productId, "");
        
        // Only OK and ITEM_ALREADY_OWNED go on. A null response or any other code fails the
        // operation, and BILLING_UNAVAILABLE also alerts the user.
        if (purchaseResponse == null)
        {
        	throw new PurchasingException(null);
        } 
        else if (purchaseResponse.response != PurchasingService.Response.ITEM_ALREADY_OWNED && purchaseResponse.response != PurchasingService.Response.OK)
        {
        	// Tell the user when billing is unavailable.
        	if(purchaseResponse.response == PurchasingService.Response.BILLING_UNAVAILABLE)
        	{
        		alert(MainApplication.getResourceString(R.string.billing_unavailable));
        	}
            throw new PurchasingException("Response: " + purchaseResponse.response);
        } 
        
        // Track purchase response.
        if(purchaseResponse.response == PurchasingService.Response.OK)
        {
	        // Completion is tracked only for a fresh OK purchase, not for an already owned item.
	        _trackerService.trackFolioPurchase(TrackEventType.FOLIO_PURCHASE_COMPLETE, PurchaseType.SINGLE, productId,
	    			_folio.getId(), _folio.getIssueId(),  _folio.getPrice(), _folio.getPriceAmountMicros(), _folio.getPriceCurrencyCode()); 
        }
        // Handle ITEM_ALREADY_OWNED
        else if(purchaseResponse.response == PurchasingService.Response.ITEM_ALREADY_OWNED)
        {
        	// For an already owned item, the first receipt in the user's receipt list whose
        	// productId equals this folio's product id is stored on the response.
        	DpsLog.w(DpsLogCategory.PURCHASING, "Item already owned but no store receipt yet. Marking entitled and calling getReceipts()...");
		
        	// Get the user's receipts to determine if we have a receipt for the product.
        	List<Receipt> receipts = null;
		
        	try 
        	{ 
        		receipts = _purchasingServiceFactory.getPurchasingService().getReceipts(); 
        	}
        	catch(InterruptedException exception)
        	{
        		// An interrupted lookup is only logged. receipts stays null, which leads to the
        		// no-receipt failure below unless the response already carried a receipt.
        		DpsLog.e(DpsLogCategory.PURCHASING, exception, "Got an interrupted exception while attempting to retrieve receipts from purchasing store.");
        	}
		
        	// Find the PurchaseResponse receipt if it is available.
        	if(receipts != null)
        	{
        		for(Receipt receipt : receipts)
        		{
        			if(productId.equals(receipt.productId))
        			{
        				purchaseResponse.receipt = receipt;
        				DpsLog.d(DpsLogCategory.PURCHASING, "Found receipt for %s after ITEM_ALREADY_OWNED response", productId);
        				break;
        			}
        		}
        	}
		
        	// If no receipt found for item on ITEM_ALREADY_OWNED response, tell the user and fail.
        	if(purchaseResponse.receipt == null)
        	{
        		// Without a receipt there is nothing to register, so the user is alerted and the
        		// operation fails.
        		DpsLog.e(DpsLogCategory.ENTITLEMENT, "No receipt found for %s", productId);
			
        		alert(MainApplication.getResourceString(R.string.purchasing_disastrous_situation));
			
        		throw new PurchasingException("Response: " + purchaseResponse.response);
        	}
        }
    	       

        // Register the receipt and mark this folio as entitled.
        try
        {
            // For OK this is the receipt the store returned; for an already owned item it is the
            // one found above.
            _entitlementService.registerReceipt(_folio.getId(), purchaseResponse.receipt);
            setEntitled("receipt");
        }
        catch (final Exception e)
        {
            // if it is a type of ViewerException, handle each error specifically.
            if(e instanceof ViewerException)
            {
                // INVALID_PURCHASE, PUBLICATION_CONFIGURATION and NOT_FOUND alert the user and
                // throw from inside the catch, so the folio is not marked entitled.
                ViewerException ve = (ViewerException) e;
                switch (ve.getErrorCode())
                {
                    case INVALID_PURCHASE:
                        // fall through
                    case PUBLICATION_CONFIGURATION:
                        DpsLog.e(DpsLogCategory.ENTITLEMENT, e, "Receipt validation reported %s. Folio not entitled.", ve.getErrorCode());
                        alert(ve.getUserFacingErrorMessage());
                        throw new PurchasingException(null);
                    case NOT_FOUND:
                        DpsLog.e(DpsLogCategory.ENTITLEMENT, e, "Receipt validation reported %s. Folio not entitled.", ve.getErrorCode());
                        alert(MainApplication.getResourceString(R.string.purchase_products));
                        throw new PurchasingException(null);
                    default:
                        // fall through...
                }
            }
            // Any other failure, including exceptions that are not ViewerException or that come
            // from setEntitled("receipt") itself, marks the folio entitled as UNSYNCED and lets
            // doWork return normally.
            setEntitled("UNSYNCED");
            DpsLog.e(DpsLogCategory.ENTITLEMENT, e, "Receipt validation failed. Folio marked entitled anyway.");
        }
    }

    /**
     * Applies a descriptor holding only the folio id and the given type, then persists the folio.
     * A SQLException is logged and not rethrown, so the purchase still counts as done.
     */
    private void setEntitled(String entitlement)
    {
        FolioDescriptor fd = new FolioDescriptor();
        fd.id = _folio.getId();
        fd.entitlementType = entitlement;
        _folio.updateWith( _key, fd );
        try
        {
            _folio.persist();
        }
        catch( SQLException e )
        {
            DpsLog.e(DpsLogCategory.DATABASE, e, "Error when trying to persist folio to database");
        }
    }

    /**
     * Shows a dialog only when message is non-null and the current activity is a LibraryActivity
     * that does not disable native alerts; otherwise nothing is shown. The dialog is posted
     * through the purchasing activity's runOnUiThread, so alert can be called from whatever thread
     * runs doWork.
     */
    private void alert( final String message )
    {
        Activity current = MainApplication.getCurrentActivity();

        if( message != null && current instanceof LibraryActivity )
        {
            // Skip the alert when the library activity disables native alerts.
            if( !( (LibraryActivity) current ).shouldDisableNativeAlert() )
            {
                _activity.runOnUiThread( new Runnable()
                {
                    @Override
                    public void run()
                    {
                        AlertDialog.Builder builder =
                                new AlertDialog.Builder( _activity );
                        builder.setMessage( message )
                                .setPositiveButton( R.string.ok, null )
                                .show();
                    }
                } );
            }
        }
    }
}
