package com.adobe.dps.contentviewer.persistence;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.adobe.dps.contentviewer.R;
import com.adobe.dps.contentviewer.persistence.datatypes.FolioPartType;
import com.adobe.dps.contentviewer.persistence.datatypes.OperationType;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.field.DataPersisterManager;
import com.j256.ormlite.support.ConnectionSource;

import java.util.concurrent.atomic.AtomicInteger;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * This helper is responsible for creating, upgrading, and keeping track of the application's database.
 * 
 * Upgrading from one database version to the next is handled by the {@link UpgradeHelper}.
 */
@Singleton
public class ApplicationOpenHelper
        extends OrmLiteSqliteOpenHelper
{

	/**
	 * Current database version.
	 */
	private static final int                   DATABASE_VERSION  = 7;

	/**
	 * Changing the name opens a different, empty database file.
	 */
	private static final String                DATABASE_NAME     = "com.adobe.dps.contentviewer.db";

	@Inject
	UpgradeHelper                              _upgradeHelper;

	private static final AtomicInteger         _instanceCount    = new AtomicInteger(0);

	@Inject
	public ApplicationOpenHelper(Context context)
	{
		// Last argument is the ORMLite config file resource id.
		super(context, DATABASE_NAME, null, DATABASE_VERSION, R.raw.ormlite_config);

		// Counts constructions process-wide. A second construction rolls the count back and
		// throws, so only the first instance ever exists.
		if (_instanceCount.incrementAndGet() != 1)
		{
			_instanceCount.decrementAndGet();
			throw new IllegalStateException("Only one instance of ApplicationOpenHelper should exist. Use Dagger Injection!");
		}
		// The custom persisters must be registered before any DAO maps fields of these types.
		DataPersisterManager.registerDataPersisters(FolioPartType.getSingleton());
		DataPersisterManager.registerDataPersisters(OperationType.getSingleton());
	}

	/**
	 * Tables are created lazily by PersistenceManager.createDao through createTableIfNotExists, so
	 * nothing is needed here.
	 */
	@Override
	public void onCreate(SQLiteDatabase database,
	                     ConnectionSource connectionSource)
	{
	}

	/**
	 * Database is being upgraded. Delegates the upgrade to the injected UpgradeHelper.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase database,
	                      ConnectionSource connectionSource,
	                      int oldVersion,
	                      int newVersion)
	{
		// Relies on _upgradeHelper having been injected after construction. The constructor itself
		// never sees it.
		_upgradeHelper.upgradeDatabase(database, oldVersion, newVersion);
	}
}
