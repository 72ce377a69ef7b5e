/*
 * Singleton factory that gives each CoverGridView passed to create a new PreviewCachingStrategy
 * sharing the injected FolioPreviewProvider, which injection sets only after construction.
 */
package com.adobe.dps.contentviewer.library;

import com.adobe.dps.contentviewer.library.preview.FolioPreviewProvider;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class PreviewCachingStrategyFactory {

	@Inject public PreviewCachingStrategyFactory(){}

	@Inject FolioPreviewProvider _folioPreviewProvider;

	public PreviewCachingStrategy create(CoverGridView associatedGridView) {
		return new PreviewCachingStrategy(associatedGridView, _folioPreviewProvider);
	}

}
