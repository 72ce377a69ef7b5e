package com.adobe.dps.contentviewer.persistence;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The PersistenceManager manages access to your sqlite database. Use this to create Daos for your beans.
 */
@Singleton
public class PersistenceManager
{

	@Inject
	ModelObjectCache    _modelObjectCache;

	@Inject
	ApplicationOpenHelper _helper;

	@Inject
	public PersistenceManager()
	{}

	/**
	 * Creates a dao for the given class. The table for the class is created if necessary. Uses String as the id type.
	 */
	public <T> Dao<T, String> createDao(Class<T> pojo) throws SQLException
	{
		// Ids are typed as String.
		return this.createDao(pojo, String.class);
	}

	/**
	 * Creates a dao for the given class. The table for the class is created if necessary. The dao uses the shared
	 * {@link ModelObjectCache}.
	 */
	public <T, ID> Dao<T, ID> createDao(Class<T> pojo,
	                                    Class<ID> idClass) throws SQLException
	{
		// The connection comes from the single shared helper, so every DAO uses one database.
		ConnectionSource connection = _helper.getConnectionSource();

		// We always create the database if necessary.
		TableUtils.createTableIfNotExists(connection, pojo);
		Dao<T, ID> dao = DaoManager.createDao(connection, pojo);
		// All DAOs share one cache, so the same class and id yield the same instance, and newly
		// cached objects get injected and post-constructed.
		dao.setObjectCache(_modelObjectCache);
		return dao;
	}
}
