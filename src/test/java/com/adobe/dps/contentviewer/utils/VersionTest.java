/*
 * Checks how Version parses, prints, hashes and orders dotted version text.
 */
package com.adobe.dps.contentviewer.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

public class VersionTest {

    @Test
    public void parsesWhatItPrintsAndMissingPartsAreZero() {
        Version viewer = new Version(32, 5, 5);
        // Printing and parsing again must give an equal version.
        assertEquals(viewer, Version.fromString(viewer.toString()));
        // A missing third part counts as zero, and equal versions must have equal hashes.
        assertEquals(new Version(31, 3), Version.fromString("31.3.0"));
        assertEquals(new Version(31, 3).hashCode(), Version.fromString("31.3").hashCode());
        assertEquals(new Version(0, 0, 0), Version.fromString("0.0.0"));
        // The compact form drops a zero third part, so 32.5.0 prints as "32.5".
        assertEquals("32.5", new Version(32, 5, 0).toCompactString());
        assertEquals("32.5.5", viewer.toCompactString());
    }

    @Test
    public void ordersPartByPartNumerically() {
        // The upgrade steps: anything below 31.3 re-registers, below 31.4 re-authenticates.
        assertTrue(Version.fromString("31.2.9").compareTo(new Version(31, 3)) < 0);
        // Parts compare as numbers and not as text: 10 is greater than 4, so "31.10" is above
        // 31.4.
        assertTrue(Version.fromString("31.10").compareTo(new Version(31, 4)) > 0);
        assertEquals(0, Version.fromString("31.3").compareTo(new Version(31, 3, 0)));
        // The API check: strictly above 1.0.
        assertTrue(Version.fromString("1.1").compareTo(new Version(1, 0)) > 0);
        // The first part decides on its own: 2 beats 1.9.9.
        assertTrue(Version.fromString("2").compareTo(new Version(1, 9, 9)) > 0);
    }

    @Test
    public void rejectsTextThatIsNoVersion() {
        // Empty text, an empty part, four parts, a prefix, a negative part and null must each
        // throw IllegalArgumentException.
        for (String bad : new String[] { "", "1..2", "1.2.3.4", "v1.2", "1.-2", null }) {
            try {
                Version.fromString(bad);
                fail("accepted " + bad);
            } catch (IllegalArgumentException expected) {
            }
        }
    }
}
