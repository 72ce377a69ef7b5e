package com.adobe.dps.contentviewer.signal;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Creates Signal instances.
 */
@Singleton
public class SignalFactory {

	public @Inject SignalFactory() {

	}
	
	public <T> SignalImpl<T> createSignal() {
		return new SignalImpl<T>();
	}
	
	public static class SignalImpl<T> implements Signal<T> {

		/**
		 * A list of registered listeners which should be called on each dispatch.
		 * The value associated to each entry in the hashmap describes if the entry
		 * should be removed upon first dispatch, or not.
		 */
		private WeakHashMap<Handler<T>, Boolean> _listeners;
		
		private SignalImpl() {
			_listeners = new WeakHashMap<Handler<T>, Boolean>();
		}

		@Override
		public void add(Handler<T> handler) {
			synchronized (this) {
				// Re-adding a handler replaces its once-flag rather than registering it twice.
				_listeners.put(handler, false);
			}
		}

		@Override
		public void addOnce(Handler<T> handler) {
			synchronized (this) {
				_listeners.put(handler, true);
			}
		}

		@Override
		public void remove(Handler<T> handler) {
			synchronized (this) {
				_listeners.remove(handler);
			}
		}

		@Override
		public void removeAll() {
			synchronized (this) {
				_listeners.clear();
			}
		}

		public void dispatch(T data) {
			// Handlers are copied under the lock and called outside it. A handler can then add or
			// remove handlers without a ConcurrentModificationException. Order follows WeakHashMap
			// iteration, not registration order.
			final List<Handler<T>> handlers = new ArrayList<Handler<T>>();
			synchronized (this) {
				Iterator<Map.Entry<Handler<T>, Boolean>> it = _listeners.entrySet().iterator();
				while (it.hasNext()) {
					final Map.Entry<Handler<T>, Boolean> entry = it.next();
					handlers.add(entry.getKey());
					if (entry.getValue()) {
						// A once-handler is removed before it is called, so a dispatch re-entered
						// from its handler will not call it again.
						it.remove();
					}
				}
			}
			for (final Handler<T> handler : handlers) {
				handler.onDispatch(data);
			}
		}
		
	}
	
}
