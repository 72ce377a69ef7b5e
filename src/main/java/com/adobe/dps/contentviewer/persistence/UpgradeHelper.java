/*
 * Brings stored viewer data in line with the current viewer version, both at startup and when the
 * SQLite schema is upgraded. upgradeViewer compares the version saved in the "UpgradePrefs"
 * preferences with MainApplication.VIEWER_VERSION, queues entitlement work for older installs and
 * then saves the current version. It also schedules one-time file deletions on the background
 * executor, each guarded by a done flag in the same preferences. upgradeDatabase applies schema
 * steps cumulatively and uses tableExists to skip tables that are absent. An asset named
 * "cleanDataOnFirstUpgrade" in the "library" folder turns on wiping in both paths.
 */
package com.adobe.dps.contentviewer.persistence;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.adobe.dps.contentviewer.MainApplication;
import com.adobe.dps.contentviewer.entitlement.EntitlementService;
import com.adobe.dps.contentviewer.utils.FileUtils;
import com.adobe.dps.contentviewer.utils.SharedPreferencesFactory;
import com.adobe.dps.contentviewer.utils.Version;
import com.adobe.dps.contentviewer.utils.concurrent.BackgroundExecutor;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Performs necessary cleanup on upgrades to enforce current data model.
 */
@Singleton
public class UpgradeHelper {
	@Inject
	SharedPreferencesFactory _sharedPreferencesFactory;
	@Inject
	EntitlementService _entitlementService;
	@Inject
	FileUtils _fileUtils;
	@Inject
	BackgroundExecutor _backgroundExecutor;


	public void upgradeViewer() {
		Version currentVersion = MainApplication.VIEWER_VERSION;
		Version oldVersion = getOldVersion();
		// The legacy check runs on every call whatever the versions are; the work happens once
		// because its runnable sets cleanUpLegacyFoliosDone.
		cleanUpLegacyViewerFoliosIfNeeded();

		boolean cleanDataOnFirstUpgrade = false;
		try {
			// If listing the assets throws IOException, the flag stays false and no wipe happens.
			cleanDataOnFirstUpgrade = Arrays.asList(MainApplication.getAppContext().getAssets().list("library")).contains("cleanDataOnFirstUpgrade");
		} catch (IOException ignore) {
		}

		if (cleanDataOnFirstUpgrade) {
			cleanUpAbrilFoliosIfNeeded();
		}

		if (! oldVersion.equals(currentVersion)) {
			// A saved version of 0.0.0, which is the default when nothing was saved, together with
			// no entitlement ticket counts as a fresh install, so nothing is queued. A saved
			// ticket without a saved version still counts as an upgrade.
			if (oldVersion.equals(new Version(0, 0, 0)) && ! oldPreferencesFound()) {
				// First startup, nothing to upgrade
			} else {
				// The two thresholds are checked independently, so an install older than both
				// queues both the reregister and the authenticate call.
				if (oldVersion.compareTo(new Version(31, 3)) < 0) {
					_entitlementService.queueReregisterDevice();
				}
				if (oldVersion.compareTo(new Version(31, 4)) < 0) {
					_entitlementService.queueAuthenticate();
				}
			}
			// The current version is saved even on a fresh install, so the next start finds equal
			// versions and skips this whole block.
			setCurrentVersion();
		}
	}

