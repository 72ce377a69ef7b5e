package com.adobe.dps.contentviewer.persistence;

import android.app.Application;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.adobe.dps.contentviewer.MainApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

/**
 * The database is opened at version 7, and a database left at an older version is migrated by
 * UpgradeHelper when it is opened.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DatabaseUpgradeTest
{
	private static final String NAME = "com.adobe.dps.contentviewer.db";
	private Context _context;
	private ApplicationOpenHelper _helper;

	@Before
	public void setUp() throws Exception
	{
		_context = RuntimeEnvironment.getApplication();
		setStatic(MainApplication.class, "_context", _context);
		((AtomicInteger) getStatic(ApplicationOpenHelper.class, "_instanceCount")).set(0);
	}

	@After
	public void tearDown()
	{
		if (_helper != null)
			_helper.close();
	}

	private SQLiteDatabase open()
	{
		_helper = new ApplicationOpenHelper(_context);
		_helper._upgradeHelper = new UpgradeHelper();
		return _helper.getWritableDatabase();
	}

	private SQLiteDatabase createAtVersion(int version, String... sql)
	{
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(_context.getDatabasePath(NAME), null);
		for (String s : sql)
			db.execSQL(s);
		db.setVersion(version);
		return db;
	}

	@Test
	public void newDatabaseOpensAtVersion7()
	{
		assertEquals(7, open().getVersion());
	}

	@Test
	public void version5DatabaseIsMigrated()
	{
		createAtVersion(5, "CREATE TABLE `folio` (`localStorageId` VARCHAR PRIMARY KEY, `installedVersion` INTEGER, `localRoot` BLOB);",
		                "INSERT INTO `folio` VALUES ('a', 2, x'01'), ('b', -1, x'01');").close();

		SQLiteDatabase db = open();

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
	public void failedMigrationLeavesTheOldVersion()
	{
		// A version 1 article table whose columns do not match the rebuilt one makes the copy fail.
		createAtVersion(1, "CREATE TABLE `article` (`id` VARCHAR);", "INSERT INTO `article` VALUES ('x');").close();

		try
		{
			open();
			fail("The migration should have failed");
		}
		catch (SQLiteException expected)
		{
		}
		_helper.close();
		_helper = null;

		SQLiteDatabase db = SQLiteDatabase.openDatabase(_context.getDatabasePath(NAME).getPath(), null, SQLiteDatabase.OPEN_READONLY);
		assertEquals(1, db.getVersion());
		Cursor c = db.rawQuery("SELECT `name` FROM `sqlite_master` WHERE `name` = 'article_temp'", null);
		assertFalse(c.moveToNext());
		c.close();
		db.close();
	}

	private static Object getStatic(Class<?> c, String name) throws Exception
	{
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(null);
	}

	private static void setStatic(Class<?> c, String name, Object value) throws Exception
	{
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
	}
}
