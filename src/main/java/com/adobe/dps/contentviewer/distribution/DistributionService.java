/*
 * Builds the URLs and parameters of distribution requests, sends them over HttpURLConnection and
 * turns the XML answers into folio, manifest and section descriptors. Public calls build their
 * parameters with createCommonParameters or createFolioParameters and pick the origin or edge
 * base. Folio lists then go through requestFolios and everything else through request; both hand
 * the answer stream to parse. Endpoints come from SettingsService and the ticket from
 * EntitlementService on each call, so a changed setting or sign-in applies to the next request. No
 * state is kept between requests beyond the injected services.
 */
package com.adobe.dps.contentviewer.distribution;

import com.adobe.dps.contentviewer.configuration.SettingsService;
import com.adobe.dps.contentviewer.debug.log.DpsLog;
import com.adobe.dps.contentviewer.debug.log.DpsLogCategory;
import com.adobe.dps.contentviewer.entitlement.EntitlementService;
import com.adobe.dps.contentviewer.foliomodel.SupportedOrientations;
import com.adobe.dps.contentviewer.foliomodel.TargetDimension;
import com.adobe.dps.contentviewer.library.operation.exceptions.ManifestRetrievalFailedException;
import com.adobe.dps.contentviewer.library.operation.exceptions.MetadataRetrievalFailedException;
import com.adobe.dps.contentviewer.model.Folio;
import com.adobe.dps.contentviewer.model.Orientation;
import com.adobe.dps.contentviewer.model.Section;
import com.adobe.dps.contentviewer.model.vo.ArticleDescriptor;
import com.adobe.dps.contentviewer.model.vo.FolioDescriptor;
import com.adobe.dps.contentviewer.utils.HttpUtils;
import com.adobe.dps.contentviewer.utils.PullParserFactory;
import com.adobe.dps.contentviewer.utils.Version;
import com.google.common.base.Strings;
import com.google.common.primitives.Ints;
import com.google.common.primitives.Longs;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Client of the content distribution service. Requests that concern the library and downloads go
 * to the "Endpoints/FulfillmentOrigin" setting; folio files (manifest, metadata, sections,
 * previews) to "Endpoints/FulfillmentEdge", or to the origin when no edge is set.
 *
 * Every request carries the account id and, when signed in, the sign-in token as "ticket". A ticket
 * the server no longer accepts is answered with code 401 and errorCode "TicketExpired".
 *
 * Answers are XML: a folio list is a "folios" element holding "folio" elements whose attributes
 * are id, productId, issueId, free, version, title, number, date (yyyy-MM-dd), description,
 * formatVersion, targetViewerVersion, targetDimension (WIDExNARROW) and downloadSize; a folio may
 * hold "article" elements (attribute id). Other answers are a "result" element with the
 * attributes httpResponseCode and errorCode.
 */
@Singleton
public class DistributionService {

    /**
     * The answer to a folio list request. descriptors is null unless the server sent a list;
     * responseCode is -1 when no answer arrived.
     */
    public static class GetFoliosResponse {
        /**
         * requestFolios sets this from the connection right after creating the object, so any
         * response it returns carries a real HTTP status.
         */
        public int responseCode = -1;
        /**
         * Null for any non-success status; a success whose XML holds no folio elements gives an
         * empty list instead.
         */
        public List<FolioDescriptor> descriptors = null;
        /**
         * Copied from the Last-Modified header whatever the status, so it can be passed back to
         * getFolios to make the next request conditional.
         */
        public String lastModified = null;
        /**
         * Set only for an error status whose result element has errorCode "TicketExpired"; a
         * missing error body leaves it false.
         */
        public boolean ticketIsExpired = false;

        @Override
        public String toString() {
            // A null list prints as "no list", so it stays distinct from an empty one printed as
            // "0 folios".
            return "GetFoliosResponse[code " + responseCode + ", " + (descriptors == null ? "no list" : descriptors.size() + " folios")
                    + ", last modified " + lastModified + (ticketIsExpired ? ", ticket expired" : "") + "]";
        }
    }

    /**
     * A manifest: the folio's details plus the sections its content is downloaded in.
     */
    public static class ManifestDescriptor extends FolioDescriptor {
        /**
         * Filled by parse in the order the section elements appear; each section's index is its
         * position here, starting at 0.
         */
        public List<SectionDescriptor> sectionDescriptors = new ArrayList<SectionDescriptor>();
    }

    private final SettingsService _settingsService;
    private final HttpUtils _httpUtils;
    private final EntitlementService _entitlementService;

