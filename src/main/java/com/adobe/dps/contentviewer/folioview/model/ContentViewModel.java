package com.adobe.dps.contentviewer.folioview.model;

import com.adobe.dps.contentviewer.MainApplication;
import com.adobe.dps.contentviewer.model.Article;
import com.adobe.dps.contentviewer.signal.SignalFactory;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.inject.Inject;

/**
 * Base for per-overlay view models. It holds the overlay model and its article, plus a read/write
 * lock that subclasses use to guard their mutable state.
 */
public abstract class ContentViewModel<T> {
	public final T model;
	public final Article article;
	
	@Inject
	SignalFactory _signalFactory;
	
	/**
	 * A "dispatch change" is an enum passed to a model's set() method telling it whether or not
	 * to trigger the changed signal for the property it is setting. Yes dispatches the change, No doesn't.
	 *
	 */
	public static enum DispatchChange {
		YES,
		NO
	}
	
	/**
	 * One lock per instance. Readers share it, and a writer excludes readers and other writers.
	 */
	protected final ReentrantReadWriteLock _lock = new ReentrantReadWriteLock();
	
	/**
	 * Only use this in the ContentViewModel subclasses, since access needs to be synchronized.
	 * Best practice is to only ever acquire this lock by way of a try block, like so:
	 * 
	 * <pre><code>
	 * //do some code that isn't thread safe
	 * _writeLock.lock();
	 * try{
	 * 	//do some thread safe code
	 * }finally{
	 * 	_writeLock.unlock();
	 * }
	 * //do some more code that isn't thread safe.
	 * </code></pre>
	 */
	protected final Lock _writeLock = _lock.writeLock();
	/**
	 * Only use this in the ContentViewModel subclasses, since access needs to be synchronized.
	 * Best practice is to only ever acquire this lock by way of a try block, like so:
	 * 
	 * <pre><code>
	 * //do some code that isn't thread safe
	 * _readLock.lock();
	 * try{
	 * 	//do some thread safe code
	 * }finally{
	 * 	_readLock.unlock();
	 * }
	 * //do some more code that isn't thread safe.
	 * </code></pre>
	 */
	protected final Lock _readLock = _lock.readLock();
	
	public ContentViewModel(T overlay, Article article) {
		// The overlay is required. The article is not checked and may be null.
		if(overlay == null) {
			throw new IllegalArgumentException("Overlay must not be null");
		}
		
		this.model = overlay;
		this.article = article;
		
		// Field injection runs last, so _signalFactory is null before this line. Subclass field
		// initializers run after this constructor returns and can use it.
		MainApplication.getApplication().getApplicationGraph().inject(this);
	}
}
