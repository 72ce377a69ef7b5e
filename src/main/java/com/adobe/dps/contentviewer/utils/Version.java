package com.adobe.dps.contentviewer.utils;

import java.io.Serializable;

/**
 * An immutable major.minor.patch version. A missing part counts as 0, so 31.3 and 31.3.0 are the
 * same version. toString always gives all three parts and fromString reads it back.
 */
public final class Version implements Comparable<Version>, Serializable {

    private static final long serialVersionUID = 1L;

    private final int _major;
    private final int _minor;
    private final int _patch;

    public Version(int major, int minor, int patch) {
        if (major < 0 || minor < 0 || patch < 0) {
            throw new IllegalArgumentException("Version parts must not be negative: " + major + "." + minor + "." + patch);
        }
        _major = major;
        _minor = minor;
        _patch = patch;
    }

    public Version(int major, int minor) {
        this(major, minor, 0);
    }

    /**
     * Parses "major", "major.minor" or "major.minor.patch"; surrounding white space is ignored.
     *
     * @throws IllegalArgumentException if the text is null, has more than three parts, or a part
     *         is not a non-negative number.
     */
    public static Version fromString(String text) {
        if (text == null) {
            throw new IllegalArgumentException("Version text is null");
        }
        String[] parts = text.trim().split("\\.", -1);
        if (parts.length > 3) {
            throw new IllegalArgumentException("Not a version: " + text);
        }
        int[] numbers = new int[3];
        for (int i = 0; i < parts.length; i++) {
            String part = parts[i];
            if (part.isEmpty()) {
                throw new IllegalArgumentException("Not a version: " + text);
            }
            for (int c = 0; c < part.length(); c++) {
                if (!Character.isDigit(part.charAt(c))) {
                    throw new IllegalArgumentException("Not a version: " + text);
                }
            }
            try {
                numbers[i] = Integer.parseInt(part);
            } catch (NumberFormatException e) {
                throw new IllegalArgumentException("Not a version: " + text, e);
            }
        }
        return new Version(numbers[0], numbers[1], numbers[2]);
    }

    /**
     * "major.minor.patch", e.g. "32.5.0".
     */
    @Override
    public String toString() {
        return _major + "." + _minor + "." + _patch;
    }

    /**
     * The shortest form: the patch is left out when it is 0, e.g. "32.5" for 32.5.0 and "32.5.5"
     * for 32.5.5.
     */
    public String toCompactString() {
        return _patch == 0 ? _major + "." + _minor : toString();
    }

    @Override
    public int compareTo(Version other) {
        if (_major != other._major) {
            return _major < other._major ? -1 : 1;
        }
        if (_minor != other._minor) {
            return _minor < other._minor ? -1 : 1;
        }
        if (_patch != other._patch) {
            return _patch < other._patch ? -1 : 1;
        }
        return 0;
    }

    @Override
    public boolean equals(Object object) {
        if (!(object instanceof Version)) {
            return false;
        }
        Version other = (Version) object;
        return _major == other._major && _minor == other._minor && _patch == other._patch;
    }

    @Override
    public int hashCode() {
        return (_major * 31 + _minor) * 31 + _patch;
    }
}
