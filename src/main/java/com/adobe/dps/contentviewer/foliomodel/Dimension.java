package com.adobe.dps.contentviewer.foliomodel;

/**
 * An immutable width and height in pixels.
 */
public final class Dimension {

    public final int width;
    public final int height;

    public Dimension(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * True when the dimension has no area, i.e. either side is zero or negative.
     */
    public boolean isNull() {
        return width <= 0 || height <= 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Dimension)) {
            return false;
        }
        Dimension other = (Dimension) o;
        return width == other.width && height == other.height;
    }

    @Override
    public int hashCode() {
        return 31 * width + height;
    }

    @Override
    public String toString() {
        return width + "x" + height;
    }
}
