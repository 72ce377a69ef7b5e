/*
 * Handles intents carrying an action and a playable uri. PLAY and PAUSE redraw the notification
 * for the playable found by that uri. TOGGLE flips that playable, which then sends PLAY or PAUSE
 * back. STOP, an unknown action, or PLAY or PAUSE whose uri has no active playable stops the
 * service and removes the notification. While playing it is a foreground service with an ongoing
 * notification; when paused it leaves the foreground but reposts the notification. Layout and
 * builder come from the injected OverlayFactory.
 */
package com.adobe.dps.contentviewer.content.overlays;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.adobe.dps.contentviewer.MainApplication;
import com.adobe.dps.contentviewer.R;
import com.adobe.dps.contentviewer.debug.log.DpsLog;
import com.adobe.dps.contentviewer.debug.log.DpsLogCategory;

import javax.inject.Inject;

/**
 * Keeps audio overlays playing while the reader is in the background: while a sound plays (or is
 * paused) it runs in the foreground with a notification naming the article, whose button plays
 * or pauses the sound. It is driven by the intents MediaUtils.startBackgroundAudioService sends;
 * the stop intent ends it.
 */
public class BackgroundAudioService extends Service {

    public static final String PACKAGE_NAME = "com.adobe.dps.contentviewer";
    public static final String CLASS_NAME = BackgroundAudioService.class.getName();

    public static final String ACTION_PLAY = PACKAGE_NAME + ".audio.PLAY";
    public static final String ACTION_PAUSE = PACKAGE_NAME + ".audio.PAUSE";
    public static final String ACTION_STOP = PACKAGE_NAME + ".audio.STOP";
    /** Sent by the notification's button. */
    public static final String ACTION_TOGGLE = PACKAGE_NAME + ".audio.TOGGLE";
    public static final String EXTRA_PLAYABLE_URI = "playable_uri";

    /**
     * A single id for all audio notifications, so each update replaces the previous one.
     */
    static final int NOTIFICATION_ID = 0x0A0D10;
    static final String CHANNEL_ID = "audio_overlays";

    @Inject
    OverlayFactory _overlayFactory;

    /**
     * Records whether startForeground was called, so a pause calls stopForeground only after a
     * play.
     */
    private boolean _inForeground = false;

    @Override
    public void onCreate() {
        super.onCreate();
        // Injection happens here so _overlayFactory is set before any onStartCommand builds a
        // notification.
        MainApplication.getApplication().getApplicationGraph().inject(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent or a missing uri leaves the action or the playable null; a null action
        // falls to the stop branch.
        String action = intent == null ? null : intent.getAction();
        String uri = intent == null ? null : intent.getStringExtra(EXTRA_PLAYABLE_URI);
        AudioPlayable playable = uri == null ? null : AudioPlayable.findActive(uri);
        DpsLog.d(DpsLogCategory.OVERLAYS, "BackgroundAudioService %s %s", action, uri);

        if (ACTION_TOGGLE.equals(action)) {
            // The playable answers with a play or pause intent, which updates the notification.
            if (playable != null) {
                if (playable.isPlaying()) {
                    playable.pause();
                } else {
                    playable.play();
                }
            }
        } else if (ACTION_PLAY.equals(action) || ACTION_PAUSE.equals(action)) {
            // A play or pause for a playable already released, hence no longer in the map, stops
            // the service.
            if (playable == null) {
                stopSelfNow(startId);
            } else {
                showNotification(playable, ACTION_PLAY.equals(action), uri);
            }
        } else {
            stopSelfNow(startId);
        }
        // START_NOT_STICKY: if the system kills the service it is not recreated with a null
        // intent.
        return START_NOT_STICKY;
    }

    private void showNotification(AudioPlayable playable, boolean playing, String uri) {
        Notification notification = buildNotification(playable, playing, uri);
        if (playing) {
            startForeground(NOTIFICATION_ID, notification);
            _inForeground = true;
        } else {
            // A paused sound may be swiped away; the service stays until the sound stops.
            if (_inForeground) {
                // false keeps the notification, which is then reposted as not ongoing.
                stopForeground(false);
                _inForeground = false;
            }
            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).notify(NOTIFICATION_ID, notification);
        }
    }

    Notification buildNotification(AudioPlayable playable, boolean playing, String uri) {
        RemoteViews views = _overlayFactory.getViewForAudioNotification();
        String title = playable.getArticle() != null ? playable.getArticle().getTitle() : null;
        // Without an article title the app name is shown.
        views.setTextViewText(R.id.audio_notification_title, title != null ? title : getString(R.string.app_name));
        views.setImageViewResource(R.id.audio_notification_play_pause,
                playing ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);

        // The explicit class name routes the button back to this service. With request code 0 and
        // FLAG_UPDATE_CURRENT there is one pending intent whose uri extra is replaced by the
        // latest one.
        Intent toggle = new Intent(ACTION_TOGGLE);
        toggle.setClassName(PACKAGE_NAME, CLASS_NAME);
        toggle.putExtra(EXTRA_PLAYABLE_URI, uri);
        PendingIntent toggleIntent = PendingIntent.getService(this, 0, toggle, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        views.setOnClickPendingIntent(R.id.audio_notification_play_pause, toggleIntent);

        // The channel must exist before a notification is posted on Android O and later.
        createChannel();
        NotificationCompat.Builder builder = _overlayFactory.getBuilderForAudioNotification(this);
        builder.setSmallIcon(R.drawable.icon)
                .setContent(views)
                .setOngoing(playing)
                .setOnlyAlertOnce(true)
                .setChannelId(CHANNEL_ID);
        return builder.build();
    }

    private void createChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // The channel is created only when missing, so it is made once per install.
            if (manager.getNotificationChannel(CHANNEL_ID) == null) {
                manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, getString(R.string.audio_notification_channel),
                        NotificationManager.IMPORTANCE_LOW));
            }
        }
    }

    private void stopSelfNow(int startId) {
        // stopForeground(true) removes a foreground notification; cancel also removes one posted
        // while paused, when the service was no longer in the foreground.
        stopForeground(true);
        _inForeground = false;
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(NOTIFICATION_ID);
        stopSelf(startId);
    }
}
