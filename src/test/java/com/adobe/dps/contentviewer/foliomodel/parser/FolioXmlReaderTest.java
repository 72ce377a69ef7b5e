/*
 * Reads article manifests from the sample folio and from inline XML strings, and checks the
 * reader's results and refusals. Inline manifests are built from tile snippets and sent in as
 * UTF-8 streams. Each refusal helper passes only if FolioReaderException is thrown, and it fails,
 * naming the XML, when the input is accepted.
 */
package com.adobe.dps.contentviewer.foliomodel.parser;

import android.net.Uri;

import com.adobe.dps.contentviewer.foliomodel.HtmlAsset;
import com.adobe.dps.contentviewer.foliomodel.LayoutType;
import com.adobe.dps.contentviewer.foliomodel.RasterAsset;
import com.adobe.dps.contentviewer.foliomodel.Tile;
import com.adobe.dps.contentviewer.model.vo.ArticleDescriptor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The article manifests of the sample folio, and the reader's refusals. None of these reach the
 * folio factory, so no application graph is needed.
 */
@RunWith(RobolectricTestRunner.class)
public class FolioXmlReaderTest {

    /**
     * The path is relative to the working directory the tests run in.
     */
    static final File SAMPLE = new File("stubs/content/sample-folio");

    /**
     * One reader, built with a null argument, serves every call in this class.
     */
    private final FolioXmlReader _reader = new FolioXmlReader(null);

    @Test
    public void readsTheSampleArticles() throws Exception {
        File cover = new File(SAMPLE, "cover");
        // The directory argument is where hrefs are resolved from, and false asks for no right
        // binding.
        ArticleDescriptor desc = _reader.readArticleFolioXml(new FileInputStream(new File(cover, "Folio.xml")), cover, false);
        assertEquals("Cover", desc.title);
        Tile tile = desc.portraitTiles.get(0);
        assertTrue(tile.content instanceof RasterAsset);
        // Both sides are made absolute, so this checks that the tile's href was resolved against
        // the cover directory.
        assertEquals(new File(cover, "page1.png").getAbsolutePath(), new File(tile.content.uri.getPath()).getAbsolutePath());
        assertEquals(768, tile.content.size.width);
        assertEquals(LayoutType.HORIZONTAL, desc.portraitLayoutPolicy);

        File story = new File(SAMPLE, "story");
        desc = _reader.readArticleFolioXml(new FileInputStream(new File(story, "Folio.xml")), story, false);
        assertTrue(desc.portraitTiles.get(0).content instanceof HtmlAsset);
        assertEquals(LayoutType.VERTICAL, desc.portraitLayoutPolicy);
        assertEquals(Boolean.TRUE, desc.portraitSmoothScrolling);
    }

    @Test
    public void rightBindingPutsHorizontalPagesRightToLeft() throws Exception {
        // The portrait part names no layout, and in the cover sample an article like this reads as
        // horizontal, while landscape is set to vertical.
        String xml = "<article><portrait>" + tile("p1.png") + tile("p2.png") + "</portrait>"
                + "<landscape layout='vertical'>" + tile("l1.png") + tile("l2.png") + "</landscape></article>";
        // With right binding, the horizontal portrait pages come back reversed and the vertical
        // landscape pages keep their order.
        ArticleDescriptor desc = _reader.readArticleFolioXml(stream(xml), new File("/a"), true);
        assertEquals("p2.png", last(desc.portraitTiles.get(0)));
        assertEquals("l1.png", last(desc.landscapeTiles.get(0)));
    }

    @Test
    public void refusesMalformedFolioXml() {
        // These differ in turn by an unclosed article, a root that is not folio, a missing id, no
        // articles, a duplicated article id and this targetDimensions value.
        assertRefusedFolio("<folio id='f'><article id='a'></folio>");
        assertRefusedFolio("<library id='f'><article id='a'/></library>");
        assertRefusedFolio("<folio><article id='a'/></folio>");
        assertRefusedFolio("<folio id='f'/>");
        assertRefusedFolio("<folio id='f'><article id='a'/><article id='a'/></folio>");
        assertRefusedFolio("<folio id='f' targetDimensions='768x1024'><article id='a'/></folio>");
    }

    @Test
    public void refusesArticlesThatMisstateTheirPages() {
        // In turn: an empty article, orientation both with only portrait pages, a tile with only a
        // thumbnail, content without a height, a .pdf page, and a video overlay with only an id.
        assertRefusedArticle("<article/>");
        assertRefusedArticle("<article orientation='both'><portrait>" + tile("p.png") + "</portrait></article>");
        assertRefusedArticle("<article><portrait><tile><thumbnail href='t.png' width='1' height='1'/></tile></portrait></article>");
        assertRefusedArticle("<article><portrait><tile><content href='p.png' width='768'/></tile></portrait></article>");
        assertRefusedArticle("<article><portrait>" + tile("p.pdf") + "</portrait></article>");
        assertRefusedArticle("<article><portrait>" + tile("p.png") + "</portrait><overlays>"
                + "<overlay type='video' id='v'/></overlays></article>");
    }

    /**
     * Every tile gets the same 768 by 1024 content size, so only the href differs between pages.
     */
    private static String tile(String href) {
        return "<tile><content href='" + href + "' width='768' height='1024'/></tile>";
    }

    /**
     * Reduces a tile to the file name of its content, for comparing page order.
     */
    private static String last(Tile tile) {
        return Uri.parse(tile.content.uri.toString()).getLastPathSegment();
    }

    private static ByteArrayInputStream stream(String xml) {
        return new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8));
    }

    private void assertRefusedFolio(String xml) {
        try {
            // A folio rooted at /f is read; whatever it returns is not checked, only whether it
            // throws.
            _reader.readTopLevelFolioXml(stream(xml), Uri.fromFile(new File("/f")));
            fail("accepted " + xml);
        } catch (FolioReaderException expected) {
        }
    }

    private void assertRefusedArticle(String xml) {
        try {
            _reader.readArticleFolioXml(stream(xml), new File("/a"), false);
            fail("accepted " + xml);
        } catch (FolioReaderException expected) {
        }
    }
}
