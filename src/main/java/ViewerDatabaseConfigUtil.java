import com.adobe.dps.contentviewer.library.operation.FolioArchive;
import com.adobe.dps.contentviewer.library.operation.FolioDownload;
import com.adobe.dps.contentviewer.library.operation.FolioUpdate;
import com.adobe.dps.contentviewer.library.operation.SectionDownload;
import com.adobe.dps.contentviewer.library.operation.SectionUpdate;
import com.adobe.dps.contentviewer.library.preview.FolioPreviewRecord;
import com.adobe.dps.contentviewer.model.Article;
import com.adobe.dps.contentviewer.model.Folio;
import com.adobe.dps.contentviewer.model.OtherFolioPart;
import com.adobe.dps.contentviewer.model.Section;
import com.adobe.dps.contentviewer.model.Subscription;
import com.j256.ormlite.android.apptools.OrmLiteConfigUtil;

/**
 * Configuration generation utility for ormlite - this is run as a java app.
 * It generates the config file required by ormlite to connect database tables/columns/DAOs with object models
 *
 */
public class ViewerDatabaseConfigUtil extends OrmLiteConfigUtil {

    /**
     * Every model persisted through ormlite must be listed here; a class left out gets no entry in
     * the written config file, so its table and DAO mapping is not described there.
     */
    private static final Class<?>[] CLASSES = new Class[] {
        FolioPreviewRecord.class,
        Folio.class,
        Article.class,
        Section.class,
        OtherFolioPart.class,
        SectionDownload.class,
        FolioDownload.class,
        FolioUpdate.class,
        FolioArchive.class,
        SectionUpdate.class,
        Subscription.class
    };

    public static void main(String[] args) throws Exception {
        // OrmLiteConfigUtil finds the project's res/raw directory and writes this file there; run
        // it again whenever a listed model's persisted fields change so the config matches the
        // classes.
        writeConfigFile("ormlite_config.txt", CLASSES);
    }
}
