/*
 * Turns Folio.xml files into descriptors by walking a pull parser depth first.
 * readTopLevelFolioXml fills a FolioDescriptor from the folio element and its article list, then
 * hands it with the local root folder to the injected FolioFactory. readArticleFolioXml fills an
 * ArticleDescriptor with tiles per orientation and a tree of overlays, each overlay carrying its
 * click bindings and their actions. Every private reader expects the parser on its element's start
 * tag and leaves it past that element's end, so callers can loop on nextTag. Each format error
 * becomes a FolioReaderException that names the current line, and the reader keeps no per-call
 * state.
 */
package com.adobe.dps.contentviewer.foliomodel.parser;

import android.graphics.PointF;
import android.graphics.Rect;
import android.net.Uri;

import com.adobe.dps.contentviewer.debug.log.DpsLog;
import com.adobe.dps.contentviewer.debug.log.DpsLogCategory;
import com.adobe.dps.contentviewer.foliomodel.Asset;
import com.adobe.dps.contentviewer.foliomodel.AudioOverlay;
import com.adobe.dps.contentviewer.foliomodel.BaseOverlayAction;
import com.adobe.dps.contentviewer.foliomodel.ButtonOverlay;
import com.adobe.dps.contentviewer.foliomodel.Dimension;
import com.adobe.dps.contentviewer.foliomodel.HtmlAsset;
import com.adobe.dps.contentviewer.foliomodel.HyperlinkOverlay;
import com.adobe.dps.contentviewer.foliomodel.ImageOverlay;
import com.adobe.dps.contentviewer.foliomodel.ImagePanOverlay;
import com.adobe.dps.contentviewer.foliomodel.ImageSequenceOverlay;
import com.adobe.dps.contentviewer.foliomodel.LayoutType;
import com.adobe.dps.contentviewer.foliomodel.MultiStateOverlay;
import com.adobe.dps.contentviewer.foliomodel.OnEventOverlayBinding;
import com.adobe.dps.contentviewer.foliomodel.OpenLinkAction;
import com.adobe.dps.contentviewer.foliomodel.Overlay;
import com.adobe.dps.contentviewer.foliomodel.OverlayAction;
import com.adobe.dps.contentviewer.foliomodel.OverlayActionGroup;
import com.adobe.dps.contentviewer.foliomodel.PdfAsset;
import com.adobe.dps.contentviewer.foliomodel.RasterAsset;
import com.adobe.dps.contentviewer.foliomodel.ScrollableFrameOverlay;
import com.adobe.dps.contentviewer.foliomodel.SleepOverlayAction;
import com.adobe.dps.contentviewer.foliomodel.SupportedOrientations;
import com.adobe.dps.contentviewer.foliomodel.TargetDimension;
import com.adobe.dps.contentviewer.foliomodel.Tile;
import com.adobe.dps.contentviewer.foliomodel.VideoOverlay;
import com.adobe.dps.contentviewer.foliomodel.WebviewOverlay;
import com.adobe.dps.contentviewer.model.Folio;
import com.adobe.dps.contentviewer.model.FolioFactory;
import com.adobe.dps.contentviewer.model.vo.ArticleDescriptor;
import com.adobe.dps.contentviewer.model.vo.FolioDescriptor;
import com.adobe.dps.contentviewer.utils.BaseXmlParser;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Reads the Folio.xml files of a folio folder: the folio's own (its metadata and its articles, in
 * order) and each article's (its pages per orientation and its overlays). The README describes the
 * format. Anything a Folio.xml misstates is refused with a FolioReaderException; elements and
 * attributes the reader does not know are ignored. Each method closes its stream.
 */
@Singleton
public class FolioXmlReader extends BaseXmlParser {

    /**
     * The only field; all parsing state lives in locals and the parser, so calls share nothing but
     * this factory.
     */
    private final FolioFactory _folioFactory;

    @Inject
    public FolioXmlReader(FolioFactory folioFactory) {
        _folioFactory = folioFactory;
    }

    // ////////////////////////
    // The folio's Folio.xml
    // ////////////////////////

    /**
     * Reads the folio's Folio.xml into a new folio whose articles are those listed, in order, each
     * in the sub-folder of root named by its id.
     *
     * @param root the folio folder; only a file (or scheme-less) uri gives the folio a root
     */
    public Folio readTopLevelFolioXml(InputStream in, Uri root) throws FolioReaderException {
        // Declared outside the try so the descriptor is still usable after the finally block has
        // closed the stream.
        FolioDescriptor descriptor;
        try {
            XmlPullParser parser = createParser(in);
            // nextTag moves to the first start tag; requireStart then insists it is <folio>.
            parser.nextTag();
            requireStart(parser, "folio");
            descriptor = readFolioElement(parser);
        } catch (XmlPullParserException e) {
            // Parser errors, such as a document that ends early, become FolioReaderException so
            // callers handle a single checked type.
            throw new FolioReaderException("Folio.xml is not well-formed: " + e.getMessage(), e);
        } catch (IOException e) {
            throw new FolioReaderException("Folio.xml could not be read", e);
        } finally {
            // Closing in finally covers success and both failure paths; close drops its own
            // IOException so it never hides the error being thrown.
            close(in);
        }

        File rootFolder = null;
        if (root != null && (root.getScheme() == null || "file".equals(root.getScheme())) && root.getPath() != null) {
            rootFolder = new File(root.getPath());
        }
        DpsLog.d(DpsLogCategory.FOLIO_PROCESSING, "Read folio %s with %d articles from %s", descriptor.id, descriptor.articleDescriptors.size(), root);
        return _folioFactory.createFolio(descriptor, rootFolder);
    }

