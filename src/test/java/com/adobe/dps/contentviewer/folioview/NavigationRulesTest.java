package com.adobe.dps.contentviewer.folioview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.adobe.dps.contentviewer.folioview.controller.NavigationController;
import com.adobe.dps.contentviewer.model.Article;
import com.adobe.dps.contentviewer.model.Folio;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


/** The reading position and back-stack rules of NavigationController and its FolioBackStackManager. */
@RunWith(RobolectricTestRunner.class)
public class NavigationRulesTest {

    private NavigationController _navigation;
    private Folio _folio;
    private Article _photo;

    @Before
    public void setUp() throws Exception {
        // The folio open in its activity: pages and positions are measured for the orientation shown.
        FolioActivity activity = FolioReadingTest.open().get();
        _navigation = activity._navigationController;
        _folio = activity._viewModel.getCurrentFolio();
        _photo = _folio.getArticles().get(0);
    }

    @Test
    public void backReturnsThroughTheSavedPositionsAndStopsAtTheFirst() {
        assertFalse(_navigation.canGoToPreviousReadingPosition());
        _navigation.setFolioPosition(_photo, 1);
        assertTrue(_navigation.canGoToPreviousReadingPosition());
        assertTrue(_navigation.handleNavToUri(Uri.parse("navto://document")));
        assertEquals(2, _folio.getScrollPosition().getFocusIndex());

        _navigation.goToLastSavedPosition();
        assertEquals(0, _folio.getScrollPosition().getFocusIndex());
        assertEquals(1, _photo.getScrollPosition().getFocusIndex());
        _navigation.goToLastSavedPosition();
        assertEquals(0, _photo.getScrollPosition().getFocusIndex());
        assertFalse(_navigation.canGoToPreviousReadingPosition());
        // Going back is not itself saved: nothing is left to go back to.
        _navigation.goToLastSavedPosition();
        assertEquals(0, _photo.getScrollPosition().getFocusIndex());
    }

    @Test
    public void linksNameAPageOrNothing() {
        // A page beyond the article's last is its last; the article opens at its beginning otherwise.
        assertTrue(_navigation.handleNavToUri(Uri.parse("navto://photo#7")));
        assertEquals(1, _photo.getScrollPosition().getFocusIndex());
        assertTrue(_navigation.handleNavToUri(Uri.parse("navto://PHOTO")));
        assertEquals(0, _photo.getScrollPosition().getFocusIndex());

        // An unknown article moves nothing and saves nothing.
        assertTrue(_navigation.handleNavToUri(Uri.parse("navto://story")));
        boolean couldGoBack = _navigation.canGoToPreviousReadingPosition();
        assertFalse(_navigation.handleNavToUri(Uri.parse("navto://missing")));
        assertEquals(1, _folio.getScrollPosition().getFocusIndex());
        assertEquals(couldGoBack, _navigation.canGoToPreviousReadingPosition());
    }
}
