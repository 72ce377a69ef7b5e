package com.adobe.dps.contentviewer.analytics;

import com.adobe.dps.contentviewer.content.HtmlAssetView;
import com.adobe.dps.contentviewer.content.IContent;
import com.adobe.dps.contentviewer.debug.log.DpsLog;
import com.adobe.dps.contentviewer.debug.log.DpsLogCategory;
import com.adobe.dps.contentviewer.folioview.controller.FolioViewUtils;
import com.adobe.dps.contentviewer.model.Article;
import com.adobe.dps.contentviewer.model.Folio;
import com.adobe.dps.contentviewer.model.ScrollPosition;

import java.util.BitSet;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Follows the focused article and screen of one folio. It reports screen views and end of article
 * to TrackerService and records viewed pages in the article's BitSet.
 */
@Singleton
public class AnalyticsFolioController {
    @Inject TrackerService _trackerService;

    private Article _currentArticle = null;
    private int _currentScreenIndex = -1;
    private HtmlAssetView _htmlView = null;

    // Folio state.
    private String _folioId = null;
    private int _currentStackIndex = -1;
    /**
     * MAX_VALUE means the page count is unknown. No page index ever reaches it, so end of article
     * is never reported while it holds.
     */
    private int _currentArticleNumberOfPages = Integer.MAX_VALUE;
    // accessing _pagesViewedForCurrentArticle when it is null results in exceptions being thrown
    private BitSet _pagesViewedForCurrentArticle = null;
    /**
     * Zero means the view height is unknown, and markPageViewedForHtmlContent returns early while
     * it is zero.
     */
    private int _htmlViewHeight = 0;

    @Inject FolioViewUtils _folioViewUtils;

    /**
     * Also detaches the tracker from the current HTML view before the reference is dropped.
     */
    private void clearCurrentPosition() {
        // Clear the current position and all related state.
        _folioId = null;
        _currentStackIndex = -1;
        _currentScreenIndex = -1;
        _currentArticle = null;
        _pagesViewedForCurrentArticle = null;
        _currentArticleNumberOfPages = Integer.MAX_VALUE;
        _htmlViewHeight = 0;
        if (_htmlView != null) {
            _htmlView.detachAnalyticsContentTracker();
        }
        _htmlView = null;
    }

    /**
     * Compares ids, so re-entering the same folio keeps the article, screen and page state and
     * does not call setFolio again.
     */
    private void updateFolioInformation(Folio folio) {
        // If a new folio is being viewed then clear all state from previously viewed folio.
        if (_folioId==null || !_folioId.equals(folio.getId())) {
            // Clear analytics state.
            clearCurrentPosition();

            // Set new folio on analytics.
            _folioId = folio.getId();
            PurchaseType purchaseType = PurchaseType.getPurchaseType(folio.getDownloadEntitlementType());
            _trackerService.setFolio(_folioId, folio.getIssueId(), purchaseType,
                    folio.getSubscriberId(), folio.getSubscriberType(), folio.getSupportedOrientations());
        }
    }

    public void updateAnalyticsContentInformation(Article article, boolean isHTMLArticle, IContent content) {
        Folio folio = article.getFolio();

        // Set the folio information on the analytics tracker service.
        updateFolioInformation(folio);

        int articleIndex = article.getIndex();
        boolean isFocusedArticle = articleIndex == folio.getScrollPosition().getFocusIndex();

        // Only the article that currently has the focus is reported.
        if (!isFocusedArticle) {
            return;
        }

        // Check if we are moving to a different article, and if we are log the information for the
        // new article.
        boolean didTransitionStack = _currentStackIndex != articleIndex;
        // _currentStackIndex is -1 after clearing, so the first focused article always counts as a
        // transition.
        if (didTransitionStack) {
            updateArticleInformation(articleIndex, isHTMLArticle, content, article, folio);
        }

        // Update page tracking information (outputs screen viewed event when necessary).
        updatePageInformation(didTransitionStack, isHTMLArticle, folio);
    }

