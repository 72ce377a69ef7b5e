package com.adobe.dps.contentviewer.foliomodel;

import java.io.Serializable;

/**
 * The size a folio or article was made for, independent of orientation: its wide (long) edge and
 * its narrow (short) edge. Its string form, "wide x narrow" (e.g. "1024x768"), is the one the
 * distribution server and the folio format use.
 */
public final class TargetDimension implements Serializable {

    private static final long serialVersionUID = 1L;

    public final int wideDimension;
    public final int narrowDimension;

    /**
     * @throws IllegalArgumentException if an edge is not positive or the wide edge is shorter
     *                                  than the narrow one
     */
    public TargetDimension(int wideDimension, int narrowDimension) {
        if (wideDimension <= 0 || narrowDimension <= 0) {
            throw new IllegalArgumentException("Target dimensions must be positive: " + wideDimension + "x" + narrowDimension);
        }
        if (wideDimension < narrowDimension) {
            throw new IllegalArgumentException("Wide dimension " + wideDimension + " is shorter than narrow dimension " + narrowDimension);
        }
        this.wideDimension = wideDimension;
        this.narrowDimension = narrowDimension;
    }

    /**
     * Parses the "wide x narrow" form written by toString, e.g. "1024x768".
     *
     * @throws IllegalArgumentException if the text is not of that form or names a size the
     *                                  constructor rejects
     */
    public static TargetDimension valueOf(String text) {
        if (text == null) {
            throw new IllegalArgumentException("Target dimensions are missing");
        }
        String[] parts = text.trim().split("[xX]");
        if (parts.length != 2) {
            throw new IllegalArgumentException("Target dimensions must be written as WIDExNARROW: " + text);
        }
        try {
            return new TargetDimension(Integer.parseInt(parts[0].trim()), Integer.parseInt(parts[1].trim()));
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("Target dimensions must be written as WIDExNARROW: " + text, e);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof TargetDimension)) {
            return false;
        }
        TargetDimension other = (TargetDimension) o;
        return wideDimension == other.wideDimension && narrowDimension == other.narrowDimension;
    }

    @Override
    public int hashCode() {
        return 31 * wideDimension + narrowDimension;
    }

    @Override
    public String toString() {
        return wideDimension + "x" + narrowDimension;
    }
}
