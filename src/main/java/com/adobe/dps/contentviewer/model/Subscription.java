/*
 * Records a store subscription taken from a purchase receipt and keeps it in the database under an
 * id built from its product and start date. A Subscription is built from a receipt, injected, then
 * post-constructed. Later, updateWith merges a newer receipt's end date and token after the
 * library key check passes, and reports each change through the change signal. persist and
 * unpersist go through one DAO shared by all instances.
 */
package com.adobe.dps.contentviewer.model;

import com.adobe.dps.contentviewer.library.model.LibraryModel;
import com.adobe.dps.contentviewer.persistence.Persistable;
import com.adobe.dps.contentviewer.persistence.PostConstruct;
import com.adobe.dps.contentviewer.purchasing.Receipt;
import com.adobe.dps.contentviewer.signal.Signal;
import com.adobe.dps.contentviewer.signal.SignalFactory;
import com.adobe.dps.contentviewer.utils.ModificationKey;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.inject.Inject;

/**
 * A subscription bought in the app store, known from its receipt. It belongs to the library: only
 * the operation holding the library's key may change it.
 */
@DatabaseTable
public class Subscription implements Persistable, PostConstruct
{
	/**
	 * Identifies a subscription: its product and the start of the subscribed period.
	 */
	public static final class SubscriptionHashKey
	{
		private final String _productId;
		private final Date   _startDate;

		public SubscriptionHashKey(String productId, Date startDate)
		{
			_productId = productId;
			_startDate = startDate;
		}

		@Override
		public boolean equals(Object o)
		{
			if (this == o)
				return true;
			if (!(o instanceof SubscriptionHashKey))
				return false;
			SubscriptionHashKey other = (SubscriptionHashKey) o;
			// Null-aware on both fields: two keys with a null product and a null start date are
			// equal, and hashCode below maps nulls to 0 to stay consistent with this.
			return (_productId == null ? other._productId == null : _productId.equals(other._productId))
			        && (_startDate == null ? other._startDate == null : _startDate.equals(other._startDate));
		}

		@Override
		public int hashCode()
		{
			return (_productId == null ? 0 : _productId.hashCode()) * 31 + (_startDate == null ? 0 : _startDate.hashCode());
		}

		@Override
		public String toString()
		{
			// This string is the database id (see the constructor); for example product "p"
			// starting at millisecond 1000 gives "p@1000", and a null start date gives "p@".
			return _productId + "@" + (_startDate == null ? "" : Long.toString(_startDate.getTime()));
		}
	}

	/**
	 * Created on the first getDao call and then reused by every instance; getDao is synchronized,
	 * so concurrent first calls still create only one DAO.
	 */
	private static Dao<Subscription, String> _dao = null;

	@Inject LibraryModel _libraryModel;

	@DatabaseField(columnName = "id", id = true)
	private String  _id;
	@DatabaseField(columnName = "productId")
	private String  _productId;
	@DatabaseField(columnName = "startDate")
	private Date    _startDate;
	@DatabaseField(columnName = "endDate")
	private Date    _endDate;
	@DatabaseField(columnName = "purchaseToken")
	private String  _purchaseToken;

	private boolean _hasPostConstructed = false;

	/**
	 * Dispatches the list of changes found by one updateWith call; a call that changes nothing
	 * dispatches nothing.
	 */
	private final SignalFactory.SignalImpl<List<PropertyChange<Subscription>>> _changedSignal = new SignalFactory().createSignal();

	public static synchronized Dao<Subscription, String> getDao() throws SQLException
	{
		if (_dao == null)
		{
			_dao = ContentImpl._persistenceManager.createDao(Subscription.class);
		}
		return _dao;
	}

	/** No-arg constructor for ORMLite. */
	Subscription()
	{}

	public Subscription(Receipt receipt)
	{
		_productId = receipt.productId;
		_startDate = receipt.subscriptionStartDate;
		_endDate = receipt.subscriptionEndDate;
		_purchaseToken = receipt.purchaseToken;
		// Must come after the field assignments above, since getHashKey reads them; receipts with
		// the same product and start date map to the same row.
		_id = getHashKey().toString();
	}

	public SubscriptionHashKey getHashKey()
	{
		return new SubscriptionHashKey(_productId, _startDate);
	}

	public synchronized Date getEndDate()
	{
		return _endDate;
	}

	/**
	 * Takes the end date and token of a newer receipt for the same subscription.
	 *
	 * @return true if anything changed.
	 */
	public boolean updateWith(ModificationKey key, Receipt receipt)
	{
		// _libraryModel stays null until the object is injected, so an uninjected subscription
		// rejects every update.
		if (_libraryModel == null || !_libraryModel.validateKey(key))
		{
			throw new IllegalArgumentException("You must have the modificationKey in order to modify this item");
		}
		List<PropertyChange<Subscription>> changes = new ArrayList<PropertyChange<Subscription>>();
		synchronized (this)
		{
			Date newEnd = receipt.subscriptionEndDate;
			// A null end date replacing a non-null one counts as a change, and so does the
			// reverse; two nulls do not.
			if (newEnd == null ? _endDate != null : !newEnd.equals(_endDate))
			{
				changes.add(new PropertyChange<Subscription>(this, "endDate", _endDate, newEnd));
				_endDate = newEnd;
			}
			String token = receipt.purchaseToken;
			if (token == null ? _purchaseToken != null : !token.equals(_purchaseToken))
			{
				changes.add(new PropertyChange<Subscription>(this, "purchaseToken", _purchaseToken, token));
				_purchaseToken = token;
			}
		}
		// Dispatched after the lock is released, so listeners do not run while this object's lock
		// is held.
		if (!changes.isEmpty())
		{
			_changedSignal.dispatch(changes);
		}
		return !changes.isEmpty();
	}

	public Signal<List<PropertyChange<Subscription>>> getChangedSignal()
	{
		return _changedSignal;
	}

	@Override
	public void persist() throws SQLException
	{
		getDao().createOrUpdate(this);
	}

	public void unpersist() throws SQLException
	{
		getDao().delete(this);
	}

	@Override
	public boolean shouldPostConstruct()
	{
		// Instances loaded by ORMLite start with the flag false, so they get post-constructed
		// once.
		return !_hasPostConstructed;
	}

	@Override
	public void postConstruct()
	{
		// Only marks the flag; there is nothing else to set up here.
		_hasPostConstructed = true;
	}

	@Override
	public String toString()
	{
		return "Subscription[" + _id + "]";
	}
}