    private void updateArticleInformation(int articleIndex, boolean isHTMLArticle,
                                          IContent content, Article article, Folio folio) {

        // Content view must be detached from current article, if one is currently shown.
        if (_htmlView != null) {
            _htmlView.detachAnalyticsContentTracker();
        }

        // Update with article information.
        _trackerService.setArticleInformation(article.getTitle(), article.isAdvertisement(),
                articleIndex, _folioViewUtils.getCurrentArticleLayoutPolicy(article));

        // Make sure to reset article information.
        this._currentStackIndex = articleIndex;
        // Both fields must be set before the branches below: the non-HTML branch reads
        // _currentArticle, and the HTML error log prints _currentStackIndex.
        this._currentArticle = article;

        // Set html view and update information depending on the kind of article that is
        // currently shown.
        if (isHTMLArticle) {
            processHtmlArticle(content);
        } else {
            // Defaults for non-html article.
            _htmlView = null;
            _currentArticleNumberOfPages = _folioViewUtils.getCurrentArticleNumberOfPages(_currentArticle);
        }

        // Get reference for BitSet containing the pages viewed information for the
        // current article.
        _pagesViewedForCurrentArticle = _currentArticle.getPagesViewed();

        // Processing continues with a null BitSet; markPageViewed and the end-of-article check
        // then log and skip.
        if (_pagesViewedForCurrentArticle == null) {
            DpsLog.e(DpsLogCategory.ANALYTICS, "[Get Pages Viewed] Pages viewed bitset is null!");
        }
    }

    private void processHtmlArticle(IContent content) {
        if (content instanceof HtmlAssetView) {
            _htmlView = (HtmlAssetView)content;

            // Estimate the number of pages from the content height and the view height.
            int contentHeight = _htmlView.getContentHeight();
            _htmlViewHeight = _htmlView.getHeight();

            if (contentHeight <= 0 || _htmlViewHeight <= 0) {
                // If the dimensions are invalid we abort counting pages viewed for the article.
                _currentArticleNumberOfPages = Integer.MAX_VALUE;
                _htmlViewHeight = 0;
            } else {
                // Example: 2500 px of content in a 1000 px view gives ceil(2.5) = 3 pages.
                _currentArticleNumberOfPages = (int)Math.ceil((double)contentHeight / (double)_htmlViewHeight);
            }

            // Attach the tracker; the flag tells whether the content height is not known yet.
            _htmlView.setAnalyticsContentTracker(this, contentHeight <= 0);
        } else {
            // If the content item is not an HTML view we do not set any of the HTML content tracking
            // properties.
            DpsLog.e(DpsLogCategory.ANALYTICS, "Article %d expected to be an HTML article," +
                    " but the content was not HtmlAssetView!", _currentStackIndex);
            _htmlView = null;
        }
    }

    /**
     * Requires _htmlView to be non-null. With viewHeight 0 the ratio is Infinity and the cast
     * yields Integer.MAX_VALUE, and marking then returns early because the height is 0.
     */
    public void htmlContentHeightUpdated(int contentHeight, int viewHeight) {
        // Store new view height and recompute the number of pages.
        _htmlViewHeight = viewHeight;
        _currentArticleNumberOfPages = (int)Math.ceil((double)contentHeight / (double)_htmlViewHeight);

        // Make sure to detect the current page for page tracking purposes.
        markPageViewedForHtmlContent(_htmlView.getScrollY());
    }

    public void markPageViewedForHtmlContent(int yPosition) {
        // Marks the page closest to the top of the screen as viewed, and the last page
        // as well when the user has scrolled to the bottom of the article.
        // Page indexes are numbered from 0.

        // If height of html view is not yet known then the remaining code cannot be run.
        if (_htmlViewHeight == 0) {
            return;
        }
        // Example: with a 1000 px view, scrollY 1400 is 1.4 pages and rounds to screen 1, while
        // scrollY 1600 rounds to 2.
        float nPagesScrolled = yPosition/ (float) _htmlViewHeight;
        int newScreenIndex = Math.round(nPagesScrolled);

        // Indexes past the last page are ignored.
        if (newScreenIndex > (_currentArticleNumberOfPages - 1)) {
            return;
        }

        markPageViewed(newScreenIndex);

        // Handle case when we are scrolled in between two pages.
        boolean scrolledHalfPage = (nPagesScrolled > newScreenIndex);
        // Example: with 3 pages and a 1000 px view, scrollY 1400 gives 1.4. Its ceiling 2 is the
        // last index, so page 2 is marked as well.
        if (scrolledHalfPage) {
            // We are scrolling in middle of 2 pages, check if we reached the end of the article
            if (Math.ceil(nPagesScrolled) == (_currentArticleNumberOfPages - 1))
            {
                // We have reached the end of article, mark that the last page has been seen.
                markPageViewed(_currentArticleNumberOfPages - 1);
            }
        }
    }

