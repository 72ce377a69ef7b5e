package com.adobe.dps.contentviewer.library;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.adobe.dps.contentviewer.MainApplication;
import com.adobe.dps.contentviewer.configuration.SettingsService;
import com.adobe.dps.contentviewer.debug.log.DpsLog;
import com.adobe.dps.contentviewer.debug.log.DpsLogCategory;
import com.adobe.dps.contentviewer.folioview.FolioActivity;
import com.adobe.dps.contentviewer.model.Folio;

import java.io.File;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Facade wrapper for preference access and auto-open logic.
 * 
 */

@Singleton
public class FolioOpenController {
	@Inject SettingsService _settingsService;

	private Boolean _autoOpenConfig = null;
	
	@Inject
	public FolioOpenController() {
	}
	
	/**
	 * This method checks a setting and the folio settings to determine
	 * whether the folio should be automatically opened.
	 * 
	 * @param folio The folio to check
	 * @return Whether the folio can be automatically opened
	 */
	public boolean canAutoOpenFolio(Folio folio) {
		if(_autoOpenConfig == null){
			_autoOpenConfig = _settingsService.getBoolean("AutoOpenFolioAfterDownload");
			if (_autoOpenConfig == null) {
				_autoOpenConfig = false;
			}
		}
		return _autoOpenConfig && folio.isViewable();
	}
	
	/**
	 * This method handles logic to start FolioActivity to open the specified folio.
	 * @param folio The folio to open
	 */
	public void openFolio(Folio folio) {
		Activity currentActivity = MainApplication
				.getCurrentActivity();
		if (currentActivity != null) {
			Intent i = new Intent(currentActivity, FolioActivity.class);
			i.putExtra("folioId", folio.getId());
			i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			currentActivity.startActivity(i);
		} else {
			DpsLog.e(DpsLogCategory.ACTIVITY,
					"Cannot open folio because the currentActivity is null");
		}
	}
	
	/**
	 * This method handles logic to start FolioActivity to open the folio in the specified directory.
	 * @param folioDir The directory of the folio to open
	 */
	public void openFolio(File folioDir) {
		Activity currentActivity = MainApplication
				.getCurrentActivity();
		if (currentActivity != null) {
			Intent i = new Intent(currentActivity, FolioActivity.class);
			i.putExtra("folio_dir", Uri.fromFile(folioDir));
			i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			currentActivity.startActivity(i);
		} else {
			DpsLog.e(DpsLogCategory.ACTIVITY,
					"Cannot open folio because the currentActivity is null");
		}
	}
	
}
