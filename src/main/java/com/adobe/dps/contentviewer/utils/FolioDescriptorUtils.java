package com.adobe.dps.contentviewer.utils;

import com.adobe.dps.contentviewer.foliomodel.SupportedOrientations;
import com.adobe.dps.contentviewer.library.model.LibraryModel;
import com.adobe.dps.contentviewer.model.Folio;
import com.adobe.dps.contentviewer.model.vo.ArticleDescriptor;
import com.adobe.dps.contentviewer.model.vo.FolioDescriptor;
import com.google.common.base.Strings;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Responsible for computing values from {@link com.adobe.dps.contentviewer.model.vo.FolioDescriptor}s.
 * That set includes things like the lowest common supported orientation between articles.
 */
@Singleton
public class FolioDescriptorUtils {

  @Inject LibraryModel _libraryModel;

  @Inject
  public FolioDescriptorUtils() {}

  /**
   * @return the lowest common {@link com.adobe.dps.contentviewer.foliomodel.SupportedOrientations}
   * of the articles in the folio descriptor, or null if it has no articles.
   */
  public SupportedOrientations evaluateSupportedOrientations(FolioDescriptor folioDescriptor) {
    SupportedOrientations overridingOrientations = null;
    if (!folioDescriptor.articleDescriptors.isEmpty()) {
      // Seeded with the first article's orientations, which the loop then visits again.
      overridingOrientations = folioDescriptor.articleDescriptors.get(0).orientations;
      for (ArticleDescriptor articleDescriptor : folioDescriptor.articleDescriptors) {
        final SupportedOrientations articleOrientations = articleDescriptor.orientations;
        // Articles without orientations do not narrow the result.
        if (articleOrientations != null) {
          overridingOrientations = SupportedOrientations
            .lowestCommonSupportedOrientation(overridingOrientations, articleOrientations);
          if (overridingOrientations == SupportedOrientations.NONE) {
            break; // When we hit NONE, we are as low as we'll go
          }
        }
      }
    }
    return overridingOrientations;
  }

  /**
   * @return if there is a folio in the library for the current descriptor which can be viewed on the
   * current device
   */
  public boolean isViewable(FolioDescriptor folioDescriptor) {
    // Looked up by descriptor id. A folio absent from the library is not viewable.
    final Folio matchingFolio = _libraryModel.getFolios().get(folioDescriptor.id);
    return matchingFolio != null && matchingFolio.isViewable();
  }

  public boolean isStage(FolioDescriptor folioDescriptor) {
    // A descriptor counts as a stage when its subpath is non-empty.
    return !Strings.isNullOrEmpty(folioDescriptor.subpath);
  }
}
