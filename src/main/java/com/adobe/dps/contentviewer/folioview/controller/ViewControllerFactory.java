package com.adobe.dps.contentviewer.folioview.controller;

import android.app.Activity;
import android.content.Context;

import com.adobe.dps.contentviewer.configuration.SettingsService;
import com.adobe.dps.contentviewer.content.ContentFactory;
import com.adobe.dps.contentviewer.content.MemoryManager;
import com.adobe.dps.contentviewer.content.overlays.OverlayFactory;
import com.adobe.dps.contentviewer.foliomodel.Dimension;
import com.adobe.dps.contentviewer.model.Article;
import com.adobe.dps.contentviewer.model.Folio;
import com.adobe.dps.contentviewer.utils.concurrent.ThreadUtils;
import com.adobe.dps.contentviewer.utils.factories.ViewFactory;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Builds the controllers of the folio view.
 */
@Singleton
public class ViewControllerFactory {

    @Inject
    SettingsService _settingsService;
    @Inject
    ViewFactory _viewFactory;
    @Inject
    FolioViewUtils _folioViewUtils;
    @Inject
    MemoryManager _memoryManager;
    @Inject
    ThreadUtils _threadUtils;
    @Inject
    ContentFactory _contentFactory;
    @Inject
    OverlayFactory _overlayFactory;

    @Inject
    public ViewControllerFactory() {
    }

    /**
     * Sets up the action bar, so it must run before the activity sets its content.
     */
    public HudViewController createHudViewController(Activity activity, Folio folio) {
        HudViewController controller = new HudViewController(activity, _settingsService);
        controller.initWithFolio(folio);
        return controller;
    }

    public FolioViewController createFolioController(Folio folio, Activity activity) {
        return new FolioViewController(folio, activity, this, _viewFactory, _memoryManager, _threadUtils);
    }

    public ArticleViewController createArticleViewController(Article article, int index, Context context,
            int distanceFromFocusArticle, boolean isFocusArticle, float scale, Dimension scaleHtmlArticlesToFillDimension) {
        return new ArticleViewController(article, index, context, distanceFromFocusArticle, isFocusArticle, scale,
                scaleHtmlArticlesToFillDimension);
    }

    public ArticleContentViewController createArticleContentController(Article article, Context context,
            int distanceFromFocusArticle, boolean visibleToUser, float scale, Dimension scaleHtmlArticlesToFillDimension) {
        return new ArticleContentViewController(article, context, distanceFromFocusArticle, visibleToUser, scale,
                scaleHtmlArticlesToFillDimension, _viewFactory, _folioViewUtils, _contentFactory, _overlayFactory, _threadUtils);
    }
}
