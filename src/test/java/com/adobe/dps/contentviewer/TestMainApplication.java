package com.adobe.dps.contentviewer;

import com.adobe.dps.contentviewer.persistence.ApplicationOpenHelper;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The app under Robolectric: each test builds a new MainApplication in the same class loader, so the process-wide
 * state (the "one ApplicationOpenHelper" count, the current activity) is reset first, as a new process would have it.
 */
public class TestMainApplication extends MainApplication {

    @Override
    public void onCreate() {
        try {
            Field count = ApplicationOpenHelper.class.getDeclaredField("_instanceCount");
            count.setAccessible(true);
            ((AtomicInteger) count.get(null)).set(0);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        setCurrentActivity(null);
        super.onCreate();
    }
}
