package com.adobe.dps.contentviewer.model;

import com.adobe.dps.contentviewer.debug.log.DpsLog;
import com.adobe.dps.contentviewer.debug.log.DpsLogCategory;
import com.adobe.dps.contentviewer.library.operation.Operation;
import com.adobe.dps.contentviewer.persistence.PersistenceManager;
import com.adobe.dps.contentviewer.persistence.PostConstruct;
import com.adobe.dps.contentviewer.persistence.datatypes.OperationType;
import com.adobe.dps.contentviewer.signal.ChangeSignalMessage;
import com.adobe.dps.contentviewer.signal.Signal;
import com.adobe.dps.contentviewer.signal.SignalFactory;
import com.adobe.dps.contentviewer.signal.collection.SignalingHashMap;
import com.adobe.dps.contentviewer.signal.collection.SignalingMap;
import com.adobe.dps.contentviewer.utils.ModificationKey;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/**
 * Base of every stored piece of content. It keeps the state shared by folios and their parts
 * (installed and server versions, storage location, the running state-changing operation) and
 * guards every change with a {@link ModificationKey}.
 * <p>
 * The key is private to this object. It is handed to the state-changing operation that registers
 * with this content and replaced when that operation completes, so a finished operation's key
 * stops working.
 * </p>
 *
 * @param <T> the concrete content type carried by the change signal.
 */
public abstract class ContentImpl<T> implements Content<T>, PostConstruct
{
	/**
	 * Builds the DAOs of every model class; needs static injection.
	 */
	@Inject
	static PersistenceManager       _persistenceManager;

	@DatabaseField(columnName = "currentServerVersion")
	protected int                   _currentServerVersion = -1;

	@DatabaseField(columnName = "installedVersion")
	protected int                   _installedVersion     = -1;

	@DatabaseField(columnName = "isInstalled")
	protected boolean               _isInstalled          = false;

	/**
	 * Stored by id. A row read back holds an unresolved stand-in until
	 * {@link #getCurrentStateChangingOperation()} looks the operation up.
	 */
	@DatabaseField(columnName = "currentStateChangingOperation", persisterClass = OperationType.class)
	private Operation<?>            _currentStateChangingOperation;

	@DatabaseField(columnName = "tempFile", dataType = DataType.SERIALIZABLE)
	protected File                  _tempFile;

	@DatabaseField(columnName = "localStorageId", id = true)
	protected String                _localStorageId;

	@DatabaseField(columnName = "localRoot", dataType = DataType.SERIALIZABLE)
	protected File                  _localRoot;

	@DatabaseField(columnName = "shouldPersist")
	protected boolean               _shouldPersist        = true;

	@DatabaseField(columnName = "volumeId")
	protected String                _volumeId;

	/**
	 * Read by reflection (under this exact name) where content is built outside of any operation.
	 */
	private ModificationKey         modificationKey       = new ModificationKey();

	private boolean                 _hasPostConstructed   = false;

	private final SignalFactory.SignalImpl<List<PropertyChange<T>>> _changedSignal = new SignalFactory().createSignal();

	private SignalingHashMap<String, Operation<?>> _currentOperations;

	// ////////////////////////
	// Keys and operations
	// ////////////////////////

	@Override
	public synchronized boolean validateKey(ModificationKey key)
	{
		return key != null && key == modificationKey;
	}

	/**
	 * The key of this content itself, for the model's own factories.
	 */
	synchronized ModificationKey getModificationKey()
	{
		return modificationKey;
	}

	/**
	 * Throws unless the key may change this content.
	 */
	protected void checkKey(ModificationKey key)
	{
		if (!validateKey(key))
		{
			throw new IllegalArgumentException("You must have the modificationKey in order to modify this item");
		}
	}

