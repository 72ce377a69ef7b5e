package com.adobe.dps.contentviewer.library.model;

import com.adobe.dps.contentviewer.auth.AuthenticationProvider;
import com.adobe.dps.contentviewer.configuration.SettingsService;
import com.adobe.dps.contentviewer.debug.log.DpsLog;
import com.adobe.dps.contentviewer.debug.log.DpsLogCategory;
import com.adobe.dps.contentviewer.library.operation.LibraryUpdate;
import com.adobe.dps.contentviewer.library.operation.Operation;
import com.adobe.dps.contentviewer.library.operation.OperationFactory;
import com.adobe.dps.contentviewer.library.operation.OperationOwner;
import com.adobe.dps.contentviewer.library.operation.SignIn;
import com.adobe.dps.contentviewer.library.operation.SignOut;
import com.adobe.dps.contentviewer.library.operation.Subscribe;
import com.adobe.dps.contentviewer.model.Folio;
import com.adobe.dps.contentviewer.model.FolioFactory;
import com.adobe.dps.contentviewer.model.PropertyChange;
import com.adobe.dps.contentviewer.model.Subscription;
import com.adobe.dps.contentviewer.persistence.PersistenceManager;
import com.adobe.dps.contentviewer.purchasing.PurchasingService;
import com.adobe.dps.contentviewer.signal.Signal;
import com.adobe.dps.contentviewer.signal.SignalFactory;
import com.adobe.dps.contentviewer.signal.collection.SignalingHashMap;
import com.adobe.dps.contentviewer.signal.collection.SignalingMap;
import com.adobe.dps.contentviewer.utils.AssetUtils;
import com.adobe.dps.contentviewer.utils.ModificationKey;
import com.adobe.dps.contentviewer.utils.concurrent.BackgroundExecutor;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * This is the LibraryModel that stores the list of folios and subscriptions as well as the current state of Operations.
 *
 * This should ONLY be modified by Operations, never by anything else.
 */
@Singleton
public class LibraryModel implements OperationOwner {

	@Inject SignalFactory _signalFactory;
	@Inject PersistenceManager _persistenceManager;
	@Inject BackgroundExecutor _executor;
	@Inject OperationFactory _operationFactory;
	@Inject FolioFactory _folioFactory;
	@Inject AssetUtils _assetUtils;
	@Inject SettingsService _settingsService;

	final AuthenticationProvider _authenticationProvider;

	/**
	 * Only the Operation currently registered as state-changing holds this key. Keys are compared
	 * by identity, and the key is replaced whenever that Operation completes, so a finished
	 * Operation's key stops working.
	 */
	protected ModificationKey _modificationKey = new ModificationKey();

	protected final SignalingHashMap<String, Operation<?>> _currentOperations = new SignalingHashMap<String, Operation<?>>();
	/**
	 * At most one state-changing Operation at a time, read and written under this object's lock.
	 */
	protected Operation<?> _currentStateChangingOperation = null;

	private final SignalFactory.SignalImpl<List<PropertyChange<LibraryModel>>> _changedSignal;
	private AtomicBoolean _haveLoadedFolios = new AtomicBoolean(false);
	protected AtomicBoolean _haveLoadedSubscriptions = new AtomicBoolean(false);

	private final SignalingHashMap<String, Folio> _folios = new SignalingHashMap<String, Folio>();
	private final SignalingHashMap<Subscription.SubscriptionHashKey, Subscription> _subscriptions = new SignalingHashMap<Subscription.SubscriptionHashKey, Subscription>();

	private String _serverLastModifiedDate = null;

	private Subscription _activeSubscription = null;

	@Inject
	public LibraryModel(SignalFactory signalFactory, AuthenticationProvider authenticationProvider) {
		_changedSignal = signalFactory.createSignal();
		_authenticationProvider = authenticationProvider;
		// Field initializers run before the constructor body, so the handler field is already set
		// when it is registered here.
		_authenticationProvider.getAuthenticationChangedSignal().add(_authenticationChangedHandler);
	}

