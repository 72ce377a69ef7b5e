package com.adobe.dps.contentviewer.signal;

/**
 * Data dispatched by a Signal together with its sender.
 */
public class SignalMessage<T> {
	
	private Object _sender;
	private T _data;

	/**
	 * Both fields are set only here and never reassigned in this class.
	 */
	public SignalMessage(T data, Object sender) {
		_data = data;
		_sender = sender;
	}
	
	public T getData() {
		return _data;
	}
	
	public Object getSender() {
		return _sender;
	}
	
}
