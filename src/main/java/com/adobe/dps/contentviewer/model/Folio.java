/*
 * Models one folio: metadata merged from descriptors, its articles, sections and other parts, its
 * reading position, and the availability flags computed from them. Every mutator checks a
 * modification key, accepting either the folio's own key or the library model's key. Changes are
 * dispatched after locks are released. Methods that can shift canDownload, canPurchase, canUpdate,
 * canArchive or isCompatible take a derivedState snapshot first, so that
 * dispatchWithDerivedChanges can add the flags that changed to the same batch. Parts are restored
 * lazily from a Base64 list of ids on first access. persist writes that list back, then each
 * part's row, then the folio's own row.
 */
package com.adobe.dps.contentviewer.model;

import com.adobe.dps.contentviewer.MainApplication;
import com.adobe.dps.contentviewer.debug.log.DpsLog;
import com.adobe.dps.contentviewer.debug.log.DpsLogCategory;
import com.adobe.dps.contentviewer.distribution.DistributionService;
import com.adobe.dps.contentviewer.distribution.SectionDescriptor;
import com.adobe.dps.contentviewer.foliomodel.SupportedOrientations;
import com.adobe.dps.contentviewer.foliomodel.TargetDimension;
import com.adobe.dps.contentviewer.library.model.LibraryModel;
import com.adobe.dps.contentviewer.library.operation.BaseFolioDownload;
import com.adobe.dps.contentviewer.library.operation.FolioDownloadProgress;
import com.adobe.dps.contentviewer.library.operation.Operation;
import com.adobe.dps.contentviewer.library.operation.PersistenceUtils;
import com.adobe.dps.contentviewer.library.operation.Queryable;
import com.adobe.dps.contentviewer.model.vo.ArticleDescriptor;
import com.adobe.dps.contentviewer.model.vo.FolioDescriptor;
import com.adobe.dps.contentviewer.persistence.Persistable;
import com.adobe.dps.contentviewer.signal.ChangeSignalMessage;
import com.adobe.dps.contentviewer.signal.Signal;
import com.adobe.dps.contentviewer.signal.SignalFactory;
import com.adobe.dps.contentviewer.signal.collection.SignalingArrayList;
import com.adobe.dps.contentviewer.utils.FileUtils;
import com.adobe.dps.contentviewer.utils.ModificationKey;
import com.adobe.dps.contentviewer.utils.Version;
import com.google.common.base.Strings;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;

/**
 * A folio (one issue) of the library, with its articles, sections and other parts. The library
 * update and the operations running on the folio change it; whoever may change the library may
 * change its folios.
 */
@DatabaseTable
public class Folio extends ContentImpl<Folio> implements Persistable
{
	/**
	 * Shared by every Folio and created lazily by getDao under the class lock.
	 */
	private static Dao<Folio, String> _dao = null;

	/**
	 * Besides its other uses, validateKey accepts this model's key, so holders of the library's
	 * key can modify folios.
	 */
	@Inject LibraryModel     _libraryModel;
	/**
	 * May be null when injection has not happened; loadParts and persist then build a
	 * PersistenceUtils of their own.
	 */
	@Inject PersistenceUtils _persistenceUtils;
	/**
	 * Used by reset to delete the folio's folder.
	 */
	@Inject FileUtils        _fileUtils;

