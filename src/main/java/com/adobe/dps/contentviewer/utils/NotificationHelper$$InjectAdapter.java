/*
 * Dagger binding that creates a new NotificationHelper through its no-argument constructor on
 * every get call, with no dependencies to attach.
 */
package com.adobe.dps.contentviewer.utils;

import dagger.internal.Binding;

import javax.inject.Provider;

public final class NotificationHelper$$InjectAdapter extends Binding<NotificationHelper> implements Provider<NotificationHelper> {
  public NotificationHelper$$InjectAdapter() {
    super("com.adobe.dps.contentviewer.utils.NotificationHelper", "members/com.adobe.dps.contentviewer.utils.NotificationHelper", true, NotificationHelper.class);
  }

  @Override
  public NotificationHelper get() {
    return new NotificationHelper();
  }
}
