package com.adobe.dps.contentviewer.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Describes the change of one named property of a model object. Change signals dispatch lists of
 * these; listeners match on {@link #getPropertyName()}.
 *
 * @param <T> type of the changed object.
 */
public class PropertyChange<T>
{
	private final T      _changedObject;
	private final String _propertyName;
	private final Object _oldValue;
	private final Object _newValue;

	public PropertyChange(T changedObject, String propertyName, Object oldValue, Object newValue)
	{
		_changedObject = changedObject;
		_propertyName = propertyName;
		_oldValue = oldValue;
		_newValue = newValue;
	}

	/**
	 * A list holding the single change described by the arguments, ready to be dispatched.
	 */
	public static <T> List<PropertyChange<T>> createList(T changedObject, String propertyName, Object oldValue, Object newValue)
	{
		List<PropertyChange<T>> list = new ArrayList<PropertyChange<T>>(1);
		list.add(new PropertyChange<T>(changedObject, propertyName, oldValue, newValue));
		return list;
	}

	public T getChangedObject()
	{
		return _changedObject;
	}

	public String getPropertyName()
	{
		return _propertyName;
	}

	public Object getOldValue()
	{
		return _oldValue;
	}

	public Object getNewValue()
	{
		return _newValue;
	}

	@Override
	public String toString()
	{
		return _propertyName + ": " + _oldValue + " -> " + _newValue;
	}
}