	/**
	 * Equal to _localStorageId for folios made through the public constructor.
	 */
	@DatabaseField(columnName = "id")
	private String                _id;
	@DatabaseField(columnName = "productId")
	private String                _productId;
	@DatabaseField(columnName = "issueId")
	private String                _issueId;
	/**
	 * A non-empty value makes isStage true.
	 */
	@DatabaseField(columnName = "subpath")
	private String                _subpath;
	@DatabaseField(columnName = "magazineTitle")
	private String                _magazineTitle;
	@DatabaseField(columnName = "folioNumber")
	private String                _folioNumber;
	@DatabaseField(columnName = "description", dataType = DataType.LONG_STRING)
	private String                _description;
	@DatabaseField(columnName = "date")
	private Date                  _date;
	@DatabaseField(columnName = "filter")
	private String                _filter;
	@DatabaseField(columnName = "isFree")
	private boolean               _isFree;
	@DatabaseField(columnName = "price")
	private String                _price;
	@DatabaseField(columnName = "priceAmountMicros")
	private String                _priceAmountMicros;
	@DatabaseField(columnName = "priceCurrencyCode")
	private String                _priceCurrencyCode;
	@DatabaseField(columnName = "storeDescription", dataType = DataType.LONG_STRING)
	private String                _storeDescription;
	/**
	 * A non-empty value counts as entitled for canDownload and canPurchase.
	 */
	@DatabaseField(columnName = "entitlementType")
	private String                _entitlementType;
	@DatabaseField(columnName = "downloadEntitlementType")
	private String                _downloadEntitlementType;
	@DatabaseField(columnName = "subscriberId")
	private String                _subscriberId;
	@DatabaseField(columnName = "subscriberType")
	private String                _subscriberType;
	@DatabaseField(columnName = "isInstantViewable")
	private boolean               _isInstantViewable;
	@DatabaseField(columnName = "isViewable")
	private boolean               _isViewable;
	@DatabaseField(columnName = "isRightBinding")
	private boolean               _isRightBinding;
	@DatabaseField(columnName = "isMarkedForDeletion")
	private boolean               _isMarkedForDeletion;
	@DatabaseField(columnName = "downloadSize")
	private long                  _downloadSize;
	@DatabaseField(columnName = "orientations")
	private SupportedOrientations _supportedOrientations;
	@DatabaseField(columnName = "targetDimensions", dataType = DataType.SERIALIZABLE)
	private TargetDimension       _targetDimensions;
	@DatabaseField(columnName = "formatVersion", dataType = DataType.SERIALIZABLE)
	private Version               _formatVersion;
	@DatabaseField(columnName = "targetViewerVersion", dataType = DataType.SERIALIZABLE)
	private Version               _targetViewerVersion;
	/**
	 * Serialized, so the reading position among articles survives a restart; new folios start at
	 * BEGINNING.
	 */
	@DatabaseField(columnName = "folioScrollPosition", dataType = DataType.SERIALIZABLE)
	private ScrollPosition        _scrollPosition = ScrollPosition.BEGINNING;
	/**
	 * Base64 text holding the local storage ids of the articles, then the sections, then the
	 * other parts; written by persist once the parts are loaded, and read back on first use of
	 * the parts (again after a failed read).
	 */
	@DatabaseField(columnName = "serializedParts", dataType = DataType.LONG_STRING)
	private String                _serializedParts;

	/**
	 * Also the monitor for loadParts. True for new folios (nothing stored to read) and false for
	 * rows loaded from the database until loadParts runs. persist writes _serializedParts only
	 * while it is true, so an unread or failed read never overwrites the stored ids with an empty
	 * list.
	 */
	private final AtomicBoolean                    _havePartsLoaded = new AtomicBoolean(false);
	/**
	 * Null until the first loadParts call creates it.
	 */
	private SignalingArrayList<Article>            _articles;
	/**
	 * Insertion-ordered and wrapped for synchronized access; iterating it still needs a block
	 * locked on the map itself, which getPartsMap and persist callers rely on.
	 */
	private final Map<String, Section>             _sections        = Collections.synchronizedMap(new LinkedHashMap<String, Section>());
	/**
	 * Filled directly by loadParts, cleared when that read fails, and iterated only under its own
	 * lock.
	 */
	private final List<OtherFolioPart>             _otherParts      = Collections.synchronizedList(new ArrayList<OtherFolioPart>());
	private final SignalFactory.SignalImpl<ChangeSignalMessage<ScrollPosition>> _scrollPositionChangedSignal = new SignalFactory().createSignal();

