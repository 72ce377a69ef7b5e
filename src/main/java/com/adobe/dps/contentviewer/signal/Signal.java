package com.adobe.dps.contentviewer.signal;

/**
 * A signal which dispatches data to registered handlers.
 */
public interface Signal<T> {

	public void add(Handler<T> handler);
	
	/**
	 * The handler is dropped after the first dispatch it receives.
	 */
	public void addOnce(Handler<T> handler);
	
	public void remove(Handler<T> handler);
	
	public void removeAll();
	
	public interface Handler<T> {
		
		public void onDispatch(T data);
		
	}
	
}
