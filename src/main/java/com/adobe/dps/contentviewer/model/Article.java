/*
 * Holds one folio article: metadata stored in the database, plus layout data taken only from the
 * article's own manifest. The article also reports changes through the inherited changed signal
 * and through its own scroll-position signal. Folio creates each article with a fixed index.
 * updateWith, guarded by the modification key, merges an ArticleDescriptor under the article's
 * lock and collects PropertyChange entries for some fields, then dispatches them once the lock is
 * released. The getters lock the same monitor, so they read values that updateWith wrote under it.
 * Stored columns go through one static DAO that all articles share.
 */
package com.adobe.dps.contentviewer.model;

import android.net.Uri;

import com.adobe.dps.contentviewer.foliomodel.LayoutType;
import com.adobe.dps.contentviewer.foliomodel.SupportedOrientations;
import com.adobe.dps.contentviewer.foliomodel.TargetDimension;
import com.adobe.dps.contentviewer.foliomodel.Overlay;
import com.adobe.dps.contentviewer.foliomodel.Tile;
import com.adobe.dps.contentviewer.model.vo.ArticleDescriptor;
import com.adobe.dps.contentviewer.signal.Signal;
import com.adobe.dps.contentviewer.signal.SignalFactory;
import com.adobe.dps.contentviewer.signal.ChangeSignalMessage;
import com.adobe.dps.contentviewer.utils.ModificationKey;
import com.adobe.dps.contentviewer.utils.Version;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;

/**
 * One article of a folio. The folio's manifest gives its id and place; the article's own manifest
 * (read by ArticleParse) gives its layout, tiles and texts, after which it reports
 * {@code isArticleManifestLoaded}.
 */
@DatabaseTable
public class Article extends FolioPart<Article>
{
	/**
	 * Shared by every Article; created lazily by getDao under the class lock.
	 */
	private static Dao<Article, String> _dao = null;

	/**
	 * Serialized into its column, so the last page position survives a restart; a new article
	 * starts at BEGINNING.
	 */
	@DatabaseField(columnName = "articleScrollPosition", dataType = DataType.SERIALIZABLE)
	private ScrollPosition        _scrollPosition = ScrollPosition.BEGINNING;
	@DatabaseField(columnName = "orientations")
	private SupportedOrientations _orientations;
	@DatabaseField(columnName = "title")
	private String                _title;
	/**
	 * LONG_STRING because a description can exceed the default string column length.
	 */
	@DatabaseField(columnName = "description", dataType = DataType.LONG_STRING)
	private String                _description;
	@DatabaseField(columnName = "author")
	private String                _author;
	@DatabaseField(columnName = "kicker")
	private String                _kicker;
	@DatabaseField(columnName = "hasPhoto")
	private boolean               _hasPhoto;
	@DatabaseField(columnName = "hasVideo")
	private boolean               _hasVideo;
	@DatabaseField(columnName = "hasAudio")
	private boolean               _hasAudio;
	@DatabaseField(columnName = "hasSlideshow")
	private boolean               _hasSlideshow;
	@DatabaseField(columnName = "isAdvertisement")
	private boolean               _isAdvertisement;
	@DatabaseField(columnName = "hideFromToc")
	private boolean               _hideFromToc;
	/** -1 until a manifest gives a page count: the tiles are counted instead (FolioViewUtils). */
	@DatabaseField(columnName = "portraitPages")
	private int                   _portraitPages = -1;
	/**
	 * Landscape counterpart of _portraitPages, also -1 until a descriptor supplies a count.
	 */
	@DatabaseField(columnName = "landscapePages")
	private int                   _landscapePages = -1;
	@DatabaseField(columnName = "portraitSmoothScrolling")
	private boolean               _portraitSmoothScrolling;
	@DatabaseField(columnName = "landscapeSmoothScrolling")
	private boolean               _landscapeSmoothScrolling;
	@DatabaseField(columnName = "targetDimensions", dataType = DataType.SERIALIZABLE)
	private TargetDimension       _targetDimensions;
	@DatabaseField(columnName = "formatVersion", dataType = DataType.SERIALIZABLE)
	private Version               _formatVersion;
	@DatabaseField(columnName = "targetViewerVersion", dataType = DataType.SERIALIZABLE)
	private Version               _targetViewerVersion;
	@DatabaseField(columnName = "portraitThumbnail")
	private String                _portraitThumbnail;
	@DatabaseField(columnName = "landscapeThumbnail")
	private String                _landscapeThumbnail;
	@DatabaseField(columnName = "tocThumbnail")
	private String                _tocThumbnail;
	@DatabaseField(columnName = "lastUpdated")
	private String                _lastUpdated;
	@DatabaseField(columnName = "alwaysDisplayOverlays")
	private boolean               _alwaysDisplayOverlays;
	@DatabaseField(columnName = "enableZooming")
	private boolean               _enableZooming;
	/**
	 * Kept as raw text and replaced whole whenever a descriptor carries it.
	 */
	@DatabaseField(columnName = "collectionData", dataType = DataType.LONG_STRING)
	private String                _collectionData;
	/**
	 * Position in the folio's article list, assigned at construction (Folio gives it the list size
	 * plus the articles queued before it) and not changed afterwards.
	 */
	@DatabaseField(columnName = "index")
	private int                   _index;
	@DatabaseField(columnName = "isTrustedContent")
	private boolean               _isTrustedContent;

