/*
 * Builds the drawer layout with a horizontal, page-snapping pager and creates one article
 * controller per folio article, passing each its distance from the starting focus. It then
 * registers for the folio's position changes and for memory events. A swipe reaches
 * onArticlePaged, which records the focus and writes the folio position with this controller as
 * sender; a position change made elsewhere comes through the handler, is posted to the UI thread,
 * clamped and passed to moveTo. Both paths end in updateLifecycles, which gives each article a
 * state and window location working outward from the focus. The destroyed flag stops posted work
 * and updates once onDestroy has run.
 */
package com.adobe.dps.contentviewer.folioview.controller;

import android.app.Activity;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;

import com.adobe.dps.contentviewer.MainApplication;
import com.adobe.dps.contentviewer.R;
import com.adobe.dps.contentviewer.analytics.AnalyticsFolioController;
import com.adobe.dps.contentviewer.content.MemoryManager;
import com.adobe.dps.contentviewer.content.delegates.IContentLifecycle;
import com.adobe.dps.contentviewer.debug.log.DpsLog;
import com.adobe.dps.contentviewer.debug.log.DpsLogCategory;
import com.adobe.dps.contentviewer.folioview.toc.TocListView;
import com.adobe.dps.contentviewer.folioview.view.FolioDrawerLayout;
import com.adobe.dps.contentviewer.folioview.view.ScrollView2D;
import com.adobe.dps.contentviewer.model.Article;
import com.adobe.dps.contentviewer.model.Folio;
import com.adobe.dps.contentviewer.model.ScrollPosition;
import com.adobe.dps.contentviewer.signal.ChangeSignalMessage;
import com.adobe.dps.contentviewer.signal.Signal;
import com.adobe.dps.contentviewer.utils.concurrent.ThreadUtils;
import com.adobe.dps.contentviewer.utils.factories.ViewFactory;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/**
 * The top controller of an open folio: the drawer layout with the table of contents, and a pager
 * of the folio's articles, one page each. It keeps the pager and the folio's scroll position in
 * step both ways, and moves the articles through their lifecycle around the one in view.
 */
public class FolioViewController implements MemoryManager.Listener {

    private final Folio _folio;
    private final MemoryManager _memoryManager;
    private final ThreadUtils _threadUtils;
    private final FolioDrawerLayout _drawerLayout;
    private final ScrollView2D _pager;
    private final List<ArticleViewController> _articleControllers = new ArrayList<ArticleViewController>();
    /**
     * Index of the article in view, always within the list of article controllers, or 0 when it is
     * empty.
     */
    private int _focusIndex;
    /**
     * Checked by posted runnables and updates, which may run after onDestroy.
     */
    private boolean _destroyed = false;
    @Inject
    AnalyticsFolioController _analyticsFolioController;