    private FolioDescriptor readFolioElement(XmlPullParser parser) throws XmlPullParserException, IOException, FolioReaderException {
        FolioDescriptor descriptor = new FolioDescriptor();
        // Only id is required; the other attributes may be absent, but one that is present and
        // malformed (a version that is not a number, a date not written YYYY-MM-DD) throws.
        descriptor.id = requiredAttribute(parser, "id");
        descriptor.productId = parser.getAttributeValue(null, "productId");
        descriptor.magazineTitle = parser.getAttributeValue(null, "magazineTitle");
        descriptor.folioNumber = parser.getAttributeValue(null, "folioNumber");
        descriptor.description = parser.getAttributeValue(null, "description");
        descriptor.date = dateAttribute(parser, "date");
        descriptor.version = intAttribute(parser, "version");
        descriptor.isFree = booleanAttribute(parser, "free");
        descriptor.orientations = orientationAttribute(parser);
        descriptor.targetDimensions = dimensionsAttribute(parser);
        // binding decides page order later in readArticleFolioXml; anything but exactly left or
        // right is refused, and an absent binding leaves isRightBinding as the descriptor had it.
        String binding = parser.getAttributeValue(null, "binding");
        if (binding != null) {
            if (!binding.equals("left") && !binding.equals("right")) {
                throw error(parser, "binding must be left or right, not " + binding);
            }
            descriptor.isRightBinding = binding.equals("right");
        }

        // Ids seen so far; each article lives in the sub-folder named by its id, so a repeated id
        // would point two entries at one folder and is refused.
        Set<String> ids = new HashSet<String>();
        // nextTag returns START_TAG for each child and END_TAG at </folio>, which ends the loop;
        // non-whitespace text between children makes it throw.
        while (parser.nextTag() == XmlPullParser.START_TAG) {
            if (parser.getName().equals("article")) {
                ArticleDescriptor article = new ArticleDescriptor();
                article.id = requiredAttribute(parser, "id");
                if (!ids.add(article.id)) {
                    throw error(parser, "article " + article.id + " is listed twice");
                }
                descriptor.articleDescriptors.add(article);
            }
            // Runs for article elements too, moving past their end tag so the next nextTag lands
            // on a sibling; an article's own children are not read here.
            skipTag(parser);
        }
        // A folio with no article element, or only unknown children, is refused; at this point the
        // line number is that of </folio>.
        if (descriptor.articleDescriptors.isEmpty()) {
            throw error(parser, "folio " + descriptor.id + " lists no article");
        }
        return descriptor;
    }

    // ////////////////////////
    // An article's Folio.xml
    // ////////////////////////

    /**
     * Reads an article's Folio.xml. Files it names are resolved against root, the article folder.
     * When the folio is bound on the right, the pages of a horizontal layout, written in reading
     * order, are returned left to right, i.e. reversed.
     */
    public ArticleDescriptor readArticleFolioXml(InputStream in, File root, boolean isRightBinding) throws FolioReaderException {
        try {
            XmlPullParser parser = createParser(in);
            parser.nextTag();
            requireStart(parser, "article");
            // readArticleElement returns with the parser on </article>; nothing after it is read.
            return readArticleElement(parser, root, isRightBinding);
        } catch (XmlPullParserException e) {
            throw new FolioReaderException("Article Folio.xml in " + root + " is not well-formed: " + e.getMessage(), e);
        } catch (IOException e) {
            throw new FolioReaderException("Article Folio.xml in " + root + " could not be read", e);
        } finally {
            close(in);
        }
    }