	// Read from the article's own manifest each time the folio is opened; not stored.
	private boolean               _isArticleManifestLoaded = false;
	/**
	 * This field and the ones below it have no DatabaseField, so an article loaded from the
	 * database has null policies and empty lists until updateWith runs again.
	 */
	private LayoutType            _portraitLayoutPolicy;
	private LayoutType            _landscapeLayoutPolicy;
	/**
	 * Replaced by the descriptor's own list object rather than filled in, so callers of
	 * getPortraitTiles see whatever list was last assigned.
	 */
	private List<Tile>            _portraitTiles = new ArrayList<Tile>();
	private List<Tile>            _landscapeTiles = new ArrayList<Tile>();
	private List<Overlay>         _overlays = new ArrayList<Overlay>();
	private String                _namedAnchor;
	/**
	 * Never stored and never replaced; callers set bits on it directly and then call
	 * pagesViewedWasModified.
	 */
	private final BitSet          _pagesViewed = new BitSet();

	/**
	 * Separate from the changed signal so that each move can carry its sender; setScrollPosition
	 * feeds it.
	 */
	private final SignalFactory.SignalImpl<ChangeSignalMessage<ScrollPosition>> _scrollPositionChangedSignal = new SignalFactory().createSignal();

	/**
	 * Class-level synchronized so that two threads cannot each create a DAO on first use.
	 */
	public static synchronized Dao<Article, String> getDao() throws SQLException
	{
		if (_dao == null)
		{
			_dao = _persistenceManager.createDao(Article.class);
		}
		return _dao;
	}

	/** No-arg constructor for ORMLite. */
	Article()
	{}

	/**
	 * Index is fixed here; the folio id pairing is handled by the superclass constructor.
	 */
	public Article(Folio folio, String id, int index)
	{
		super(folio, id);
		_index = index;
	}