	@Override
	public void registerOperation(Operation<?> op)
	{
		List<PropertyChange<T>> changes = null;
		synchronized (this)
		{
			if (op.isStateChanging())
			{
				Operation<?> current = _currentStateChangingOperation;
				// A stand-in read from the database is replaced by the real operation of the same id.
				boolean sameOperation = current == op || (isUnresolved(current) && current.getId() != null && current.getId().equals(op.getId()));
				if (current != null && !sameOperation && !isUnresolved(current))
				{
					throw new IllegalArgumentException("Cannot add a StateChanging Operation when one already exists");
				}
				_currentStateChangingOperation = op;
				op.provideKey(modificationKey);
				if (current != op)
				{
					changes = PropertyChange.createList(self(), "currentStateChangingOperation", isUnresolved(current) ? null : current, op);
				}
			}
		}
		currentOperations().put(op.getId(), op);
		dispatchChanges(changes);
	}

	@Override
	public void operationComplete(Operation<?> op)
	{
		List<PropertyChange<T>> changes = null;
		currentOperations().remove(op.getId());
		synchronized (this)
		{
			if (_currentStateChangingOperation == op)
			{
				_currentStateChangingOperation = null;
				// A fresh key invalidates the one held by the finished operation.
				modificationKey = new ModificationKey();
				changes = PropertyChange.createList(self(), "currentStateChangingOperation", op, null);
			}
		}
		dispatchChanges(changes);
	}

	@Override
	public Operation<?> getCurrentStateChangingOperation()
	{
		Operation<?> current;
		synchronized (this)
		{
			current = _currentStateChangingOperation;
		}
		if (isUnresolved(current))
		{
			Operation<?> found = null;
			try
			{
				found = Operation.getOperationById(this, current.getId());
			}
			catch (SQLException e)
			{
				DpsLog.e(DpsLogCategory.DATABASE, e, "Unable to load the operation [%s] of %s", current.getId(), this);
			}
			synchronized (this)
			{
				if (_currentStateChangingOperation == current)
				{
					_currentStateChangingOperation = null;
				}
			}
			if (found != null && found.getOwner() != this)
			{
				found.setOwner(this);
			}
			synchronized (this)
			{
				current = _currentStateChangingOperation;
			}
		}
		return current;
	}

	private static boolean isUnresolved(Operation<?> operation)
	{
		return operation != null && operation.getClass() == Operation.class;
	}

	@Override
	public boolean isNewStateChangingOperationAllowed()
	{
		return getCurrentStateChangingOperation() == null;
	}

	/**
	 * Every operation registered with this content, keyed by operation id.
	 */
	public SignalingMap<String, Operation<?>> getCurrentOperations()
	{
		return currentOperations();
	}

	private synchronized SignalingHashMap<String, Operation<?>> currentOperations()
	{
		if (_currentOperations == null)
		{
			_currentOperations = new SignalingHashMap<String, Operation<?>>();
		}
		return _currentOperations;
	}

	// ////////////////////////
	// Signals
	// ////////////////////////

	@Override
	public Signal<List<PropertyChange<T>>> getChangedSignal()
	{
		return _changedSignal;
	}

	@SuppressWarnings("unchecked")
	protected T self()
	{
		return (T) this;
	}

	/**
	 * Adds a change to the list when the value really changed.
	 */
	protected static <T> void addChange(List<PropertyChange<T>> changes, T source, String propertyName, Object oldValue, Object newValue)
	{
		if (oldValue == null ? newValue != null : !oldValue.equals(newValue))
		{
			changes.add(new PropertyChange<T>(source, propertyName, oldValue, newValue));
		}
	}

	/**
	 * A value a descriptor may leave out: a given (non-null) value is taken and its change added to
	 * the list; a missing one keeps the old value.
	 */
	protected <V> V given(List<PropertyChange<T>> changes, String propertyName, V oldValue, V newValue)
	{
		if (newValue == null)
		{
			return oldValue;
		}
		addChange(changes, self(), propertyName, oldValue, newValue);
		return newValue;
	}

	protected List<PropertyChange<T>> newChangeList()
	{
		return new ArrayList<PropertyChange<T>>();
	}