    @Inject
    public DistributionService(SettingsService settingsService, HttpUtils httpUtils, EntitlementService entitlementService) {
        _settingsService = settingsService;
        _httpUtils = httpUtils;
        _entitlementService = entitlementService;
    }

    /**
     * True when requests carry a sign-in ticket.
     */
    public boolean isAuthenticated() {
        return _entitlementService.isAuthenticated();
    }

    /**
     * Asks for the folio list. With lastModified (the Last-Modified of the previous list) the
     * server answers 304 when nothing changed. Returns null when the server cannot be reached.
     */
    public GetFoliosResponse getFolios(String lastModified, String renditions) {
        // Starts from accountId and, when signed in, ticket; renditions is added only when
        // non-empty, so null and "" both omit it.
        List<NameValuePair> params = createCommonParameters();
        if (!Strings.isNullOrEmpty(renditions)) {
            params.add(new BasicNameValuePair("renditions", renditions));
        }
        // Goes to the origin, never the edge, and passes lastModified on so requestFolios can send
        // If-Modified-Since.
        return requestFolios(join(getOrigin(), "folios"), params, lastModified);
    }

    /**
     * Asks for the folio sold under productId; the list is empty when there is none.
     */
    public GetFoliosResponse getFolio(String productId) {
        List<NameValuePair> params = createCommonParameters();
        // A null productId is still sent, as an empty value.
        params.add(new BasicNameValuePair("productId", Strings.nullToEmpty(productId)));
        // No lastModified is passed, so this request is never conditional.
        return requestFolios(join(getOrigin(), "folioInfo"), params, null);
    }

    public String getLibraryPreviewURL(Folio folio, Orientation orientation) {
        // Any orientation other than LANDSCAPE, including null, selects the portrait preview.
        return getFolioFileURL(folio, "preview/" + (orientation == Orientation.LANDSCAPE ? "landscape" : "portrait"));
    }

    /**
     * The URL of one section's file. The server honours a Range header on it and sends its MD5 as
     * Content-MD5.
     */
    public String getSectionURL(Folio folio, Section section) {
        // The section id is percent-encoded as one path segment, so a space becomes %20 and a
        // slash becomes %2F.
        return getFolioFileURL(folio, "sections/" + encode(section.getId()));
    }

    /**
     * Whether the publisher may serve another download. False also when the server cannot be
     * asked.
     */
    public boolean verifyDownloadAllowed() {
        Answer answer = request(join(getOrigin(), "downloadAllowed"), createCommonParameters(), null);
        // Needs a readable answer, a successful status and an allowed attribute exactly equal to
        // "true"; "TRUE", "yes" or a missing attribute all give false.
        return answer != null && HttpUtils.isHttpSuccessful(answer.responseCode) && "true".equals(answer.allowed);
    }

    /**
     * Asks the server to let this folio be downloaded. Null when refused (a folio not entitled)
     * or when the server cannot be asked.
     */
    public EntitlementVerificationResponse verifyEntitlement(Folio folio) {
        // Adds folioId and productId to the common parameters; the request is sent as a POST.
        List<NameValuePair> params = createFolioParameters(folio);
        Answer answer = request(join(getOrigin(), "verifyEntitlement"), params, HttpPost.METHOD_NAME);
        // All four must hold to grant: an answer, a successful status, a non-empty nonce and at
        // least one folio element; anything else is logged and gives null.
        if (answer == null || !HttpUtils.isHttpSuccessful(answer.responseCode) || Strings.isNullOrEmpty(answer.nonce)
                || answer.folios.isEmpty()) {
            DpsLog.w(DpsLogCategory.DISTRIBUTION, "Entitlement verification refused for %s: %s", folio.getId(),
                    answer == null ? "no answer" : answer.responseCode + " " + answer.errorCode);
            return null;
        }
        EntitlementVerificationResponse response = new EntitlementVerificationResponse();
        // Only the first folio element is used when the answer holds several.
        response.folioDescriptor = answer.folios.get(0);
        response.downloadCompleteNonce = answer.nonce;
        return response;
    }

    public FolioDescriptor retrieveManifest(Folio folio) throws ManifestRetrievalFailedException {
        // Fetched from the edge, with ?v= set to the folio's current server version.
        Answer answer = request(getFolioFileURL(folio, "manifest"), createFolioParameters(folio), null);
        // A success whose XML has no manifest element counts as a failure too.
        if (answer == null || !HttpUtils.isHttpSuccessful(answer.responseCode) || answer.manifest == null) {
            throw new ManifestRetrievalFailedException();
        }
        // parse reads only the version attribute of the manifest element, so the id is taken from
        // the requested folio.
        answer.manifest.id = folio.getId();
        return answer.manifest;
    }