	/**
	 * The steps are separate ifs rather than else-ifs, so a database at version 1 runs every step
	 * from 2 upward in order. newVersion is not read.
	 */
	public void upgradeDatabase(SQLiteDatabase upgradeDb, int oldVersion, int newVersion) {
		if (oldVersion < 2) {
			// Upgrades to version 2: rebuild tables with the new column order
			if (tableExists(upgradeDb, "article")) {
				// INSERT ... SELECT * copies by column position, so the old table must have the
				// same number of columns, and its values land in this declared order. A duplicate
				// localStorageId would violate the new primary key and make the copy fail.
				upgradeDb.execSQL("CREATE TABLE `article_temp` (`articleScrollPosition` BLOB , `orientations` VARCHAR , `title` VARCHAR , `description` TEXT , `author` VARCHAR , `kicker` VARCHAR , `hasPhoto` SMALLINT , `hasVideo` SMALLINT , `hasAudio` SMALLINT , `hasSlideshow` SMALLINT , `isAdvertisement` SMALLINT , `hideFromToc` SMALLINT , `portraitPages` INTEGER , `landscapePages` INTEGER , `portraitSmoothScrolling` SMALLINT , `landscapeSmoothScrolling` SMALLINT , `targetDimensions` BLOB , `formatVersion` BLOB , `targetViewerVersion` BLOB , `portraitThumbnail` VARCHAR , `landscapeThumbnail` VARCHAR , `tocThumbnail` VARCHAR , `lastUpdated` VARCHAR , `alwaysDisplayOverlays` SMALLINT , `enableZooming` SMALLINT , `collectionData` TEXT , `index` INTEGER , `id` VARCHAR , `folioId` VARCHAR , `section` VARCHAR , `downloadSize` BIGINT , `uncompressedSize` BIGINT , `md5` VARCHAR , `downloadPriority` VARCHAR , `currentServerVersion` INTEGER , `installedVersion` INTEGER , `isInstalled` SMALLINT , `currentStateChangingOperation` VARCHAR , `tempFile` BLOB , `localStorageId` VARCHAR , `localRoot` BLOB , PRIMARY KEY (`localStorageId`) );");
				upgradeDb.execSQL("INSERT INTO `article_temp` SELECT * FROM `article`;");
				// The old table is dropped and the copy renamed only after the copy, so the final
				// table keeps the name the rest of the code queries.
				upgradeDb.execSQL("DROP TABLE `article`;");
				upgradeDb.execSQL("ALTER TABLE `article_temp` RENAME TO `article`;");
			}
			if (tableExists(upgradeDb, "otherfoliopart")) {
				upgradeDb.execSQL("CREATE TABLE `otherfoliopart_temp` (`id` VARCHAR , `folioId` VARCHAR , `section` VARCHAR , `downloadSize` BIGINT , `uncompressedSize` BIGINT , `md5` VARCHAR , `downloadPriority` VARCHAR , `currentServerVersion` INTEGER , `installedVersion` INTEGER , `isInstalled` SMALLINT , `currentStateChangingOperation` VARCHAR , `tempFile` BLOB , `localStorageId` VARCHAR , `localRoot` BLOB , PRIMARY KEY (`localStorageId`) );");
				upgradeDb.execSQL("INSERT INTO `otherfoliopart_temp` SELECT * FROM `otherfoliopart`;");
				upgradeDb.execSQL("DROP TABLE `otherfoliopart`;");
				upgradeDb.execSQL("ALTER TABLE `otherfoliopart_temp` RENAME TO `otherfoliopart`;");
			}
			// Table dropped in v2
			upgradeDb.execSQL("DROP TABLE IF EXISTS `partdownload`;");
		}

		if (oldVersion < 3) {
			// Add Instant view fields to folio model
			if (tableExists(upgradeDb, "folio")) {
				// Rows that already exist get NULL in the new columns.
				upgradeDb.execSQL("ALTER TABLE `folio` ADD COLUMN `isInstantViewable` SMALLINT;");
				upgradeDb.execSQL("ALTER TABLE `folio` ADD COLUMN `storeDescription` TEXT;");
			}
		}

		if (oldVersion < 4) {
			// Add trusted content field to article model
			if (tableExists(upgradeDb, "article")) {
				upgradeDb.execSQL("ALTER TABLE `article` ADD COLUMN `isTrustedContent` SMALLINT;");
			}
			if (tableExists(upgradeDb, "folio")) {
				upgradeDb.execSQL("ALTER TABLE `folio` ADD `downloadEntitlementType` VARCHAR;");
				// Only rows with installedVersion above -1 are touched. For them, isFree 1 gives
				// 'free', isFree 0 copies entitlementType, and any other isFree value, including
				// NULL, gives NULL. All other rows stay NULL.
				upgradeDb.execSQL("UPDATE `folio` SET `downloadEntitlementType` = CASE `isFree` WHEN 1 THEN 'free' WHEN 0 THEN `entitlementType` END WHERE `installedVersion` > -1;");
			}
		}

		if (oldVersion < 5) {
			// Add in-app purchase price fields to folio model
			if (tableExists(upgradeDb, "folio")) {
				upgradeDb.execSQL("ALTER TABLE `folio` ADD `priceAmountMicros` VARCHAR;");
				upgradeDb.execSQL("ALTER TABLE `folio` ADD `priceCurrencyCode` VARCHAR;");
			}
		}

		if (oldVersion < 6) {
			// Add shouldPersist and volumeId fields
			if (tableExists(upgradeDb, "folio")) {
				// Set persist flag on all folios
				upgradeDb.execSQL("ALTER TABLE `folio` ADD `shouldPersist` SMALLINT;");
				// Every existing row is flagged, including rows that are not installed.
				upgradeDb.execSQL("UPDATE `folio` SET `shouldPersist` = 1;");

				upgradeDb.execSQL("ALTER TABLE `folio` ADD `volumeId` VARCHAR;");
				// The two updates split rows by installedVersion: -1 loses localRoot, and above -1
				// gets volumeId 'internal'. A NULL installedVersion matches neither.
				upgradeDb.execSQL("UPDATE `folio` SET `localRoot` = NULL WHERE `installedVersion` == -1;");
				upgradeDb.execSQL("UPDATE `folio` SET `volumeId` = 'internal' WHERE `installedVersion` > -1;");
			}
			if (tableExists(upgradeDb, "article")) {
				upgradeDb.execSQL("ALTER TABLE `article` ADD `shouldPersist` SMALLINT;");
				upgradeDb.execSQL("UPDATE `article` SET `shouldPersist` = 1;");
				upgradeDb.execSQL("ALTER TABLE `article` ADD `volumeId` VARCHAR;");
			}
			if (tableExists(upgradeDb, "section")) {
				upgradeDb.execSQL("ALTER TABLE `section` ADD `shouldPersist` SMALLINT;");
				upgradeDb.execSQL("UPDATE `section` SET `shouldPersist` = 1;");
				upgradeDb.execSQL("ALTER TABLE `section` ADD `volumeId` VARCHAR;");
			}
			if (tableExists(upgradeDb, "otherfoliopart")) {
				upgradeDb.execSQL("ALTER TABLE `otherfoliopart` ADD `shouldPersist` SMALLINT;");
				upgradeDb.execSQL("UPDATE `otherfoliopart` SET `shouldPersist` = 1;");
				upgradeDb.execSQL("ALTER TABLE `otherfoliopart` ADD `volumeId` VARCHAR;");
			}
		}

		// The same asset check as in upgradeViewer, repeated because this method can be called on
		// its own.
		boolean cleanDataOnFirstUpgrade = false;
		try {
			cleanDataOnFirstUpgrade = Arrays.asList(MainApplication.getAppContext().getAssets().list("library")).contains("cleanDataOnFirstUpgrade");
		} catch (IOException ignore) {
		}

		// A database below version 7 with the asset present, for example version 6, has every
		// listed table dropped after the earlier steps have altered them. These tables are not
		// recreated here.
		if (oldVersion < 7 && cleanDataOnFirstUpgrade) {
			// Existence of the cleanDataOnFirstUpgrade asset indicates that the app
			// has to clean up all existing data

			// Blow away any old data from old publications and start from scratch
			upgradeDb.execSQL("DROP TABLE IF EXISTS `folio`;");
			upgradeDb.execSQL("DROP TABLE IF EXISTS `article`;");
			upgradeDb.execSQL("DROP TABLE IF EXISTS `otherfoliopart`;");
			upgradeDb.execSQL("DROP TABLE IF EXISTS `section`;");
			upgradeDb.execSQL("DROP TABLE IF EXISTS `foliodownload`;");
			upgradeDb.execSQL("DROP TABLE IF EXISTS `sectiondownload`;");
			upgradeDb.execSQL("DROP TABLE IF EXISTS `folioupdate`;");
			upgradeDb.execSQL("DROP TABLE IF EXISTS `folioarchive`;");
			upgradeDb.execSQL("DROP TABLE IF EXISTS `sectionupdate`;");
			upgradeDb.execSQL("DROP TABLE IF EXISTS `subscription`;");
			upgradeDb.execSQL("DROP TABLE IF EXISTS `foliopreviewrecord`;");
		}
	}