	/**
	 * Class-level synchronized so that concurrent first calls create only one DAO.
	 */
	public static synchronized Dao<Folio, String> getDao() throws SQLException
	{
		if (_dao == null)
		{
			_dao = _persistenceManager.createDao(Folio.class);
		}
		return _dao;
	}

	/** No-arg constructor for ORMLite. */
	Folio()
	{}

	/**
	 * A new folio; its local storage id is its id.
	 */
	public Folio(String id)
	{
		_id = id;
		_localStorageId = id;
		// A newly made folio has no stored part ids, so the lazy read is marked as already done.
		_havePartsLoaded.set(true);
	}

	// ////////////////////////
	// Keys
	// ////////////////////////

	@Override
	public boolean validateKey(ModificationKey key)
	{
		// The folio's own key is the one handed to its running state-changing operation; a null
		// library model means only that key is accepted.
		return super.validateKey(key) || (_libraryModel != null && _libraryModel.validateKey(key));
	}

	// ////////////////////////
	// Descriptor
	// ////////////////////////

	/**
	 * Applies the descriptor's given (non-null) values and adds the articles it names that the
	 * folio lacks.
	 *
	 * @return true if any value changed.
	 */
	public boolean updateWith(ModificationKey key, FolioDescriptor descriptor)
	{
		checkKey(key);
		List<PropertyChange<Folio>> changes = newChangeList();
		// Taken before any field changes so that the flags can be compared against their values
		// before the update.
		Map<String, Object> derivedBefore = derivedState();
		boolean partsAdded;
		synchronized (this)
		{
			_productId = given(changes, "productId", _productId, descriptor.productId);
			_issueId = given(changes, "issueId", _issueId, descriptor.issueId);
			_subpath = given(changes, "subpath", _subpath, descriptor.subpath);
			_magazineTitle = given(changes, "magazineTitle", _magazineTitle, descriptor.magazineTitle);
			_folioNumber = given(changes, "folioNumber", _folioNumber, descriptor.folioNumber);
			_description = given(changes, "description", _description, descriptor.description);
			_date = given(changes, "date", _date, descriptor.date);
			_filter = given(changes, "filter", _filter, descriptor.filter);
			_isFree = given(changes, "isFree", _isFree, descriptor.isFree);
			_price = given(changes, "price", _price, descriptor.price);
			_priceAmountMicros = given(changes, "priceAmountMicros", _priceAmountMicros, descriptor.priceAmountMicros);
			_priceCurrencyCode = given(changes, "priceCurrencyCode", _priceCurrencyCode, descriptor.priceCurrencyCode);
			_storeDescription = given(changes, "storeDescription", _storeDescription, descriptor.storeDescription);
			_entitlementType = given(changes, "entitlementType", _entitlementType, descriptor.entitlementType);
			_subscriberId = given(changes, "subscriberId", _subscriberId, descriptor.subscriberId);
			_subscriberType = given(changes, "subscriberType", _subscriberType, descriptor.subscriberType);
			_isInstantViewable = given(changes, "isInstantViewable", _isInstantViewable, descriptor.isInstantViewable);
			_isRightBinding = given(changes, "isRightBinding", _isRightBinding, descriptor.isRightBinding);
			// The descriptor's version becomes the server version that canUpdate compares with the
			// installed one.
			_currentServerVersion = given(changes, "currentServerVersion", _currentServerVersion, descriptor.version);
			_downloadSize = given(changes, "downloadSize", _downloadSize, descriptor.downloadSize);
			_formatVersion = given(changes, "formatVersion", _formatVersion, descriptor.formatVersion);
			_targetViewerVersion = given(changes, "targetViewerVersion", _targetViewerVersion, descriptor.targetViewerVersion);
			_targetDimensions = given(changes, "targetDimensions", _targetDimensions, descriptor.targetDimensions);
			_supportedOrientations = given(changes, "supportedOrientations", _supportedOrientations, descriptor.orientations);
		}
		// Runs after the folio lock is released; new articles affect only the return value and add
		// no PropertyChange to the batch.
		partsAdded = addMissingArticles(descriptor.articleDescriptors);
		// Only a full manifest descriptor carries section lists; other descriptors leave sections
		// untouched.
		if (descriptor instanceof DistributionService.ManifestDescriptor)
		{
			partsAdded |= updateSections(((DistributionService.ManifestDescriptor) descriptor).sectionDescriptors);
		}
		// Field changes and changed flags go out as one batch.
		dispatchWithDerivedChanges(changes, derivedBefore);
		// dispatchWithDerivedChanges has already appended any flag changes to the list, so a flag
		// flipping alone also makes the result true.
		return !changes.isEmpty() || partsAdded;
	}

