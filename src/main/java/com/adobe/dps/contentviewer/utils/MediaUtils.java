/*
 * Wraps the platform audio manager so callers can route media-button events to a receiver, create
 * and register a remote control client, get fresh media players, and start the background audio
 * service for a playable. The audio manager is read once when the singleton is built and shared by
 * every method. registerRemoteControlClient registers the media-button receiver before it builds
 * the client. unregisterRemoteControlClient removes only the client and leaves that receiver
 * registration in place.
 */
package com.adobe.dps.contentviewer.utils;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RemoteControlClient;

import com.adobe.dps.contentviewer.MainApplication;
import com.adobe.dps.contentviewer.content.overlays.AudioPlayable;
import com.adobe.dps.contentviewer.content.overlays.BackgroundAudioService;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class MediaUtils {

    /**
     * Resolved at construction, so the application context must already exist when the injector
     * first builds this singleton.
     */
    private final AudioManager _audioManager =
            (AudioManager) MainApplication.getAppContext().getSystemService(Context.AUDIO_SERVICE);

    @Inject
    public MediaUtils() {
    }

    public void registerMediaButtonEventReceiver(BroadcastReceiver broadcastReceiver) {
        // The receiver is named by its runtime class inside this app's package; the instance
        // passed in is not kept.
        ComponentName componentName = new ComponentName(MainApplication.getAppContext().getPackageName(), broadcastReceiver.getClass().getName());
        _audioManager.registerMediaButtonEventReceiver(componentName);
    }

    public RemoteControlClient registerRemoteControlClient(BroadcastReceiver broadcastReceiver) {
        registerMediaButtonEventReceiver(broadcastReceiver);

        ComponentName componentName = new ComponentName(MainApplication.getAppContext().getPackageName(), broadcastReceiver.getClass().getName());
        Intent mediaButtonIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
        mediaButtonIntent.setComponent(componentName);
        // Uses request code 0 and no flags, so repeated calls for the same component match the
        // same pending intent rather than creating distinct ones.
        PendingIntent mediaPendingIntent = PendingIntent.getBroadcast(MainApplication.getAppContext(), 0, mediaButtonIntent, 0);

        RemoteControlClient remoteControlClient = new RemoteControlClient(mediaPendingIntent);

        _audioManager.registerRemoteControlClient(remoteControlClient);
        // The flags are set after registration; only the play, pause and stop keys are advertised.
        remoteControlClient.setTransportControlFlags(
                RemoteControlClient.FLAG_KEY_MEDIA_PLAY |
                        RemoteControlClient.FLAG_KEY_MEDIA_PAUSE |
                        RemoteControlClient.FLAG_KEY_MEDIA_STOP);

        return remoteControlClient;
    }

    public void unregisterRemoteControlClient(RemoteControlClient remoteControlClient) {
        _audioManager.unregisterRemoteControlClient(remoteControlClient);
    }

    public AudioManager getAudioManager() {
        return _audioManager;
    }

    public MediaPlayer getMediaPlayer() {
        // Returns a new, unprepared player on every call; the caller owns it and is responsible
        // for releasing it.
        return new MediaPlayer();
    }

    public void startBackgroundAudioService(AudioPlayable audioPlayable, String action) {
        Intent intent = new Intent(action);
        // String.valueOf turns a null uri into the text "null" instead of throwing.
        intent.putExtra("playable_uri", String.valueOf(audioPlayable.getAudioOverlay().uri));
        // Targets the service explicitly by package and class name instead of resolving the intent
        // by its action.
        intent.setClassName(BackgroundAudioService.PACKAGE_NAME, BackgroundAudioService.CLASS_NAME);

        MainApplication.getAppContext().startService(intent);
    }
}