    private ArticleDescriptor readArticleElement(XmlPullParser parser, File root, boolean isRightBinding) throws XmlPullParserException, IOException, FolioReaderException {
        ArticleDescriptor descriptor = new ArticleDescriptor();
        String id = parser.getAttributeValue(null, "id");
        // Without an id attribute the article takes its folder's name, e.g. a root of
        // /data/folio/intro gives the id intro.
        descriptor.id = id != null ? id : root.getName();
        descriptor.title = parser.getAttributeValue(null, "title");
        descriptor.description = parser.getAttributeValue(null, "description");
        descriptor.author = parser.getAttributeValue(null, "author");
        descriptor.kicker = parser.getAttributeValue(null, "kicker");
        descriptor.tocThumbnail = parser.getAttributeValue(null, "tocThumbnail");
        // The Boolean overload is used here, so an absent attribute gives null rather than false,
        // while any value other than true or false throws.
        descriptor.isAdvertisement = booleanAttribute(parser, "advertisement");
        descriptor.hideFromToc = booleanAttribute(parser, "hideFromToc");
        descriptor.isTrustedContent = booleanAttribute(parser, "trusted");
        descriptor.alwaysDisplayOverlays = booleanAttribute(parser, "alwaysDisplayOverlays");
        descriptor.enableZooming = booleanAttribute(parser, "enableZooming");
        descriptor.targetDimensions = dimensionsAttribute(parser);
        // Kept apart from descriptor.orientations: it can only be checked against the orientations
        // that really have pages once every child has been read.
        SupportedOrientations declared = orientationAttribute(parser);

        // Shared by every <overlays> element, so several such elements append to one list in
        // document order.
        List<Overlay> overlays = new ArrayList<Overlay>();
        while (parser.nextTag() == XmlPullParser.START_TAG) {
            String name = parser.getName();
            if (name.equals("portrait") || name.equals("landscape")) {
                boolean portrait = name.equals("portrait");
                // A second <portrait> or <landscape> would replace the first set of pages, so it
                // is refused instead.
                if ((portrait ? descriptor.portraitTiles : descriptor.landscapeTiles) != null) {
                    throw error(parser, "article has two " + name + " elements");
                }
                // Both attributes must be read here, before readTiles moves the parser off this
                // start tag.
                LayoutType layout = layoutAttribute(parser);
                Boolean smoothScrolling = booleanAttribute(parser, "smoothScrolling");
                List<Tile> tiles = readTiles(parser, root);
                // Right-bound horizontal pages are written right to left; reversing lays them out
                // left to right, e.g. tiles A, B, C become C, B, A. Vertical layouts and
                // left-bound folios keep document order.
                if (isRightBinding && layout == LayoutType.HORIZONTAL) {
                    Collections.reverse(tiles);
                }
                if (portrait) {
                    descriptor.portraitTiles = tiles;
                    descriptor.portraitLayoutPolicy = layout;
                    // An absent smoothScrolling means false.
                    descriptor.portraitSmoothScrolling = smoothScrolling != null ? smoothScrolling : Boolean.FALSE;
                } else {
                    descriptor.landscapeTiles = tiles;
                    descriptor.landscapeLayoutPolicy = layout;
                    descriptor.landscapeSmoothScrolling = smoothScrolling != null ? smoothScrolling : Boolean.FALSE;
                }
            } else if (name.equals("overlays")) {
                readOverlays(parser, root, overlays);
            } else {
                skipTag(parser);
            }
        }

        // present records which orientations got tiles: portrait alone gives PORTRAIT_ONLY,
        // landscape alone LANDSCAPE_ONLY, both BOTH.
        SupportedOrientations present = SupportedOrientations.NONE;
        if (descriptor.portraitTiles != null) {
            present = SupportedOrientations.PORTRAIT_ONLY;
        }
        if (descriptor.landscapeTiles != null) {
            present = present == SupportedOrientations.NONE ? SupportedOrientations.LANDSCAPE_ONLY : SupportedOrientations.BOTH;
        }
        if (present == SupportedOrientations.NONE) {
            throw error(parser, "article " + descriptor.id + " has no pages");
        }
        // The intersection equals declared only when every declared orientation has pages.
        // Example: declared BOTH with only portrait tiles gives PORTRAIT_ONLY, not BOTH, and
        // throws; declared PORTRAIT_ONLY with both sets present passes.
        if (declared != null && SupportedOrientations.lowestCommonSupportedOrientation(declared, present) != declared) {
            throw error(parser, "article " + descriptor.id + " is declared " + declared + " but has pages only for " + present);
        }
        // Without an orientation attribute the article supports exactly the orientations it has
        // pages for.
        descriptor.orientations = declared != null ? declared : present;

        // These flags come from a recursive search, so media nested in a scrollable frame or in a
        // state of a multi-state overlay counts as well.
        descriptor.hasVideo = containsKind(overlays, VideoOverlay.class);
        descriptor.hasAudio = containsKind(overlays, AudioOverlay.class);
        descriptor.hasSlideshow = containsKind(overlays, MultiStateOverlay.class);
        descriptor.overlays = overlays;
        return descriptor;
    }

