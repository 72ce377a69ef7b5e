package com.adobe.dps.contentviewer.utils;

import com.adobe.dps.contentviewer.foliomodel.Dimension;
import com.adobe.dps.contentviewer.foliomodel.SupportedOrientations;
import com.adobe.dps.contentviewer.foliomodel.TargetDimension;
import com.adobe.dps.contentviewer.library.model.LibraryModel;
import com.adobe.dps.contentviewer.model.Orientation;
import com.adobe.dps.contentviewer.model.vo.FolioDescriptor;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * For each unique folio 'issueId' in a list of folios, give preference to the one
 * that best fits the display of the target device. For folios with the same
 * 'issueId', if one folio is viewable and the other is not, only the viewable
 * one is chosen. If neither is viewable, a folio whose targetDimension exactly
 * matches the display space is preferred, with extra weight for the device's
 * default orientation. Otherwise, a folio that is larger than the display space
 * is preferred; if both are larger, the one with the smallest letter box area
 * is chosen, and if neither is, the one with more pixels is chosen. If the
 * candidates are still equal, the older one (based on its date) is picked.
 */

@Singleton
public class RenditionUtils {

    /**
     * Package-private so the generated adapter can assign them. They are set only after the
     * constructor returns.
     */
    @Inject
    DeviceUtils _deviceUtils;
    @Inject
    LibraryModel _libraryModel;
    @Inject
    FolioDescriptorUtils _folioDescriptorUtils;

    @Inject
    public RenditionUtils() {
    }

    /**
     * Select the best rendition of each issue.
     * 
     * @param folios
     * @return folios
     */
    public List<FolioDescriptor> filterFolioByRenditions(List<FolioDescriptor> folios) {

        // Holds the best candidate seen so far for each key. The returned list follows HashMap
        // iteration order, not input order.
        Map<String, FolioDescriptor> filteredFolios = new HashMap<String, FolioDescriptor>();
        String issueId;
        FolioDescriptor folioDescriptor;

        // These are read once per call, so every comparison in the loop uses the same display
        // sizes and default orientation.
        Dimension portraitDisplaySpace = _deviceUtils.getPortraitDisplaySpace();
        Dimension landscapeDisplaySpace = _deviceUtils.getLandscapeDisplaySpace();
        Orientation defaultOrientation = _deviceUtils.getDefaultOrientation();

        for (FolioDescriptor folio : folios) {
            // filter the duplicates renditions from candidates.
            issueId = folio.issueId;

            // if assets is from stage, issueId needs to be updated.
            if (_folioDescriptorUtils.isStage(folio)) {
                // Stage folios that share an issueId but differ in subpath get separate keys, so
                // they never compete as renditions of one issue. For example, issueId "a" with
                // subpath "b" gives key "a_b".
                issueId = issueId + "_" + folio.subpath;
            }
            if ((folioDescriptor = filteredFolios.get(issueId)) == null) {
                // First appearance of this folio
                filteredFolios.put(issueId, folio);
                continue;
            }

            // A viewable folio is never replaced, not even by another viewable one, so the first
            // viewable folio in input order wins.
            if (_folioDescriptorUtils.isViewable(folioDescriptor)) {
                // filteredFolios contains a viewable asset, keep this asset
                continue;
            }
            // A viewable folio replaces a non-viewable one however well either fits the display.
            if (_folioDescriptorUtils.isViewable(folio)) {
                filteredFolios.put(issueId, folio);
                continue;
            } else {
                // neither the asset contained in filteredFolios nor the current
                // folio is viewable, choose which asset will be the best
                // rendition to display.
                int folio_is_better = compareFolioRenditions(folio,
                        folioDescriptor, portraitDisplaySpace,
                        landscapeDisplaySpace, defaultOrientation);
                // the current rendition is the better one, choose it and add
                // it to filteredFolios.
                if (folio_is_better > 0)
                    filteredFolios.put(issueId, folio);
                else if (folio_is_better == 0) {
                    // Tie-break on date: a dated folio beats an undated one and the earlier date
                    // wins. When the current folio has no date, or both dates are equal, the
                    // stored folio stays.
                    Date folioDate = folio.date;
                    Date folioDescriptorDate = folioDescriptor.date;
                    if ((folioDate != null && folioDescriptorDate == null)
                            || (folioDate != null && folioDescriptorDate != null && folioDate
                                    .before(folioDescriptorDate))) {
                        filteredFolios.put(issueId, folio);
                    }
                }
            }

        }
        // Only one folio per key survives, so the result is never longer than the input. An empty
        // input gives an empty list.
        return new ArrayList<FolioDescriptor>(filteredFolios.values());
    }