	/**
	 * Dispatches the changes in one batch; a null or empty list sends nothing. Call it outside of
	 * any lock.
	 */
	protected void dispatchChanges(List<PropertyChange<T>> changes)
	{
		if (changes != null && !changes.isEmpty())
		{
			_changedSignal.dispatch(changes);
		}
	}

	/**
	 * Sets one property under the key and dispatches its change.
	 */
	protected void dispatchChange(String propertyName, Object oldValue, Object newValue)
	{
		List<PropertyChange<T>> changes = newChangeList();
		addChange(changes, self(), propertyName, oldValue, newValue);
		dispatchChanges(changes);
	}

	/**
	 * Tells the listeners of a scroll position signal of a move, with its sender; nobody is told
	 * when notify is false or the position did not change.
	 */
	protected static void dispatchScrollPosition(SignalFactory.SignalImpl<ChangeSignalMessage<ScrollPosition>> signal, ScrollPosition old, ScrollPosition position, Object sender, boolean notify)
	{
		if (notify && !position.equals(old))
		{
			signal.dispatch(new ChangeSignalMessage<ScrollPosition>(old, position, sender));
		}
	}

	// ////////////////////////
	// PostConstruct
	// ////////////////////////

	@Override
	public boolean shouldPostConstruct()
	{
		return !_hasPostConstructed;
	}

	@Override
	public void postConstruct()
	{
		_hasPostConstructed = true;
	}

	// ////////////////////////
	// Properties
	// ////////////////////////

	@Override
	public String getLocalStorageId()
	{
		return _localStorageId;
	}

	@Override
	public synchronized boolean isInstalled()
	{
		return _isInstalled;
	}

	public void setInstalled(ModificationKey key, boolean installed)
	{
		checkKey(key);
		boolean old;
		synchronized (this)
		{
			old = _isInstalled;
			_isInstalled = installed;
		}
		dispatchChange("isInstalled", old, installed);
	}

	public synchronized int getInstalledVersion()
	{
		return _installedVersion;
	}

	public void setInstalledVersion(ModificationKey key, int installedVersion)
	{
		checkKey(key);
		int old;
		synchronized (this)
		{
			old = _installedVersion;
			_installedVersion = installedVersion;
		}
		dispatchChange("installedVersion", old, installedVersion);
	}

	public synchronized int getCurrentServerVersion()
	{
		return _currentServerVersion;
	}

	public synchronized String getVolumeId()
	{
		return _volumeId;
	}

	public void setVolumeId(ModificationKey key, String volumeId)
	{
		checkKey(key);
		String old;
		synchronized (this)
		{
			old = _volumeId;
			_volumeId = volumeId;
		}
		dispatchChange("volumeId", old, volumeId);
	}

	public synchronized boolean shouldPersist()
	{
		return _shouldPersist;
	}

	public void setShouldPersist(ModificationKey key, boolean shouldPersist)
	{
		checkKey(key);
		boolean old;
		synchronized (this)
		{
			old = _shouldPersist;
			_shouldPersist = shouldPersist;
		}
		dispatchChange("shouldPersist", old, shouldPersist);
	}

	/**
	 * The directory holding this content's files, or null while it has none.
	 */
	public synchronized File getRoot()
	{
		return _localRoot;
	}

	public void setRoot(ModificationKey key, File root)
	{
		checkKey(key);
		synchronized (this)
		{
			_localRoot = root;
		}
	}

	/**
	 * Puts the content back to its not-downloaded state.
	 */
	public void reset(ModificationKey key)
	{
		checkKey(key);
		List<PropertyChange<T>> changes = newChangeList();
		synchronized (this)
		{
			addChange(changes, self(), "isInstalled", _isInstalled, false);
			addChange(changes, self(), "installedVersion", _installedVersion, -1);
			_isInstalled = false;
			_installedVersion = -1;
			_tempFile = null;
		}
		dispatchChanges(changes);
	}

	@Override
	public String toString()
	{
		return getClass().getSimpleName() + "[" + _localStorageId + "]";
	}
}
