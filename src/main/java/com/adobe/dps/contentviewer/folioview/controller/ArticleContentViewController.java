/*
 * Builds the article's pages once, at construction: each tile that the content factory turns into
 * content is wrapped in its overlay page and added to a page strip inside a pager inside a frame.
 * The shown page changes by two paths. A swipe reaches onPaged, which writes the new scroll
 * position to the article with this controller as sender. A position change made elsewhere arrives
 * through the signal handler, is posted to the UI thread and goes to showPage. Both paths end in
 * applyLifecycle, which drives every page from the window location and lifecycle state the folio
 * controller last passed in.
 */
package com.adobe.dps.contentviewer.folioview.controller;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.adobe.dps.contentviewer.MainApplication;
import com.adobe.dps.contentviewer.analytics.AnalyticsFolioController;
import com.adobe.dps.contentviewer.content.ContentFactory;
import com.adobe.dps.contentviewer.content.IContent;
import com.adobe.dps.contentviewer.content.OnImmediateScreenChangeListener;
import com.adobe.dps.contentviewer.content.delegates.IContentLifecycle;
import com.adobe.dps.contentviewer.content.overlays.OverlayFactory;
import com.adobe.dps.contentviewer.content.overlays.OverlayPageView;
import com.adobe.dps.contentviewer.foliomodel.Dimension;
import com.adobe.dps.contentviewer.foliomodel.LayoutType;
import com.adobe.dps.contentviewer.foliomodel.Tile;
import com.adobe.dps.contentviewer.folioview.view.ScrollView2D;
import com.adobe.dps.contentviewer.model.Article;
import com.adobe.dps.contentviewer.model.ScrollPosition;
import com.adobe.dps.contentviewer.signal.ChangeSignalMessage;
import com.adobe.dps.contentviewer.signal.Signal;
import com.adobe.dps.contentviewer.utils.concurrent.ThreadUtils;
import com.adobe.dps.contentviewer.utils.factories.ViewFactory;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/**
 * The content of one parsed article: its tiles as pages of a pager (side by side for a
 * horizontal article, stacked otherwise; smooth-scrolling articles glide instead of snapping).
 * It keeps the pager and the article's scroll position in step and moves the pages through
 * their lifecycle.
 */
public class ArticleContentViewController {

    private final Article _article;
    private final Context _context;
    private final FolioViewUtils _folioViewUtils;
    private final ContentFactory _contentFactory;
    private final OverlayFactory _overlayFactory;
    private final ThreadUtils _threadUtils;
    private final FrameLayout _container;
    /**
     * Holds pages only for tiles whose content was not null, in tile order, and page indices
     * throughout this class are positions in this list.
     */
    private final List<IContent> _pages = new ArrayList<IContent>();
    private List<Tile> _tiles = null;
    private ScrollView2D _pager = null;
    private boolean _horizontal = false;
    private int _distanceFromFocusArticle;
    /**
     * While true, a newly shown page is told at once that it entered the screen.
     */
    private boolean _visibleToUser;
    /**
     * False between removeContentAndDisableController and enableController; while false,
     * setContentLifecycle still records the window and state but does not apply them.
     */
    private boolean _enabled = true;
    /**
     * The window and state are set only through setContentLifecycle and are read by
     * applyLifecycle.
     */
    private WindowLocation _window = WindowLocation.CENTER;
    private IContentLifecycle.LifecycleState _state = IContentLifecycle.LifecycleState.OUTSIDE;
    /**
     * Index into the page list of the page shown; it starts from the article's saved position and
     * changes only in showPage.
     */
    private int _currentPage = 0;
    @Inject
    AnalyticsFolioController _analyticsFolioController;

