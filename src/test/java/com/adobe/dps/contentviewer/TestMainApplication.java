package com.adobe.dps.contentviewer;

import com.adobe.dps.contentviewer.library.operation.FolioArchive;
import com.adobe.dps.contentviewer.library.operation.FolioDownload;
import com.adobe.dps.contentviewer.library.operation.FolioUpdate;
import com.adobe.dps.contentviewer.library.operation.SectionDownload;
import com.adobe.dps.contentviewer.library.operation.SectionUpdate;
import com.adobe.dps.contentviewer.model.Article;
import com.adobe.dps.contentviewer.model.Folio;
import com.adobe.dps.contentviewer.model.OtherFolioPart;
import com.adobe.dps.contentviewer.model.Section;
import com.adobe.dps.contentviewer.model.Subscription;
import com.adobe.dps.contentviewer.persistence.ApplicationOpenHelper;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The app under Robolectric: each test builds a new MainApplication in the same class loader, so the process-wide
 * state (the "one ApplicationOpenHelper" count, the stored classes' DAOs, the current activity) is reset first, as a new process would have it.
 */
public class TestMainApplication extends MainApplication {

    @Override
    public void onCreate() {
        try {
            Field count = ApplicationOpenHelper.class.getDeclaredField("_instanceCount");
            count.setAccessible(true);
            ((AtomicInteger) count.get(null)).set(0);
            // The stored classes keep their DAO, bound to the database they first opened, in a static field.
            for (Class<?> stored : new Class<?>[] {Folio.class, Article.class, Section.class, OtherFolioPart.class,
                    Subscription.class, FolioDownload.class, FolioUpdate.class, FolioArchive.class, SectionDownload.class,
                    SectionUpdate.class}) {
                Field dao = stored.getDeclaredField("_dao");
                dao.setAccessible(true);
                dao.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        setCurrentActivity(null);
        super.onCreate();
    }
}
