package com.adobe.dps.contentviewer.content.overlays;

import android.content.Context;
import android.widget.VideoView;

/**
 * A VideoView that tells a listener when playback is started or paused, whether by the overlay
 * or by the media controller's buttons.
 */
public class CustomVideoView extends VideoView {

    public interface PlayPauseListener {
        void onPlay(CustomVideoView view);

        void onPause(CustomVideoView view);
    }

    private PlayPauseListener _playPauseListener = null;

    public CustomVideoView(Context context) {
        super(context);
    }

    public void setPlayPauseListener(PlayPauseListener listener) {
        _playPauseListener = listener;
    }

    @Override
    public void start() {
        super.start();
        if (_playPauseListener != null) {
            _playPauseListener.onPlay(this);
        }
    }

    @Override
    public void pause() {
        super.pause();
        if (_playPauseListener != null) {
            _playPauseListener.onPause(this);
        }
    }
}