    public FolioDescriptor retrieveMetadata(Folio folio) throws MetadataRetrievalFailedException {
        Answer answer = request(getFolioFileURL(folio, "metadata"), createFolioParameters(folio), null);
        // The metadata must hold at least one folio element; only the first is returned.
        if (answer == null || !HttpUtils.isHttpSuccessful(answer.responseCode) || answer.folios.isEmpty()) {
            throw new MetadataRetrievalFailedException();
        }
        return answer.folios.get(0);
    }

    /**
     * Tells the server the download finished, returning the nonce of the entitlement
     * verification. False when the server does not accept it.
     */
    public boolean sendDownloadComplete(Folio folio, String nonce) {
        List<NameValuePair> params = createFolioParameters(folio);
        // A null nonce is sent as an empty value rather than dropped.
        params.add(new BasicNameValuePair("nonce", Strings.nullToEmpty(nonce)));
        Answer answer = request(join(getOrigin(), "downloadComplete"), params, HttpPost.METHOD_NAME);
        // Only the status decides; the body matters only in that it must parse, since an
        // unreadable body makes request return null and this return false.
        return answer != null && HttpUtils.isHttpSuccessful(answer.responseCode);
    }

    // Requests

    private String getOrigin() {
        // An unset origin becomes "", so join yields a relative path such as "/folios".
        return Strings.nullToEmpty(_settingsService.getString("Endpoints/FulfillmentOrigin"));
    }

    private String getEdge() {
        String edge = _settingsService.getString("Endpoints/FulfillmentEdge");
        // A null or empty edge setting falls back to the origin.
        return Strings.isNullOrEmpty(edge) ? getOrigin() : edge;
    }

    private String getFolioFileURL(Folio folio, String file) {
        // For edge "E", folio id "a b", file "manifest" and server version 3 this gives
        // "E/folios/a%20b/manifest?v=3"; a new server version therefore yields a new URL.
        return join(getEdge(), "folios/" + encode(folio.getId()) + "/" + file) + "?v=" + folio.getCurrentServerVersion();
    }

    private List<NameValuePair> createCommonParameters() {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // accountId is always sent, empty when the setting is missing.
        params.add(new BasicNameValuePair("accountId", Strings.nullToEmpty(_settingsService.getString("AccountId"))));
        String ticket = _entitlementService.getToken();
        // The ticket is added only for a non-empty token, so signed-out requests carry no ticket
        // parameter at all.
        if (!Strings.isNullOrEmpty(ticket)) {
            params.add(new BasicNameValuePair("ticket", ticket));
        }
        return params;
    }

    private List<NameValuePair> createFolioParameters(Folio folio) {
        List<NameValuePair> params = createCommonParameters();
        // folioId is passed as is; productId is sent empty when the folio has none.
        params.add(new BasicNameValuePair("folioId", folio.getId()));
        params.add(new BasicNameValuePair("productId", Strings.nullToEmpty(folio.getProductId())));
        return params;
    }

    private GetFoliosResponse requestFolios(String url, List<NameValuePair> params, String lastModified) {
        // A null connection means no request could be set up; the caller gets null, the same as
        // when the server cannot be reached.
        HttpURLConnection connection = _httpUtils.createConnection(url, params);
        if (connection == null) {
            return null;
        }
        try {
            if (!Strings.isNullOrEmpty(lastModified)) {
                // The header must be set before getResponseCode below, which is what sends the
                // request.
                connection.setRequestProperty("If-Modified-Since", lastModified);
            }
            GetFoliosResponse response = new GetFoliosResponse();
            response.responseCode = connection.getResponseCode();
            response.lastModified = connection.getHeaderField("Last-Modified");
            if (HttpUtils.isHttpSuccessful(response.responseCode)) {
                // Success bodies are parsed as a folio list; a body without folio elements yields
                // an empty list.
                response.descriptors = parse(connection.getInputStream()).folios;
            } else if (HttpUtils.isHttpError(response.responseCode)) {
                // The error body is read only for the ticket-expiry check, and a null error stream
                // parses to an empty Answer. Any other status leaves descriptors null and
                // ticketIsExpired false, while responseCode and lastModified are still returned.
                Answer answer = parse(connection.getErrorStream());
                response.ticketIsExpired = "TicketExpired".equals(answer.errorCode);
            }
            return response;
        } catch (IOException e) {
            DpsLog.e(DpsLogCategory.DISTRIBUTION, e, "Folio list request to %s failed", url);
        } catch (XmlPullParserException e) {
            DpsLog.e(DpsLogCategory.DISTRIBUTION, e, "Unreadable folio list from %s", url);
        } finally {
            // Runs on every path, including the successful return above.
            connection.disconnect();
        }
        return null;
    }

