package com.adobe.dps.contentviewer.content.delegates;

/**
 * A content that plays media. MediaPlaybackManager pauses and stops players through it.
 */
public interface IPlayable {

    void play();

    void pause();

    void stop();

    boolean isPlaying();
}