    /**
     * Called with the parser on <portrait> or <landscape>; returns with it on that element's end
     * tag and the tiles in document order.
     */
    private List<Tile> readTiles(XmlPullParser parser, File root) throws XmlPullParserException, IOException, FolioReaderException {
        List<Tile> tiles = new ArrayList<Tile>();
        while (parser.nextTag() == XmlPullParser.START_TAG) {
            if (!parser.getName().equals("tile")) {
                skipTag(parser);
                continue;
            }
            Asset content = null;
            Asset thumbnail = null;
            // readAsset leaves the parser on the child's start tag and the skipTag below moves
            // past it, also past children of other names; a second content or thumbnail replaces
            // the first.
            while (parser.nextTag() == XmlPullParser.START_TAG) {
                String name = parser.getName();
                if (name.equals("content")) {
                    content = readAsset(parser, root);
                } else if (name.equals("thumbnail")) {
                    thumbnail = readAsset(parser, root);
                }
                skipTag(parser);
            }
            // A thumbnail is optional; content is not.
            if (content == null) {
                throw error(parser, "tile without content");
            }
            // A PDF page is shown over its raster thumbnail (ContentFactory.contentForPdfAsset).
            if (content instanceof PdfAsset && !(thumbnail instanceof RasterAsset)) {
                // Example: .pdf content with a .jpg thumbnail passes, while no thumbnail or a .pdf
                // thumbnail throws.
                throw error(parser, "PDF tile without an image thumbnail");
            }
            tiles.add(new Tile(content, thumbnail));
        }
        if (tiles.isEmpty()) {
            // The parser is now on the end tag, so getName gives portrait or landscape for the
            // message.
            throw error(parser, "<" + parser.getName() + "> holds no tile");
        }
        return tiles;
    }

    // ////////////////////////
    // Overlays
    // ////////////////////////

    private void readOverlays(XmlPullParser parser, File root, List<Overlay> overlays) throws XmlPullParserException, IOException, FolioReaderException {
        // Loops until the end tag of the enclosing element, so it serves both <overlays> and a
        // multi-state <state>; overlays of unknown type come back null and are dropped.
        while (parser.nextTag() == XmlPullParser.START_TAG) {
            if (parser.getName().equals("overlay")) {
                Overlay overlay = readOverlay(parser, root);
                if (overlay != null) {
                    overlays.add(overlay);
                }
            } else {
                skipTag(parser);
            }
        }
    }

    /**
     * Reads an overlay element through its end tag; returns null (and logs) for a type this reader
     * does not know.
     */
    private Overlay readOverlay(XmlPullParser parser, File root) throws XmlPullParserException, IOException, FolioReaderException {
        // id and type are required before anything else, so even an overlay of unknown type must
        // carry both.
        String id = requiredAttribute(parser, "id");
        String typeName = requiredAttribute(parser, "type");
        OverlayType type = OverlayType.fromXmlName(typeName);
        // A null type means the name is not mapped; the whole element, children included, is
        // skipped and the caller drops it.
        if (type == null) {
            DpsLog.w(DpsLogCategory.FOLIO_PROCESSING, "Skipping overlay %s of unknown type %s", id, typeName);
            skipTag(parser);
            return null;
        }

        Overlay overlay;
        // Each case reads only the attributes of its kind; child elements are handled afterwards
        // by readOverlayChild.
        switch (type) {
            case IMAGE:
                overlay = new ImageOverlay(id);
                break;
            case IMAGE_PAN: {
                ImagePanOverlay pan = new ImagePanOverlay(id);
                Float x = floatAttribute(parser, "anchorX");
                Float y = floatAttribute(parser, "anchorY");
                // A missing anchor coordinate defaults to 0, the left or top edge of the bounds.
                pan.anchorPoint = new PointF(x != null ? x : 0f, y != null ? y : 0f);
                overlay = pan;
                break;
            }
            case HYPERLINK: {
                HyperlinkOverlay link = new HyperlinkOverlay(id);
                // The link uri is kept as written and not resolved against the article folder,
                // unlike the up and down images below.
                link.uri = Uri.parse(requiredAttribute(parser, "uri"));
                link.requestNavigationConfirmation = booleanAttribute(parser, "confirm", false);
                link.openInApplication = booleanAttribute(parser, "openInApp", false);
                link.upStateAssetUri = fileUriAttribute(parser, "upImage", root);
                link.downStateAssetUri = fileUriAttribute(parser, "downImage", root);
                overlay = link;
                break;
            }
            case BUTTON:
                overlay = new ButtonOverlay(id);
                break;
            case MULTI_STATE: {
                MultiStateOverlay multi = new MultiStateOverlay(id);
                // Defaults are the first state, an interval of 0 and one pass; a negative loop
                // repeats forever.
                multi.initialStateIndex = intAttribute(parser, "initialState", 0);
                multi.slideshowIntervalMs = intAttribute(parser, "interval", 0);
                multi.loopCount = intAttribute(parser, "loop", 1);
                overlay = multi;
                break;
            }
            case WEBVIEW: {
                WebviewOverlay web = new WebviewOverlay(id);
                // A relative uri becomes a file uri inside the article folder; one with a scheme,
                // such as http, is kept.
                web.uri = resolve(requiredAttribute(parser, "uri"), root);
                web.scaleContentToFit = booleanAttribute(parser, "scaleToFit", false);
                web.useTransparentBackground = booleanAttribute(parser, "transparent", false);
                // interactive defaults to true, like the field's own default.
                web.userInteractionEnabled = booleanAttribute(parser, "interactive", true);
                web.isTrustedContent = booleanAttribute(parser, "trusted", false);
                overlay = web;
                break;
            }
            case VIDEO: {
                VideoOverlay video = new VideoOverlay(id);
                video.uri = resolve(requiredAttribute(parser, "uri"), root);
                // Controls are shown unless controls is exactly false.
                video.showControls = booleanAttribute(parser, "controls", true);
                overlay = video;
                break;
            }
            case AUDIO: {
                AudioOverlay audio = new AudioOverlay(id);
                audio.uri = resolve(requiredAttribute(parser, "uri"), root);
                overlay = audio;
                break;
            }
            case SCROLLABLE_FRAME:
                overlay = new ScrollableFrameOverlay(id);
                break;
            case IMAGE_SEQUENCE: {
                ImageSequenceOverlay sequence = new ImageSequenceOverlay(id);
                // Passing the field's value keeps fps at 10 when the attribute is absent.
                sequence.fps = intAttribute(parser, "fps", sequence.fps);
                sequence.loop = booleanAttribute(parser, "loop", false);
                overlay = sequence;
                break;
            }
            default:
                // A type that fromXmlName maps but this switch does not build fails the whole
                // file, unlike an unmapped type, which is skipped.
                throw error(parser, "overlay type " + typeName + " cannot be placed in an article");
        }
        // Attributes shared by every kind are read while the parser is still on the overlay's
        // start tag, before the child loop moves it.
        overlay.contentDescriptionForAutomation = parser.getAttributeValue(null, "description");
        overlay.autoStart = booleanAttribute(parser, "autoStart", false);
        overlay.autoStartDelay = intAttribute(parser, "autoStartDelay", 0);

        // Bounds and bindings apply to every kind; any other child goes to readOverlayChild, and
        // what it does not claim is skipped.
        while (parser.nextTag() == XmlPullParser.START_TAG) {
            String name = parser.getName();
            if (name.equals("portraitBounds")) {
                // readRect leaves the parser on the bounds element, so skipTag moves past it; a
                // repeated bounds element replaces the earlier rect.
                overlay.portraitBounds = readRect(parser);
                skipTag(parser);
            } else if (name.equals("landscapeBounds")) {
                overlay.landscapeBounds = readRect(parser);
                skipTag(parser);
            } else if (name.equals("binding")) {
                // readBinding consumes through the binding's end tag itself, so no skipTag
                // follows.
                overlay.bindings.add(readBinding(parser));
            } else if (!readOverlayChild(parser, overlay, name, root)) {
                skipTag(parser);
            }
        }
        return overlay;
    }

