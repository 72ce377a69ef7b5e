/*
 * Turns a folio Tile into a displayable IContent by choosing a builder from the concrete type of
 * the tile's content asset. Raster and PDF tiles become CrossfadeViews. Each stacks an optional
 * thumbnail layer under one or two AssetViews, and each AssetView gets a renderer from
 * RendererFactory and a LoadPriority content type. HTML tiles become a single HtmlAssetView. The
 * injected fields must be filled by the inject adapter before any method runs.
 */
package com.adobe.dps.contentviewer.content;

import android.content.Context;

import com.adobe.dps.contentviewer.debug.log.DpsLog;
import com.adobe.dps.contentviewer.debug.log.DpsLogCategory;
import com.adobe.dps.contentviewer.foliomodel.HtmlAsset;
import com.adobe.dps.contentviewer.foliomodel.PdfAsset;
import com.adobe.dps.contentviewer.foliomodel.RasterAsset;
import com.adobe.dps.contentviewer.foliomodel.Tile;
import com.adobe.dps.contentviewer.folioview.controller.FolioViewUtils;
import com.adobe.dps.contentviewer.folioview.model.FolioViewModel;
import com.adobe.dps.contentviewer.image.BitmapFactory;
import com.adobe.dps.contentviewer.model.Article;
import com.adobe.dps.contentviewer.pdf.PdfManager;
import com.adobe.dps.contentviewer.signal.SignalFactory;
import com.adobe.dps.contentviewer.utils.ActivityLifecycleService;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class ContentFactory {
	/**
	 * These fields are field-injected rather than passed to the constructor, so they stay null if
	 * the object is built with new outside the graph.
	 */
	@Inject RendererFactory _rendererFactory;
	@Inject FolioViewUtils _folioViewUtils;
	@Inject BitmapFactory _bitmapFactory;
	@Inject PdfManager _pdfManager;
	@Inject FolioViewModel _folioViewModel;
	@Inject SignalFactory _signalFactory;
	@Inject ActivityLifecycleService _activityLifecycleService;

	@Inject public ContentFactory() { }

	/**
	 * Returns null when tile is null, or when its content is not a RasterAsset, PdfAsset or
	 * HtmlAsset, so callers must handle a missing view. For example, a PdfAsset tile whose
	 * browseThumbnail is not a raster asset yields a PDF CrossfadeView with no background layer.
	 */
	public IContent contentForTile(Article article, Tile tile, Context context) {
		IContent content = null;
		if (tile != null) {
			RasterAsset browseThumbnail = null;
			// Only raster thumbnails can serve as the background layer; any other thumbnail type,
			// or null, leaves browseThumbnail null because instanceof is false for null.
			if (tile.browseThumbnail instanceof RasterAsset) {
				browseThumbnail = (RasterAsset)tile.browseThumbnail;
			}
			// instanceof is also false for null content, so a tile with no content falls through
			// every branch and returns null.
			if (tile.content instanceof RasterAsset) {
				content = contentForRasterAsset(article, (RasterAsset)tile.content, browseThumbnail, context);
			} else if (tile.content instanceof PdfAsset) {
				content = contentForPdfAsset(article, (PdfAsset)tile.content, browseThumbnail, context);
			} else if (tile.content instanceof HtmlAsset) {
				content = contentForHtmlAsset(article, (HtmlAsset)tile.content, browseThumbnail, context);
			}
		}
		return content;
	}

	/**
	 * Raster tiles get at most two layers, the thumbnail background and the full image foreground,
	 * with null passed for the viewport slot.
	 */
	private CrossfadeView contentForRasterAsset(Article article, RasterAsset content, RasterAsset browseThumbnail, Context context) {

		//Thumbnail
		AssetView backgroundView = (browseThumbnail == null ? null : new AssetView(context, browseThumbnail, _rendererFactory.rendererForAsset(article, browseThumbnail), LoadPriority.ContentType.TILE_BACKGROUND, _signalFactory));

		//Content
		AssetView foregroundView = new AssetView(context, content, _rendererFactory.rendererForAsset(article, content), LoadPriority.ContentType.TILE_FOREGROUND, _signalFactory);

		//Final view
		return new CrossfadeView(context, LoadPriority.ContentType.TILE_BACKGROUND, backgroundView, foregroundView, null, _signalFactory, -1);
	}

	/**
	 * Builds three layers: the thumbnail behind (if any), a PDF render, and a second PDF render with the
	 * last renderer flag set. The second render loads at viewport priority.
	 */
	private CrossfadeView contentForPdfAsset(Article article, PdfAsset content, RasterAsset browseThumbnail, Context context) {
		// content.uri is dereferenced without a guard, so content must be non-null; when there is
		// no thumbnail, the thumbnail URI is logged as the text null.
		DpsLog.d(DpsLogCategory.FOLIO_VIEW, "%s -- %s", content.uri.toString(), (browseThumbnail == null ? "null" : browseThumbnail.uri.toString()));

		//Thumbnail
		AssetView backgroundView = (browseThumbnail == null ? null : new AssetView(context, browseThumbnail, _rendererFactory.rendererForAsset(article, browseThumbnail), LoadPriority.ContentType.TILE_BACKGROUND, _signalFactory));

		//Content
		AssetView foregroundView = new AssetView(context, content, _rendererFactory.rendererForPdfAsset(article, content, false, false), LoadPriority.ContentType.TILE_FOREGROUND, _signalFactory);

		//Content+Viewport
		AssetView viewportView =  new AssetView(context, content, _rendererFactory.rendererForPdfAsset(article, content, false, true), LoadPriority.ContentType.TILE_VIEWPORT, _signalFactory);

		//Final view
		return new CrossfadeView(context, LoadPriority.ContentType.TILE_BACKGROUND, backgroundView, foregroundView, viewportView, _signalFactory, -1);
	}

	/**
	 * HTML content skips the crossfade stack and the thumbnail. Its view instead takes the
	 * article's named anchor, the article's trusted-content flag and the lifecycle service, none
	 * of which the raster and PDF paths pass.
	 */
	private IContent contentForHtmlAsset(Article article, HtmlAsset content, RasterAsset browseThumbnail, Context context) {
		DpsLog.v(DpsLogCategory.HTML, "contentForHtmlAsset");
		return new HtmlAssetView(context, content, LoadPriority.ContentType.TILE_FOREGROUND, article.getAndResetNamedAnchor(), article.isTrustedContent(), _signalFactory, _activityLifecycleService);
	}
}
