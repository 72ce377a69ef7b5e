package com.adobe.dps.contentviewer.content.overlays;

import com.adobe.dps.contentviewer.content.IContent;
import com.adobe.dps.contentviewer.foliomodel.Overlay;
import com.adobe.dps.contentviewer.model.Article;

/**
 * The view of one overlay of an article page.
 */
public interface IOverlayView extends IContent {

    Overlay getData();

    Article getArticle();
}