    /**
     * Sends a GET, or a form POST, and reads the XML answer. Null when no answer arrived or it
     * could not be read.
     */
    private Answer request(String url, List<NameValuePair> params, String method) {
        // Only an exact "POST" takes the four-argument createConnection with the method; any other
        // value, including null, uses the two-argument form.
        HttpURLConnection connection = HttpPost.METHOD_NAME.equals(method)
                ? _httpUtils.createConnection(url, null, params, method)
                : _httpUtils.createConnection(url, params);
        if (connection == null) {
            return null;
        }
        try {
            int responseCode = connection.getResponseCode();
            // Non-success bodies are read from the error stream so their errorCode is still
            // parsed; the status is stored after parsing because parse starts every Answer at -1.
            Answer answer = parse(HttpUtils.isHttpSuccessful(responseCode) ? connection.getInputStream() : connection.getErrorStream());
            answer.responseCode = responseCode;
            return answer;
        } catch (IOException e) {
            DpsLog.e(DpsLogCategory.DISTRIBUTION, e, "Request to %s failed", url);
        } catch (XmlPullParserException e) {
            DpsLog.e(DpsLogCategory.DISTRIBUTION, e, "Unreadable answer from %s", url);
        } finally {
            connection.disconnect();
        }
        return null;
    }

    private static String join(String base, String path) {
        // A slash is added only when base lacks one: "A/" and "A" both join with "folios" to
        // "A/folios".
        return base.endsWith("/") ? base + path : base + "/" + path;
    }

    private static String encode(String value) {
        try {
            // URLEncoder uses form encoding, which turns spaces into "+", and the replace turns
            // those into "%20" for use in a path. A literal "+" in the value is already encoded as
            // "%2B", so the replace leaves it alone.
            return URLEncoder.encode(Strings.nullToEmpty(value), "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            // The Java platform must support UTF-8, so this branch is not expected to run.
            throw new IllegalStateException(e);
        }
    }

    // Parsing

    private static class Answer {
        /**
         * Set by request after parsing; it stays -1 in an Answer that only parse produced.
         */
        int responseCode = -1;
        String errorCode = null;
        String nonce = null;
        /**
         * Raw text of the result element's allowed attribute, compared by verifyDownloadAllowed.
         */
        String allowed = null;
        /**
         * Final and never null, so callers can test isEmpty without a null check.
         */
        final List<FolioDescriptor> folios = new ArrayList<FolioDescriptor>();
        /**
         * Non-null only if a manifest element appeared.
         */
        ManifestDescriptor manifest = null;
    }

    private static Answer parse(InputStream in) throws IOException, XmlPullParserException {
        Answer answer = new Answer();
        // A null stream, which getErrorStream can return when there is no body, yields an empty
        // Answer instead of an error.
        if (in == null) {
            return answer;
        }
        try {
            XmlPullParser parser = PullParserFactory.getInstance().buildParser();
            parser.setInput(in, "UTF-8");
            // The XML is walked as a flat run of start tags; folio and section remember the latest
            // folio-like element and section, so that later article elements can be attached to
            // them.
            FolioDescriptor folio = null;
            SectionDescriptor section = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                String name = parser.getName();
                if ("result".equals(name)) {
                    answer.errorCode = parser.getAttributeValue(null, "errorCode");
                    answer.nonce = parser.getAttributeValue(null, "nonce");
                    answer.allowed = parser.getAttributeValue(null, "allowed");
                } else if ("folio".equals(name)) {
                    // Each folio element becomes the new current folio, replacing a manifest as
                    // the target for later article elements.
                    folio = readFolio(parser, new FolioDescriptor());
                    answer.folios.add(folio);
                } else if ("manifest".equals(name)) {
                    answer.manifest = new ManifestDescriptor();
                    // nullToEmpty is needed because Guava's Ints.tryParse rejects null; a missing
                    // or non-numeric version becomes null.
                    answer.manifest.version = Ints.tryParse(Strings.nullToEmpty(parser.getAttributeValue(null, "version")));
                    // Starts the manifest's size at 0 so each following section can add its own
                    // size.
                    answer.manifest.downloadSize = 0L;
                    folio = answer.manifest;
                } else if ("section".equals(name) && answer.manifest != null) {
                    // Sections are read only after a manifest element; a section anywhere else is
                    // skipped.
                    section = new SectionDescriptor();
                    section.id = parser.getAttributeValue(null, "id");
                    // The index is the count of sections already read, so the first section gets
                    // 0.
                    section.index = answer.manifest.sectionDescriptors.size();
                    // Missing or unparsable sizes count as 0 through toLong.
                    section.downloadSize = toLong(parser.getAttributeValue(null, "downloadSize"));
                    section.uncompressedSize = toLong(parser.getAttributeValue(null, "uncompressedSize"));
                    section.md5 = parser.getAttributeValue(null, "md5");
                    section.downloadPriority = parser.getAttributeValue(null, "downloadPriority");
                    answer.manifest.sectionDescriptors.add(section);
                    // For sections of 100 and 250 bytes, the manifest's downloadSize ends at 350.
                    answer.manifest.downloadSize += section.downloadSize;
                } else if ("article".equals(name) && folio != null) {
                    // Articles before any folio or manifest element are ignored. section is never
                    // reset, so once a section has been read, each later article is also listed
                    // under that latest section.
                    ArticleDescriptor article = new ArticleDescriptor();
                    article.id = parser.getAttributeValue(null, "id");
                    folio.articleDescriptors.add(article);
                    if (section != null) {
                        section.articleIds.add(article.id);
                    }
                }
            }
        } finally {
            try {
                // Close errors are ignored, so they neither hide a parse exception nor fail a
                // parse that succeeded.
                in.close();
            } catch (IOException ignored) {
            }
        }
        return answer;
    }

