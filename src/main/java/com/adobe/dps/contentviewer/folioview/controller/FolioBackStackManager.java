/*
 * Keeps a bounded stack of reading positions for a folio so the reader can step back to earlier
 * places. It listens to the folio's scroll changes, to the page changes of horizontal articles
 * whose manifest has loaded, and to each article's manifest-loaded change. These events lead to
 * saveCurrentReadingPosition, which pushes an entry only when the focus article or a horizontal
 * article's page has moved away from the top entry. goBackToLastSavedLocation drops the top entry
 * and restores the one beneath it, sending the changes with itself as sender so its own handlers
 * skip them.
 */
package com.adobe.dps.contentviewer.folioview.controller;

import com.adobe.dps.contentviewer.foliomodel.Dimension;
import com.adobe.dps.contentviewer.foliomodel.LayoutType;
import com.adobe.dps.contentviewer.model.Article;
import com.adobe.dps.contentviewer.model.Folio;
import com.adobe.dps.contentviewer.model.PropertyChange;
import com.adobe.dps.contentviewer.model.ScrollPosition;
import com.adobe.dps.contentviewer.signal.ChangeSignalMessage;
import com.adobe.dps.contentviewer.signal.Signal;
import com.adobe.dps.contentviewer.signal.SignalFactory;

import java.util.List;
import java.util.Stack;

public class FolioBackStackManager {


    /**
     * Sentinel for entries without an article position. goBackToLastSavedLocation compares against
     * it by reference, so it must be this same instance and not an equal copy.
     */
    private static final ScrollPosition DEFAULT_ARTICLE_POSITION = new ScrollPosition(-1,-1,-1,-1);

    private class ReadingPosition {

        public ScrollPosition folioPosition = ScrollPosition.BEGINNING;

        public ScrollPosition articlePosition = DEFAULT_ARTICLE_POSITION;

    }


    private Folio _folio = null;

    /**
     * The top entry is the current position, so at least two entries are needed to go back.
     */
    private Stack<ReadingPosition> _readingPositions = new Stack<ReadingPosition>();

    private final SignalFactory.SignalImpl<Void> _newPositionSavedSignal;
    private final SignalFactory.SignalImpl<Void> _navigatedBackSignal;


    FolioViewUtils _folioViewUtils;


    /**
     * Throws IllegalArgumentException for a null folio. For articles whose manifest is already
     * loaded, it does here what parsedArticle does later for the rest: horizontal articles get the
     * page handler, and the focus article's position is saved.
     */
    FolioBackStackManager( Folio folio, SignalFactory signalFactory, FolioViewUtils folioViewUtils) {

        if (folio == null) {
            throw new IllegalArgumentException("Null Folio passed into FolioBackStackManager");
        }


        _folioViewUtils = folioViewUtils;


        _newPositionSavedSignal = signalFactory.createSignal();
        _navigatedBackSignal = signalFactory.createSignal();

        _folio = folio;
        _folio.getScrollPositionChangedSignal().add(_folioPositionChangedHandler);

        for (Article article : _folio.getArticles()) {
            article.getChangedSignal().add(_changeHandler);
            if( article.isArticleManifestLoaded() ) {
                if( _folioViewUtils.getCurrentArticleLayoutPolicy(article) == LayoutType.HORIZONTAL ) {
                    article.getScrollPositionChangedSignal().add(_horizontalArticlePositionChangedHandler);
                }

                if ( _folio.getArticles().indexOf(article) == _folio.getScrollPosition().getFocusIndex() ) {
                    saveCurrentReadingPosition();
                }

            }
        }

    }

    private void parsedArticle(Article article) {

        if( _folioViewUtils.getCurrentArticleLayoutPolicy(article) == LayoutType.HORIZONTAL ) {
            article.getScrollPositionChangedSignal().add(_horizontalArticlePositionChangedHandler);
        }

        if ( _folio.getArticles().indexOf(article) == _folio.getScrollPosition().getFocusIndex() ) {
            saveCurrentReadingPosition();
         }

    }

    /**
     * Stack push appends at the end, so index 0 is the oldest entry; the 27th push removes it,
     * keeping 26. The saved signal fires only when a step back is possible.
     */
    private void saveReadingPosition(ReadingPosition position) {

        _readingPositions.push(position);

        // Keep the stack bounded by dropping the oldest entry
        if (_readingPositions.size() > 26) {
            _readingPositions.remove(0);
        }

        if (canGoToPreviousReadingPosition()) {
            _newPositionSavedSignal.dispatch(null);
        }

    }

