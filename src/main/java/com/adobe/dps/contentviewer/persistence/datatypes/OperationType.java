package com.adobe.dps.contentviewer.persistence.datatypes;

import com.adobe.dps.contentviewer.library.operation.Operation;
import com.j256.ormlite.field.FieldType;

/**
 * Stores an {@link Operation} field as the operation's id. The operation itself lives in its own
 * table, so a value read back is an unresolved {@code Operation} carrying only that id; its owner
 * looks the real operation up by id when it is first asked for it.
 */
public class OperationType extends IdReferenceType
{
	private static final OperationType SINGLETON = new OperationType();

	public static OperationType getSingleton()
	{
		return SINGLETON;
	}

	private OperationType()
	{
		super(Operation.class);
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
