/*
 * Operation that opens one folio through the injected controller; postConstruct, which runs after
 * injection, also makes the folio the operation's owner.
 */
package com.adobe.dps.contentviewer.library.operation;

import com.adobe.dps.contentviewer.library.FolioOpenController;
import com.adobe.dps.contentviewer.model.Folio;

import javax.inject.Inject;

public class ViewFolio extends Operation<Void> {
	
	@Inject
	FolioOpenController _folioOpenController;
	
	Folio _folio;
	
	protected ViewFolio(Folio folio) {
		super(false);
		_folio = folio;
	}
	
	@Override
	public void postConstruct() {
		super.postConstruct();
		setOwner(_folio);
	}
	
	@Override
	protected void doWork() throws Throwable {
		_folioOpenController.openFolio(_folio);
	}
}
