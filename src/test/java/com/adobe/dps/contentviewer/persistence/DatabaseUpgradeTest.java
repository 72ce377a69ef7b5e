package com.adobe.dps.contentviewer.persistence;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.adobe.dps.contentviewer.AppHarness;
import com.adobe.dps.contentviewer.model.ContentImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

/**
 * The app's start opens the database at version 7; a database left at an older version is migrated by UpgradeHelper
 * when the app's open helper opens it, and a failed migration leaves the old version.
 */
@RunWith(RobolectricTestRunner.class)
public class DatabaseUpgradeTest
{
	private static final String NAME = "com.adobe.dps.contentviewer.db";
	private final Context _context = RuntimeEnvironment.getApplication();

	private void createAtVersion(int version, String... sql)
	{
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(_context.getDatabasePath(NAME), null);
		for (String s : sql)
			db.execSQL(s);
		db.setVersion(version);
		db.close();
	}

	/** The database as the app opens it: through the open helper its graph built at start. */
	private static SQLiteDatabase appDatabase() throws Exception
	{
		Field manager = ContentImpl.class.getDeclaredField("_persistenceManager");
		manager.setAccessible(true);
		Field helper = PersistenceManager.class.getDeclaredField("_helper");
		helper.setAccessible(true);
		return ((ApplicationOpenHelper) helper.get(manager.get(null))).getWritableDatabase();
	}

	@Test
	public void startOpensTheDatabaseAtVersion7() throws Exception
	{
		AppHarness.launch();
		SQLiteDatabase db = SQLiteDatabase.openDatabase(_context.getDatabasePath(NAME).getPath(), null, SQLiteDatabase.OPEN_READONLY);
		assertEquals(7, db.getVersion());
		db.close();
	}

	@Test
	public void version5DatabaseIsMigratedWhenOpened() throws Exception
	{
		createAtVersion(5, "CREATE TABLE `folio` (`localStorageId` VARCHAR PRIMARY KEY, `installedVersion` INTEGER, `localRoot` BLOB);",
		                "INSERT INTO `folio` VALUES ('a', 2, x'01'), ('b', -1, x'01');");

		SQLiteDatabase db = appDatabase();
		assertEquals(7, db.getVersion());
		Cursor c = db.rawQuery("SELECT `localStorageId`, `shouldPersist`, `volumeId`, `localRoot` FROM `folio` ORDER BY `localStorageId`", null);
		c.moveToNext();
		assertEquals(1, c.getInt(1));
		assertEquals("internal", c.getString(2));
		c.moveToNext();
		assertEquals(1, c.getInt(1));
		assertEquals(null, c.getString(2));
		assertEquals(true, c.isNull(3));
		c.close();
	}

	@Test
	public void failedMigrationLeavesTheOldVersion() throws Exception
	{
		// A version 1 article table whose columns do not match the rebuilt one makes the copy fail.
		createAtVersion(1, "CREATE TABLE `article` (`id` VARCHAR);", "INSERT INTO `article` VALUES ('x');");

		try
		{
			appDatabase();
			fail("The migration should have failed");
		}
		catch (SQLiteException expected)
		{
		}

		SQLiteDatabase db = SQLiteDatabase.openDatabase(_context.getDatabasePath(NAME).getPath(), null, SQLiteDatabase.OPEN_READONLY);
		assertEquals(1, db.getVersion());
		Cursor c = db.rawQuery("SELECT `name` FROM `sqlite_master` WHERE `name` = 'article_temp'", null);
		assertFalse(c.moveToNext());
		c.close();
		db.close();
	}
}
