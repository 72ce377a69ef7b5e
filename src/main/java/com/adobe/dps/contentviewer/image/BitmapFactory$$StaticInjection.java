/*
 * Fills BitmapFactory's static DeviceUtils field from Dagger's graph: attach looks up the
 * DeviceUtils binding through the Linker, and inject, which must run after attach, stores the
 * provided instance in the static field.
 */
package com.adobe.dps.contentviewer.image;

import com.adobe.dps.contentviewer.utils.DeviceUtils;

import dagger.internal.Binding;
import dagger.internal.Linker;
import dagger.internal.StaticInjection;

/**
 * Injects static fields of the {@link BitmapFactory BitmapFactory} class.
 */
public final class BitmapFactory$$StaticInjection extends StaticInjection {

    private Binding<DeviceUtils> _deviceUtils;
    @Override
    @SuppressWarnings("unchecked")
    public void attach(Linker linker) {
        _deviceUtils = (Binding<DeviceUtils>) linker.requestBinding("com.adobe.dps.contentviewer.utils.DeviceUtils",
            BitmapFactory.class);
    }

    @Override
    public void inject() {
        BitmapFactory._deviceUtils = _deviceUtils.get();
    }
}
