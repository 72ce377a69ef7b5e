/*
 * Combines an article page's content view with the overlay views that fall on that page, so the
 * page and its overlays are handled as one content item. ArticlePages computes where each page
 * starts along the article, picks a page for each overlay from the overlay's centre, and builds an
 * OverlayPageView only when that page's first overlay is created, shifting each overlay's bounds
 * into page coordinates. This view's ready state is copied from the page content's ready state.
 * Memory estimates, layer type and screen enter and exit calls go to the page and its overlays
 * through a shared ContentGroup.
 */
package com.adobe.dps.contentviewer.content.overlays;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import com.adobe.dps.contentviewer.content.IContent;
import com.adobe.dps.contentviewer.content.LoadPriority;
import com.adobe.dps.contentviewer.content.OnImmediateScreenChangeListener;
import com.adobe.dps.contentviewer.content.delegates.ContentLifecycleDelegate;
import com.adobe.dps.contentviewer.content.delegates.IContentLifecycle;
import com.adobe.dps.contentviewer.debug.log.DpsLog;
import com.adobe.dps.contentviewer.debug.log.DpsLogCategory;
import com.adobe.dps.contentviewer.foliomodel.Dimension;
import com.adobe.dps.contentviewer.foliomodel.Overlay;
import com.adobe.dps.contentviewer.foliomodel.Tile;
import com.adobe.dps.contentviewer.folioview.controller.FolioViewUtils;
import com.adobe.dps.contentviewer.model.Article;
import com.adobe.dps.contentviewer.model.Orientation;
import com.adobe.dps.contentviewer.signal.Signal;
import com.adobe.dps.contentviewer.signal.SignalFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of an article with the overlays placed on it. The page content fills the view; each
 * overlay sits at its bounds, which are in article pixels (the pages laid end to end along the
 * article's direction), scaled as the page is. The page moves its overlays through its own
 * lifecycle and is as ready as its content.
 */
public class OverlayPageView extends OverlayLayout implements IContent, OnImmediateScreenChangeListener {

    private final IContent _page;
    private final List<IOverlayView> _overlays = new ArrayList<IOverlayView>();
    /** The page, then its overlays. */
    private final ContentGroup _contents = new ContentGroup();
    private final ContentLifecycleDelegate _lifecycleDelegate;

    OverlayPageView(Context context, IContent page, Dimension pageSize, SignalFactory signalFactory) {
        super(context, pageSize);
        _page = page;
        // Added first, so it is drawn beneath the overlays, and with null bounds, so it fills the
        // whole page.
        addOverlayView(page.getView(), null);
        _contents.add(page);
        _lifecycleDelegate = new ContentGroup.LifecycleDelegate(this, LoadPriority.ContentType.TILE_FOREGROUND, signalFactory, _contents);
        // Seeded with the page's current state, so a page that is already ready is reported as
        // ready before its next signal.
        _lifecycleDelegate.setReadyState(page.getLifecycleDelegate().getReadyState());
        // Each time the page reports ready to display, its state is copied again, so this view's
        // state tracks the page's.
        page.getLifecycleDelegate().addReadyToDisplayHandler(new Signal.Handler<IContent>() {
            @Override
            public void onDispatch(IContent data) {
                _lifecycleDelegate.setReadyState(_page.getLifecycleDelegate().getReadyState());
            }
        });
    }

    void addOverlay(IOverlayView overlay, Rect boundsInPage) {
        // Overlays join the group after the page, keeping the order page first, then overlays;
        // boundsInPage must already be in this page's pixels.
        _overlays.add(overlay);
        _contents.add(overlay);
        addOverlayView(overlay.getView(), boundsInPage);
    }

    public IContent getPage() {
        return _page;
    }

    public List<IOverlayView> getOverlays() {
        return _overlays;
    }

    @Override
    public IContentLifecycle getLifecycleDelegate() {
        return _lifecycleDelegate;
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public int getMemoryEstimate(IContentLifecycle.LifecycleState state) {
        return _contents.getMemoryEstimate(state);
    }

    @Override
    public boolean setLayerType(int layerType) {
        return _contents.setLayerType(layerType);
    }

    @Override
    public void onImmediateScreenEnter() {
        // Forwarded to the page and to each overlay that listens for screen changes; any other
        // content is skipped.
        for (IContent content : _contents.getContents()) {
            if (content instanceof OnImmediateScreenChangeListener) {
                ((OnImmediateScreenChangeListener) content).onImmediateScreenEnter();
            }
        }
    }

    @Override
    public void onImmediateScreenExit() {
        // Same order as on entry: the page first, then the overlays in the order they were added.
        for (IContent content : _contents.getContents()) {
            if (content instanceof OnImmediateScreenChangeListener) {
                ((OnImmediateScreenChangeListener) content).onImmediateScreenExit();
            }
        }
    }

    /**
     * Puts an article's overlays on its pages in the current orientation: each overlay goes on
     * the page that holds its centre (before the first page: the first; past the last: the last),
     * built by the OverlayFactory with one data store for the article.
     */
    public static class ArticlePages {
        private final Context _context;
        private final Article _article;
        private final Orientation _orientation;
        private final OverlayFactory _overlayFactory;
        private final FolioViewUtils _folioViewUtils;
        private final boolean _horizontal;
        private final List<Tile> _tiles;
        /**
         * Start of each page along the article's axis, in article pixels; entry i is the sum of
         * the lengths of the pages before page i.
         */
        private final int[] _offsets;
        private final IOverlayDataStore _dataStore = new OverlayDataStore();
        private final SignalFactory _signalFactory = new SignalFactory();

        public ArticlePages(Context context, Article article, List<Tile> tiles, boolean horizontal, OverlayFactory overlayFactory,
                FolioViewUtils folioViewUtils) {
            _context = context;
            _article = article;
            _tiles = tiles;
            _horizontal = horizontal;
            _overlayFactory = overlayFactory;
            _folioViewUtils = folioViewUtils;
            _orientation = folioViewUtils.getArticleOrientation(article);
            // A null tile list gives no offsets, and wrap then returns its content unchanged
            // because no tile index can be found.
            _offsets = new int[tiles == null ? 0 : tiles.size()];
            int offset = 0;
            for (int i = 0; i < _offsets.length; i++) {
                _offsets[i] = offset;
                // Two vertical pages 1024 high give offsets 0 and 1024.
                Dimension size = pageSize(i);
                offset += _horizontal ? size.width : size.height;
            }
        }

        private Dimension pageSize(int index) {
            Dimension size = _tiles.get(index).content.size;
            // A tile without its own size falls back to the article's current dimensions.
            return size != null ? size : _folioViewUtils.getCurrentArticleDimensions(_article);
        }

        private int pageOf(Rect bounds) {
            // With offsets 0, 1024 and 2048, a centre of 1500 stops on page 1, a centre of -20
            // stays on page 0, and 5000 stops on page 2 when no further page exists.
            int centre = _horizontal ? bounds.centerX() : bounds.centerY();
            int page = 0;
            while (page + 1 < _offsets.length && centre >= _offsets[page + 1]) {
                page++;
            }
            return page;
        }

        /**
         * @return the page content with the overlays of the tile's page, or the content itself
         *         when the page has none
         */
        public IContent wrap(Tile tile, IContent content) {
            // Tiles are matched with indexOf, so equals decides the match, and a tile that appears
            // twice maps to its first index.
            int index = _tiles == null ? -1 : _tiles.indexOf(tile);
            List<Overlay> overlays = _article.getOverlays();
            if (index < 0 || overlays == null || overlays.isEmpty()) {
                return content;
            }
            OverlayPageView pageView = null;
            for (Overlay overlay : overlays) {
                Rect bounds = _folioViewUtils.getCurrentOverlayBounds(overlay, _orientation);
                // An overlay with no bounds in the current orientation is skipped, as is one whose
                // centre falls on another page.
                if (bounds == null || pageOf(bounds) != index) {
                    continue;
                }
                // Every overlay this instance builds shares the one _dataStore, whichever page it
                // lands on.
                IOverlayView view = _overlayFactory.contentForOverlay(_context, _article, overlay, _dataStore, _orientation);
                if (view == null) {
                    DpsLog.w(DpsLogCategory.OVERLAYS, "Overlay %s of article %s is not shown", overlay.id, _article.getLocalStorageId());
                    continue;
                }
                // The wrapper is built only once an overlay is actually created, so a page whose
                // overlays all fail or lie elsewhere keeps its plain content.
                if (pageView == null) {
                    pageView = new OverlayPageView(_context, content, pageSize(index), _signalFactory);
                }
                Rect inPage = new Rect(bounds);
                // Shifts along the article's axis only: in a vertical article, an overlay with a
                // top of 1100 on the page that starts at 1024 lands at a top of 76.
                inPage.offset(_horizontal ? -_offsets[index] : 0, _horizontal ? 0 : -_offsets[index]);
                pageView.addOverlay(view, inPage);
            }
            return pageView != null ? pageView : content;
        }
    }
}