    private void saveCurrentReadingPosition() {

        boolean didChange = false;
        boolean folioChanged;

        ReadingPosition removalPosition;
        // With an empty stack, the comparison entry is built from the current folio position and
        // counts as a folio change unless the right-binding check below clears it.
        if (_readingPositions.isEmpty()) {
            removalPosition = new ReadingPosition();
            removalPosition.folioPosition = _folio.getScrollPosition();
            folioChanged = true;
        } else {
            removalPosition = _readingPositions.peek();
            folioChanged = false;
        }


        ScrollPosition removalFolioPosition = removalPosition.folioPosition;
        int stackFocusIndex = removalFolioPosition.getFocusIndex();
        int currentFocusIndex = _folio.getScrollPosition().getFocusIndex();

        ReadingPosition newPosition = new ReadingPosition();
        newPosition.folioPosition = removalFolioPosition;

        Dimension folioDim = _folioViewUtils.getCurrentFolioDimensions(_folio);

        // A right-binding folio whose stored position is BEGINNING keeps that position, and this
        // is not a folio change. Otherwise a new focus index gives a folio position derived from
        // it; for example, width 768 and focus 3 give an x of 2304 with the index arguments all 3.
        if (_folio.isRightBinding() && ScrollPosition.BEGINNING.equals(removalFolioPosition)) {
            folioChanged = false;
        } else if ( currentFocusIndex != stackFocusIndex ) {
            newPosition.folioPosition = new ScrollPosition(( folioDim.width * currentFocusIndex), currentFocusIndex, currentFocusIndex, currentFocusIndex );
            folioChanged = true;
        }

        Article article = _folio.getArticles().get(currentFocusIndex);

        LayoutType layoutPolicy = article.getPortraitLayoutPolicy();

        // Nothing is saved while the article's layout policy is still unknown
        if ( layoutPolicy != null ) {

            if( layoutPolicy == LayoutType.HORIZONTAL) {


                final int removalArticleIndex = removalPosition.articlePosition.getFirstIndex();
                final ScrollPosition scrollPosition = article.getScrollPosition();
                final int firstIndex = scrollPosition.getFirstIndex();
                final int lastIndex = scrollPosition.getLastIndex();

                // Skipped for a right-binding folio whose article is at BEGINNING, leaving
                // didChange false. A visible range wholly before the stored page saves its last
                // page, and one wholly after saves its first; for example, stored page 5 with
                // visible pages 2 to 3 saves page 3. An overlapping range keeps the current
                // position and saves only on a folio change.
                if (!_folio.isRightBinding() || !ScrollPosition.BEGINNING.equals(scrollPosition)) {
                    if (firstIndex < removalArticleIndex && lastIndex < removalArticleIndex) {


                        newPosition.articlePosition = new ScrollPosition(( folioDim.width * lastIndex), lastIndex, lastIndex, lastIndex );
                        didChange = true;
                    } else if (firstIndex > removalArticleIndex && lastIndex > removalArticleIndex) {

                        newPosition.articlePosition = new ScrollPosition((folioDim.width * firstIndex), firstIndex, firstIndex, firstIndex );
                        didChange = true;
                    } else {

                        newPosition.articlePosition = scrollPosition;
                        didChange = folioChanged;
                    }
                }


            } else {
                // Non-horizontal articles save only when the folio position changed.
                didChange = folioChanged;
            }

        }

        if (didChange) {
            saveReadingPosition(newPosition);
        }
    }




    /**
     * Pops the current entry and only peeks the previous one, so that entry becomes the new top.
     * The article position is restored before the folio position, and both use this manager as
     * sender so the handlers below do not record them as new positions.
     */
    public void goBackToLastSavedLocation() {

        if (canGoToPreviousReadingPosition()) {
            _readingPositions.pop();

            ReadingPosition toPosition = _readingPositions.peek();


            if ( toPosition.articlePosition != DEFAULT_ARTICLE_POSITION ) {
                _folio.getArticles().get(toPosition.folioPosition.getFocusIndex()).setScrollPosition(toPosition.articlePosition, this, true);
            }
            _folio.setScrollPosition(toPosition.folioPosition, this, true);

            _navigatedBackSignal.dispatch(null);
        }

    }

    public boolean canGoToPreviousReadingPosition() {
        return _readingPositions.size() >= 2;
    }

    public Signal<Void> getNewPositionSavedSignal() {
        return _newPositionSavedSignal;
    }

    public SignalFactory.SignalImpl<Void> getNavigatedBackSignal() {
        return _navigatedBackSignal;
    }



    private final Signal.Handler<ChangeSignalMessage<ScrollPosition>> _folioPositionChangedHandler = new Signal.Handler<ChangeSignalMessage<ScrollPosition>>() {

        @Override
        public void onDispatch(ChangeSignalMessage<ScrollPosition> data) {
            // Changes sent by this manager come from goBackToLastSavedLocation and are ignored.
            if (data.getSender() != FolioBackStackManager.this) {
                saveCurrentReadingPosition();
            }
        }

    };


    private final Signal.Handler<ChangeSignalMessage<ScrollPosition>> _horizontalArticlePositionChangedHandler = new Signal.Handler<ChangeSignalMessage<ScrollPosition>>() {

        @Override
        public void onDispatch(ChangeSignalMessage<ScrollPosition> data) {
            if (data.getSender() != FolioBackStackManager.this) {
                saveCurrentReadingPosition();
            }
        }

    };


    private final Signal.Handler<List<PropertyChange<Article>>> _changeHandler = new Signal.Handler<List<PropertyChange<Article>>>() {
        @Override
        public void onDispatch(List<PropertyChange<Article>> changes) {
                // A manifest load calls parsedArticle once per batch, since the loop stops at the
                // first match.
                for (final PropertyChange<Article> currentChange : changes) {

                    if (currentChange.getPropertyName().equals("isArticleManifestLoaded")) {
                        parsedArticle(currentChange.getChangedObject());
                        break;
                    }
                }
        }
    };

}