	private boolean addMissingArticles(List<ArticleDescriptor> descriptors)
	{
		// A missing or empty list adds nothing; articles are never removed here.
		if (descriptors == null || descriptors.isEmpty())
		{
			return false;
		}
		SignalingArrayList<Article> articles = getArticles();
		List<Article> toAdd = new ArrayList<Article>();
		// The list is locked only while it is scanned, so the search and the index computation see
		// one consistent size.
		synchronized (articles)
		{
			for (ArticleDescriptor descriptor : descriptors)
			{
				boolean found = false;
				for (Article article : articles)
				{
					if (article.getId().equals(descriptor.id))
					{
						found = true;
						break;
					}
				}
				if (!found)
				{
					// Indexes continue after existing and queued articles: with 3 articles and two
					// new ids X and Y, X gets 3 and Y gets 4.
					toAdd.add(new Article(this, descriptor.id, articles.size() + toAdd.size()));
				}
			}
		}
		if (!toAdd.isEmpty())
		{
			// All new articles are appended in one call after the scan lock is released.
			articles.addAll(toAdd);
		}
		return !toAdd.isEmpty();
	}

	/**
	 * Takes the sections a manifest lists: a missing one is added, and each gets the manifest's
	 * size and MD5; the articles a section lists belong to it. A folio download under way queues
	 * the sections added.
	 */
	private boolean updateSections(List<SectionDescriptor> descriptors)
	{
		List<Section> added = new ArrayList<Section>();
		for (SectionDescriptor descriptor : descriptors)
		{
			Section section;
			synchronized (_sections)
			{
				// Lookup and insert share one lock on the map, so two updates cannot both create
				// the same section id.
				section = getSections().get(descriptor.id);
				if (section == null)
				{
					section = new Section(this, descriptor.id, descriptor.index);
					_sections.put(descriptor.id, section);
					added.add(section);
				}
			}
			// Size, MD5 and priority are overwritten on every call, for existing sections as well
			// as new ones.
			synchronized (section)
			{
				section._downloadSize = descriptor.downloadSize;
				section._uncompressedSize = descriptor.uncompressedSize;
				section._md5 = descriptor.md5;
				section._downloadPriority = descriptor.downloadPriority;
			}
			// A copy is iterated so the article list is not locked while each article's own lock
			// is taken.
			for (Article article : new ArrayList<Article>(getArticles()))
			{
				// Articles not named by this descriptor keep any section set earlier.
				if (descriptor.articleIds.contains(article.getId()))
				{
					synchronized (article)
					{
						article._section = section;
					}
				}
			}
		}
		// Only sections created in this call are handed to a running download; sections that
		// already existed are not queued again.
		Operation<?> operation = getCurrentStateChangingOperation();
		if (operation instanceof BaseFolioDownload)
		{
			for (Section section : added)
			{
				((BaseFolioDownload<?>) operation).addSection(section);
			}
		}
		// True only when new sections were created; updated sizes do not count.
		return !added.isEmpty();
	}

