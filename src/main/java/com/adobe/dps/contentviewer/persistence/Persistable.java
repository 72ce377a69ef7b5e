package com.adobe.dps.contentviewer.persistence;

import java.sql.SQLException;

/**
 * An object that writes itself to the database.
 */
public interface Persistable
{
	void persist() throws SQLException;
}
