/*
 * Owns the view for one article and swaps its contents once the article's manifest has loaded.
 * Until then an ArticleInfoView placeholder is shown; afterwards an ArticleContentViewController
 * built by the injected factory supplies the content view. A handler on the article's change
 * signal notices the manifest load and posts a runnable to the UI thread that builds the content
 * and invalidates the MemoryManager's lifecycle windows. Calls from the folio view are forwarded
 * to the content controller when one exists, and otherwise fall back to the placeholder, a default
 * result or nothing.
 */
package com.adobe.dps.contentviewer.folioview.controller;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.adobe.dps.contentviewer.MainApplication;
import com.adobe.dps.contentviewer.R;
import com.adobe.dps.contentviewer.content.MemoryManager;
import com.adobe.dps.contentviewer.content.delegates.IContentLifecycle;
import com.adobe.dps.contentviewer.debug.log.DpsLog;
import com.adobe.dps.contentviewer.debug.log.DpsLogCategory;
import com.adobe.dps.contentviewer.foliomodel.Dimension;
import com.adobe.dps.contentviewer.foliomodel.LayoutType;
import com.adobe.dps.contentviewer.folioview.view.ArticleInfoView;
import com.adobe.dps.contentviewer.folioview.view.ArticleView;
import com.adobe.dps.contentviewer.model.Article;
import com.adobe.dps.contentviewer.model.PropertyChange;
import com.adobe.dps.contentviewer.model.ScrollPosition;
import com.adobe.dps.contentviewer.signal.Signal;
import com.adobe.dps.contentviewer.utils.concurrent.ThreadUtils;
import com.adobe.dps.contentviewer.utils.factories.ViewFactory;

import java.util.List;

import javax.inject.Inject;

public class ArticleViewController {
    private Article _article = null;

    private int _index = -1;

    private Context _context = null;

    private ArticleContentViewController _contentController = null;

    private int _distanceFromFocusArticle = Integer.MAX_VALUE;

    private boolean _visibleToUser = false;

    private Dimension _scaleHtmlArticlesToFillDimension = null;

    private WindowSize _windowSize = new WindowSize();

    private float _scale = 1.0f;

    private final ArticleView _articleView;

    private ArticleInfoView _articleInfoView;

    @Inject
    ViewFactory _viewFactory;

    @Inject
    ViewControllerFactory _controllerFactory;

    @Inject
    FolioViewUtils _folioViewUtils;

    @Inject
    ThreadUtils _threadUtils;

    @Inject
    MemoryManager _memoryManager;

    @Inject
    NavigationController _navController;


    /**
     * Throws IllegalArgumentException for a null article or context. Injection has to happen
     * before _viewFactory builds the article view, and every field must be set before
     * initContentViews, which reads them.
     */
    ArticleViewController(Article article, int index, Context parentContext,
                          int distanceFromFocusArticle, boolean isFocusArticle,
                          float scale, Dimension scaleHtmlArticlesToFillDimension) {

        if (article == null || parentContext == null) {
            throw new IllegalArgumentException("Article and Context must not be null");
        }

        MainApplication.getApplication().getApplicationGraph().inject(this);

        _article = article;
        _index = index;
        _context = parentContext;
        _scale = scale;
        _scaleHtmlArticlesToFillDimension = scaleHtmlArticlesToFillDimension;

        _distanceFromFocusArticle = distanceFromFocusArticle;
        _visibleToUser = isFocusArticle;

        _articleView = _viewFactory.createArticleView(_context);
        initContentViews();
    }


    private void initContentViews() {
        boolean isManifestLoaded = _article.isArticleManifestLoaded();

        // A right-binding folio whose article is still at BEGINNING has its position reset through
        // the navigation controller before any content is shown.
        if (ScrollPosition.BEGINNING.equals(_article.getScrollPosition()) && _article.getFolio().isRightBinding()) {
            resetRightBindingPositionToBeginning();
        }

        if (isManifestLoaded) {
            displayArticleContent();
        }

        addSignalHandlers();

        // The manifest may have finished loading before the handler was registered
        if (!isManifestLoaded && _article.isArticleManifestLoaded()) {
            displayArticleContent();
        }

        // The placeholder is inflated only when the manifest is still unloaded and no content
        // controller exists. The check runs under the same lock that displayArticleContent holds
        // while creating the content controller.
        synchronized (this) {
            if (_article.isArticleManifestLoaded() == false && _contentController == null) {
                LayoutInflater inflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                _articleInfoView = (ArticleInfoView) inflater.inflate(R.layout.article_info_view, null);
                _articleInfoView.setArticle(_article);
                _articleView.addView(_articleInfoView);
            }
        }
    }

    private void addSignalHandlers() {
        _article.getChangedSignal().add(_changeHandler);
    }

    private void removeSignalHandlers() {
        _article.getChangedSignal().remove(_changeHandler);
    }

    /**
     * Picks LAST when the folio is right-binding and the article's current layout policy is
     * HORIZONTAL, otherwise FIRST; for example, a right-binding vertical article is set to its
     * FIRST boundary.
     */
    private void resetRightBindingPositionToBeginning() {
        _navController.setArticlePosition(_article,
                _article.getFolio().isRightBinding() && _folioViewUtils.getCurrentArticleLayoutPolicy(_article) == LayoutType.HORIZONTAL
                        ? NavigationController.ArticleBoundary.LAST
                        : NavigationController.ArticleBoundary.FIRST);
    }