    /**
     * @param f
     * @return
     */
    protected Integer getFolioPixelCount(FolioDescriptor f) {

        // Requires targetDimensions to be non-null.
        TargetDimension dim = f.targetDimensions;
        int narrowDimension = dim.narrowDimension;
        int wideDimension = dim.wideDimension;

        // For example, 768 x 1024 gives 786432.
        return narrowDimension * wideDimension;
    }

    /**
     * @param f
     * @return
     */
    protected Map<Orientation, Integer> largerThanDisplaySpace(
            FolioDescriptor f, Dimension portraitDisplaySpace,
            Dimension landscapeDisplaySpace) {
        // Each orientation maps to 1 if the folio covers the display in that orientation,
        // otherwise 0. Summing both gives 0 to 2, and unsupported orientations stay at 0.
        Map<Orientation, Integer> result = new HashMap<Orientation, Integer>();
        result.put(Orientation.LANDSCAPE, 0);
        result.put(Orientation.PORTRAIT, 0);

        SupportedOrientations supportedOrientations = _folioDescriptorUtils
                .evaluateSupportedOrientations(f);
        TargetDimension dim = f.targetDimensions;

        boolean match = false;
        // A null supported-orientations value is treated like BOTH.
        if ((supportedOrientations == null)
                || (supportedOrientations == SupportedOrientations.BOTH)
                || (supportedOrientations == SupportedOrientations.PORTRAIT_ONLY)) {
            // Portrait compares the narrow side with the display width and the wide side with the
            // height. Because the test is >=, an exact fit also counts as larger.
            match = ((dim.narrowDimension >= portraitDisplaySpace.width) && (dim.wideDimension >= portraitDisplaySpace.height));
            if (match)
                result.put(Orientation.PORTRAIT, 1);
        }

        if ((supportedOrientations == null)
                || (supportedOrientations == SupportedOrientations.BOTH)
                || (supportedOrientations == SupportedOrientations.LANDSCAPE_ONLY)) {
            // In landscape the narrow side runs along the display height and the wide side along
            // the width.
            match = ((dim.narrowDimension >= landscapeDisplaySpace.height) && (dim.wideDimension >= landscapeDisplaySpace.width));
            if (match)
                result.put(Orientation.LANDSCAPE, 1);
        }

        return result;
    }