	/**
	 * Applies what the article's manifest says. Fields the descriptor leaves null are kept.
	 */
	public void updateWith(ModificationKey key, ArticleDescriptor descriptor)
	{
		// Throws IllegalArgumentException before anything is read when the key does not match.
		checkKey(key);
		List<PropertyChange<Article>> changes = newChangeList();
		// Fields are written under the article's lock so a synchronized getter never sees a field
		// mid-update.
		synchronized (this)
		{
			// Only fields merged through given (orientations, title, description, author, kicker,
			// tocThumbnail, isAdvertisement, hideFromToc) produce change entries; the plain null
			// checks below update silently.
			_orientations = given(changes, "orientations", _orientations, descriptor.orientations);
			_title = given(changes, "title", _title, descriptor.title);
			_description = given(changes, "description", _description, descriptor.description);
			_author = given(changes, "author", _author, descriptor.author);
			_kicker = given(changes, "kicker", _kicker, descriptor.kicker);
			_tocThumbnail = given(changes, "tocThumbnail", _tocThumbnail, descriptor.tocThumbnail);
			// Thumbnails for the two orientations are taken when present but raise no change
			// event.
			if (descriptor.portraitThumbnail != null)
				_portraitThumbnail = descriptor.portraitThumbnail;
			if (descriptor.landscapeThumbnail != null)
				_landscapeThumbnail = descriptor.landscapeThumbnail;
			_isAdvertisement = given(changes, "isAdvertisement", _isAdvertisement, descriptor.isAdvertisement);
			_hideFromToc = given(changes, "hideFromToc", _hideFromToc, descriptor.hideFromToc);
			if (descriptor.hasPhoto != null)
				_hasPhoto = descriptor.hasPhoto;
			if (descriptor.hasVideo != null)
				_hasVideo = descriptor.hasVideo;
			if (descriptor.hasAudio != null)
				_hasAudio = descriptor.hasAudio;
			if (descriptor.hasSlideshow != null)
				_hasSlideshow = descriptor.hasSlideshow;
			if (descriptor.isTrustedContent != null)
				_isTrustedContent = descriptor.isTrustedContent;
			if (descriptor.alwaysDisplayOverlays != null)
				_alwaysDisplayOverlays = descriptor.alwaysDisplayOverlays;
			if (descriptor.enableZooming != null)
				_enableZooming = descriptor.enableZooming;
			if (descriptor.lastUpdated != null)
				_lastUpdated = descriptor.lastUpdated;
			if (descriptor.collectionData != null)
				_collectionData = descriptor.collectionData;
			if (descriptor.formatVersion != null)
				_formatVersion = descriptor.formatVersion;
			if (descriptor.targetViewerVersion != null)
				_targetViewerVersion = descriptor.targetViewerVersion;
			if (descriptor.targetDimensions != null)
				_targetDimensions = descriptor.targetDimensions;
			// A supplied count replaces the -1 default; a null keeps the previous count, so a
			// later descriptor cannot restore -1.
			if (descriptor.portraitPages != null)
				_portraitPages = descriptor.portraitPages;
			if (descriptor.landscapePages != null)
				_landscapePages = descriptor.landscapePages;
			if (descriptor.portraitSmoothScrolling != null)
				_portraitSmoothScrolling = descriptor.portraitSmoothScrolling;
			if (descriptor.landscapeSmoothScrolling != null)
				_landscapeSmoothScrolling = descriptor.landscapeSmoothScrolling;
			if (descriptor.portraitLayoutPolicy != null)
				_portraitLayoutPolicy = descriptor.portraitLayoutPolicy;
			if (descriptor.landscapeLayoutPolicy != null)
				_landscapeLayoutPolicy = descriptor.landscapeLayoutPolicy;
			// Tiles and overlays are taken as whole lists; a null list keeps the earlier one
			// rather than clearing it.
			if (descriptor.portraitTiles != null)
				_portraitTiles = descriptor.portraitTiles;
			if (descriptor.landscapeTiles != null)
				_landscapeTiles = descriptor.landscapeTiles;
			if (descriptor.overlays != null)
				_overlays = descriptor.overlays;
			// The change is recorded only on the first load (false to true); later calls compare
			// true with true and add nothing.
			addChange(changes, this, "isArticleManifestLoaded", _isArticleManifestLoaded, true);
			_isArticleManifestLoaded = true;
		}
		// Runs after the lock is released so that listeners calling back into the getters do not
		// block.
		dispatchChanges(changes);
	}

	/**
	 * Not synchronized: _index is written only at construction or when the row is loaded.
	 */
	public int getIndex()
	{
		return _index;
	}

	public synchronized SupportedOrientations getOrientations()
	{
		return _orientations;
	}

	public synchronized String getTitle()
	{
		return _title;
	}

	public synchronized String getDescription()
	{
		return _description;
	}

	public synchronized String getAuthor()
	{
		return _author;
	}

	public synchronized String getKicker()
	{
		return _kicker;
	}

	/**
	 * The TOC thumbnail; a relative path is resolved against the article's folder.
	 */
	public Uri getTocThumbnail()
	{
		// The field is copied under the lock, and the URI is built outside it so getRoot's own
		// locking is separate.
		String thumbnail;
		synchronized (this)
		{
			thumbnail = _tocThumbnail;
		}
		// An empty or missing path yields null rather than an empty URI.
		if (thumbnail == null || thumbnail.length() == 0)
		{
			return null;
		}
		Uri uri = Uri.parse(thumbnail);
		// Only a scheme-less path is resolved; for example "toc.png" with root /data/f becomes a
		// file URI to /data/f/toc.png, while a path that has a scheme is returned as parsed, and
		// so is a relative one when there is no root yet.
		if (uri.getScheme() == null && getRoot() != null)
		{
			uri = Uri.fromFile(new File(getRoot(), thumbnail));
		}
		return uri;
	}

