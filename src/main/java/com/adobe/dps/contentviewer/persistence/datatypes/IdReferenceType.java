package com.adobe.dps.contentviewer.persistence.datatypes;

import com.j256.ormlite.field.FieldType;
import com.j256.ormlite.field.SqlType;
import com.j256.ormlite.field.types.BaseDataType;
import com.j256.ormlite.support.DatabaseResults;

import java.lang.reflect.Field;
import java.sql.SQLException;

/**
 * Stores a field that refers to an object kept elsewhere as that object's string id. Subclasses
 * say how a value gives its id and how an id read back becomes a value.
 */
public abstract class IdReferenceType extends BaseDataType
{
	private final Class<?> _referencedClass;

	protected IdReferenceType(Class<?> referencedClass)
	{
		super(SqlType.STRING, new Class<?>[] { referencedClass });
		_referencedClass = referencedClass;
	}

	@Override
	public boolean isValidForField(Field field)
	{
		return _referencedClass.isAssignableFrom(field.getType());
	}

	@Override
	public Object parseDefaultString(FieldType fieldType, String defaultStr)
	{
		return defaultStr;
	}

	@Override
	public Object resultToSqlArg(FieldType fieldType, DatabaseResults results, int columnPos) throws SQLException
	{
		return results.getString(columnPos);
	}
}
