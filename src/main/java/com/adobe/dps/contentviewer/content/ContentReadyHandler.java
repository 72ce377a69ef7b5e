/*
 * Tracks whether every IContent in a group has reached a required ReadyState and tells a listener
 * when the group becomes showable or stops being showable. The constructor and setEnabled sort
 * each item into a ready set or a pending set and register this handler with the item's lifecycle
 * delegate. onDispatch re-sorts the item that changed, always on the main thread.
 * updateContentShown notifies the listener only when the pending set flips between empty and
 * non-empty.
 */
package com.adobe.dps.contentviewer.content;

import com.adobe.dps.contentviewer.content.delegates.IContentLifecycle;
import com.adobe.dps.contentviewer.content.delegates.IContentLifecycle.ReadyState;
import com.adobe.dps.contentviewer.content.overlays.IOverlayView;
import com.adobe.dps.contentviewer.debug.log.DpsLog;
import com.adobe.dps.contentviewer.debug.log.DpsLogCategory;
import com.adobe.dps.contentviewer.signal.Signal;
import com.adobe.dps.contentviewer.utils.concurrent.ThreadUtils;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ContentReadyHandler implements Signal.Handler<IContent> {
	private final Object _key;
	private final List<IContent> _contentList;
	private final ContentReadyListener _listener;
	private final ReadyState _readyState;
	private final int _readyStateOrdinal;
	/**
	 * While enabled, each item of _contentList sits in exactly one of these two sets; both sets
	 * are emptied when disabled.
	 */
	private final Set<IContent> _pendingContent = new HashSet<IContent>();
	private final Set<IContent> _readyContent = new HashSet<IContent>();
	private final ThreadUtils _threadUtils;
	private boolean _enabled = true;
	/**
	 * Holds the last state reported to the listener, so show and hide are each sent once per
	 * transition rather than on every dispatch.
	 */
	private boolean _contentShown = false;

	public ContentReadyHandler(Object key, List<IContent> contentList, ContentReadyListener contentReadyListener, IContentLifecycle.ReadyState readyState, ThreadUtils threadUtils) {
		_threadUtils = threadUtils;
		_key = key;
		_listener = contentReadyListener;
		_contentList = contentList;
		_readyState = readyState;
		_readyStateOrdinal = readyState.ordinal();
		for (IContent content : contentList) {
			// States are compared by ordinal. With a required state of ordinal 2, an item at
			// ordinal 1 is pending and an item at ordinal 2 or 3 is ready.
			if (content.getLifecycleDelegate().getReadyState().ordinal() >= _readyStateOrdinal) {
				_readyContent.add(content);
			} else {
				_pendingContent.add(content);
			}
			content.getLifecycleDelegate().addReadyToDisplayHandler(this);
		}
		// An empty contentList leaves nothing pending, so onShowContent fires here, before the
		// constructor returns.
		updateContentShown();
	}

	public void setEnabled(boolean enabled) {
		if (_enabled != enabled) {
			_enabled = enabled;
			for (IContent content : _contentList) {
				if (_enabled) {
					if (content.getLifecycleDelegate().getReadyState().ordinal() >= _readyStateOrdinal) {
						_readyContent.add(content);
						_pendingContent.remove(content);
					} else {
						_pendingContent.add(content);
						_readyContent.remove(content);
					}
					content.getLifecycleDelegate().addReadyToDisplayHandler(this);
				} else {
					content.getLifecycleDelegate().removeReadyToDisplayHandler(this);
					_pendingContent.clear();
					_readyContent.clear();
				}
			}
			if (_enabled) {
				updateContentShown();
			}
		}
	}

	@Override
	public void onDispatch(final IContent data) {
		// Dispatches may arrive on any thread; they are reposted to the UI thread so the sets and
		// the listener are only touched there, and _enabled is checked when the reposted call
		// runs.
		if (!_threadUtils.isMainThread()) {
			_threadUtils.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					onDispatch(data);
				}
			});
		} else if (_enabled) {
			ReadyState readyState = data.getLifecycleDelegate().getReadyState();
			if (readyState.ordinal() >= _readyStateOrdinal) {
				_readyContent.add(data);
				_pendingContent.remove(data);
			} else {
				_pendingContent.add(data);
				_readyContent.remove(data);
			}
			DpsLog.v(DpsLogCategory.FOLIO_VIEW, "ContentReadyHandler.onDispatch(key=%s) readyState=%s/%s, pendingCount=%d, readyCount=%d, %s %s", _key, readyState, _readyState, _pendingContent.size(), _readyContent.size(), data.getClass().getSimpleName(), (data instanceof IOverlayView ? ((IOverlayView)data).getData().id : null));
			updateContentShown();
		}
	}

	/**
	 * Example: when pending goes from {a} to {}, onShowContent fires; a later dispatch that moves
	 * a back to pending fires onHideContent once.
	 */
	private void updateContentShown() {
		if (_pendingContent.isEmpty()) {
			if (!_contentShown) {
				_contentShown = true;
				_listener.onShowContent(_key);
			}
		} else {
			if (_contentShown) {
				_contentShown = false;
				_listener.onHideContent(_key);
			}
		}
	}

	public static interface ContentReadyListener {
		void onShowContent(Object layoutKey);
		void onHideContent(Object layoutKey);
	}
}
