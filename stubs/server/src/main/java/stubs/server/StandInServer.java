/*
 * STAND-IN SERVER. This is not the publisher's real back end: it is a small local stand-in for the
 * content distribution service (folio list, folio info, previews, download checks, manifests,
 * metadata and section files), the entitlement service, the publisher's direct sign-in
 * (SignInWithCredentials), the configuration service and the logging service, so that the viewer
 * can be run and tested without them. It listens on the loopback interface only.
 *
 * It grants nothing: the entitlement service entitles no one, store receipts are refused, and the
 * distribution side lets only FREE folios be downloaded. Sign-in accepts only the accounts listed in
 * the accounts file.
 *
 * Usage: java stubs/server/src/main/java/stubs/server/StandInServer.java PORT CONTENT_DIR ACCOUNTS_FILE
 *
 * The folio's files are served as one section ("content"), a zip of the folio folder without its
 * listing.properties and preview images.
 *
 * CONTENT_DIR holds one folder per folio (the folio format: Folio.xml, article folders,
 * HTMLResources/), each with an optional "listing.properties" giving what the folio list needs:
 *   id, productId, free (true/false, default true), version (default 1), issueId, title, number,
 *   date (yyyy-MM-dd), description, formatVersion (default 2.0.0), targetViewerVersion, targetDimension (e.g. 1024x768),
 *   previewPortrait, previewLandscape (file names in the folder; defaults preview-portrait.jpg/png and
 *   preview-landscape.jpg/png).
 * ACCOUNTS_FILE has one "id:password" per line; blank lines and lines starting with # are ignored.
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class StandInServer {

    /** The single section every folio is served as: all files of its folder, zipped. */
    static final String SECTION_ID = "content";
    private static final long ZIP_ENTRY_TIME = 315532800000L; // 1980-01-01, so zips are reproducible
    /** The folio format version listed when listing.properties names none (the viewer downloads 1.7 and newer). */
    static final String DEFAULT_FORMAT_VERSION = "2.0.0";
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");

    private static StandInServer _running;

    private final HttpServer _server;
    private final ExecutorService _executor;
    private final File _contentDir;
    private final File _accountsFile;
    private final long _startedSeconds = System.currentTimeMillis() / 1000;
    private final SecureRandom _random = new SecureRandom();
    /** Sign-in tokens issued since start, to the account id. A restart forgets them all. */
    private final Map<String, String> _tokens = new ConcurrentHashMap<>();
    /** Download-complete nonces not yet used, to the folio id they were issued for. */
    private final Map<String, String> _nonces = new ConcurrentHashMap<>();
    private final Map<String, SectionFile> _sections = new ConcurrentHashMap<>();

    /**
     * Starts the server on the loopback interface; port 0 picks a free port. Returns the port.
     */
    public static synchronized int start(int port, File contentDir, File accountsFile) throws IOException {
        stop();
        _running = new StandInServer(port, contentDir, accountsFile);
        return _running.getPort();
    }

    public static synchronized void stop() {
        if (_running != null) {
            _running._server.stop(0);
            _running._executor.shutdownNow();
            _running = null;
        }
    }

    public static void main(String[] args) throws IOException {
        if (args.length != 3) {
            System.err.println("usage: StandInServer PORT CONTENT_DIR ACCOUNTS_FILE");
            System.exit(2);
        }
        int port = start(Integer.parseInt(args[0]), new File(args[1]), new File(args[2]));
        System.out.println("Stand-in server on http://localhost:" + port + "/ serving " + new File(args[1]).getAbsolutePath());
    }

    private StandInServer(int port, File contentDir, File accountsFile) throws IOException {
        if (!contentDir.isDirectory()) {
            throw new IOException("Content folder not found: " + contentDir);
        }
        if (!accountsFile.isFile()) {
            throw new IOException("Accounts file not found: " + accountsFile);
        }
        _contentDir = contentDir;
        _accountsFile = accountsFile;
        _server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        _executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in-server");
            t.setDaemon(true);
            return t;
        });
        _server.setExecutor(_executor);
        _server.createContext("/", this::handle);
        _server.start();
    }

    int getPort() {
        return _server.getAddress().getPort();
    }

    // Routing

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath().replaceAll("/+", "/");
            List<String> segments = new ArrayList<>();
            for (String s : path.split("/")) {
                if (!s.isEmpty()) {
                    segments.add(URLDecoder.decode(s, StandardCharsets.UTF_8));
                }
            }
            Map<String, String> params = parseQuery(ex.getRequestURI().getRawQuery());
            String contentType = ex.getRequestHeaders().getFirst("Content-Type");
            byte[] body = ex.getRequestBody().readAllBytes();
            if ("POST".equals(ex.getRequestMethod()) && (contentType == null || contentType.startsWith("application/x-www-form-urlencoded"))) {
                params.putAll(parseQuery(new String(body, StandardCharsets.UTF_8)));
            }

            String service = segments.isEmpty() ? "" : segments.get(0);
            if (Arrays.asList("distribution", "entitlement", "config", "logging").contains(service)) {
                segments.remove(0);
            } else {
                service = "";
            }
            String first = segments.isEmpty() ? "" : segments.get(0);
            String last = segments.isEmpty() ? "" : segments.get(segments.size() - 1);

            if ("SignInWithCredentials".equals(last)) {
                signIn(ex, params, body, contentType);
            } else if (service.equals("logging") || first.equals("log")) {
                System.out.println("[stand-in logging] " + params);
                sendXml(ex, 200, result(200, null, ""));
            } else if (service.equals("config") || first.equals("1")) {
                config(ex);
            } else if (Arrays.asList("entitlements", "receipts", "subscriptionReceipts", "verifyToken", "registerDevice").contains(first)) {
                entitlement(ex, first, params);
            } else if (Arrays.asList("folios", "folioInfo", "downloadAllowed", "verifyEntitlement", "downloadComplete").contains(first)) {
                String ticket = params.get("ticket");
                if (ticket != null && !ticket.isEmpty() && !_tokens.containsKey(ticket)) {
                    sendXml(ex, 401, result(401, "TicketExpired", ""));
                } else {
                    distribution(ex, segments, params);
                }
            } else {
                sendXml(ex, 404, result(404, "NotFound", ""));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            sendXml(ex, 500, result(500, "InternalError", ""));
        } finally {
            ex.close();
        }
    }

    // Distribution

    private void distribution(HttpExchange ex, List<String> segments, Map<String, String> params) throws IOException {
        String first = segments.get(0);
        switch (first) {
            case "folios":
                if (segments.size() == 1) {
                    folioList(ex);
                } else {
                    folioFile(ex, segments);
                }
                return;
            case "folioInfo": {
                StringBuilder xml = new StringBuilder("<folios>");
                for (FolioEntry folio : scanFolios()) {
                    if (!folio.productId.isEmpty() && folio.productId.equals(params.get("productId"))) {
                        xml.append(folio.toXml());
                    }
                }
                sendXml(ex, 200, xml.append("</folios>").toString());
                return;
            }
            case "downloadAllowed":
                sendXml(ex, 200, "<result httpResponseCode=\"200\" allowed=\"true\"/>");
                return;
            case "verifyEntitlement": {
                FolioEntry folio = findFolio(params.get("folioId"));
                if (folio == null) {
                    sendXml(ex, 404, result(404, "NotFound", ""));
                } else if (!folio.free) {
                    sendXml(ex, 403, result(403, "NotEntitled", ""));
                } else {
                    String nonce = newSecret();
                    _nonces.put(nonce, folio.id);
                    sendXml(ex, 200, "<result httpResponseCode=\"200\" nonce=\"" + nonce + "\"><folios>" + folio.toXml(" downloadSize=\"" + section(folio).data.length + "\"")
                            + "</folios></result>");
                }
                return;
            }
            case "downloadComplete": {
                String nonce = params.get("nonce");
                String folioId = params.get("folioId");
                if (nonce != null && folioId != null && _nonces.remove(nonce, folioId)) {
                    sendXml(ex, 200, result(200, null, ""));
                } else {
                    sendXml(ex, 403, result(403, "InvalidNonce", ""));
                }
                return;
            }
            default:
                sendXml(ex, 404, result(404, "NotFound", ""));
        }
    }

    private void folioList(HttpExchange ex) throws IOException {
        List<FolioEntry> folios = scanFolios();
        long lastModified = _contentDir.lastModified() / 1000;
        for (FolioEntry folio : folios) {
            lastModified = Math.max(lastModified, folio.lastModifiedSeconds);
        }
        String lastModifiedText = DateTimeFormatter.RFC_1123_DATE_TIME.format(
                ZonedDateTime.ofInstant(Instant.ofEpochSecond(lastModified), ZoneOffset.UTC));
        ex.getResponseHeaders().set("Last-Modified", lastModifiedText);

        String since = ex.getRequestHeaders().getFirst("If-Modified-Since");
        if (since != null) {
            try {
                long sinceSeconds = ZonedDateTime.parse(since.trim(), DateTimeFormatter.RFC_1123_DATE_TIME).toEpochSecond();
                if (lastModified <= sinceSeconds) {
                    ex.sendResponseHeaders(304, -1);
                    return;
                }
            } catch (RuntimeException ignored) {
                // An unreadable date gets the full list.
            }
        }
        StringBuilder xml = new StringBuilder("<folios>");
        for (FolioEntry folio : folios) {
            xml.append(folio.toXml());
        }
        sendXml(ex, 200, xml.append("</folios>").toString());
    }

    /** folios/{id}/manifest, folios/{id}/metadata, folios/{id}/sections/{sectionId}, folios/{id}/preview/{orientation} */
    private void folioFile(HttpExchange ex, List<String> segments) throws IOException {
        FolioEntry folio = findFolio(segments.get(1));
        String kind = segments.size() > 2 ? segments.get(2) : "";
        if (folio == null) {
            sendXml(ex, 404, result(404, "NotFound", ""));
            return;
        }
        if (kind.equals("preview") && segments.size() == 4) {
            File preview = folio.preview(segments.get(3));
            if (preview == null) {
                sendXml(ex, 404, result(404, "NotFound", ""));
            } else {
                byte[] data = Files.readAllBytes(preview.toPath());
                String name = preview.getName().toLowerCase();
                ex.getResponseHeaders().set("Content-Type", name.endsWith(".png") ? "image/png" : "image/jpeg");
                send(ex, 200, data);
            }
            return;
        }
        // Everything but previews is content: paid folios stay locked.
        if (!folio.free) {
            sendXml(ex, 403, result(403, "NotEntitled", ""));
            return;
        }
        if (kind.equals("metadata") && segments.size() == 3) {
            StringBuilder xml = new StringBuilder(folio.toXml(" downloadSize=\"" + section(folio).data.length + "\""));
            xml.setLength(xml.length() - 2);
            xml.append('>');
            for (String article : folio.articleIds()) {
                xml.append("<article id=\"").append(esc(article)).append("\"/>");
            }
            sendXml(ex, 200, "<folios>" + xml.append("</folio></folios>"));
        } else if (kind.equals("manifest") && segments.size() == 3) {
            SectionFile section = section(folio);
            sendXml(ex, 200, "<manifest folioId=\"" + esc(folio.id) + "\" version=\"" + folio.version + "\">"
                    + "<section id=\"" + SECTION_ID + "\" downloadSize=\"" + section.data.length
                    + "\" uncompressedSize=\"" + section.uncompressedSize + "\" md5=\"" + section.md5Hex
                    + "\" downloadPriority=\"0\">" + articleElements(folio) + "</section></manifest>");
        } else if (kind.equals("sections") && segments.size() == 4 && SECTION_ID.equals(segments.get(3))) {
            sendRange(ex, section(folio));
        } else {
            sendXml(ex, 404, result(404, "NotFound", ""));
        }
    }

    private void sendRange(HttpExchange ex, SectionFile section) throws IOException {
        byte[] data = section.data;
        ex.getResponseHeaders().set("Content-Type", "application/zip");
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        ex.getResponseHeaders().set("Content-MD5", section.md5Base64);
        ex.getResponseHeaders().set("ETag", "\"" + section.md5Hex + "\"");
        String range = ex.getRequestHeaders().getFirst("Range");
        if (range == null) {
            send(ex, 200, data);
            return;
        }
        Matcher m = RANGE.matcher(range.trim());
        if (!m.matches() || Long.parseLong(m.group(1)) >= data.length) {
            ex.getResponseHeaders().set("Content-Range", "bytes */" + data.length);
            ex.sendResponseHeaders(416, -1);
            return;
        }
        int from = (int) Long.parseLong(m.group(1));
        int to = m.group(2).isEmpty() ? data.length - 1 : (int) Math.min(Long.parseLong(m.group(2)), data.length - 1);
        ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + data.length);
        send(ex, 206, Arrays.copyOfRange(data, from, to + 1));
    }

    private static String articleElements(FolioEntry folio) throws IOException {
        StringBuilder xml = new StringBuilder();
        for (String article : folio.articleIds()) {
            xml.append("<article id=\"").append(esc(article)).append("\"/>");
        }
        return xml.toString();
    }

    // Entitlement and sign-in

    private void entitlement(HttpExchange ex, String what, Map<String, String> params) throws IOException {
        String token = params.get("authToken");
        boolean tokenValid = token != null && _tokens.containsKey(token);
        if (token != null && !tokenValid) {
            sendXml(ex, 401, result(401, "Unauthorized", ""));
            return;
        }
        switch (what) {
            case "entitlements":
                // Grants nothing: no account or device is entitled to any product.
                sendXml(ex, 200, result(200, null, "<entitlements/>"));
                break;
            case "receipts":
            case "subscriptionReceipts":
                // The store stand-in sells nothing, so no receipt is genuine.
                sendXml(ex, 403, result(403, "InvalidPurchase", ""));
                break;
            case "verifyToken":
                sendXml(ex, tokenValid ? 200 : 401, result(tokenValid ? 200 : 401, tokenValid ? null : "Unauthorized", ""));
                break;
            default: // registerDevice
                sendXml(ex, 200, result(200, null, ""));
        }
    }

    /** v1 sends emailAddress and password in the query; v2 posts them as a credentials XML body. */
    private void signIn(HttpExchange ex, Map<String, String> params, byte[] body, String contentType) throws IOException {
        String user = params.get("emailAddress");
        String password = params.get("password");
        if ("POST".equals(ex.getRequestMethod()) && contentType != null && contentType.contains("xml")) {
            String xml = new String(body, StandardCharsets.UTF_8);
            user = xmlText(xml, "emailAddress");
            password = xmlText(xml, "password");
        }
        Map<String, String> accounts = readAccounts();
        if (user != null && password != null && password.equals(accounts.get(user))) {
            String token = newSecret();
            _tokens.put(token, user);
            sendXml(ex, 200, result(200, null, "<authToken>" + token + "</authToken>"));
        } else {
            sendXml(ex, 200, result(401, "InvalidCredentials", ""));
        }
    }

    private Map<String, String> readAccounts() throws IOException {
        Map<String, String> accounts = new LinkedHashMap<>();
        for (String line : Files.readAllLines(_accountsFile.toPath(), StandardCharsets.UTF_8)) {
            line = line.trim();
            int colon = line.indexOf(':');
            if (line.isEmpty() || line.startsWith("#") || colon <= 0) {
                continue;
            }
            accounts.put(line.substring(0, colon).trim(), line.substring(colon + 1));
        }
        return accounts;
    }

    // Configuration

    private void config(HttpExchange ex) throws IOException {
        String lastModified = DateTimeFormatter.RFC_1123_DATE_TIME.format(
                ZonedDateTime.ofInstant(Instant.ofEpochSecond(_startedSeconds), ZoneOffset.UTC));
        ex.getResponseHeaders().set("Last-Modified", lastModified);
        String since = ex.getRequestHeaders().getFirst("If-Modified-Since");
        if (lastModified.equals(since)) {
            ex.sendResponseHeaders(304, -1);
            return;
        }
        // Roots only: the viewer keeps the path of each local endpoint setting and takes the root
        // from here.
        String root = "http://localhost:" + getPort();
        sendXml(ex, 200, "<result><apis><api version=\"2\"><serviceAuthURL>" + root + "</serviceAuthURL></api></apis>"
                + "<endpoints><origin>" + root + "</origin><edge>" + root + "</edge><entitlement>" + root
                + "</entitlement><logging>" + root + "</logging><exploded_content>" + root
                + "</exploded_content></endpoints></result>");
    }

    // Content folder

    private List<FolioEntry> scanFolios() throws IOException {
        List<FolioEntry> folios = new ArrayList<>();
        File[] dirs = _contentDir.listFiles(File::isDirectory);
        if (dirs == null) {
            return folios;
        }
        Arrays.sort(dirs);
        for (File dir : dirs) {
            if (new File(dir, "Folio.xml").isFile() || new File(dir, "listing.properties").isFile()) {
                folios.add(new FolioEntry(dir));
            }
        }
        return folios;
    }

    private FolioEntry findFolio(String id) throws IOException {
        for (FolioEntry folio : scanFolios()) {
            if (folio.id.equals(id)) {
                return folio;
            }
        }
        return null;
    }

    private SectionFile section(FolioEntry folio) throws IOException {
        String stamp = folio.version + ":" + folio.lastModifiedSeconds + ":" + folio.dir.getAbsolutePath();
        SectionFile cached = _sections.get(folio.id);
        if (cached == null || !cached.stamp.equals(stamp)) {
            cached = new SectionFile(stamp, folio);
            _sections.put(folio.id, cached);
        }
        return cached;
    }

    static final class FolioEntry {
        final File dir;
        final Properties listing = new Properties();
        final String id;
        final String productId;
        final boolean free;
        final int version;
        /** The orientation (portrait, landscape or both) the folio's Folio.xml declares; null when it declares none. */
        final String orientation;
        final long lastModifiedSeconds;

        FolioEntry(File dir) throws IOException {
            this.dir = dir;
            File listingFile = new File(dir, "listing.properties");
            if (listingFile.isFile()) {
                try (Reader reader = new InputStreamReader(new FileInputStream(listingFile), StandardCharsets.UTF_8)) {
                    listing.load(reader);
                }
            }
            id = listing.getProperty("id", dir.getName()).trim();
            productId = listing.getProperty("productId", "").trim();
            free = Boolean.parseBoolean(listing.getProperty("free", "true").trim());
            version = Integer.parseInt(listing.getProperty("version", "1").trim());
            File folioXml = new File(dir, "Folio.xml");
            Matcher m = Pattern.compile("<folio\\s[^>]*\\borientation=\"([^\"]*)\"").matcher(
                    folioXml.isFile() ? new String(Files.readAllBytes(folioXml.toPath()), StandardCharsets.UTF_8) : "");
            orientation = m.find() ? m.group(1) : null;
            lastModifiedSeconds = newestModification(dir) / 1000;
        }

        File preview(String orientation) {
            String key = "landscape".equals(orientation) ? "previewLandscape" : "previewPortrait";
            String base = "landscape".equals(orientation) ? "preview-landscape" : "preview-portrait";
            for (String name : new String[] {listing.getProperty(key), base + ".jpg", base + ".png"}) {
                if (name != null && new File(dir, name).isFile()) {
                    return new File(dir, name);
                }
            }
            return "landscape".equals(orientation) ? preview("portrait") : null;
        }

        boolean isListingFile(File file) {
            String name = file.getName();
            return file.getParentFile().equals(dir) && (name.equals("listing.properties")
                    || name.equals(listing.getProperty("previewPortrait")) || name.equals(listing.getProperty("previewLandscape"))
                    || name.startsWith("preview-portrait.") || name.startsWith("preview-landscape."));
        }

        /**
         * The articles in the order the folio's Folio.xml lists them (article elements with an id);
         * without such a list, the folders holding their own Folio.xml, by name.
         */
        List<String> articleIds() throws IOException {
            List<String> ids = new ArrayList<>();
            File folioXml = new File(dir, "Folio.xml");
            if (folioXml.isFile()) {
                Matcher m = Pattern.compile("<article\\s[^>]*\\bid=\"([^\"]*)\"").matcher(
                        new String(Files.readAllBytes(folioXml.toPath()), StandardCharsets.UTF_8));
                while (m.find()) {
                    ids.add(m.group(1));
                }
                if (!ids.isEmpty()) {
                    return ids;
                }
            }
            File[] children = dir.listFiles(f -> f.isDirectory() && new File(f, "Folio.xml").isFile());
            if (children != null) {
                Arrays.sort(children);
                for (File child : children) {
                    ids.add(child.getName());
                }
            }
            return ids;
        }

        String toXml() {
            return toXml("");
        }

        String toXml(String extraAttributes) {
            StringBuilder xml = new StringBuilder("<folio").append(extraAttributes);
            attr(xml, "id", id);
            attr(xml, "productId", productId);
            attr(xml, "issueId", listing.getProperty("issueId", id));
            attr(xml, "free", Boolean.toString(free));
            attr(xml, "version", Integer.toString(version));
            attr(xml, "title", listing.getProperty("title", dir.getName()));
            for (String key : new String[] {"number", "date", "description", "targetViewerVersion", "targetDimension"}) {
                attr(xml, key, listing.getProperty(key));
            }
            attr(xml, "formatVersion", listing.getProperty("formatVersion", DEFAULT_FORMAT_VERSION));
            attr(xml, "orientation", orientation);
            return xml.append("/>").toString();
        }

        private static void attr(StringBuilder xml, String name, String value) {
            if (value != null) {
                xml.append(' ').append(name).append("=\"").append(esc(value.trim())).append('"');
            }
        }
    }

    static final class SectionFile {
        final String stamp;
        final byte[] data;
        final long uncompressedSize;
        final String md5Hex;
        final String md5Base64;

        SectionFile(String stamp, FolioEntry folio) throws IOException {
            this.stamp = stamp;
            List<File> files = new ArrayList<>();
            listFiles(folio.dir, files);
            long size = 0;
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
                for (File file : files) {
                    if (folio.isListingFile(file)) {
                        continue;
                    }
                    String name = folio.dir.toPath().relativize(file.toPath()).toString().replace(File.separatorChar, '/');
                    ZipEntry entry = new ZipEntry(name);
                    entry.setTime(ZIP_ENTRY_TIME);
                    zip.putNextEntry(entry);
                    byte[] content = Files.readAllBytes(file.toPath());
                    zip.write(content);
                    zip.closeEntry();
                    size += content.length;
                }
            }
            data = bytes.toByteArray();
            uncompressedSize = size;
            byte[] md5 = md5(data);
            StringBuilder hex = new StringBuilder();
            for (byte b : md5) {
                hex.append(String.format("%02x", b));
            }
            md5Hex = hex.toString();
            md5Base64 = Base64.getEncoder().encodeToString(md5);
        }
    }

    // Helpers

    private static void listFiles(File dir, List<File> out) {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        Arrays.sort(children);
        for (File child : children) {
            if (child.isDirectory()) {
                listFiles(child, out);
            } else {
                out.add(child);
            }
        }
    }

    private static long newestModification(File file) {
        long newest = file.lastModified();
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                newest = Math.max(newest, newestModification(child));
            }
        }
        return newest;
    }

    static byte[] md5(byte[] data) {
        try {
            return MessageDigest.getInstance("MD5").digest(data);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private String newSecret() {
        byte[] bytes = new byte[16];
        _random.nextBytes(bytes);
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    private static String result(int code, String errorCode, String children) {
        return "<result httpResponseCode=\"" + code + "\"" + (errorCode == null ? "" : " errorCode=\"" + errorCode + "\"")
                + (children.isEmpty() ? "/>" : ">" + children + "</result>");
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String xmlText(String xml, String tag) {
        Matcher m = Pattern.compile("<" + tag + ">(.*?)</" + tag + ">", Pattern.DOTALL).matcher(xml);
        if (!m.find()) {
            return null;
        }
        return m.group(1).replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'").replace("&amp;", "&");
    }

    private static Map<String, String> parseQuery(String query) {
        Map<String, String> params = new LinkedHashMap<>();
        if (query == null || query.isEmpty()) {
            return params;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return params;
    }

    private static void sendXml(HttpExchange ex, int code, String xml) throws IOException {
        ex.getResponseHeaders().set("Content-Type", "application/xml; charset=utf-8");
        send(ex, code, xml.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, byte[] data) throws IOException {
        if ("HEAD".equals(ex.getRequestMethod())) {
            ex.getResponseHeaders().set("Content-Length", Integer.toString(data.length));
            ex.sendResponseHeaders(code, -1);
            return;
        }
        ex.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(data);
        }
    }
}
