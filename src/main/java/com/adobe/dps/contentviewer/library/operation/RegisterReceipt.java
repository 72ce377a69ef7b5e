/*
 * Records a purchase receipt with the entitlement service and marks the folio to match.
 * postConstruct makes the folio the operation's owner, and doWork registers the receipt either as
 * a subscription or against this folio's ID, then updates the folio's entitlement type and saves
 * it.
 */
package com.adobe.dps.contentviewer.library.operation;

import com.adobe.dps.contentviewer.debug.log.DpsLog;
import com.adobe.dps.contentviewer.debug.log.DpsLogCategory;
import com.adobe.dps.contentviewer.entitlement.EntitlementService;
import com.adobe.dps.contentviewer.model.Folio;
import com.adobe.dps.contentviewer.model.vo.FolioDescriptor;
import com.adobe.dps.contentviewer.purchasing.Product;
import com.adobe.dps.contentviewer.purchasing.Receipt;

import java.sql.SQLException;

import javax.inject.Inject;

public class RegisterReceipt extends Operation<Void>
{

	protected RegisterReceipt(Folio folio, Receipt receipt)
	{
		super(true);
		_folio = folio;
		_receipt = receipt;
	}

	@Override
	public void postConstruct()
	{
		super.postConstruct();
		setOwner(_folio);
	}
	
	@Override
	protected void doWork() throws Throwable
	{
		// Register that we have a valid receipt for this user.
		if (_receipt.type == Product.Type.SUBSCRIPTION)
			_entitlementService.registerSubscriptionReceipt(_receipt);
		else
			_entitlementService.registerReceipt(_folio.getId(), _receipt);
		// Only id and entitlementType are filled in; the type is subscription for subscription
		// receipts and receipt for every other product type.
		FolioDescriptor desc= new FolioDescriptor();
		desc.id = _folio.getId();
		desc.entitlementType = _receipt.type == Product.Type.SUBSCRIPTION ? "subscription" : "receipt";
		_folio.updateWith(_key, desc);
		// A database failure is logged and swallowed, so doWork still returns normally after the
		// receipt is registered even if the folio change is not saved.
		try
		{
			_folio.persist();
		}
		catch (SQLException e)
		{
			DpsLog.e(DpsLogCategory.DATABASE, e, "Error when trying to persist folio to database");
		}
	}

	private Folio _folio;
	private Receipt _receipt;
	
	@Inject
	EntitlementService _entitlementService;
}
