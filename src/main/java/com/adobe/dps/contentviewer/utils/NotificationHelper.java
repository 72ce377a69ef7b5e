/*
 * Thin injectable wrapper over the system notification manager. It hands out notification builders
 * tied to the application context and forwards notify and cancel calls by id.
 */
package com.adobe.dps.contentviewer.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.adobe.dps.contentviewer.MainApplication;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class NotificationHelper {

    /**
     * Fetched once at construction, so the application context must exist before the injector
     * builds this singleton.
     */
    private NotificationManager _notificationManager =
            (NotificationManager) MainApplication.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);

    @Inject
    public NotificationHelper() {
    }

    public Notification.Builder getNewBuilder() {
        return new Notification.Builder(MainApplication.getAppContext());
    }

    /**
     * Posting again with an id that is already shown replaces that notification.
     */
    public void managerNotify(int id, Notification notification) {
        _notificationManager.notify(id, notification);
    }

    public void managerCancel(int id) {
        _notificationManager.cancel(id);
    }
}