	/**
	 * The computed properties the library pages and the JavaScript API show.
	 */
	private Map<String, Object> derivedState()
	{
		// Each value is a Boolean, so the comparison in dispatchWithDerivedChanges is by equals.
		Map<String, Object> state = new HashMap<String, Object>();
		state.put("canDownload", canDownload());
		state.put("canPurchase", canPurchase());
		state.put("canUpdate", canUpdate());
		state.put("canArchive", canArchive());
		state.put("isCompatible", isCompatible());
		return state;
	}

	/**
	 * Adds the changes of the computed properties since before to the list, then dispatches it.
	 */
	private void dispatchWithDerivedChanges(List<PropertyChange<Folio>> changes, Map<String, Object> before)
	{
		// Both maps have the same five keys, so before.get always finds a value; for example,
		// registering a state-changing operation turns canDownload from true to false and adds
		// that change.
		Map<String, Object> after = derivedState();
		for (Map.Entry<String, Object> entry : after.entrySet())
		{
			addChange(changes, this, entry.getKey(), before.get(entry.getKey()), entry.getValue());
		}
		dispatchChanges(changes);
	}

	// ////////////////////////
	// Operations
	// ////////////////////////

	@Override
	public void registerOperation(Operation<?> op)
	{
		// The superclass dispatches the operation change first; the changed flags follow as a
		// second batch.
		Map<String, Object> before = derivedState();
		super.registerOperation(op);
		dispatchWithDerivedChanges(newChangeList(), before);
	}

	@Override
	public void operationComplete(Operation<?> op)
	{
		// Finishing the operation allows new state-changing operations again, which can flip
		// canDownload, canUpdate and the other flags.
		Map<String, Object> before = derivedState();
		super.operationComplete(op);
		dispatchWithDerivedChanges(newChangeList(), before);
	}

	/**
	 * True while a folio download is the running state-changing operation.
	 */
	public boolean isDownloading()
	{
		// Getting the current operation can load an unresolved operation from the database by its
		// id.
		Operation<?> operation = getCurrentStateChangingOperation();
		return operation != null && operation.getProgress() instanceof FolioDownloadProgress;
	}

	// ////////////////////////
	// State
	// ////////////////////////

	/**
	 * The folio has an entitlement type: granted by the entitlement server, or "UNSYNCED" when a
	 * purchase's receipt could not be validated yet (FolioPurchase marks it entitled anyway).
	 */
	private synchronized boolean isEntitled()
	{
		return !Strings.isNullOrEmpty(_entitlementType);
	}

	public boolean canDownload()
	{
		// For example, a free, compatible, uninstalled folio with no running operation can be
		// downloaded; entitlement is needed only when it is not free.
		return !isInstalled() && isCompatible() && (isFree() || isEntitled()) && isNewStateChangingOperationAllowed();
	}

	public boolean canPurchase()
	{
		synchronized (this)
		{
			// Fields are checked under the lock, and the helper calls follow after it is released;
			// a folio without a product id or price is never purchasable.
			if (_isFree || Strings.isNullOrEmpty(_productId) || Strings.isNullOrEmpty(_price))
			{
				return false;
			}
		}
		return !isEntitled() && !isInstalled() && isNewStateChangingOperationAllowed();
	}

	public boolean canUpdate()
	{
		synchronized (this)
		{
			// For example, installed version 3 with server version 4 passes this check, while
			// equal versions, or -1 for both, return false.
			if (!_isInstalled || _currentServerVersion <= _installedVersion)
			{
				return false;
			}
		}
		return isCompatible() && isNewStateChangingOperationAllowed();
	}

	public boolean canArchive()
	{
		// Any running state-changing operation blocks archiving.
		return (isInstalled() || isViewable()) && isNewStateChangingOperationAllowed();
	}

	/**
	 * True unless the folio needs a newer viewer than this one.
	 */
	public synchronized boolean isCompatible()
	{
		// A folio that names no target viewer version is treated as compatible.
		return _targetViewerVersion == null || _targetViewerVersion.compareTo(MainApplication.VIEWER_VERSION) <= 0;
	}

