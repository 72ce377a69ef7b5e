package com.adobe.dps.contentviewer.content.overlays;

import android.content.Context;

import com.adobe.dps.contentviewer.content.CrossfadeView;
import com.adobe.dps.contentviewer.content.IContent;
import com.adobe.dps.contentviewer.content.LoadPriority;
import com.adobe.dps.contentviewer.foliomodel.Overlay;
import com.adobe.dps.contentviewer.model.Article;
import com.adobe.dps.contentviewer.signal.SignalFactory;

/**
 * An image overlay shown through a CrossfadeView: its thumbnail until the full rendering is
 * ready, then the full rendering, with the viewport rendering of a zoomed PDF on top.
 */
public class CrossfadeOverlayView extends ContentOverlayView<CrossfadeView> {

    /**
     * @param crossfadeDuration the fade in milliseconds; a negative one shows the foreground at once
     */
    public CrossfadeOverlayView(Context context, LoadPriority.ContentType contentType, IContent backgroundView, IContent foregroundView,
            IContent viewportView, SignalFactory signalFactory, Article article, Overlay overlay, int crossfadeDuration) {
        super(article, overlay, new CrossfadeView(context, contentType, backgroundView, foregroundView, viewportView, signalFactory,
                crossfadeDuration));
    }
}
