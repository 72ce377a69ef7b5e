package com.adobe.dps.contentviewer.library.preview;

import com.adobe.dps.contentviewer.foliomodel.Dimension;
import com.adobe.dps.contentviewer.model.Folio;
import com.adobe.dps.contentviewer.model.Orientation;
import com.google.common.base.Objects;

/**
 * Names one preview image: a folio's cover in one orientation, scaled to a width. A height of 0
 * keeps the image's own proportions. Descriptors of the same folio id, orientation and size are
 * equal, so requests for them share one load.
 */
public class PreviewDescriptor {

    public final Folio folio;
    public final Orientation orientation;
    public final Dimension dimensions;

    public PreviewDescriptor(Folio folio, Orientation orientation, Dimension dimensions) {
        this.folio = folio;
        this.orientation = orientation;
        this.dimensions = dimensions;
    }

    public String getFolioId() {
        return folio.getId();
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof PreviewDescriptor)) {
            return false;
        }
        PreviewDescriptor other = (PreviewDescriptor) o;
        return Objects.equal(getFolioId(), other.getFolioId()) && orientation == other.orientation
                && dimensions.width == other.dimensions.width && dimensions.height == other.dimensions.height;
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(getFolioId(), orientation, dimensions.width, dimensions.height);
    }

    @Override
    public String toString() {
        return getFolioId() + "/" + orientation + "/" + dimensions.width + "x" + dimensions.height;
    }
}
