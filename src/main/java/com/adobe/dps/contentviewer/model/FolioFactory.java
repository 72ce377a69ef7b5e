package com.adobe.dps.contentviewer.model;

import com.adobe.dps.contentviewer.model.vo.FolioDescriptor;
import com.adobe.dps.contentviewer.purchasing.Receipt;
import com.adobe.dps.contentviewer.utils.FolioDescriptorUtils;

import java.io.File;

import dagger.ObjectGraph;

import javax.inject.Inject;
import javax.inject.Provider;
import javax.inject.Singleton;

/**
 * Builds new folios and subscriptions, injected and post-constructed like those read from the
 * database.
 */
@Singleton
public class FolioFactory
{
	@Inject ObjectGraph          _applicationGraph;
	// A provider: FolioDescriptorUtils injects the LibraryModel, which injects this factory.
	@Inject Provider<FolioDescriptorUtils> _folioDescriptorUtils;

	@Inject
	public FolioFactory()
	{}

	public Folio createFolio(FolioDescriptor descriptor)
	{
		return createFolio(descriptor, null);
	}

	/**
	 * A folio made from the descriptor, with an article for each article descriptor. When the
	 * descriptor names no orientations, the folio takes the lowest common orientations of its
	 * articles.
	 *
	 * @param root the folio's folder, or null while it has none.
	 */
	public Folio createFolio(FolioDescriptor descriptor, File root)
	{
		Folio folio = new Folio(descriptor.id);
		_applicationGraph.inject(folio);
		folio.postConstruct();
		if (descriptor.orientations == null)
		{
			descriptor.orientations = _folioDescriptorUtils.get().evaluateSupportedOrientations(descriptor);
		}
		folio.updateWith(folio.getModificationKey(), descriptor);
		if (root != null)
		{
			folio.setRoot(folio.getModificationKey(), root);
		}
		return folio;
	}

	public Subscription createSubscription(Receipt receipt)
	{
		Subscription subscription = new Subscription(receipt);
		_applicationGraph.inject(subscription);
		subscription.postConstruct();
		return subscription;
	}
}
