package com.adobe.dps.contentviewer.model;

import com.adobe.dps.contentviewer.utils.ModificationKey;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;

/**
 * A folio part that is neither an article nor a section, such as shared resources.
 */
@DatabaseTable
public class OtherFolioPart extends FolioPart<OtherFolioPart>
{
	private static Dao<OtherFolioPart, String> _dao = null;

	public static synchronized Dao<OtherFolioPart, String> getDao() throws SQLException
	{
		if (_dao == null)
		{
			_dao = _persistenceManager.createDao(OtherFolioPart.class);
		}
		return _dao;
	}

	/** No-arg constructor for ORMLite. */
	OtherFolioPart()
	{}

	public OtherFolioPart(Folio folio, String id)
	{
		super(folio, id);
	}

	@Override
	protected Dao<OtherFolioPart, String> dao() throws SQLException
	{
		return getDao();
	}
}
