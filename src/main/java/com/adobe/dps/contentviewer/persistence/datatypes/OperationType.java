package com.adobe.dps.contentviewer.persistence.datatypes;

import com.adobe.dps.contentviewer.library.operation.Operation;
import com.j256.ormlite.field.FieldType;
import com.j256.ormlite.field.SqlType;
import com.j256.ormlite.field.types.BaseDataType;
import com.j256.ormlite.support.DatabaseResults;

import java.lang.reflect.Field;
import java.sql.SQLException;

/**
 * Stores an {@link Operation} field as the operation's id. The operation itself lives in its own
 * table, so a value read back is an unresolved {@code Operation} carrying only that id; its owner
 * looks the real operation up by id when it is first asked for it.
 */
public class OperationType extends BaseDataType
{
	private static final OperationType SINGLETON = new OperationType();

	public static OperationType getSingleton()
	{
		return SINGLETON;
	}

	private OperationType()
	{
		super(SqlType.STRING, new Class<?>[] { Operation.class });
	}

	@Override
	public boolean isValidForField(Field field)
	{
		return Operation.class.isAssignableFrom(field.getType());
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

	@Override
	public Object javaToSqlArg(FieldType fieldType, Object javaObject)
	{
		return javaObject == null ? null : ((Operation<?>) javaObject).getId();
	}

	@Override
	public Object sqlArgToJava(FieldType fieldType, Object sqlArg, int columnPos)
	{
		if (sqlArg == null)
		{
			return null;
		}
		Operation<Object> unresolved = new Operation<Object>();
		unresolved.setId((String) sqlArg);
		return unresolved;
	}
}