	/**
	 * This will return the map of folios, loading them from the database on first access.
	 *
	 * @return the map of Folios keyed by id.
	 */
	public SignalingMap<String,Folio> getFolios() {
		// When loading fails, the map is returned as it stands, which may be empty or partly
		// filled.
		try {
			return _getFolios();
		} catch (SQLException e) {
			DpsLog.e(DpsLogCategory.DATABASE, e, "There was a problem accessing the Database");
			return _folios;
		}
	}

	private SignalingHashMap<String, Folio> _getFolios() throws SQLException
	{
		synchronized (_haveLoadedFolios)
		{
			// The flag is set before loading starts, so a load that fails is never retried and
			// later calls return whatever was loaded.
			if(!_haveLoadedFolios.getAndSet(true))
			{
				synchronized (this)
				{
					// Lazily load all folios from the database on first access
					try
					{
						for (Folio folio : Folio.getDao())
						{
							//if the folio has neither been downloaded nor marked persist, delete it
							if(folio.shouldPersist() || folio.getInstalledVersion() > -1) {
								_folios.put(folio.getId(), folio);
							}
							else {
								// Folios that are neither persisted nor installed are unpersisted
								// and never enter the map.
								folio.unpersist();
							}
						}
					}
					catch (SQLException e)
					{
						DpsLog.e(DpsLogCategory.DATABASE, e, "There was a problem accessing the Database");
					}
				}
			}
		}
		return _folios;
	}

	/**
	 * This will return a map of active subscriptions and historical subscriptions
	 *
	 * @return the map of Subscriptions keyed by hash key.
	 */
	public SignalingMap<Subscription.SubscriptionHashKey,Subscription> getSubscriptions() {
		return _getSubscriptions();
	}

	private SignalingHashMap<Subscription.SubscriptionHashKey, Subscription> _getSubscriptions() {

		synchronized (_haveLoadedSubscriptions)
		{
			if(!_haveLoadedSubscriptions.getAndSet(true))
			{
				// Lazily load all subscriptions in the database
				try
				{
					synchronized (LibraryModel.this)
					{
						for (Subscription sub : Subscription.getDao()) {
							_subscriptions.put(sub.getHashKey(), sub);
						}
						// Monitors are reentrant and the flag is already set, so the nested
						// _getSubscriptions call in the refresh returns the map without loading
						// again.
						refreshIsCurrentlySubscribed();
					}
				}
				catch (SQLException e)
				{
					DpsLog.e(DpsLogCategory.DATABASE, e, "There was a problem accessing the Database");
				}
			}
		}
		return _subscriptions;
	}

	public Signal<List<PropertyChange<LibraryModel>>> getChangedSignal() {
		return _changedSignal;
	}


	/**
	 * This will add the given list of folios to the library model.
	 *
	 * @param modificationKey key needed to make sure this object has permission to change the data
	 * @param folios,         the list of folios to add
	 */
	public void addFolios(ModificationKey modificationKey, List<Folio> folios) {
		if (!validateKey(modificationKey)) {
			throw new IllegalArgumentException("You must have the modificationKey in order to modify this item");
		} else {
			try
			{
				// Folios are keyed by id, so a later duplicate in the list wins and replaces any
				// folio already held under that id.
				Map<String, Folio> foliosToPut = new HashMap<String, Folio>();
				for(Folio folio : folios) {
					foliosToPut.put(folio.getId(), folio);
				}

				SignalingHashMap<String, Folio> map = _getFolios();
				synchronized (this) {
					map.putAll(foliosToPut);
				}
			}
			catch (SQLException e)
			{
				DpsLog.e(DpsLogCategory.DATABASE, e, "There was a problem accessing the Database");
			}
		}
	}