    /**
     * Return the letterbox area for each orientation; unsupported orientations
     * get Integer.MAX_VALUE.
     * 
     * @param f
     * @return
     */
    protected Map<Orientation, Integer> getFolioLetterBoxArea(
            FolioDescriptor f, Dimension portraitDisplaySpace,
            Dimension landscapeDisplaySpace) {

        // An unsupported orientation keeps MAX_VALUE. Since the smaller letterbox wins, it always
        // loses to a supported orientation.
        Map<Orientation, Integer> result = new HashMap<Orientation, Integer>();
        result.put(Orientation.LANDSCAPE, Integer.MAX_VALUE);
        result.put(Orientation.PORTRAIT, Integer.MAX_VALUE);

        SupportedOrientations supportedOrientations = _folioDescriptorUtils
                .evaluateSupportedOrientations(f);
        TargetDimension dim = f.targetDimensions;

        if ((supportedOrientations == null)
                || (supportedOrientations == SupportedOrientations.BOTH)
                || (supportedOrientations == SupportedOrientations.PORTRAIT_ONLY)) {
            // assume portrait, dim.wideDimension is the height
            int ph = portraitDisplaySpace.height;
            // Scale the folio to full display height. If that is too wide, fit to width instead,
            // which letterboxes top and bottom. For example, a 768x1024 folio on an 800x1280
            // portrait display gives pw = 960 > 800, then h = 1066 and area = (1280-1066)*800 =
            // 171200. A zero dimension does not throw: the float division gives infinity or NaN,
            // which the int cast turns into Integer.MAX_VALUE or 0.
            int pw = (int) (((float) dim.narrowDimension * ph) / dim.wideDimension);
            int area = 0;
            if (pw > portraitDisplaySpace.width) {
                int w = portraitDisplaySpace.width;
                int h = (int) (((float) dim.wideDimension * w) / dim.narrowDimension);
                area = (portraitDisplaySpace.height - h) * w;
            } else
                area = (portraitDisplaySpace.width - pw) * ph;

            result.put(Orientation.PORTRAIT, area);
        }

        if ((supportedOrientations == null)
                || (supportedOrientations == SupportedOrientations.BOTH)
                || (supportedOrientations == SupportedOrientations.LANDSCAPE_ONLY)) {
            int ph = landscapeDisplaySpace.height;
            // Same as portrait, but the wide side runs along the display width.
            int pw = (int) (((float) dim.wideDimension * ph) / dim.narrowDimension);
            int area = 0;
            if (pw > landscapeDisplaySpace.width) {
                int w = landscapeDisplaySpace.width;
                int h = (int) (((float) dim.narrowDimension * w) / dim.wideDimension);
                area = (landscapeDisplaySpace.height - h) * w;
            } else
                area = (landscapeDisplaySpace.width - pw) * ph;

            result.put(Orientation.LANDSCAPE, area);
        }
        return result;
    }

    /**
     * @param f
     * @param portraitDisplaySpace
     * @param landscapeDisplaySpace
     * @param defaultOrientation
     * @return
     */
    protected Map<Orientation, Integer> matchDisplaySpace(FolioDescriptor f,
            Dimension portraitDisplaySpace, Dimension landscapeDisplaySpace,
            Orientation defaultOrientation) {

        // Weight per orientation: 0 for no exact match, 1 for an exact match, 2 for an exact match
        // in the default orientation. For example, a 768x1024 folio on a 768x1024 portrait /
        // 1024x768 landscape display with default portrait sums to 2+1 = 3.
        Map<Orientation, Integer> result = new HashMap<Orientation, Integer>();
        result.put(Orientation.LANDSCAPE, 0);
        result.put(Orientation.PORTRAIT, 0);

        SupportedOrientations supportedOrientations = _folioDescriptorUtils
                .evaluateSupportedOrientations(f);
        TargetDimension dim = f.targetDimensions;

        boolean match = false;
        if ((supportedOrientations == null)
                || (supportedOrientations == SupportedOrientations.BOTH)
                || (supportedOrientations == SupportedOrientations.PORTRAIT_ONLY)) {
            match = (dim.narrowDimension == portraitDisplaySpace.width && dim.wideDimension == portraitDisplaySpace.height);
            if (match)
                result.put(Orientation.PORTRAIT,
                        (defaultOrientation == Orientation.PORTRAIT) ? 2 : 1);
        }

        if ((supportedOrientations == null)
                || (supportedOrientations == SupportedOrientations.BOTH)
                || (supportedOrientations == SupportedOrientations.LANDSCAPE_ONLY)) {
            match = (dim.narrowDimension == landscapeDisplaySpace.height && dim.wideDimension == landscapeDisplaySpace.width);
            if (match)
                result.put(Orientation.LANDSCAPE,
                        (defaultOrientation == Orientation.LANDSCAPE) ? 2 : 1);
        }

        return result;
    }

