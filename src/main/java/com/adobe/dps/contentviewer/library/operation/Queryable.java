/*
 * Looks up one stored object by ID; PersistenceUtils treats a null result as missing.
 */
package com.adobe.dps.contentviewer.library.operation;

import java.sql.SQLException;

public interface Queryable<T>
{
    public T queryForId(String id) throws SQLException;
}