	public synchronized boolean isViewable()
	{
		return _isViewable;
	}

	public void setViewable(ModificationKey key, boolean viewable)
	{
		checkKey(key);
		// The snapshot comes first because isViewable feeds canArchive.
		Map<String, Object> before = derivedState();
		boolean old;
		synchronized (this)
		{
			old = _isViewable;
			_isViewable = viewable;
		}
		List<PropertyChange<Folio>> changes = newChangeList();
		addChange(changes, this, "isViewable", old, viewable);
		dispatchWithDerivedChanges(changes, before);
	}

	@Override
	public void setInstalled(ModificationKey key, boolean installed)
	{
		// The isInstalled change is dispatched by the superclass, followed by a separate batch for
		// the flags it changed.
		Map<String, Object> before = derivedState();
		super.setInstalled(key, installed);
		dispatchWithDerivedChanges(newChangeList(), before);
	}

	/**
	 * The server no longer lists this folio: it is kept only until it is archived.
	 */
	public void markForDeletion(ModificationKey key)
	{
		checkKey(key);
		synchronized (this)
		{
			// No change is dispatched for this field; only the shouldPersist change that follows
			// is signalled.
			_isMarkedForDeletion = true;
		}
		// Called after the lock is released; the same key passes its check again.
		setShouldPersist(key, false);
	}

	/**
	 * Back to the not-downloaded state, for the folio and each of its parts: the folio's folder is
	 * deleted before it is forgotten.
	 */
	@Override
	public void reset(ModificationKey key)
	{
		Map<String, Object> before = derivedState();
		// The superclass clears the installed state, installed version and temp file, and
		// dispatches its own batch before the fields below change.
		super.reset(key);
		boolean old;
		File root;
		synchronized (this)
		{
			old = _isViewable;
			root = _localRoot;
			_isViewable = false;
			_localRoot = null;
		}
		// The root is captured and cleared under the lock, but the folder is deleted outside it
		// because deletion is file input and output.
		if (root != null)
		{
			_fileUtils.recursiveDelete(root, null);
		}
		// The same key is passed to each part, so the parts are reset together with the folio.
		for (FolioPart<?> part : getPartsMap().values())
		{
			part.reset(key);
		}
		List<PropertyChange<Folio>> changes = newChangeList();
		addChange(changes, this, "isViewable", old, false);
		dispatchWithDerivedChanges(changes, before);
	}

	public void setDownloadEntitlementType(ModificationKey key, String downloadEntitlementType)
	{
		// Not part of the computed flags (isEntitled reads _entitlementType), so only this single
		// change is dispatched.
		checkKey(key);
		String old;
		synchronized (this)
		{
			old = _downloadEntitlementType;
			_downloadEntitlementType = downloadEntitlementType;
		}
		dispatchChange("downloadEntitlementType", old, downloadEntitlementType);
	}

	// ////////////////////////
	// Reading position
	// ////////////////////////

	public synchronized ScrollPosition getScrollPosition()
	{
		return _scrollPosition;
	}

	/**
	 * Moves the reading position among the articles. The change is dispatched with its sender;
	 * when notify is false nobody is told.
	 */
	public void setScrollPosition(ScrollPosition position, Object sender, boolean notify)
	{
		// Old and new values are swapped in one locked block; the dispatch happens after it and is
		// skipped when the position is unchanged.
		ScrollPosition old;
		synchronized (this)
		{
			old = _scrollPosition;
			_scrollPosition = position;
		}
		dispatchScrollPosition(_scrollPositionChangedSignal, old, position, sender, notify);
	}

	public Signal<ChangeSignalMessage<ScrollPosition>> getScrollPositionChangedSignal()
	{
		return _scrollPositionChangedSignal;
	}

	// ////////////////////////
	// Parts
	// ////////////////////////