	/**
	 * This will remove the given list of folios from the library model.
	 *
	 * @param modificationKey key needed to make sure this object has permission to change the data
	 * @param foliosToRemove, the list of folios to remove
	 */
	public void removeFolios(ModificationKey modificationKey, List<Folio> foliosToRemove) {
		// The model's key is accepted first. Without it, every folio must accept the key, and the
		// loop stops at the first folio that refuses it.
		boolean keyIsValid = validateKey(modificationKey);

		// If we can modify the LibraryModel, we can also modify the folios
		if(!keyIsValid) {
			for(Folio folio : foliosToRemove) {
				if(!(keyIsValid = folio.validateKey(modificationKey))) {
					break;
				}
			}
		}

		// An empty list with a key the model does not accept still throws, because the loop never
		// sets the flag.
		if (!keyIsValid) {
			throw new IllegalArgumentException("You must have the modificationKey in order to modify this item");
		} else {
			try
			{
				List<String> folioIdsToRemove = new ArrayList<String>();
				for(Folio folio : foliosToRemove) {
					folioIdsToRemove.add(folio.getId());
				}

				SignalingHashMap<String, Folio> map = _getFolios();
				synchronized (this) {
					map.removeAll(folioIdsToRemove);
				}
			}
			catch (SQLException e)
			{
				DpsLog.e(DpsLogCategory.DATABASE, e, "There was a problem accessing the Database");
			}
		}
	}

	/**
	 * This will add the given list of subscriptions into the library model.
	 *
	 * @param modificationKey key needed to make sure this object has permission to change the data
	 * @param subscriptions,         the list of subscriptions to add
	 */
	public void addSubscriptions(ModificationKey modificationKey, List<Subscription> subscriptions) {
		if (!validateKey(modificationKey)) {
			throw new IllegalArgumentException("You must have the modificationKey in order to modify this item");
		} else {

			Map<Subscription.SubscriptionHashKey, Subscription> subscriptionsToPut = new HashMap<Subscription.SubscriptionHashKey, Subscription>();
			for(Subscription subscription : subscriptions) {
				// Duplicates by hash key collapse, and the last one in the list wins.
				subscriptionsToPut.put(subscription.getHashKey(), subscription);
			}

			SignalingHashMap<Subscription.SubscriptionHashKey,Subscription> map = _getSubscriptions();
			synchronized (this) {
				map.putAll(subscriptionsToPut);
				// Recomputed under the same lock as the change, so the active subscription always
				// matches the new contents.
				refreshIsCurrentlySubscribed();
			}
		}
	}

	/**
	 * This will remove the given list of subscriptions from the library model.
	 *
	 * @param modificationKey key needed to make sure this object has permission to change the data
	 * @param subscriptionsToRemove, the list of subscriptions to remove
	 */
	public void removeSubscriptions(ModificationKey modificationKey, List<Subscription> subscriptionsToRemove) {

		if(!validateKey(modificationKey))
		{
			throw new IllegalArgumentException("You must have the modificationKey in order to modify this item");
		}
		else
		{
			List<Subscription.SubscriptionHashKey> hashKeysToRemove = new ArrayList<Subscription.SubscriptionHashKey>();
			for(Subscription subscription : subscriptionsToRemove) {
				hashKeysToRemove.add(subscription.getHashKey());
			}

			SignalingHashMap<Subscription.SubscriptionHashKey,Subscription> map = _getSubscriptions();
			synchronized (this) {
				map.removeAll(hashKeysToRemove);
				refreshIsCurrentlySubscribed();
			}
		}
	}

	/**
	 * Starts a LibraryUpdate Operation.
	 *
	 * @return the started LibraryUpdate, NULL if a state changing Operation is already running or the start failed.
	 */
	public LibraryUpdate update()
	{
		LibraryUpdate op = null;
		// The check and the start are separate steps; registerOperation is what finally refuses a
		// second state-changing Operation.
		if(getCurrentStateChangingOperation() == null)
		{
			op = _operationFactory.createUpdate(this);
			try {
				op.start(_executor);
			} catch (Operation.DoubleStartException e) {
				DpsLog.w(DpsLogCategory.MODEL, e, "Unexpected double start");
				op = null;
			}
		}
		return op;
	}

	/**
	 * Starts a SignIn Operation for the given credentials.
	 *
	 * @param username - username to log in with
	 * @param password - password to log in with
	 * @return the started SignIn, NULL if a state changing Operation is already running or the start failed.
	 */
	public SignIn signIn(String username, String password)
	{
		SignIn op = null;
		if(getCurrentStateChangingOperation() == null)
		{
			op = _operationFactory.createSignIn(username, password, null);
			try {
				op.start(_executor);
			} catch (Operation.DoubleStartException e) {
				DpsLog.w(DpsLogCategory.MODEL, e, "Unexpected double start");
				op = null;
			}
		}
		return op;
	}

