package com.adobe.dps.contentviewer.foliomodel.parser;

import android.net.Uri;

import com.adobe.dps.contentviewer.MainApplication;
import com.adobe.dps.contentviewer.foliomodel.SupportedOrientations;
import com.adobe.dps.contentviewer.model.Article;
import com.adobe.dps.contentviewer.model.Folio;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileInputStream;
import java.util.List;

import static org.junit.Assert.assertEquals;

/**
 * The hand-written sample folio read as FolioActivity reads a folio folder, through the
 * application graph.
 */
@RunWith(RobolectricTestRunner.class)
public class FolioFolderTest {

    @Test
    public void readsTheSampleFolioFolderIntoAFolioWithItsArticles() throws Exception {
        FolioXmlReader reader = MainApplication.getApplication().getApplicationGraph().get(FolioXmlReader.class);
        File root = FolioXmlReaderTest.SAMPLE.getAbsoluteFile();
        Folio folio = reader.readTopLevelFolioXml(new FileInputStream(new File(root, "Folio.xml")), Uri.fromFile(root));

        assertEquals("sample-folio", folio.getId());
        assertEquals("com.example.sample.issue1", folio.getProductId());
        assertEquals(SupportedOrientations.PORTRAIT_ONLY, folio.getSupportedOrientations());
        assertEquals(768, folio.getTargetDimensions().narrowDimension);
        List<Article> articles = folio.getArticles();
        assertEquals(2, articles.size());
        assertEquals("cover", articles.get(0).getId());
        assertEquals("story", articles.get(1).getId());
        assertEquals(new File(root, "story"), articles.get(1).getRoot());
    }
}