    /**
     * @param f1
     * @param f2
     * @param orientation
     * @return
     */
    protected int compareFolioRenditions(FolioDescriptor f1, FolioDescriptor f2,
            Dimension portraitDisplaySpace, Dimension landscapeDisplaySpace,
            Orientation orientation) {
        // A positive result means f1 is the better rendition, a negative one means f2 is, and 0
        // means a tie. orientation is the device's default orientation.
        int result = 0;

        Integer displaySpace1 = 0;
        Integer displaySpace2 = 0;
        // An exact match in any orientation outranks every size-based rule below.
        Map<Orientation, Integer> display_f1Match = matchDisplaySpace(f1,
                portraitDisplaySpace, landscapeDisplaySpace, orientation);
        displaySpace1 = display_f1Match.get(Orientation.PORTRAIT)
                + display_f1Match.get(Orientation.LANDSCAPE);
        Map<Orientation, Integer> display_f2Match = matchDisplaySpace(f2,
                portraitDisplaySpace, landscapeDisplaySpace, orientation);
        displaySpace2 = display_f2Match.get(Orientation.PORTRAIT)
                + display_f2Match.get(Orientation.LANDSCAPE);

        // match display space( and has greater weight.)
        if (displaySpace1 > 0 || displaySpace2 > 0)
            result = displaySpace1.compareTo(displaySpace2);
        else {
            // Does not match display space in either orientation
            Integer displaySpacelarger1 = 0;
            Integer displaySpacelarger2 = 0;
            Map<Orientation, Integer> display_f1larger = largerThanDisplaySpace(
                    f1, portraitDisplaySpace, landscapeDisplaySpace);
            displaySpacelarger1 = display_f1larger.get(Orientation.PORTRAIT)
                    + display_f1larger.get(Orientation.LANDSCAPE);
            Map<Orientation, Integer> display_f2larger = largerThanDisplaySpace(
                    f2, portraitDisplaySpace, landscapeDisplaySpace);
            displaySpacelarger2 = display_f2larger.get(Orientation.PORTRAIT)
                    + display_f2larger.get(Orientation.LANDSCAPE);

            // If both counts are nonzero, they are not compared with each other: 1 against 2 goes
            // straight to the letterbox rule. If both are 0, the larger pixel count wins.
            if (displaySpacelarger1 * displaySpacelarger2 == 0) {
                // at least one candidate is not larger than the display space
                if (displaySpacelarger1 != displaySpacelarger2)
                    result = displaySpacelarger1
                            .compareTo(displaySpacelarger2);
                else
                    // compare total rendition size
                    result = getFolioPixelCount(f1)
                            .compareTo(getFolioPixelCount(f2));

            } else {
                // both candidates are larger than the display space
                Map<Orientation, Integer> display_f1LetterBox = getFolioLetterBoxArea(
                        f1, portraitDisplaySpace, landscapeDisplaySpace);
                // The letterbox in the default orientation is checked first. The result is negated
                // so that a smaller area for f1 gives a positive value.
                Integer LetterBoxArea1 = display_f1LetterBox.get(orientation);

                Map<Orientation, Integer> display_f2LetterBox = getFolioLetterBoxArea(
                        f2, portraitDisplaySpace, landscapeDisplaySpace);
                Integer LetterBoxArea2 = display_f2LetterBox.get(orientation);

                // always select the thinner(smaller) letterbox
                result = -LetterBoxArea1.compareTo(LetterBoxArea2);
                if (result == 0) {
                    // if letterbox area is same, compare the letterbox area
                    // in the other orientation.
                    Orientation otherOrientation = (orientation == Orientation.PORTRAIT) ? Orientation.LANDSCAPE
                            : Orientation.PORTRAIT;
                    // If both orientations tie, the result stays 0 and the caller falls back to
                    // the folio dates.
                    LetterBoxArea1 = display_f1LetterBox.get(otherOrientation);
                    LetterBoxArea2 = display_f2LetterBox.get(otherOrientation);
                    result = -LetterBoxArea1.compareTo(LetterBoxArea2);
                }
            }
        }
        return result;
    }
}