	public synchronized boolean isAdvertisement()
	{
		return _isAdvertisement;
	}

	public synchronized boolean hideFromToc()
	{
		return _hideFromToc;
	}

	public synchronized boolean isTrustedContent()
	{
		return _isTrustedContent;
	}

	public synchronized int getPortraitPages()
	{
		return _portraitPages;
	}

	public synchronized int getLandscapePages()
	{
		return _landscapePages;
	}

	public synchronized boolean isPortraitSmoothscrolling()
	{
		return _portraitSmoothScrolling;
	}

	public synchronized boolean isLandscapeSmoothscrolling()
	{
		return _landscapeSmoothScrolling;
	}

	public synchronized TargetDimension getTargetDimensions()
	{
		return _targetDimensions;
	}

	public synchronized LayoutType getPortraitLayoutPolicy()
	{
		return _portraitLayoutPolicy;
	}

	public synchronized LayoutType getLandscapeLayoutPolicy()
	{
		return _landscapeLayoutPolicy;
	}

	public synchronized List<Tile> getPortraitTiles()
	{
		return _portraitTiles;
	}

	public synchronized List<Tile> getLandscapeTiles()
	{
		return _landscapeTiles;
	}

	/**
	 * The overlays placed over the article's pages, read with its manifest.
	 */
	public synchronized List<Overlay> getOverlays()
	{
		return _overlays;
	}

	public synchronized boolean isArticleManifestLoaded()
	{
		return _isArticleManifestLoaded;
	}

	/**
	 * Remembers the anchor to show when the article's HTML is next displayed.
	 */
	public synchronized void setNamedAnchor(String namedAnchor)
	{
		_namedAnchor = namedAnchor;
	}

	/**
	 * Returns the anchor set by {@link #setNamedAnchor(String)} once; later calls return null until
	 * another anchor is set.
	 */
	public synchronized String getAndResetNamedAnchor()
	{
		String anchor = _namedAnchor;
		_namedAnchor = null;
		return anchor;
	}

	/**
	 * Pages of the article seen in this session, one bit per page.
	 */
	public BitSet getPagesViewed()
	{
		// The live set is returned, not a copy, so changes made through it are shared by every
		// caller.
		return _pagesViewed;
	}

	/**
	 * Called after a bit of {@link #getPagesViewed()} was set; tells listeners of "pagesViewed".
	 */
	public void pagesViewedWasModified()
	{
		// The old value is null because the set is changed in place and no earlier snapshot
		// exists; with a non-null new value the entry is always added, so every call dispatches.
		List<PropertyChange<Article>> changes = newChangeList();
		changes.add(new PropertyChange<Article>(this, "pagesViewed", null, _pagesViewed));
		dispatchChanges(changes);
	}

	public synchronized ScrollPosition getScrollPosition()
	{
		return _scrollPosition;
	}

	/**
	 * Moves the article's page position. The change is dispatched with the sender, so a listener
	 * can tell its own moves from others'; when notify is false nobody is told.
	 */
	public void setScrollPosition(ScrollPosition position, Object sender, boolean notify)
	{
		ScrollPosition old;
		synchronized (this)
		{
			// The old value is read and the new one written in the same locked block, so two
			// concurrent moves each report a consistent old position.
			old = _scrollPosition;
			_scrollPosition = position;
		}
		// Dispatched outside the lock; dispatchScrollPosition also skips the signal when the new
		// position equals the old one.
		dispatchScrollPosition(_scrollPositionChangedSignal, old, position, sender, notify);
	}

	public Signal<ChangeSignalMessage<ScrollPosition>> getScrollPositionChangedSignal()
	{
		return _scrollPositionChangedSignal;
	}

	/**
	 * Passes the shared static DAO to the inherited dao() hook used for persistence.
	 */
	@Override
	protected Dao<Article, String> dao() throws SQLException
	{
		return getDao();
	}
}
