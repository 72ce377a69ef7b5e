package com.adobe.dps.contentviewer.model;

import com.adobe.dps.contentviewer.debug.log.DpsLog;
import com.adobe.dps.contentviewer.debug.log.DpsLogCategory;
import com.adobe.dps.contentviewer.persistence.Persistable;
import com.adobe.dps.contentviewer.persistence.datatypes.FolioPartType;
import com.adobe.dps.contentviewer.utils.ModificationKey;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;

import java.io.File;
import java.sql.SQLException;

/**
 * A part of a folio (an article, a section or another file set). Its local storage id is the
 * folio's joined to the part id, so parts of different folios never clash. Whoever may change the
 * folio, or the section the part belongs to, may change the part too.
 *
 * @param <T> the concrete part type.
 */
public abstract class FolioPart<T> extends ContentImpl<T> implements Persistable
{
	@DatabaseField(columnName = "id")
	protected String  _id;

	@DatabaseField(columnName = "folioId")
	protected String  _folioId;

	@DatabaseField(columnName = "section", persisterClass = FolioPartType.class)
	protected Section _section;

	@DatabaseField(columnName = "downloadSize")
	protected long    _downloadSize;

	@DatabaseField(columnName = "uncompressedSize")
	protected long    _uncompressedSize;

	@DatabaseField(columnName = "md5")
	protected String  _md5;

	@DatabaseField(columnName = "downloadPriority")
	protected String  _downloadPriority;

	private Folio     _folio;

	/** No-arg constructor for ORMLite. */
	protected FolioPart()
	{}

	protected FolioPart(Folio folio, String id)
	{
		_id = id;
		associateFolio(folio);
		_localStorageId = folio.getLocalStorageId() + "_" + id;
	}

	public String getId()
	{
		return _id;
	}

	/**
	 * Ties the part to its folio; the folio stores nothing but the folio's local storage id.
	 */
	public synchronized void associateFolio(Folio folio)
	{
		_folio = folio;
		_folioId = folio == null ? null : folio.getLocalStorageId();
	}

	/**
	 * The folio this part belongs to, loaded by id the first time it is asked for.
	 */
	public Folio getFolio()
	{
		String folioId;
		synchronized (this)
		{
			if (_folio != null || _folioId == null)
			{
				return _folio;
			}
			folioId = _folioId;
		}
		try
		{
			Folio folio = Folio.getDao().queryForId(folioId);
			synchronized (this)
			{
				if (_folio == null)
				{
					_folio = folio;
				}
				return _folio;
			}
		}
		catch (SQLException e)
		{
			DpsLog.e(DpsLogCategory.DATABASE, e, "Unable to load the folio [%s] of %s", folioId, this);
			return null;
		}
	}

	public synchronized Section getSection()
	{
		return _section;
	}

	public synchronized long getDownloadSize()
	{
		return _downloadSize;
	}

	@Override
	public boolean validateKey(ModificationKey key)
	{
		if (super.validateKey(key))
		{
			return true;
		}
		Folio folio = getFolio();
		if (folio != null && folio.validateKey(key))
		{
			return true;
		}
		Section section = getSection();
		return section != null && section != this && section.validateKey(key);
	}

	/**
	 * The part's own folder: the one it was given, else the folder named by its id inside the
	 * folio's root.
	 */
	@Override
	public File getRoot()
	{
		File root = super.getRoot();
		if (root == null)
		{
			Folio folio = getFolio();
			if (folio != null && folio.getRoot() != null && _id != null)
			{
				root = new File(folio.getRoot(), _id);
			}
		}
		return root;
	}

	/**
	 * The DAO of the concrete part class.
	 */
	protected abstract Dao<T, String> dao() throws SQLException;

	@Override
	public void persist() throws SQLException
	{
		dao().createOrUpdate(self());
	}

	public void unpersist() throws SQLException
	{
		dao().delete(self());
	}
}