	/**
	 * The articles in reading order.
	 */
	public SignalingArrayList<Article> getArticles()
	{
		// Each call passes through loadParts, which returns at once after the first successful
		// read.
		loadParts();
		return _articles;
	}

	/**
	 * The sections keyed by section id.
	 */
	public Map<String, Section> getSections()
	{
		// The live synchronized map is returned, so callers must lock it while iterating.
		loadParts();
		return _sections;
	}

	/**
	 * Every part (articles, sections, other parts) keyed by part id.
	 */
	public Map<String, FolioPart<?>> getPartsMap()
	{
		// Order is articles, then sections, then other parts; if two parts share an id, the later
		// kind replaces the earlier one.
		Map<String, FolioPart<?>> parts = new LinkedHashMap<String, FolioPart<?>>();
		// Iterating a copy avoids holding the article list's lock while the map is filled.
		for (Article article : new ArrayList<Article>(getArticles()))
		{
			parts.put(article.getId(), article);
		}
		synchronized (_sections)
		{
			parts.putAll(_sections);
		}
		synchronized (_otherParts)
		{
			for (OtherFolioPart part : _otherParts)
			{
				parts.put(part.getId(), part);
			}
		}
		return parts;
	}

	/**
	 * Restores the parts from their stored ids, once unless the read fails.
	 */
	private void loadParts()
	{
		synchronized (_havePartsLoaded)
		{
			// The list is created even when there is nothing to read, so getArticles never returns
			// null.
			if (_articles == null)
			{
				_articles = new SignalingArrayList<Article>();
			}
			// The first caller flips the flag and reads; later callers, or a folio with no stored
			// ids, return immediately.
			if (_havePartsLoaded.getAndSet(true) || Strings.isNullOrEmpty(_serializedParts))
			{
				return;
			}
			try
			{
				PersistenceUtils persistenceUtils = _persistenceUtils != null ? _persistenceUtils : new PersistenceUtils();
				// The stream holds three collections in the order persist writes them: articles,
				// sections, other parts.
				ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(_serializedParts, Base64.DEFAULT)));
				List<Article> articles = new ArrayList<Article>();
				List<Section> sections = new ArrayList<Section>();
				// Each stored id is resolved to its row through the matching DAO.
				persistenceUtils.readPersistedObjectCollection(ois, articles, new Queryable<Article>() {
					@Override
					public Article queryForId(String id) throws SQLException
					{
						return Article.getDao().queryForId(id);
					}
				});
				persistenceUtils.readPersistedObjectCollection(ois, sections, new Queryable<Section>() {
					@Override
					public Section queryForId(String id) throws SQLException
					{
						return Section.getDao().queryForId(id);
					}
				});
				// Other parts are read straight into the live list, while articles and sections
				// wait in local lists until every read has succeeded.
				persistenceUtils.readPersistedObjectCollection(ois, _otherParts, new Queryable<OtherFolioPart>() {
					@Override
					public OtherFolioPart queryForId(String id) throws SQLException
					{
						return OtherFolioPart.getDao().queryForId(id);
					}
				});
				ois.close();
				// Each restored part is linked back to this folio before the collections are
				// published.
				for (Article article : articles)
				{
					article.associateFolio(this);
				}
				for (Section section : sections)
				{
					section.associateFolio(this);
					_sections.put(section.getId(), section);
				}
				for (OtherFolioPart part : _otherParts)
				{
					part.associateFolio(this);
				}
				// Articles are published last, in a single call, so listeners see the complete
				// list at once.
				_articles.addAll(articles);
			}
			catch (IOException | SQLException e)
			{
				DpsLog.e(DpsLogCategory.DATABASE, e, "Unable to read the parts of %s", this);
				// Clears other parts already read so that a retry does not add them twice;
				// articles and sections were never published.
				_otherParts.clear();
				_havePartsLoaded.set(false);
			}
		}
	}

	// ////////////////////////
	// Persistence
	// ////////////////////////

	/**
	 * Writes the folio and each of its parts.
	 */
	@Override
	public void persist() throws SQLException
	{
		// getPartsMap calls getArticles, so stored parts are loaded before anything is written
		// back.
		Map<String, FolioPart<?>> parts = getPartsMap();
		// The order of the three collections must match the read order in loadParts.
		List<Collection<? extends Content<?>>> collections = new ArrayList<Collection<? extends Content<?>>>(3);
		collections.add(new ArrayList<Article>(getArticles()));
		collections.add(new ArrayList<Section>(_sections.values()));
		collections.add(new ArrayList<OtherFolioPart>(_otherParts));
		try
		{
			PersistenceUtils persistenceUtils = _persistenceUtils != null ? _persistenceUtils : new PersistenceUtils();
			String serialized = persistenceUtils.writeObjectCollectionsForPersistence(collections);
			synchronized (this)
			{
				// Skips the write when the parts are not loaded, so the stored id list is kept.
				if (_havePartsLoaded.get())
				{
					_serializedParts = serialized;
				}
			}
		}
		catch (IOException e)
		{
			DpsLog.e(DpsLogCategory.DATABASE, e, "Unable to write the parts of %s", this);
		}
		// Part rows are written before the folio row that lists their ids.
		for (FolioPart<?> part : parts.values())
		{
			part.persist();
		}
		// Inserts or updates by local storage id, the table's id column.
		getDao().createOrUpdate(this);
	}

	/**
	 * Deletes the folio's row and those of its parts.
	 */
	public void unpersist() throws SQLException
	{
		// Part rows are deleted first, then the folio row.
		for (FolioPart<?> part : getPartsMap().values())
		{
			part.unpersist();
		}
		getDao().delete(this);
	}

	// ////////////////////////
	// Properties
	// ////////////////////////

	public String getId()
	{
		// Not synchronized: _id is set once, at construction or when the row is loaded.
		return _id;
	}

	public synchronized String getProductId()
	{
		return _productId;
	}

	public synchronized String getIssueId()
	{
		return _issueId;
	}

	/**
	 * A folio served from a staging area.
	 */
	public synchronized boolean isStage()
	{
		// An empty or null subpath means the folio is not a staging folio.
		return !Strings.isNullOrEmpty(_subpath);
	}

	public synchronized String getMagazineTitle()
	{
		return _magazineTitle;
	}

	public synchronized String getFolioNumber()
	{
		return _folioNumber;
	}

	public synchronized String getDescription()
	{
		return _description;
	}

	public synchronized Date getDate()
	{
		return _date;
	}

	public synchronized String getFilter()
	{
		return _filter;
	}

	public synchronized boolean isFree()
	{
		return _isFree;
	}

	public synchronized String getPrice()
	{
		return _price;
	}

	public synchronized String getPriceAmountMicros()
	{
		return _priceAmountMicros;
	}

	public synchronized String getPriceCurrencyCode()
	{
		return _priceCurrencyCode;
	}

	public synchronized String getStoreDescription()
	{
		return _storeDescription;
	}

	public synchronized String getEntitlementType()
	{
		return _entitlementType;
	}

	public synchronized String getDownloadEntitlementType()
	{
		return _downloadEntitlementType;
	}

	public synchronized String getSubscriberId()
	{
		return _subscriberId;
	}

	public synchronized String getSubscriberType()
	{
		return _subscriberType;
	}

	public synchronized boolean isRightBinding()
	{
		return _isRightBinding;
	}

	public synchronized long getDownloadSize()
	{
		return _downloadSize;
	}

	public synchronized SupportedOrientations getSupportedOrientations()
	{
		return _supportedOrientations;
	}

	public synchronized TargetDimension getTargetDimensions()
	{
		return _targetDimensions;
	}

	public synchronized Version getFormatVersion()
	{
		return _formatVersion;
	}

	public synchronized Version getTargetViewerVersion()
	{
		return _targetViewerVersion;
	}
}