    private final Signal.Handler<ChangeSignalMessage<ScrollPosition>> _folioPositionHandler = new Signal.Handler<ChangeSignalMessage<ScrollPosition>>() {
        @Override
        public void onDispatch(final ChangeSignalMessage<ScrollPosition> message) {
            // Skips this controller's own writes so that a swipe is not replayed as a scroll.
            if (message.getSender() == FolioViewController.this) {
                return;
            }
            _threadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!_destroyed) {
                        // The new focus index is clamped: with 4 articles, 7 becomes 3; with none,
                        // the result is 0.
                        moveTo(Math.max(0, Math.min(_articleControllers.size() - 1, message.getNewValue().getFocusIndex())), true);
                    }
                }
            });
        }
    };

    /**
     * One runnable is reused for every window invalidation.
     */
    private final Runnable _lifecycleRunnable = new Runnable() {
        @Override
        public void run() {
            updateLifecycles();
        }
    };

    FolioViewController(Folio folio, Activity activity, ViewControllerFactory controllerFactory, ViewFactory viewFactory,
            MemoryManager memoryManager, ThreadUtils threadUtils) {
        MainApplication.getApplication().getApplicationGraph().inject(this);
        _folio = folio;
        _memoryManager = memoryManager;
        _threadUtils = threadUtils;

        _drawerLayout = viewFactory.createFolioView(activity);
        _pager = viewFactory.createScrollView(activity);
        _pager.setSnappingType(ScrollView2D.SnappingType.PAGE);
        ScrollView2D.PageStrip strip = new ScrollView2D.PageStrip(activity, true);
        _pager.addView(strip, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The pager goes in the drawer layout's content frame, beneath the table of contents;
        // without such a frame it becomes the content itself.
        ViewGroup contentFrame = null;
        // The content frame is the first child that has no drawer gravity, is a ViewGroup and is
        // not the table-of-contents list.
        for (int i = 0; i < _drawerLayout.getChildCount(); i++) {
            View child = _drawerLayout.getChildAt(i);
            if (((DrawerLayout.LayoutParams) child.getLayoutParams()).gravity == 0 && child instanceof ViewGroup
                    && !(child instanceof TocListView)) {
                contentFrame = (ViewGroup) child;
                break;
            }
        }
        if (contentFrame != null) {
            contentFrame.addView(_pager, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        } else {
            // DrawerLayout expects its main content as the first child, hence index 0.
            _drawerLayout.addView(_pager, 0, new DrawerLayout.LayoutParams(DrawerLayout.LayoutParams.MATCH_PARENT,
                    DrawerLayout.LayoutParams.MATCH_PARENT));
        }

        // The focus is computed before the controllers are made so each gets its distance, and
        // only the focus article starts visible.
        _focusIndex = focusIndexOf(folio.getScrollPosition());
        List<Article> articles = folio.getArticles();
        for (int i = 0; i < articles.size(); i++) {
            int distance = Math.abs(i - _focusIndex);
            ArticleViewController controller = controllerFactory.createArticleViewController(articles.get(i), i, activity,
                    distance, distance == 0, 1.0f, null);
            _articleControllers.add(controller);
            strip.addView(controller.getView());
        }

        // Scrolled before the listener is attached, so this first scroll can never reach
        // onArticlePaged.
        _pager.scrollToPage(_focusIndex, 0, false);
        _pager.setOnPageChangeListener(new ScrollView2D.OnPageChangeListener() {
            @Override
            public void onPageChanged(ScrollView2D view, int pageX, int pageY) {
                onArticlePaged(pageX);
            }
        });

        // Registration comes before the first lifecycle pass, and that pass sets every article's
        // starting state.
        _folio.getScrollPositionChangedSignal().add(_folioPositionHandler);
        _memoryManager.setListener(this);
        updateLifecycles();
    }

    public View getView() {
        return _drawerLayout;
    }

    /**
     * At the beginning a right-bound folio shows its last article, which is its first in reading
     * order.
     */
    private int focusIndexOf(ScrollPosition position) {
        int count = _folio.getArticles().size();
        int index;
        // A missing position or BEGINNING opens on the first article in reading order; for
        // example, 10 right-bound articles open on index 9.
        if (position == null || ScrollPosition.BEGINNING.equals(position)) {
            index = _folio.isRightBinding() ? count - 1 : 0;
        } else {
            index = position.getFocusIndex();
        }
        // A saved index is clamped; an empty folio yields 0.
        return Math.max(0, Math.min(count - 1, index));
    }

    /**
     * The reader swiped to another article.
     */
    private void onArticlePaged(int index) {
        // A repeat of the current article or an index outside the list is ignored.
        if (index == _focusIndex || index < 0 || index >= _articleControllers.size()) {
            return;
        }
        DpsLog.d(DpsLogCategory.FOLIO_VIEW, "Paged to article %d", index);
        _focusIndex = index;
        // Offset is pager width times index, for example 1024 × 2 = 2048; this controller as
        // sender keeps its own handler from acting on it.
        _folio.setScrollPosition(new ScrollPosition(_pager.getWidth() * index, index, index, index), this, true);
        updateLifecycles();
    }

    /**
     * Unlike a swipe, an outside move writes no position back; the same index is only scrolled to
     * again.
     */
    private void moveTo(int index, boolean animate) {
        if (index != _focusIndex) {
            _focusIndex = index;
            _pager.scrollToPage(index, 0, animate);
            updateLifecycles();
        } else {
            _pager.scrollToPage(index, 0, animate);
        }
    }

    /**
     * The article in view is in view and focused; the window's slices, taken nearest first, keep
     * its neighbours near; the rest is far up to two articles away, and outside beyond.
     */
    void updateLifecycles() {
        if (_destroyed) {
            return;
        }
        int count = _articleControllers.size();
        for (ArticleViewController controller : _articleControllers) {
            // Every controller is told first, before any article is given a state.
            controller.onLifecycleUpdateStarting();
        }
        // A fresh window each pass; articles take from it as they are reached, nearest first.
        WindowSize window = new WindowSize();
        for (int distance = 0; distance < count; distance++) {
            // Distance 0 visits the focus only, then each distance visits left before right;
            // skipped indices fall outside the list, and distances up to count - 1 reach every
            // article.
            int[] indices = distance == 0 ? new int[] { _focusIndex } : new int[] { _focusIndex - distance, _focusIndex + distance };
            for (int index : indices) {
                if (index < 0 || index >= count) {
                    continue;
                }
                ArticleViewController controller = _articleControllers.get(index);
                IContentLifecycle.LifecycleState state;
                if (distance == 0) {
                    state = IContentLifecycle.LifecycleState.IN_VIEW;
                } else if (window.hasVerticalSlices() && distance == 1) {
                    state = IContentLifecycle.LifecycleState.NEAR;
                } else if (distance <= 2) {
                    state = IContentLifecycle.LifecycleState.FAR;
                } else {
                    state = IContentLifecycle.LifecycleState.OUTSIDE;
                }
                // Compares declaration order of the lifecycle states, so only states declared no
                // earlier than NEAR take from the window; reordering that enum changes which
                // articles consume it.
                if (state.ordinal() >= IContentLifecycle.LifecycleState.NEAR.ordinal()) {
                    controller.updateWindowSize(window);
                }
                // Distance and visibility are set before the state, so the article's pages see
                // them when the lifecycle is applied.
                controller.setDistanceFromFocusArticle(distance, distance == 0);
                controller.setImmediateVisibility(distance == 0);
                controller.setContentLifecycle(WindowLocation.of(index, _focusIndex), state);
            }
        }
    }

    @Override
    public void onLifecycleWindowsInvalidated() {
        // Memory manager calls may come from another thread, so the pass is posted to the UI
        // thread.
        _threadUtils.runOnUiThread(_lifecycleRunnable);
    }

    /**
     * Keeps only the article in view loaded.
     */
    @Override
    public void onOutOfMemory() {
        _threadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only the focus article keeps its state, and the others are sent outside without
                // a window pass.
                for (ArticleViewController controller : _articleControllers) {
                    if (controller.getIndex() != _focusIndex) {
                        controller.setContentLifecycle(WindowLocation.of(controller.getIndex(), _focusIndex),
                                IContentLifecycle.LifecycleState.OUTSIDE);
                    }
                }
            }
        });
    }

    public void onDestroy() {
        // The flag is set first so already-posted runnables and later invalidations do nothing.
        _destroyed = true;
        // The folio view is exited (or recreated for a configuration change, which keeps the state).
        _analyticsFolioController.notifyOfRemovingFolio();
        // Unregistering here stops further position and memory callbacks; each article is then
        // sent outside and disabled, which also removes its own position handler.
        _folio.getScrollPositionChangedSignal().remove(_folioPositionHandler);
        _memoryManager.removeListener(this);
        for (ArticleViewController controller : _articleControllers) {
            controller.setContentLifecycle(WindowLocation.of(controller.getIndex(), _focusIndex),
                    IContentLifecycle.LifecycleState.OUTSIDE);
            controller.removeContentAndDisableController();
        }
        // The table of contents is found by id and destroyed only if it is a TocListView.
        View toc = _drawerLayout.findViewById(R.id.toc_list_view);
        if (toc instanceof TocListView) {
            ((TocListView) toc).onDestroy();
        }
    }
}
