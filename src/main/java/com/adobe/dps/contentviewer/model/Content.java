package com.adobe.dps.contentviewer.model;

import com.adobe.dps.contentviewer.library.operation.Operation;
import com.adobe.dps.contentviewer.library.operation.OperationOwner;
import com.adobe.dps.contentviewer.signal.Signal;
import com.adobe.dps.contentviewer.utils.ModificationKey;

import java.util.List;

/**
 * A stored piece of content (a folio or one of its parts). It is identified in the database by its
 * local storage id, changed only by holders of its modification key, and reports its changes
 * through its changed signal.
 *
 * @param <T> the concrete content type carried by the change signal.
 */
public interface Content<T> extends OperationOwner
{
	String getLocalStorageId();

	Signal<List<PropertyChange<T>>> getChangedSignal();

	boolean validateKey(ModificationKey key);

	Operation<?> getCurrentStateChangingOperation();

	boolean isNewStateChangingOperationAllowed();

	boolean isInstalled();
}
