package com.adobe.dps.contentviewer.persistence.datatypes;

import com.adobe.dps.contentviewer.model.FolioPart;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.FieldType;

import java.lang.reflect.InvocationTargetException;
import java.sql.SQLException;

/**
 * Stores a {@link FolioPart} field as the part's local storage id. Reading it back looks the part
 * up through the static {@code getDao()} of the field's declared part class, so the shared object
 * cache hands back the same instance everywhere.
 */
public class FolioPartType extends IdReferenceType
{
	private static final FolioPartType SINGLETON = new FolioPartType();

	public static FolioPartType getSingleton()
	{
		return SINGLETON;
	}

	private FolioPartType()
	{
		super(FolioPart.class);
	}

	@Override
	public Object javaToSqlArg(FieldType fieldType, Object javaObject)
	{
		return javaObject == null ? null : ((FolioPart<?>) javaObject).getLocalStorageId();
	}

	@Override
	public Object sqlArgToJava(FieldType fieldType, Object sqlArg, int columnPos) throws SQLException
	{
		if (sqlArg == null)
		{
			return null;
		}
		try
		{
			Dao<?, String> dao = (Dao<?, String>) fieldType.getType().getMethod("getDao").invoke(null);
			return dao.queryForId((String) sqlArg);
		}
		catch (NoSuchMethodException e)
		{
			throw new SQLException("Part class " + fieldType.getType() + " has no getDao()", e);
		}
		catch (IllegalAccessException e)
		{
			throw new SQLException("Unable to reach the DAO of " + fieldType.getType(), e);
		}
		catch (InvocationTargetException e)
		{
			throw new SQLException("Unable to create the DAO of " + fieldType.getType(), e.getCause());
		}
	}
}
