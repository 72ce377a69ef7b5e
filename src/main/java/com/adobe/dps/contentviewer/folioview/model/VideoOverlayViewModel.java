package com.adobe.dps.contentviewer.folioview.model;

import com.adobe.dps.contentviewer.MainApplication;
import com.adobe.dps.contentviewer.analytics.overlays.VideoOverlayTracker;
import com.adobe.dps.contentviewer.content.overlays.CustomVideoView;
import com.adobe.dps.contentviewer.foliomodel.VideoOverlay;
import com.adobe.dps.contentviewer.model.Article;
import com.adobe.dps.contentviewer.signal.SignalFactory;

/**
 * State for one video overlay: seek position and play state, each with its own change signal, plus
 * an analytics tracker.
 */
public class VideoOverlayViewModel extends ContentViewModel<VideoOverlay> {

	private int _seekTime = 0;
	private boolean _isPlaying = false;
	/**
	 * -1 until setFinishedSeekTime is called.
	 */
	private int _finishedPlayingSeekTime = -1;

	/**
	 * Field initializers run after the super constructor, whose injection has already set
	 * _signalFactory.
	 */
	private final SignalFactory.SignalImpl<CustomVideoView> _seekTimeChangedSignal = _signalFactory.createSignal();
	private final SignalFactory.SignalImpl<Object> _isPlayingChangedSignal = _signalFactory.createSignal();

	// VideoOverlayTracker contains the tracking logic for video 
	private VideoOverlayTracker _tracker;

	/**
	 * 
	 * @param overlay
	 * @param article: the parent article--can be null (for example a folio overlay)
	 */
	public VideoOverlayViewModel(VideoOverlay overlay, Article article) {
		super(overlay, article);

		// inject the members of this subclass
		MainApplication.getApplication().getApplicationGraph().inject(this);

		// Created after injection. The article may be null here.
		_tracker = new VideoOverlayTracker(overlay, article);
	}

	public SignalFactory.SignalImpl<CustomVideoView> getSeekTimeChangedSignal() {
		return _seekTimeChangedSignal;
	}
	/**
	 * The value is written under the write lock, and the signal is dispatched after unlocking, so
	 * listeners can read it back without blocking. With NO, the value changes and no one is told.
	 */
	public void setSeekTime(int seekTime, CustomVideoView sender, DispatchChange dispatchChange) {
		_writeLock.lock();
		try {
			_seekTime = seekTime;
		}
		finally {
			_writeLock.unlock();
		}

		if (dispatchChange == DispatchChange.YES) {
			_seekTimeChangedSignal.dispatch(sender);
		}
	}
	public int getSeekTime() {
		_readLock.lock();
		try {
			return _seekTime;
		}
		finally {
			_readLock.unlock();
		}
	}

	public SignalFactory.SignalImpl<Object> getIsPlayingChangedSignal() {
		return _isPlayingChangedSignal;
	}
	/**
	 * Same pattern as setSeekTime: write under the lock, then dispatch outside it only for YES.
	 */
	public void setPlaying(boolean isPlaying, Object sender, DispatchChange dispatchChange) {
		_writeLock.lock();
		try {
			_isPlaying = isPlaying;
		}
		finally {
			_writeLock.unlock();
		}

		if (dispatchChange == DispatchChange.YES) {
			_isPlayingChangedSignal.dispatch(sender);
		}
	}
	/**
	 * isPlaying specifies the last state that the video was in--playing,
	 * or paused.
	 */
	public boolean isPlaying() {
		_readLock.lock();
		try {
			return _isPlaying;
		}
		finally {
			_readLock.unlock();
		}
	}

	public void setFinishedSeekTime(int finishedSeekTime) {
		_finishedPlayingSeekTime = finishedSeekTime;
	}
	public int getFinishedSeekTime() {
		return _finishedPlayingSeekTime;
	}

	/**
	 * Resets video settings to their defaults, so new video instances
	 * will play from the start without autoplaying.
	 */
	public void reset() {
		_writeLock.lock();
		try {
			_isPlaying = false;
			_seekTime = 0;
		}
		finally {
			_writeLock.unlock();
		}
	}

	public VideoOverlayTracker getTracker() {
		return _tracker;
	}
}