	/**
	 * Signs the user out.
	 *
	 * If a LibraryUpdate is running, it is cancelled and the sign out is started once it has been removed;
	 * in that case NULL is returned.
	 */
	public SignOut signOut()
	{
		// While any other kind of state-changing Operation runs, nothing happens and null is
		// returned.
		Operation<?> op = getCurrentStateChangingOperation();
		SignOut res = null;
		if(op == null)
		{
			res = _signOut();
		}
		else if(op instanceof LibraryUpdate)
		{
			LibraryUpdate update = (LibraryUpdate) op;
			// The handler is attached before cancelling, so the removal cannot be missed. If
			// another state-changing Operation has started by the time it fires, _signOut does
			// nothing.
			update.getRemovedSignal().addOnce(_chainedSignOutHandler);
			op.cancel();
		}
		return res;
	}

	private SignOut _signOut()
	{
		SignOut res = null;
		if(getCurrentStateChangingOperation() == null)
		{
			SignOut op = _operationFactory.createSignOut();
			try {
				op.start(_executor);
				res = op;
			} catch (Operation.DoubleStartException e) {
				DpsLog.w(DpsLogCategory.MODEL, e, "Unexpected double start");
			}
		}
		return res;
	}

	/**
	 * Start a Subscribe Operation which connects purchase with specified product id to current account.
	 * @param productId - productId
	 * @return The Subscribe Operation, NULL if a state changing Operation is already running.
	 */
	public Subscribe subscribe(String productId, PurchasingService.PurchaseResponse response)
	{
		Subscribe op = null;
		if(getCurrentStateChangingOperation() == null)
		{
			op = _operationFactory.createSubscribe(this, productId, response);
			try {
				op.start(_executor);
			} catch (Operation.DoubleStartException e) {
				DpsLog.w(DpsLogCategory.MODEL, e, "Unexpected double start");
			}
		}
		return op;
	}

	/**
	 * Validate the given key can be used to make changes on this object.
	 *
	 * This method will ONLY return true if the associated Operation is currently changing the state of
	 * this object.  Otherwise it will always return false.
	 *
	 * @param key - key
	 * @return true if the given key can be used to make changes on the object, otherwise false.
	 */
	public synchronized boolean validateKey(ModificationKey key)
	{
		// Identity comparison. A key from an Operation that has completed never matches, because
		// operationComplete replaces the key.
		return key == _modificationKey;
	}

	/**
	 * Returns the Operation currently changing the state in this object, NULL otherwise.
	 *
	 * @return an Operation or null.
	 */
	public synchronized Operation<?> getCurrentStateChangingOperation()
	{
		return _currentStateChangingOperation;
	}

	@Override
	public synchronized void registerOperation(Operation<?> op)
	{
		List<PropertyChange<LibraryModel>> result = null;
		if(op.isStateChanging())
		{
			// A second state-changing Operation is refused rather than replacing the running one.
			if(_currentStateChangingOperation != null) throw new IllegalArgumentException("Cannot add a StateChanging Operation when one already exists");
			Operation<?> lastOp = _currentStateChangingOperation;
			_currentStateChangingOperation = op;
			// Only state-changing Operations receive the key; the others are tracked but cannot
			// modify the model.
			op.provideKey(_modificationKey);
			result = PropertyChange.<LibraryModel>createList(this, "currentStateChangingOperation", lastOp, _currentStateChangingOperation);
		}
		_currentOperations.put(op.getId(), op);
		// The Operation is already in _currentOperations before listeners hear about the change.
		if(result != null) _changedSignal.dispatch(result);
	}

	@Override
	public synchronized void operationComplete(Operation<?> op)
	{
		_currentOperations.remove(op.getId());
		if(_currentStateChangingOperation == op)
		{
			_currentStateChangingOperation = null;
			// A fresh key invalidates the one held by the finished Operation.
			_modificationKey = new ModificationKey();
			List<PropertyChange<LibraryModel>> result = PropertyChange.<LibraryModel>createList(this, "currentStateChangingOperation", op, null);
			_changedSignal.dispatch(result);
		}
	}

