/*
 * Wraps one lazily created MediaPlayer and reports each change to the MediaPlaybackManager, to the
 * background service through MediaUtils intents, and to an optional listener. play creates the
 * player and prepares it asynchronously, and _startWhenPrepared records that it must start once
 * prepared. pause and stop act on that player, and stop also releases it. A static map keyed by
 * the overlay uri holds the playable while it has a player. The instance state is guarded by the
 * instance's lock, the map by its own.
 */
package com.adobe.dps.contentviewer.content.overlays;

import android.media.MediaPlayer;

import com.adobe.dps.contentviewer.MainApplication;
import com.adobe.dps.contentviewer.content.MediaPlaybackManager;
import com.adobe.dps.contentviewer.content.delegates.IPlayable;
import com.adobe.dps.contentviewer.debug.log.DpsLog;
import com.adobe.dps.contentviewer.debug.log.DpsLogCategory;
import com.adobe.dps.contentviewer.foliomodel.AudioOverlay;
import com.adobe.dps.contentviewer.model.Article;
import com.adobe.dps.contentviewer.utils.MediaUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * The sound of an audio overlay. It plays through its own MediaPlayer, tells the
 * MediaPlaybackManager when it starts and stops (so only one player plays at a time) and keeps
 * the BackgroundAudioService, which shows the playback notification, informed. Playables that
 * are playing or paused are known by their sound's uri, so a view built again and the
 * notification reach the same one.
 */
public class AudioPlayable implements IPlayable {

    public interface PlayStateListener {
        void onPlayStateChanged(AudioPlayable playable);
    }

    /**
     * One entry per uri: a later playable with the same uri replaces the earlier one's entry.
     */
    private static final Map<String, AudioPlayable> _active = new HashMap<String, AudioPlayable>();

    private final AudioOverlay _overlay;
    private final Article _article;
    private final MediaUtils _mediaUtils;
    private final MediaPlaybackManager _mediaManager;
    private MediaPlayer _player = null;
    private boolean _prepared = false;
    private boolean _startWhenPrepared = false;
    private PlayStateListener _listener = null;

    public AudioPlayable(AudioOverlay overlay, Article article, MediaUtils mediaUtils, MediaPlaybackManager mediaManager) {
        _overlay = overlay;
        _article = article;
        _mediaUtils = mediaUtils;
        _mediaManager = mediaManager;
    }

    /**
     * @return the playable playing or paused for the sound with that uri, or null
     */
    public static AudioPlayable findActive(String uri) {
        synchronized (_active) {
            return _active.get(uri);
        }
    }

    /**
     * String.valueOf turns a null uri into the key "null" instead of failing, and matches how
     * AudioOverlayView looks playables up.
     */
    private String key() {
        return String.valueOf(_overlay.uri);
    }

    public AudioOverlay getAudioOverlay() {
        return _overlay;
    }

    public Article getArticle() {
        return _article;
    }

    public void setPlayStateListener(PlayStateListener listener) {
        _listener = listener;
    }

    @Override
    public synchronized void play() {
        // Already playing, or preparing with a start pending: returning here avoids repeated
        // manager calls and intents.
        if (isPlaying()) {
            return;
        }
        // Three cases: no player yet (create it, set the source, prepare asynchronously, start on
        // prepared), prepared but paused (start now), or paused while still preparing (arm the
        // pending start again).
        if (_player == null) {
            _player = _mediaUtils.getMediaPlayer();
            _prepared = false;
            try {
                _player.setDataSource(MainApplication.getAppContext(), _overlay.uri);
            } catch (IOException e) {
                DpsLog.e(DpsLogCategory.OVERLAYS, e, "Audio %s cannot be played", _overlay.uri);
                // An unreadable source leaves no player and no map entry, and the method returns
                // before anyone is notified.
                releasePlayer();
                return;
            }
            _player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    onPlayerPrepared(mp);
                }
            });
            _player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // The end of the sound is handled as stop, so the player is released and the
                    // service is told to stop.
                    stop();
                }
            });
            _startWhenPrepared = true;
            _player.prepareAsync();
        } else if (_prepared) {
            _player.start();
        } else {
            _startWhenPrepared = true;
        }
        synchronized (_active) {
            _active.put(key(), this);
        }
        _mediaManager.onPlaybackStarted(this, _article == null ? null : _article.getFolio());
        _mediaUtils.startBackgroundAudioService(this, BackgroundAudioService.ACTION_PLAY);
        notifyListener();
    }

    private synchronized void onPlayerPrepared(MediaPlayer mp) {
        // A prepared callback from a player already released or replaced is ignored.
        if (mp != _player) {
            return;
        }
        _prepared = true;
        if (_startWhenPrepared) {
            _startWhenPrepared = false;
            mp.start();
        }
        notifyListener();
    }

    @Override
    public synchronized void pause() {
        if (!isPlaying()) {
            return;
        }
        // Clearing the pending start makes a pause during preparation hold: the player finishes
        // preparing but does not start, and isPlaying turns false.
        _startWhenPrepared = false;
        if (_prepared) {
            _player.pause();
        }
        _mediaUtils.startBackgroundAudioService(this, BackgroundAudioService.ACTION_PAUSE);
        notifyListener();
    }

    @Override
    public synchronized void stop() {
        // With no player, stop is a no-op, so a second stop sends no further intent or
        // notification.
        if (_player == null) {
            return;
        }
        releasePlayer();
        _mediaManager.onPlaybackStopped(this);
        _mediaUtils.startBackgroundAudioService(this, BackgroundAudioService.ACTION_STOP);
        notifyListener();
    }

    private void releasePlayer() {
        synchronized (_active) {
            // The entry is removed only if it is still this playable, so releasing an older
            // playable does not drop a newer one for the same uri.
            if (_active.get(key()) == this) {
                _active.remove(key());
            }
        }
        if (_player != null) {
            _player.release();
            _player = null;
        }
        _prepared = false;
        _startWhenPrepared = false;
    }

    /**
     * True from play until pause or stop, also while the sound is still being prepared.
     */
    @Override
    public synchronized boolean isPlaying() {
        return _player != null && (_startWhenPrepared || (_prepared && _player.isPlaying()));
    }

    /**
     * True while a player is held (playing or paused).
     */
    public synchronized boolean isActive() {
        return _player != null;
    }

    private void notifyListener() {
        // The listener is read once, so a concurrent setPlayStateListener cannot null it between
        // check and call.
        PlayStateListener listener = _listener;
        if (listener != null) {
            listener.onPlayStateChanged(this);
        }
    }
}
