package com.adobe.dps.contentviewer.model;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;

/**
 * A downloadable section of a folio. Sections wait in a download priority queue; the natural
 * order is the section's index in the folio.
 */
@DatabaseTable
public class Section extends FolioPart<Section> implements Comparable<Section>
{
	private static Dao<Section, String> _dao = null;

	@com.j256.ormlite.field.DatabaseField(columnName = "index")
	protected int _index;

	public static synchronized Dao<Section, String> getDao() throws SQLException
	{
		if (_dao == null)
		{
			_dao = _persistenceManager.createDao(Section.class);
		}
		return _dao;
	}

	/** No-arg constructor for ORMLite. */
	Section()
	{}

	public Section(Folio folio, String id, int index)
	{
		super(folio, id);
		_index = index;
	}

	public int getIndex()
	{
		return _index;
	}

	/**
	 * Installed at its folio's current server version: a section left from an older version is
	 * downloaded again by an update, so its bytes count only once that download has them.
	 */
	@Override
	public boolean isInstalled()
	{
		Folio folio = getFolio();
		return super.isInstalled() && (folio == null || getInstalledVersion() >= folio.getCurrentServerVersion());
	}

	@Override
	public int compareTo(Section other)
	{
		int result = _index < other._index ? -1 : (_index == other._index ? 0 : 1);
		if (result == 0 && _localStorageId != null && other._localStorageId != null)
		{
			result = _localStorageId.compareTo(other._localStorageId);
		}
		return result;
	}

	@Override
	protected Dao<Section, String> dao() throws SQLException
	{
		return getDao();
	}
}
