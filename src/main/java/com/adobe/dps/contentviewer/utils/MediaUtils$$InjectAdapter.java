/*
 * Dagger binding that builds a new MediaUtils through its no-argument constructor on each get
 * call; it declares no dependencies, so it has no attach step.
 */
package com.adobe.dps.contentviewer.utils;

import dagger.internal.Binding;

import javax.inject.Provider;

public final class MediaUtils$$InjectAdapter extends Binding<MediaUtils> implements Provider<MediaUtils> {
  public MediaUtils$$InjectAdapter() {
    super("com.adobe.dps.contentviewer.utils.MediaUtils", "members/com.adobe.dps.contentviewer.utils.MediaUtils", true, MediaUtils.class);
  }

  @Override
  public MediaUtils get() {
    return new MediaUtils();
  }
}