    private void updatePageInformation(boolean didTransitionStack, boolean isHTMLArticle, Folio folio) {
        // Determine if we are smooth-scrolling.
        boolean isSmoothScrolling = _folioViewUtils.isCurrentArticleSmoothscrolling(_currentArticle);

        ScrollPosition scrollPosition = _currentArticle.getScrollPosition();
        // When smooth-scrolling, the screen is always reported as index 0.
        int screenIndex = isSmoothScrolling ? 0 : scrollPosition.getFocusIndex();

        // If article changed or the screen changed, track it with the new information.
        if (didTransitionStack || _currentScreenIndex!=screenIndex) {
            // Track screen viewed.
            _trackerService.trackFolioContentView(screenIndex);

            // Update screen index once event has been tracked.
            _currentScreenIndex = screenIndex;
        }

        // Update pages viewed information.
        if (!isHTMLArticle) {
            // Static content, page numbers are tracked from the scroll position.
            markPageViewed(scrollPosition.getFocusIndex());

            // When the last visible index equals the final page index, that page is also counted
            // as viewed.
            if (isSmoothScrolling) {
                // Handle when the user has reached the bottom of a smooth-scrolling article.
                boolean reachedBottomOfContent = (scrollPosition.getLastIndex() ==
                        (_currentArticleNumberOfPages - 1));

                if (reachedBottomOfContent) {
                    // Mark that the last page has been seen.
                    markPageViewed(_currentArticleNumberOfPages - 1);
                }
            }
        } else {
            // Track the current known position.
            if (_htmlView != null) {
                markPageViewedForHtmlContent(_htmlView.getScrollY());
            }
        }
    }

    /**
     * Page numbers are zero-based, and a negative number makes BitSet throw
     * IndexOutOfBoundsException. The article is notified and end of article is checked only the
     * first time a bit is set.
     */
    private void markPageViewed(int pageNumber) {
        if (_pagesViewedForCurrentArticle==null) {
            DpsLog.e(DpsLogCategory.ANALYTICS, "Pages viewed bitset is null!");
            return;
        }

        // Set the page viewed bit value if it isn't already set.
        if (!_pagesViewedForCurrentArticle.get(pageNumber)) {
            // Set bit.
            _pagesViewedForCurrentArticle.set(pageNumber);

            _currentArticle.pagesViewedWasModified();

            trackEndOfArticleIfNecessary();
        }
    }

    /**
     * nextClearBit(0) is the first unviewed page. Example: bits 0, 1 and 2 set with 3 pages gives
     * 3 >= 3, so end of article is tracked.
     */
    private void trackEndOfArticleIfNecessary() {
        // This method needs the following state to be available before it can be called:
        // _pagesViewedForCurrentArticle, _currentArticleNumberOfPages and tracker interface.
        if (this._pagesViewedForCurrentArticle==null) {
            DpsLog.e(DpsLogCategory.ANALYTICS, "[End of Article] Pages viewed bitset is null!");
            return;
        }

        // Determines if we should track that we have reached the end of this article.
        if (this._pagesViewedForCurrentArticle.nextClearBit(0) >= this._currentArticleNumberOfPages) {
            // Track end of article.
            _trackerService.trackFolioEndOfArticleReached();
        }
    }

    /**
     * During a configuration-driven recreation the state is kept, so the same article is not
     * reported again as a new transition afterwards.
     */
    public void notifyOfRemovingFolio() {
        if (!_trackerService.isFolioActivityRecreatedDueToChangingConfiguration()) {
            // Let's clear current article information as folio view is exited.
            DpsLog.d(DpsLogCategory.ANALYTICS, "Clearing current article information as folio view is exited.");
            clearCurrentPosition();
        }
    }
}
