/*
 * Lazily picks and caches one PurchasingService based on the marketplace read from settings.
 * Dagger sets the two service fields after the constructor runs, so getPurchasingService must only
 * be called once injection is done.
 */
package com.adobe.dps.contentviewer.purchasing;

import com.adobe.dps.contentviewer.configuration.SettingsService;
import com.adobe.dps.contentviewer.debug.log.DpsLog;
import com.adobe.dps.contentviewer.debug.log.DpsLogCategory;
import com.adobe.dps.contentviewer.library.model.Marketplace;
import com.adobe.dps.contentviewer.logging.LoggingService;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Creates and caches the PurchasingService for the configured marketplace.
 */
@Singleton
public class PurchasingServiceFactory {

	public @Inject PurchasingServiceFactory() {
	}
	
	@Inject LoggingService _loggingService;
	@Inject SettingsService _settingsService;
	private PurchasingService enabledPurchasingService = null;
	
	/**
	 * Retrieve the PurchasingService for the configured marketplace.
	 * @return the active PurchasingService, or null if the marketplace has none
	 */
	public synchronized PurchasingService getPurchasingService() {
		// The synchronized check means the service is created at most once. A marketplace other
		// than Google or Amazon leaves the field null, so every later call reads settings again
		// and again returns null.
		if (enabledPurchasingService == null) {
			if (_settingsService.getMarketplace() == Marketplace.GOOGLE) {
				DpsLog.i(DpsLogCategory.PURCHASING, "GooglePurchasingService registered"); 
				enabledPurchasingService = new GooglePurchasingService(_loggingService);
			} else if (_settingsService.getMarketplace() == Marketplace.AMAZON) {
				DpsLog.i(DpsLogCategory.PURCHASING, "AmazonPurchasingService registered"); 
				enabledPurchasingService = new AmazonPurchasingService(new AmazonPurchasingManager());
			} 
		}
		return enabledPurchasingService;
	}
}
