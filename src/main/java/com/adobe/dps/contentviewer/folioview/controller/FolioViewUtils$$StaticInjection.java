/*
 * Fills the static DeviceUtils field of FolioViewUtils: attach asks the linker for the DeviceUtils
 * binding, and inject, which needs attach to have run first, copies that binding's instance into
 * the field.
 */
package com.adobe.dps.contentviewer.folioview.controller;

import com.adobe.dps.contentviewer.utils.DeviceUtils;

import dagger.internal.Binding;
import dagger.internal.Linker;
import dagger.internal.StaticInjection;

public final class FolioViewUtils$$StaticInjection extends StaticInjection {

  private Binding<DeviceUtils> _deviceUtils;

  @Override public void attach(Linker linker) {
    _deviceUtils = (Binding<DeviceUtils>) linker.requestBinding("com.adobe.dps.contentviewer.utils.DeviceUtils", FolioViewUtils.class);
  }

  @Override public void inject() {
    FolioViewUtils._deviceUtils = _deviceUtils.get();
  }
}