    private static FolioDescriptor readFolio(XmlPullParser parser, FolioDescriptor descriptor) throws XmlPullParserException {
        // Only attributes of the current start tag are read; child elements are handled by parse.
        descriptor.id = parser.getAttributeValue(null, "id");
        descriptor.productId = parser.getAttributeValue(null, "productId");
        descriptor.issueId = parser.getAttributeValue(null, "issueId");
        String free = parser.getAttributeValue(null, "free");
        // An absent attribute gives null; otherwise Boolean.valueOf makes "true" in any letter
        // case true and any other text false.
        descriptor.isFree = free == null ? null : Boolean.valueOf(free);
        descriptor.version = Ints.tryParse(Strings.nullToEmpty(parser.getAttributeValue(null, "version")));
        descriptor.magazineTitle = parser.getAttributeValue(null, "title");
        descriptor.folioNumber = parser.getAttributeValue(null, "number");
        descriptor.description = parser.getAttributeValue(null, "description");
        String size = parser.getAttributeValue(null, "downloadSize");
        // Null when the attribute is absent or not a whole number.
        descriptor.downloadSize = size == null ? null : Longs.tryParse(size);
        try {
            String date = parser.getAttributeValue(null, "date");
            if (date != null) {
                // A new formatter on each call, pinned to UTC and Locale.US, so the parsed instant
                // does not depend on the device's time zone or locale.
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                format.setTimeZone(TimeZone.getTimeZone("UTC"));
                descriptor.date = format.parse(date);
            }
            String formatVersion = parser.getAttributeValue(null, "formatVersion");
            if (formatVersion != null) {
                descriptor.formatVersion = Version.fromString(formatVersion);
            }
            String targetViewerVersion = parser.getAttributeValue(null, "targetViewerVersion");
            if (targetViewerVersion != null) {
                descriptor.targetViewerVersion = Version.fromString(targetViewerVersion);
            }
            String targetDimension = parser.getAttributeValue(null, "targetDimension");
            if (targetDimension != null) {
                descriptor.targetDimensions = TargetDimension.valueOf(targetDimension);
            }
            String orientation = parser.getAttributeValue(null, "orientation");
            if (orientation != null) {
                // "both" maps to BOTH; any other value is uppercased and suffixed, so "portrait"
                // gives PORTRAIT_ONLY. A value with no matching constant throws
                // IllegalArgumentException.
                descriptor.orientations = "both".equals(orientation) ? SupportedOrientations.BOTH
                        : SupportedOrientations.valueOf(orientation.toUpperCase(Locale.US) + "_ONLY");
            }
        } catch (ParseException e) {
            // Bad values are rethrown as XML errors, so request and requestFolios log them and
            // return null: one bad attribute discards the whole answer.
            throw new XmlPullParserException("Bad date for folio " + descriptor.id + ": " + e.getMessage());
        } catch (IllegalArgumentException e) {
            throw new XmlPullParserException("Bad value for folio " + descriptor.id + ": " + e.getMessage());
        }
        return descriptor;
    }

    private static long toLong(String value) {
        // Null and unparsable text both give 0: "12a" gives 0 and "12" gives 12.
        Long result = value == null ? null : Longs.tryParse(value);
        return result == null ? 0L : result;
    }
}
