package com.adobe.dps.contentviewer.persistence;

/**
 * For classes implementing this interface, method {@link #postConstruct()} will be called after object construction and object is
 * injected(if necessary)
 */
public interface PostConstruct
{
	/**
	 * Return false if the initialization must occur by a method other than postConstruct().
	 */
	boolean shouldPostConstruct();

	/**
	 * ModelObjectCache.put calls this after injection, each time a different instance is cached
	 * for an id.
	 */
	void postConstruct();
}