    private final Signal.Handler<ChangeSignalMessage<ScrollPosition>> _positionHandler = new Signal.Handler<ChangeSignalMessage<ScrollPosition>>() {
        @Override
        public void onDispatch(ChangeSignalMessage<ScrollPosition> message) {
            // Skips messages this controller sent itself, so a swipe that writes the position does
            // not scroll the pager a second time.
            if (message.getSender() == ArticleContentViewController.this) {
                return;
            }
            // The handler may run off the UI thread, and the page change touches views, so it is
            // posted.
            _threadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Reads the article's position when the runnable runs, not the message value,
                    // and clamps it to the existing pages.
                    showPage(pageOf(_article.getScrollPosition()), _visibleToUser);
                }
            });
        }
    };

    ArticleContentViewController(Article article, Context context, int distanceFromFocusArticle, boolean visibleToUser,
            float scale, Dimension scaleHtmlArticlesToFillDimension, ViewFactory viewFactory, FolioViewUtils folioViewUtils,
            ContentFactory contentFactory, OverlayFactory overlayFactory, ThreadUtils threadUtils) {
        // Injection fills the analytics controller before applyLifecycle can use it.
        MainApplication.getApplication().getApplicationGraph().inject(this);
        _article = article;
        _context = context;
        _folioViewUtils = folioViewUtils;
        _contentFactory = contentFactory;
        _overlayFactory = overlayFactory;
        _threadUtils = threadUtils;
        _distanceFromFocusArticle = distanceFromFocusArticle;
        _visibleToUser = visibleToUser;
        // The frame must exist before buildContent, which adds the pager to it; the handler is
        // added only after the pages exist.
        _container = new FrameLayout(context);
        buildContent(viewFactory);
        _article.getScrollPositionChangedSignal().add(_positionHandler);
    }

    private void buildContent(ViewFactory viewFactory) {
        // Null tiles leave the pager with an empty strip and no pages.
        _tiles = _folioViewUtils.getCurrentArticleTiles(_article);
        _horizontal = _folioViewUtils.getCurrentArticleLayoutPolicy(_article) == LayoutType.HORIZONTAL;
        _pager = viewFactory.createScrollView(_context);
        // Smooth-scrolling articles get no snapping, and all others snap by page.
        _pager.setSnappingType(_folioViewUtils.isCurrentArticleSmoothscrolling(_article)
                ? ScrollView2D.SnappingType.NONE : ScrollView2D.SnappingType.PAGE);
        ScrollView2D.PageStrip strip = new ScrollView2D.PageStrip(_context, _horizontal);
        _pager.addView(strip, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        if (_tiles != null) {
            // Each page carries the article's overlays that lie on it.
            OverlayPageView.ArticlePages overlayPages = new OverlayPageView.ArticlePages(_context, _article, _tiles, _horizontal, _overlayFactory, _folioViewUtils);
            for (Tile tile : _tiles) {
                IContent content = _contentFactory.contentForTile(_article, tile, _context);
                if (content != null) {
                    // Every page in the list is the overlay wrapper, which applyLifecycle unwraps
                    // again for analytics.
                    content = overlayPages.wrap(tile, content);
                    _pages.add(content);
                    strip.addView(content.getView());
                }
            }
        }
        _pager.setOnPageChangeListener(new ScrollView2D.OnPageChangeListener() {
            @Override
            public void onPageChanged(ScrollView2D view, int pageX, int pageY) {
                // Only the axis the article pages along counts, which is x for horizontal articles
                // and y otherwise.
                onPaged(_horizontal ? pageX : pageY);
            }
        });
        _container.addView(_pager, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        // The field is set directly, not through showPage, so building applies no lifecycle and
        // notifies no page; the folio controller does that later.
        _currentPage = pageOf(_article.getScrollPosition());
        scrollPagerTo(_currentPage, false);
    }

    public View getView() {
        return _container;
    }

    /**
     * A null position means page 0. The result is clamped: with 5 pages, focus index 9 gives 4 and
     * -2 gives 0; with no pages, min(-1, index) followed by max(0, …) gives 0.
     */
    private int pageOf(ScrollPosition position) {
        int index = position == null ? 0 : position.getFocusIndex();
        return Math.max(0, Math.min(_pages.size() - 1, index));
    }

    private void scrollPagerTo(int page, boolean animate) {
        // A vertical article keeps x at page 0 and pages along y.
        _pager.scrollToPage(_horizontal ? page : 0, _horizontal ? 0 : page, animate);
    }

    private void onPaged(int page) {
        // Repeats of the current page and indices outside the page list are ignored.
        if (page == _currentPage || page < 0 || page >= _pages.size()) {
            return;
        }
        // The pixel offset is the pager's size along the paging axis times the page; for example,
        // width 768 and page 3 give 2304, with all three focus indices set to 3.
        int size = _horizontal ? _pager.getWidth() : _pager.getHeight();
        _article.setScrollPosition(new ScrollPosition(size * page, page, page, page), this, true);
        // No animation, since the pager is already on this page after the swipe.
        showPage(page, false);
    }

    /**
     * A new page is recorded, scrolled to, has the lifecycle reapplied and, if the article is
     * visible, is told that it entered the screen. The same page is only scrolled to again.
     */
    private void showPage(int page, boolean animate) {
        if (page != _currentPage) {
            _currentPage = page;
            scrollPagerTo(page, animate);
            applyLifecycle();
            if (_visibleToUser) {
                enterScreen();
            }
        } else {
            scrollPagerTo(page, animate);
        }
    }

    /**
     * Called when the article's tiles may have changed; content is built only once.
     */
    void updateContent() {
        applyLifecycle();
    }

    void removeContentAndDisableController() {
        _enabled = false;
        // Each page is unfocused and then exits far, whatever its state. Setting the state to
        // OUTSIDE means a later enableController keeps the pages outside until the folio
        // controller passes a new state.
        _article.getScrollPositionChangedSignal().remove(_positionHandler);
        for (IContent page : _pages) {
            IContentLifecycle lifecycle = page.getLifecycleDelegate();
            lifecycle.onUnfocus();
            lifecycle.onExitFar();
        }
        _state = IContentLifecycle.LifecycleState.OUTSIDE;
    }

    void enableController() {
        // The guard keeps the handler from being added twice.
        if (!_enabled) {
            _enabled = true;
            _article.getScrollPositionChangedSignal().add(_positionHandler);
            applyLifecycle();
        }
    }

    /**
     * Only stores the values: the distance becomes what the shown page receives while the article
     * is NEAR, and the visibility is read by showPage.
     */
    void setDistanceFromFocusArticle(int distance, boolean isVisible) {
        _distanceFromFocusArticle = distance;
        _visibleToUser = isVisible;
    }

    /**
     * True notifies the current page at once, while false only records the value.
     */
    void setImmediateVisibility(boolean isVisible) {
        _visibleToUser = isVisible;
        if (isVisible) {
            enterScreen();
        }
    }

    private void enterScreen() {
        // The bounds check covers an article with no pages, where page 0 does not exist.
        if (_currentPage < _pages.size() && _pages.get(_currentPage) instanceof OnImmediateScreenChangeListener) {
            ((OnImmediateScreenChangeListener) _pages.get(_currentPage)).onImmediateScreenEnter();
        }
    }

    void onLifecycleUpdateStarting() {
    }

    /**
     * An article consumes one slice of the window, whatever its page count.
     */
    void updateWindowSize(WindowSize windowSize) {
        windowSize.consumeVerticalSlice();
    }

    boolean addMemoryEstimate(WindowLocation location) {
        return true;
    }

    /**
     * Stored even while disabled, so that enableController applies the latest values.
     */
    void setContentLifecycle(WindowLocation window, IContentLifecycle.LifecycleState state) {
        _window = window;
        _state = state;
        if (_enabled) {
            applyLifecycle();
        }
    }

    /**
     * In view: the page shown is in view and focused, its neighbours near, the rest far. Near: the
     * page the article would open on is near, the rest far. Far: every page far. Outside: every
     * page leaves.
     */
    private void applyLifecycle() {
        for (int i = 0; i < _pages.size(); i++) {
            IContentLifecycle lifecycle = _pages.get(i).getLifecycleDelegate();
            // This is the page's distance from the shown page, for example 2 for page 5 when page
            // 3 is shown.
            int distance = Math.abs(i - _currentPage);
            // In view, each page gets its location relative to the shown page; in any other state,
            // all pages share the article's window.
            WindowLocation location = _state == IContentLifecycle.LifecycleState.IN_VIEW ? WindowLocation.of(i, _currentPage) : _window;
            switch (_state) {
                case IN_VIEW:
                    if (distance == 0) {
                        lifecycle.onInView();
                        lifecycle.onFocus();
                    } else {
                        lifecycle.onUnfocus();
                        if (distance == 1) {
                            lifecycle.onNear(distance, location);
                        } else {
                            lifecycle.onFar(distance, location);
                        }
                    }
                    break;
                case NEAR:
                    lifecycle.onUnfocus();
                    if (distance == 0) {
                        // The page shown receives the article's distance from the focus article,
                        // not its page distance of 0.
                        lifecycle.onNear(_distanceFromFocusArticle, location);
                    } else {
                        lifecycle.onFar(distance, location);
                    }
                    break;
                case FAR:
                    lifecycle.onUnfocus();
                    lifecycle.onFar(distance, location);
                    break;
                default:
                    lifecycle.onUnfocus();
                    // Only pages not already outside are sent out, so repeated OUTSIDE passes do
                    // not exit a page twice.
                    if (lifecycle.getLifecycleState() != IContentLifecycle.LifecycleState.OUTSIDE) {
                        lifecycle.onExitFar();
                    }
                    break;
            }
        }
        // Reported on every pass while the article is in view, including passes that change
        // nothing; an overlay wrapper is unwrapped to the page it holds.
        if (_state == IContentLifecycle.LifecycleState.IN_VIEW && _currentPage < _pages.size()) {
            // The article in view reports its page (a new focus or a page change) to usage tracking.
            IContent page = _pages.get(_currentPage);
            _analyticsFolioController.updateAnalyticsContentInformation(_article, _folioViewUtils.isCurrentArticleHTML(_article),
                    page instanceof OverlayPageView ? ((OverlayPageView) page).getPage() : page);
        }
    }

    public void setContentScaleToDefault() {
        _pager.setScaleToDefault();
    }
}