    /**
     * Reads a child element particular to the overlay's kind, through its end tag.
     *
     * @return false if the element is not one of the kind's (the parser has not moved)
     */
    private boolean readOverlayChild(XmlPullParser parser, Overlay overlay, String name, File root) throws XmlPullParserException, IOException, FolioReaderException {
        // Image and pan overlays share the names portraitAsset and landscapeAsset; the instanceof
        // chain decides which fields receive them.
        if (overlay instanceof ImageOverlay) {
            ImageOverlay image = (ImageOverlay) overlay;
            if (name.equals("portraitAsset")) {
                image.portraitAsset = readAssetElement(parser, root);
            } else if (name.equals("landscapeAsset")) {
                image.landscapeAsset = readAssetElement(parser, root);
            } else if (name.equals("portraitThumbnail")) {
                image.portraitPdfThumbnail = readAssetElement(parser, root);
            } else if (name.equals("landscapeThumbnail")) {
                image.landscapePdfThumbnail = readAssetElement(parser, root);
            } else {
                return false;
            }
        } else if (overlay instanceof ImagePanOverlay) {
            ImagePanOverlay pan = (ImagePanOverlay) overlay;
            if (name.equals("portraitAsset")) {
                pan.portraitAsset = readAssetElement(parser, root);
            } else if (name.equals("landscapeAsset")) {
                pan.landscapeAsset = readAssetElement(parser, root);
            } else if (name.equals("portraitViewport")) {
                // A viewport rect is read like bounds, with x and y defaulting to 0, but is in
                // asset pixels.
                pan.portraitInitialViewport = readRect(parser);
                skipTag(parser);
            } else if (name.equals("landscapeViewport")) {
                pan.landscapeInitialViewport = readRect(parser);
                skipTag(parser);
            } else {
                return false;
            }
        } else if (overlay instanceof ButtonOverlay) {
            ButtonOverlay button = (ButtonOverlay) overlay;
            if (name.equals("portraitNormal")) {
                button.portraitNormalAsset = readAssetElement(parser, root);
            } else if (name.equals("landscapeNormal")) {
                button.landscapeNormalAsset = readAssetElement(parser, root);
            } else if (name.equals("portraitDown")) {
                button.portraitDownAsset = readAssetElement(parser, root);
            } else if (name.equals("landscapeDown")) {
                button.landscapeDownAsset = readAssetElement(parser, root);
            } else {
                return false;
            }
        } else if (overlay instanceof AudioOverlay) {
            AudioOverlay audio = (AudioOverlay) overlay;
            if (name.equals("playImage")) {
                audio.playAsset = readAssetElement(parser, root);
            } else if (name.equals("pauseImage")) {
                audio.pauseAsset = readAssetElement(parser, root);
            } else {
                return false;
            }
        } else if (overlay instanceof ImageSequenceOverlay && name.equals("image")) {
            ((ImageSequenceOverlay) overlay).images.add(readAssetElement(parser, root));
        } else if (overlay instanceof MultiStateOverlay && name.equals("state")) {
            // States are appended in document order, which initialStateIndex counts in; each
            // state's overlays go through readOverlays, so any overlay kind, even another
            // multi-state one, may sit in a state.
            MultiStateOverlay.State state = new MultiStateOverlay.State(requiredAttribute(parser, "id"));
            readOverlays(parser, root, state.overlays);
            ((MultiStateOverlay) overlay).states.add(state);
        } else if (overlay instanceof ScrollableFrameOverlay && name.equals("contentSize")) {
            ((ScrollableFrameOverlay) overlay).contentSize = new Dimension(requiredPositiveInt(parser, "width"), requiredPositiveInt(parser, "height"));
            // Both sides of contentSize must be positive; the element is then skipped past.
            skipTag(parser);
        } else if (overlay instanceof ScrollableFrameOverlay && name.equals("overlay")) {
            // A frame's children are overlay elements placed directly inside it, read recursively;
            // unknown types are dropped as at the top level.
            Overlay child = readOverlay(parser, root);
            if (child != null) {
                ((ScrollableFrameOverlay) overlay).overlays.add(child);
            }
        } else {
            return false;
        }
        return true;
    }

