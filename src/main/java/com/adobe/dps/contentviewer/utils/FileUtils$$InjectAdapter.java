/*
 * Dagger binding for FileUtils that only constructs it. The class has no injected fields, so there
 * is no attach, dependency or member-injection step.
 */
package com.adobe.dps.contentviewer.utils;

import dagger.internal.Binding;

import javax.inject.Provider;

public final class FileUtils$$InjectAdapter extends Binding<com.adobe.dps.contentviewer.utils.FileUtils> implements Provider<com.adobe.dps.contentviewer.utils.FileUtils> {

  public FileUtils$$InjectAdapter() {
    super("com.adobe.dps.contentviewer.utils.FileUtils", "members/com.adobe.dps.contentviewer.utils.FileUtils", true, com.adobe.dps.contentviewer.utils.FileUtils.class);
  }

  @Override
  public FileUtils get() {
  	FileUtils result = new FileUtils();
    return result;
  }

}
