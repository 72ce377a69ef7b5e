package com.adobe.dps.contentviewer.signal;

/**
 * A Signal Message which carries both the old and the new value.
 * 
 * @param <T> the value type.
 */
public class ChangeSignalMessage<T> extends SignalMessage<T> {

	private T _oldValue;
	
	public ChangeSignalMessage(T oldValue, T newValue, Object sender) {
		// The new value is the base message data, so getNewValue and getData return the same
		// object.
		super(newValue, sender);
		_oldValue = oldValue;
	}
	
	public T getNewValue() {
		return getData();
	}
	
	public T getOldValue() {
		return _oldValue;
	}
	
}