    private OnEventOverlayBinding readBinding(XmlPullParser parser) throws XmlPullParserException, IOException, FolioReaderException {
        String event = requiredAttribute(parser, "event");
        // Only click bindings exist; any other event fails the whole Folio.xml rather than being
        // skipped.
        if (!event.equals("click")) {
            throw error(parser, "unknown binding event " + event);
        }
        OnEventOverlayBinding binding = new OnEventOverlayBinding(OnEventOverlayBinding.Type.CLICK);
        List<BaseOverlayAction> actions = readActions(parser);
        if (actions.isEmpty()) {
            throw error(parser, "binding without action");
        }
        // A single action is stored as it is; several are wrapped in a SEQUENCE group with
        // loopCount 1 so they run one after another in document order.
        if (actions.size() == 1) {
            binding.action = actions.get(0);
        } else {
            OverlayActionGroup sequence = new OverlayActionGroup(OverlayActionGroup.Type.SEQUENCE);
            sequence.actions.addAll(actions);
            binding.action = sequence;
        }
        return binding;
    }

    /**
     * Reads the action elements inside the current element, through its end tag.
     */
    private List<BaseOverlayAction> readActions(XmlPullParser parser) throws XmlPullParserException, IOException, FolioReaderException {
        // Called with the parser on the enclosing start tag; recursion into group elements builds
        // nested OverlayActionGroups.
        List<BaseOverlayAction> actions = new ArrayList<BaseOverlayAction>();
        while (parser.nextTag() == XmlPullParser.START_TAG) {
            String name = parser.getName();
            BaseOverlayAction action;
            if (name.equals("openLink")) {
                // The openLink uri is kept as written, not resolved against the article folder.
                action = new OpenLinkAction(Uri.parse(requiredAttribute(parser, "uri")), booleanAttribute(parser, "confirm", false), booleanAttribute(parser, "openInApp", false));
            } else if (name.equals("sleep")) {
                action = new SleepOverlayAction(requiredPositiveInt(parser, "ms"));
            } else if (name.equals("sequence") || name.equals("parallel")) {
                // The nested readActions call consumes through the group's end tag, which is why
                // this branch adds the group and continues past the shared skipTag at the bottom;
                // an empty group is accepted, unlike an empty binding.
                OverlayActionGroup group = new OverlayActionGroup(name.equals("sequence") ? OverlayActionGroup.Type.SEQUENCE : OverlayActionGroup.Type.PARALLEL);
                group.loopCount = intAttribute(parser, "loop", 1);
                group.actions.addAll(readActions(parser));
                actions.add(group);
                continue;
            } else if (name.equals("action")) {
                OverlayAction overlayAction = new OverlayAction(actionType(parser));
                overlayAction.target = parser.getAttributeValue(null, "target");
                overlayAction.stateId = parser.getAttributeValue(null, "state");
                // Only GO_TO_STATE requires a state attribute; target may be absent for every
                // type.
                if (overlayAction.type == OverlayAction.Type.GO_TO_STATE && overlayAction.stateId == null) {
                    throw error(parser, "goToState action without state");
                }
                action = overlayAction;
            } else {
                // An unknown action element is skipped without error, unlike an unknown event or
                // action type.
                skipTag(parser);
                continue;
            }
            // Read while the parser is still on the action's start tag, before skipTag moves past
            // it; groups set their own loopCount above.
            action.loopCount = intAttribute(parser, "loop", 1);
            actions.add(action);
            skipTag(parser);
        }
        return actions;
    }