	private boolean oldPreferencesFound() {
		// A stored entitlementTicket shows that the app already kept data before versions were
		// recorded.
		SharedPreferences oldPrefs = _sharedPreferencesFactory.getSharedPreferences("EntitlementPrefs", Context.MODE_PRIVATE);
		return oldPrefs.getString("entitlementTicket", null) != null;
	}

	private Version getOldVersion() {
		SharedPreferences upgradePrefs = _sharedPreferencesFactory.getSharedPreferences("UpgradePrefs", Context.MODE_PRIVATE);
		// The default "0.0.0" is the value that upgradeViewer treats as a possible first startup.
		return Version.fromString(upgradePrefs.getString("oldViewerVersion", "0.0.0"));
	}

	private void setCurrentVersion() {
		SharedPreferences upgradePrefs = _sharedPreferencesFactory.getSharedPreferences("UpgradePrefs", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = upgradePrefs.edit();
		editor.putString("oldViewerVersion", MainApplication.VIEWER_VERSION.toString());
		// apply updates the in-memory preferences at once and writes them to disk asynchronously.
		editor.apply();
	}

	private boolean tableExists(SQLiteDatabase db, String tableName) {
		boolean exists = false;
		// The name is bound as a query argument. Any schema object with that name in
		// sqlite_master, such as an index or view, also counts as a match.
		Cursor c = db.rawQuery("SELECT `name` FROM `sqlite_master` WHERE `name` = ?;", new String[]{tableName});
		// A null cursor is treated as the table not existing. The cursor is closed once it has
		// been counted.
		if (c != null) {
			if (c.getCount() > 0) {
				exists = true;
			}
			c.close();
		}
		return exists;
	}

	protected void cleanUpLegacyViewerFoliosIfNeeded() {
		SharedPreferences upgradePrefs = _sharedPreferencesFactory.getSharedPreferences("UpgradePrefs", Context.MODE_PRIVATE);
		// The flag defaults to false, so the first call schedules the runnable. After the runnable
		// sets the flag, later calls do nothing.
		if (!upgradePrefs.getBoolean("cleanUpLegacyFoliosDone", false)) {
			_backgroundExecutor.execute(_cleanUpLegacyFolios);
		}
	}

	protected void cleanUpAbrilFoliosIfNeeded() {
		SharedPreferences upgradePrefs = _sharedPreferencesFactory.getSharedPreferences("UpgradePrefs", Context.MODE_PRIVATE);
		if (!upgradePrefs.getBoolean("cleanUpAbrilFoliosDone", false)) {
			_backgroundExecutor.execute(_cleanUpAbrilFolios);
		}
	}

	// Clean up old folio files directly from the directory structure used by older versions of the viewer
	protected Runnable _cleanUpLegacyFolios = new Runnable() {
		@Override
		public void run() {
			SharedPreferences upgradePrefs = _sharedPreferencesFactory.getSharedPreferences("UpgradePrefs", Context.MODE_PRIVATE);
			File legacyFoliosDir = MainApplication.getAppContext().getExternalFilesDir(null);
			for (String dir : new String[] { ".library", ".previews", ".temp" }) {
				File toBeDeleted = _fileUtils.createFile(legacyFoliosDir, dir);
				// Only the three named directories are removed, and only if present. The done flag
				// is set even when none of them existed.
				if (toBeDeleted.exists() && toBeDeleted.isDirectory()) {
					_fileUtils.recursiveDelete(toBeDeleted, null);
				}
			}

			SharedPreferences.Editor editor = upgradePrefs.edit();
			editor.putBoolean("cleanUpLegacyFoliosDone", true);
			editor.apply();
		}
	};

	// Blow away any old data in the external files and cache directories and start from scratch
	protected Runnable _cleanUpAbrilFolios = new Runnable() {
		@Override
		public void run() {
			SharedPreferences upgradePrefs = _sharedPreferencesFactory.getSharedPreferences("UpgradePrefs", Context.MODE_PRIVATE);
			File externalFoliosDir = MainApplication.getAppContext().getExternalFilesDir(null);
			File internalFoliosDir = MainApplication.getAppContext().getCacheDir();
			// The whole external files directory and the whole cache directory are deleted, not
			// only subfolders.
			_fileUtils.recursiveDelete(externalFoliosDir, null);
			_fileUtils.recursiveDelete(internalFoliosDir, null);

			SharedPreferences.Editor editor = upgradePrefs.edit();
			// Setting this flag stops later cleanUpAbrilFoliosIfNeeded calls from scheduling the
			// deletion again.
			editor.putBoolean("cleanUpAbrilFoliosDone", true);
			editor.apply();
		}
	};
}
