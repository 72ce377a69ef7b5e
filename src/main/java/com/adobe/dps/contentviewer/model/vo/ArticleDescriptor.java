/*
 * A plain value holder with public fields and no behaviour. Flags and counts use Boolean and
 * Integer instead of primitives, so each can hold null. Display, paging, scrolling, layout and
 * tile values come in portrait and landscape pairs that are set independently of each other.
 */
package com.adobe.dps.contentviewer.model.vo;

import com.adobe.dps.contentviewer.foliomodel.LayoutType;
import com.adobe.dps.contentviewer.foliomodel.SupportedOrientations;
import com.adobe.dps.contentviewer.foliomodel.TargetDimension;
import com.adobe.dps.contentviewer.foliomodel.Overlay;
import com.adobe.dps.contentviewer.foliomodel.Tile;
import com.adobe.dps.contentviewer.utils.Version;

import java.util.List;

/**
 * Values read for one article, from the folio's manifest (id and place) or from the article's own
 * manifest. A null field means "not given": applying the descriptor keeps the article's value.
 */
public class ArticleDescriptor
{
	public String                id;
	public SupportedOrientations orientations;
	public String                title;
	public String                description;
	public String                author;
	public String                kicker;
	public String                tocThumbnail;
	public String                portraitThumbnail;
	public String                landscapeThumbnail;
	public Boolean               isAdvertisement;
	public Boolean               hideFromToc;
	public Boolean               hasPhoto;
	public Boolean               hasVideo;
	public Boolean               hasAudio;
	public Boolean               hasSlideshow;
	public Boolean               isTrustedContent;
	public Boolean               alwaysDisplayOverlays;
	public Boolean               enableZooming;
	/**
	 * Kept as raw strings, with no parsing or checking here.
	 */
	public String                lastUpdated;
	public String                collectionData;
	/**
	 * Versions are held as Version objects, so code that uses them compares parsed values rather
	 * than text.
	 */
	public Version               formatVersion;
	public Version               targetViewerVersion;
	public TargetDimension       targetDimensions;
	/**
	 * A null count leaves the article's count alone; it does not mean zero pages.
	 */
	public Integer               portraitPages;
	public Integer               landscapePages;
	public Boolean               portraitSmoothScrolling;
	public Boolean               landscapeSmoothScrolling;
	public LayoutType            portraitLayoutPolicy;
	public LayoutType            landscapeLayoutPolicy;
	/**
	 * A null list is "not given", while an empty list is a value that says there are no tiles.
	 */
	public List<Tile>            portraitTiles;
	public List<Tile>            landscapeTiles;
	public List<Overlay>         overlays;
}
