package com.adobe.dps.contentviewer.persistence;

import com.j256.ormlite.dao.ReferenceObjectCache;

import dagger.ObjectGraph;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Caches model objects. This to ensure you are always working with the same copy of a database object.
 * 
 * Newly cached objects implementing {@link PostConstruct} are injected and initialized.
 */

@Singleton
public class ModelObjectCache
        extends ReferenceObjectCache
{
	@Inject
	ObjectGraph applicationGraph;

	@Inject
	public ModelObjectCache()
	{
		// Weak references: an entry disappears once nothing else holds the object.
		super(true);
	}

	@Override
	public <T, ID> void put(Class<T> clazz,
	                        ID id,
	                        T data)
	{
		// Putting the same instance again does nothing, so injection and postConstruct run only
		// for a different object under that id.
		if (get(clazz, id) != data)
		{

			super.put(clazz, id, data);

			// Needs post construction?
			if (data instanceof PostConstruct && ((PostConstruct) data).shouldPostConstruct())
			{
				// Injection comes first so postConstruct can use injected fields.
				applicationGraph.inject(data);
				((PostConstruct) data).postConstruct();
			}
		}
	}

	/**
	 * Caches without injection or postConstruct, even for PostConstruct objects.
	 */
	public <T, ID> void silentPut(Class<T> clazz,
	                              ID id,
	                              T data)
	{
		super.put(clazz, id, data);
	}

}