    /**
     * Updates existing content in place, or creates the content controller only once the article's
     * current tiles are non-null. While the tiles are null nothing changes, and a later call can
     * try again. Creating the controller also removes the placeholder and drops the reference to
     * it.
     */
    void displayArticleContent() {
        if (_contentController != null) {
            _contentController.updateContent();
        } else {
            boolean hasTiles = _folioViewUtils.getCurrentArticleTiles(_article) != null;
            if (hasTiles) {
                synchronized (this) {
                    if (_articleInfoView != null) {
                        _articleView.removeAllViews();
                        _articleInfoView.removeContent();
                        _articleInfoView = null;
                    }

                    _contentController = _controllerFactory.createArticleContentController(_article, _context,
                            _distanceFromFocusArticle, _visibleToUser, _scale, _scaleHtmlArticlesToFillDimension);

                    _articleView.addView(_contentController.getView());
                }
            }
        }
    }

    public Article getArticle() {
        return _article;
    }


    /**
     * Removing the handler first means a manifest load while disabled does not rebuild content.
     * enableController reattaches the handler and calls displayArticleContent to pick up what was
     * missed.
     */
    public void removeContentAndDisableController() {
        removeSignalHandlers();

        if (_contentController != null) {
            _contentController.removeContentAndDisableController();
        }
    }

    public void enableController() {
        addSignalHandlers();

        displayArticleContent();

        if (_contentController != null) {
            _contentController.enableController();
        }
    }


    /**
     * The values are stored even when forwarded, because a content controller created later in
     * displayArticleContent is built from them. Without content, only the distance reaches the
     * placeholder.
     */
    void setDistanceFromFocusArticle(int distance, boolean isVisible) {
        _distanceFromFocusArticle = distance;
        _visibleToUser = isVisible;

        if (_contentController != null) {
            _contentController.setDistanceFromFocusArticle(distance, isVisible);
        } else if (_articleInfoView != null) {
            _articleInfoView.setDistanceFromFocusArticle(distance);
        }
    }

    /**
     * Does nothing when the visibility is unchanged.
     */
    void setImmediateVisibility(boolean isVisible) {
        if (_visibleToUser != isVisible) {
            _visibleToUser = isVisible;
            if (_contentController != null) {
                _contentController.setImmediateVisibility(isVisible);
            }
        }
    }

    int getIndex() {
        return _index;
    }

    void onLifecycleUpdateStarting() {
        if (_contentController != null) {
            _contentController.onLifecycleUpdateStarting();
        }
    }

    /**
     * Without content, the article still takes one vertical slice from the shared WindowSize;
     * otherwise the content controller handles the window size.
     */
    void updateWindowSize(WindowSize windowSize) {
        if (_contentController == null) {
            windowSize.consumeVerticalSlice();
        } else {
            _contentController.updateWindowSize(windowSize);
        }
    }

    WindowSize getWindowSize() {
        return _windowSize;
    }

    /**
     * Returns true when no content controller exists, otherwise the content controller's answer
     * for the location.
     */
    boolean addMemoryEstimate(WindowLocation location) {
        if (_contentController == null) {
            return true;
        }
        return _contentController.addMemoryEstimate(location);
    }

    void setContentLifecycle(WindowLocation window, IContentLifecycle.LifecycleState state) {
        if (_contentController != null) {
            _contentController.setContentLifecycle(window, state);
        }
    }

    public void setArticleScaleToDefault() {
        if (_contentController != null) {
            _contentController.setContentScaleToDefault();
        }
    }

    public View getView() {
        return _articleView;
    }


    /**
     * Posted to the UI thread after the manifest loads: it builds or updates the content, then
     * invalidates the memory manager's lifecycle windows.
     */
    private final Runnable _updateArticleContentRunnable = new Runnable() {

        @Override
        public void run() {
            displayArticleContent();
            _memoryManager.onLifecycleWindowsInvalidated();
        }
    };

    private final Signal.Handler<List<PropertyChange<Article>>> _changeHandler = new Signal.Handler<List<PropertyChange<Article>>>() {
        @Override
        public void onDispatch(List<PropertyChange<Article>> changes) {
            // Only the first isArticleManifestLoaded change in a batch is acted on. It repeats the
            // right-binding reset from initContentViews, and the view work is posted to the UI
            // thread.
            for (PropertyChange<Article> change : changes) {
                if (change.getPropertyName().equals("isArticleManifestLoaded")) {
                    DpsLog.d(DpsLogCategory.FOLIO_PROCESSING, "Article (%s) manifest is loaded", change.getChangedObject());

                    if (ScrollPosition.BEGINNING.equals(_article.getScrollPosition()) && _article.getFolio().isRightBinding()) {
                        resetRightBindingPositionToBeginning();
                    }

                    _threadUtils.runOnUiThread(_updateArticleContentRunnable);

                    break;
                }
            }
        }

    };

}