	public synchronized String getServerLastModifiedDate()
	{
		return _serverLastModifiedDate;
	}

	public void setServerLastModifiedDate(ModificationKey key, String value)
	{
		// The key is checked before the lock is taken here. validateKey takes the same lock
		// itself.
		if(!validateKey(key)) throw new IllegalArgumentException("You must have the modificationKey in order to modify this item");
		synchronized(this)
		{
			_serverLastModifiedDate = value;
		}
	}

	/**
	 * Checks to see if we are currently authenticated
	 * @return boolean true if authenticated, false otherwise
	 */
	public boolean isSignedIn()
	{
		return _authenticationProvider.isAuthenticated();
	}

	/**
	 * Checks to see if we are currently subscribed
	 * @return boolean true if subscribed, false otherwise
	 */
	public boolean isCurrentlySubscribed() {
		// This forces the lazy load, so the answer reflects the stored subscriptions and not an
		// empty map.
		if(!_haveLoadedSubscriptions.get()) {
			_getSubscriptions();
		}
		return _activeSubscription != null;
	}

	private void refreshIsCurrentlySubscribed() {
		SignalingHashMap<Subscription.SubscriptionHashKey, Subscription> map = _getSubscriptions();

		boolean currentlySubscribed = false;
		boolean dispatchSubscriptionState = false;
		synchronized (this)
		{

			// The first subscription with no end date becomes the active one. HashMap order is
			// unspecified, so when several are open, which one is chosen is arbitrary.
			for(Subscription subscription : map.values())
			{
				if(subscription.getEndDate() == null)
				{
					currentlySubscribed = true;
					// The listener follows the active subscription, so only its endDate changes
					// trigger a refresh.
					if(_activeSubscription != subscription) {
						if(_activeSubscription != null) {
							_activeSubscription.getChangedSignal().remove(_subscriptionChangedHandler);
						}
						_activeSubscription = subscription;
						_activeSubscription.getChangedSignal().add(_subscriptionChangedHandler);

						dispatchSubscriptionState = true;
					}
					break;
				}
			}

			if (!currentlySubscribed && _activeSubscription != null) {
				_activeSubscription = null;
				dispatchSubscriptionState = true;
			}
		}

		// Dispatched outside the lock. The old value is taken as the opposite of the new one.
		if(dispatchSubscriptionState) {
			_changedSignal.dispatch(PropertyChange.createList(this, "isCurrentlySubscribed", !currentlySubscribed, currentlySubscribed));
		}
	}

	/**
	 * Flushes folios & subscriptions to database
	 */
	public void persist()
	{
		try
		{
			// Subscriptions are written before folios; an SQLException stops all remaining writes.
			for (Subscription sub : _getSubscriptions().values())
		{
			sub.persist();
		}

		for (Folio folio : _getFolios().values())
		{
			folio.persist();
		}

		} catch (SQLException e) {
			DpsLog.e(DpsLogCategory.DATABASE, e, "Error when trying to persist LibraryModel state to database");
		}
	}


	private final Signal.Handler<Operation<Void>> _chainedSignOutHandler = new Signal.Handler<Operation<Void>>() {

		@Override
		public void onDispatch(Operation<Void> type) {
			_signOut();
		}

	};

	private final Signal.Handler<List<PropertyChange<Subscription>>> _subscriptionChangedHandler = new Signal.Handler<List<PropertyChange<Subscription>>>() {

		@Override
		public void onDispatch(List<PropertyChange<Subscription>> list) {
			for(PropertyChange<Subscription> change : list) {
				// Only an endDate change can affect whether a subscription counts as active.
				if(change.getPropertyName().equals("endDate")) {
					refreshIsCurrentlySubscribed();
				}
			}
		}
	};

	private final Signal.Handler<Boolean> _authenticationChangedHandler = new Signal.Handler<Boolean>() {

		@Override
		public void onDispatch(Boolean isAuthenticated) {
			// The previous state is assumed to be the opposite of the new one.
			_changedSignal.dispatch(PropertyChange.createList(LibraryModel.this, "isSignedIn", !isAuthenticated, isAuthenticated));
		}

	};
}