    private OverlayAction.Type actionType(XmlPullParser parser) throws FolioReaderException {
        // Names must match exactly, case included, e.g. GoToState throws.
        String type = requiredAttribute(parser, "type");
        if (type.equals("play")) {
            return OverlayAction.Type.PLAY;
        } else if (type.equals("pause")) {
            return OverlayAction.Type.PAUSE;
        } else if (type.equals("toggle")) {
            return OverlayAction.Type.TOGGLE;
        } else if (type.equals("goToState")) {
            return OverlayAction.Type.GO_TO_STATE;
        } else if (type.equals("nextState")) {
            return OverlayAction.Type.NEXT_STATE;
        } else if (type.equals("previousState")) {
            return OverlayAction.Type.PREVIOUS_STATE;
        }
        throw error(parser, "unknown action type " + type);
    }

    /**
     * Depth-first search that returns on the first match; a multi-state overlay's states are
     * flattened into one list before recursing, so a video in a state of a slideshow inside a
     * frame is found two levels down.
     */
    private static boolean containsKind(List<Overlay> overlays, Class<? extends Overlay> kind) {
        for (Overlay overlay : overlays) {
            if (kind.isInstance(overlay)) {
                return true;
            }
            List<Overlay> children = null;
            if (overlay instanceof ScrollableFrameOverlay) {
                children = ((ScrollableFrameOverlay) overlay).overlays;
            } else if (overlay instanceof MultiStateOverlay) {
                children = new ArrayList<Overlay>();
                for (MultiStateOverlay.State state : ((MultiStateOverlay) overlay).states) {
                    children.addAll(state.overlays);
                }
            }
            if (children != null && containsKind(children, kind)) {
                return true;
            }
        }
        return false;
    }

    // ////////////////////////
    // Values
    // ////////////////////////

    /**
     * An asset from href, width and height on the current element, which is left unconsumed. The
     * kind comes from the file's extension: .pdf a PDF page, .html/.htm an HTML page, anything
     * else an image.
     */
    private Asset readAsset(XmlPullParser parser, File root) throws FolioReaderException {
        String href = requiredAttribute(parser, "href");
        // Width and height are required and positive before the href is resolved.
        Dimension size = new Dimension(requiredPositiveInt(parser, "width"), requiredPositiveInt(parser, "height"));
        Uri uri = resolve(href, root);
        String path = href.toLowerCase(Locale.ENGLISH);
        // The query part is cut before the extension test, e.g. Page1.PDF?v=2 becomes page1.pdf
        // and gives a PdfAsset, while page.svg gives a RasterAsset.
        int query = path.indexOf('?');
        if (query >= 0) {
            path = path.substring(0, query);
        }
        if (path.endsWith(".pdf")) {
            return new PdfAsset(uri, size);
        } else if (path.endsWith(".html") || path.endsWith(".htm")) {
            return new HtmlAsset(uri, size);
        }
        return new RasterAsset(uri, size);
    }

    /** readAsset, then through the element's end tag. */
    private Asset readAssetElement(XmlPullParser parser, File root) throws XmlPullParserException, IOException, FolioReaderException {
        Asset asset = readAsset(parser, root);
        skipTag(parser);
        return asset;
    }

    /** A rect from x, y, width and height on the current element, which is left unconsumed. */
    private Rect readRect(XmlPullParser parser) throws FolioReaderException {
        int x = intAttribute(parser, "x", 0);
        int y = intAttribute(parser, "y", 0);
        // x and y default to 0 and may be negative; width and height are required and positive.
        // Example: x=10, y=20, width=100, height=50 gives Rect(10, 20, 110, 70).
        return new Rect(x, y, x + requiredPositiveInt(parser, "width"), y + requiredPositiveInt(parser, "height"));
    }

    /** A path relative to the article folder, or an absolute uri kept as it is. */
    private static Uri resolve(String value, File root) {
        Uri uri = Uri.parse(value);
        if (uri.getScheme() == null && root != null) {
            uri = Uri.fromFile(new File(root, value));
        }
        return uri;
    }

    private static Uri fileUriAttribute(XmlPullParser parser, String name, File root) {
        String value = parser.getAttributeValue(null, name);
        // Absent gives null; a present value is resolved like any asset path.
        return value == null ? null : resolve(value, root);
    }

    private static String requiredAttribute(XmlPullParser parser, String name) throws FolioReaderException {
        String value = parser.getAttributeValue(null, name);
        // A blank or whitespace-only value counts as missing; the value returned is trimmed.
        if (value == null || value.trim().length() == 0) {
            throw error(parser, "<" + parser.getName() + "> lacks its " + name + " attribute");
        }
        return value.trim();
    }

    private static Integer intAttribute(XmlPullParser parser, String name) throws FolioReaderException {
        String value = parser.getAttributeValue(null, name);
        // Absent gives null so callers can tell a missing value from 0; spaces around the number
        // are allowed.
        if (value == null) {
            return null;
        }
        try {
            return Integer.valueOf(value.trim());
        } catch (NumberFormatException e) {
            throw error(parser, name + " must be a whole number, not " + value);
        }
    }

