/*
 * Converts viewer-side values into Android Bundles for the SDK binder, and builds ORMLite queries
 * from Bundle parameters sent by clients. propertyChangeToBundle writes a property name plus its
 * old and new values, each typed by addUnknownToBundle. That helper picks a Bundle put method by
 * runtime type and hands Operation values to a shim found through the binder. createQueryBuilder
 * applies the optional LIMIT, OFFSET, ORDER_BY and WHERE keys, each only when present.
 */
package com.adobe.dps.sdk;

import android.os.Bundle;

import com.adobe.dps.contentviewer.foliomodel.SupportedOrientations;
import com.adobe.dps.contentviewer.foliomodel.TargetDimension;
import com.adobe.dps.contentviewer.library.operation.Operation;
import com.adobe.dps.contentviewer.model.PropertyChange;
import com.adobe.dps.contentviewer.utils.Version;
import com.adobe.dps.sdk.shims.OperationShim;
import com.adobe.dps.sdk.shims.SdkShim;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.io.Serializable;
import java.sql.SQLException;

public class BundleUtils {
	public static void propertyChangeToBundle(PropertyChange<?> change, Bundle bundle, ViewerSdkService.SdkBinder binder) {
		bundle.putString("PROPERTY_NAME", change.getPropertyName());
		// A null old or new value is skipped, so that key is simply absent from the bundle rather
		// than mapped to null.
		addUnknownToBundle("OLD_VALUE", change.getOldValue(), bundle, binder);
		addUnknownToBundle("NEW_VALUE", change.getNewValue(), bundle, binder);
	}

	/**
	 * A bundle with none of the recognised keys yields the DAO's plain, unbounded query builder;
	 * the bundle itself must be non-null because containsKey is called on it directly.
	 */
	public static <T, ID> QueryBuilder<T, ID> createQueryBuilder(Dao<T, ID> dao, Bundle bundle) throws SQLException {
		if(dao == null) {
			throw new IllegalArgumentException("The provided DAO was null");
		}
		QueryBuilder<T, ID> query = dao.queryBuilder();
		if(bundle.containsKey("LIMIT")) {
			query.limit(bundle.getLong("LIMIT"));
		}
		if(bundle.containsKey("OFFSET")) {
			query.offset(bundle.getLong("OFFSET"));
		}
		if(bundle.containsKey("ORDER_BY")) {
			processOrderBy(query, bundle.getBundle("ORDER_BY"));
		}
		if(bundle.containsKey("WHERE")) {
			// The WHERE string is passed verbatim as raw SQL text for the where clause, so the
			// client supplies column names and syntax exactly as the database expects.
			query.where().raw(bundle.getString("WHERE"));
		}
		
		return query;
	}
	
	/**
	 * Branches are tested in order, and Serializable comes last because String, the boxed numbers
	 * and Boolean are also Serializable and must take their typed put methods first; an object
	 * matching no branch is silently dropped.
	 */
	private static void addUnknownToBundle(String key, Object object, Bundle bundle, ViewerSdkService.SdkBinder binder) {
		if(object != null) {
			if(object instanceof String) {
				bundle.putString(key, (String)object);
			} else if(object instanceof Integer) {
				bundle.putInt(key, (Integer)object);
			} else if(object instanceof Long) {
				bundle.putLong(key, (Long)object);
			} else if(object instanceof Boolean) {
				bundle.putBoolean(key, (Boolean)object);
			} else if(object instanceof Byte) {
				bundle.putByte(key, (Byte)object);
			} else if(object instanceof Double) {
				bundle.putDouble(key, (Double)object);
			} else if(object instanceof Float) {
				bundle.putFloat(key, (Float)object);
			} else if(object instanceof Short) {
				bundle.putShort(key, (Short)object);
			} else if(object instanceof Operation) {
				// Shims are looked up by the operation's simple class name, so an operation class
				// named Foo uses the shim registered under "Foo".
				SdkShim opShim = binder.getShim(object.getClass().getSimpleName());
				if(opShim != null) {
					bundle.putBundle(key, opShim.objectToBundle((Operation)object));
				} else {
					// No shim: fall back to the generic operation shim
					SdkShim defaultShim = (SdkShim) binder.getShim(OperationShim.getName());
					Bundle operationBundle = defaultShim.objectToBundle(object);
					// The TYPE entry marks the bundle as produced by the generic operation shim,
					// since no type-specific shim handled it.
					operationBundle.putString("TYPE", OperationShim.getName());
					bundle.putBundle(key, operationBundle);
				}
			} else if(object instanceof SupportedOrientations) {
				// These value types cross the process boundary as their toString text rather than
				// as objects.
				bundle.putString(key, ((SupportedOrientations)object).toString());
			} else if(object instanceof Version) {
				bundle.putString(key, ((Version)object).toString());
			} else if(object instanceof TargetDimension) {
				bundle.putString(key, ((TargetDimension)object).toString());
			} else if(object instanceof Serializable) {
				//TODO: Figure out how to handle oddball objects...
				bundle.putSerializable(key, (Serializable)object);
			}

		}
	}
	
	private static <T, ID> QueryBuilder<T, ID> processOrderBy(QueryBuilder<T, ID> query, Bundle order) {
		if(order != null && order.containsKey("COLUMN_NAME")) {
			// Ordering defaults to ascending when ASCENDING is absent; an ORDER_BY bundle without
			// COLUMN_NAME leaves the query unordered.
			boolean ascending = order.getBoolean("ASCENDING", true);
			query.orderBy(order.getString("COLUMN_NAME"), ascending);
		}
		return query;
	}
}