    private static int intAttribute(XmlPullParser parser, String name, int defaultValue) throws FolioReaderException {
        Integer value = intAttribute(parser, name);
        // The default applies only when the attribute is absent; a malformed value has already
        // thrown.
        return value != null ? value : defaultValue;
    }

    private static int requiredPositiveInt(XmlPullParser parser, String name) throws FolioReaderException {
        // requiredAttribute has already trimmed the value. A non-number is turned into 0, so bad
        // syntax and values such as 0 or -5 all reach the same error.
        String value = requiredAttribute(parser, name);
        int number;
        try {
            number = Integer.parseInt(value);
        } catch (NumberFormatException e) {
            number = 0;
        }
        if (number <= 0) {
            throw error(parser, "<" + parser.getName() + "> " + name + " must be a positive whole number, not " + value);
        }
        return number;
    }

    private static Float floatAttribute(XmlPullParser parser, String name) throws FolioReaderException {
        String value = parser.getAttributeValue(null, name);
        // Absent gives null; a value Float.valueOf rejects throws.
        if (value == null) {
            return null;
        }
        try {
            return Float.valueOf(value.trim());
        } catch (NumberFormatException e) {
            throw error(parser, name + " must be a number, not " + value);
        }
    }

    private static Boolean booleanAttribute(XmlPullParser parser, String name) throws FolioReaderException {
        String value = parser.getAttributeValue(null, name);
        if (value == null) {
            return null;
        }
        // Only the exact lowercase words count; TRUE, 1 or yes throw.
        if (value.equals("true")) {
            return Boolean.TRUE;
        } else if (value.equals("false")) {
            return Boolean.FALSE;
        }
        throw error(parser, name + " must be true or false, not " + value);
    }

    private static boolean booleanAttribute(XmlPullParser parser, String name, boolean defaultValue) throws FolioReaderException {
        // The default applies only when the attribute is absent.
        Boolean value = booleanAttribute(parser, name);
        return value != null ? value : defaultValue;
    }

    private static Date dateAttribute(XmlPullParser parser, String name) throws FolioReaderException {
        String value = parser.getAttributeValue(null, name);
        if (value == null) {
            return null;
        }
        // A new format per call, since SimpleDateFormat keeps parsing state; UTC gives midnight
        // UTC of the day, and non-lenient parsing makes 2013-02-30 throw instead of rolling into
        // March.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        format.setLenient(false);
        try {
            return format.parse(value.trim());
        } catch (ParseException e) {
            throw error(parser, name + " must be a date written YYYY-MM-DD, not " + value);
        }
    }

    private static SupportedOrientations orientationAttribute(XmlPullParser parser) throws FolioReaderException {
        String value = parser.getAttributeValue(null, "orientation");
        if (value == null) {
            return null;
        }
        // Values must match exactly; anything else throws instead of being ignored.
        if (value.equals("portrait")) {
            return SupportedOrientations.PORTRAIT_ONLY;
        } else if (value.equals("landscape")) {
            return SupportedOrientations.LANDSCAPE_ONLY;
        } else if (value.equals("both")) {
            return SupportedOrientations.BOTH;
        }
        throw error(parser, "orientation must be portrait, landscape or both, not " + value);
    }

    private static TargetDimension dimensionsAttribute(XmlPullParser parser) throws FolioReaderException {
        String value = parser.getAttributeValue(null, "targetDimensions");
        if (value == null) {
            return null;
        }
        try {
            return TargetDimension.valueOf(value);
        } catch (IllegalArgumentException e) {
            // TargetDimension's message is reused with the line number, e.g. 768x1024 fails
            // because the wide edge is shorter than the narrow one.
            throw error(parser, e.getMessage());
        }
    }

    private static LayoutType layoutAttribute(XmlPullParser parser) throws FolioReaderException {
        String value = parser.getAttributeValue(null, "layout");
        // An absent layout means horizontal.
        if (value == null || value.equals("horizontal")) {
            return LayoutType.HORIZONTAL;
        } else if (value.equals("vertical")) {
            return LayoutType.VERTICAL;
        }
        throw error(parser, "layout must be horizontal or vertical, not " + value);
    }

    private static void requireStart(XmlPullParser parser, String name) throws FolioReaderException, XmlPullParserException {
        // Fails when the root element is another one, e.g. an article's Folio.xml passed to
        // readTopLevelFolioXml.
        if (parser.getEventType() != XmlPullParser.START_TAG || !name.equals(parser.getName())) {
            throw error(parser, "the root element must be <" + name + ">, not <" + parser.getName() + ">");
        }
    }

    private static FolioReaderException error(XmlPullParser parser, String message) {
        // Every format error carries the parser's current line, which is the element being read,
        // or its end tag for checks made after a loop.
        return new FolioReaderException("Folio.xml line " + parser.getLineNumber() + ": " + message);
    }

    private static void close(InputStream in) {
        if (in != null) {
            try {
                // An IOException on close is dropped: the content has been read already, or a more
                // useful error is on its way out.
                in.close();
            } catch (IOException ignored) {
            }
        }
    }
}
