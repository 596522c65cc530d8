// Stand-in for the Google Drive v3 REST server (www.googleapis.com, drive/v3/ and upload/drive/v3/): the part of it
// that the app's Drive client uses, on a loopback port, with the files kept in a folder on this machine.
package com.lormevel.pribadiku.stubs.drive;

import com.google.api.client.json.GenericJson;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

/**
 * Answers, relative to {@link #url()}: files.create ({@code POST drive/v3/files}, and with media
 * {@code POST upload/drive/v3/files?uploadType=resumable} then {@code PUT} of the content to the
 * session's Location, or {@code uploadType=media}), files.list ({@code GET drive/v3/files} with
 * spaces, q, orderBy, pageSize, pageToken, fields), files.get ({@code GET drive/v3/files/ID}, with
 * {@code alt=media} the content, Range honoured) and files.delete ({@code DELETE drive/v3/files/ID}).
 * Any "Authorization: Bearer ..." is accepted; without one the answer is 401.
 * Each file is ID.json (its metadata as Drive returns it) and ID.bin (its content) in the folder.
 * Usage: {@code DriveStandIn s = DriveStandIn.start(dir); System.setProperty("pribadiku.drive.rootUrl", s.url()); ... s.stop();}
 */
public final class DriveStandIn {
    private static final JsonFactory JSON = JacksonFactory.getDefaultInstance();
    private static final String APP_DATA = "appDataFolder";
    private static final String DEFAULT_FILE_FIELDS = "kind,id,name,mimeType";

    private final File dir;
    private final HttpServer server;
    private final ExecutorService executor;
    private final Map<String, Map<String, Object>> sessions = new HashMap<>();
    private long lastMillis;

    private DriveStandIn(File dir, int port) throws IOException {
        this.dir = dir;
        if (!dir.isDirectory() && !dir.mkdirs()) throw new IOException("cannot make " + dir);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "drive-stand-in");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts on a free loopback port. */
    public static DriveStandIn start(File dir) throws IOException {
        return new DriveStandIn(dir, 0);
    }

    /** Starts on the given loopback port (0 = a free one). */
    public static DriveStandIn start(File dir, int port) throws IOException {
        return new DriveStandIn(dir, port);
    }

    /** The root URL to give the Drive client, e.g. "http://127.0.0.1:40123/". */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** Runs the server alone: {@code java ... DriveStandIn FOLDER [PORT]}. */
    public static void main(String[] args) throws IOException {
        DriveStandIn s = start(new File(args.length > 0 ? args[0] : "drive-stand-in"),
                args.length > 1 ? Integer.parseInt(args[1]) : 0);
        System.out.println(s.url());
    }

    // ---- requests ----

    private static final class HttpError extends Exception {
        final int code;
        final String reason;

        HttpError(int code, String reason, String message) {
            super(message);
            this.code = code;
            this.reason = reason;
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String method = ex.getRequestMethod();
            String override = ex.getRequestHeaders().getFirst("X-HTTP-Method-Override");
            if (override != null) method = override.toUpperCase(Locale.ROOT);
            String path = ex.getRequestURI().getPath();
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            if (auth == null || !auth.startsWith("Bearer ") || auth.length() <= 7) {
                throw new HttpError(401, "required", "Login Required.");
            }
            byte[] body = readBody(ex);
            synchronized (this) {
                route(ex, method, path, q, body);
            }
        } catch (HttpError e) {
            sendError(ex, e.code, e.reason, e.getMessage());
        } catch (IOException | RuntimeException e) {
            try {
                sendError(ex, 500, "internalError", String.valueOf(e));
            } catch (IOException | RuntimeException ignored) {
                // the answer had begun already
            }
        } finally {
            ex.close();
        }
    }

    private void route(HttpExchange ex, String method, String path, Map<String, String> q, byte[] body)
            throws IOException, HttpError {
        String files = "/drive/v3/files";
        String upload = "/upload/drive/v3/files";
        if (path.equals(files) && method.equals("POST")) {
            Map<String, Object> meta = body.length == 0 ? new LinkedHashMap<>() : parseObject(body);
            sendJson(ex, 200, fields(create(meta, null, new byte[0]), q.get("fields"), DEFAULT_FILE_FIELDS));
        } else if (path.equals(files) && method.equals("GET")) {
            sendJson(ex, 200, list(q));
        } else if (path.startsWith(files + "/") && path.indexOf('/', files.length() + 1) < 0) {
            String id = path.substring(files.length() + 1);
            Map<String, Object> meta = load(id);
            if (method.equals("GET") && "media".equals(q.get("alt"))) {
                download(ex, meta);
            } else if (method.equals("GET")) {
                sendJson(ex, 200, fields(meta, q.get("fields"), DEFAULT_FILE_FIELDS));
            } else if (method.equals("DELETE")) {
                new File(dir, id + ".json").delete();
                new File(dir, id + ".bin").delete();
                ex.sendResponseHeaders(204, -1);
            } else {
                throw new HttpError(405, "methodNotAllowed", "Method not allowed by the stand-in: " + method);
            }
        } else if (path.equals(upload)) {
            upload(ex, method, q, body);
        } else {
            throw new HttpError(404, "notFound", "Not Found: " + method + " " + path);
        }
    }

    private void upload(HttpExchange ex, String method, Map<String, String> q, byte[] body)
            throws IOException, HttpError {
        String type = q.get("uploadType");
        String sessionId = q.get("upload_id");
        if ("media".equals(type) && method.equals("POST")) {
            String ct = ex.getRequestHeaders().getFirst("Content-Type");
            sendJson(ex, 200, fields(create(new LinkedHashMap<>(), ct, body), q.get("fields"), DEFAULT_FILE_FIELDS));
        } else if ("resumable".equals(type) && sessionId == null && method.equals("POST")) {
            Map<String, Object> session = new HashMap<>();
            session.put("meta", body.length == 0 ? new LinkedHashMap<>() : parseObject(body));
            session.put("type", ex.getRequestHeaders().getFirst("X-Upload-Content-Type"));
            session.put("fields", q.get("fields"));
            session.put("data", new ByteArrayOutputStream());
            String id = UUID.randomUUID().toString().replace("-", "");
            sessions.put(id, session);
            ex.getResponseHeaders().set("Location", url() + "upload/drive/v3/files?uploadType=resumable&upload_id=" + id);
            ex.sendResponseHeaders(200, -1);
        } else if ("resumable".equals(type) && sessionId != null && (method.equals("PUT") || method.equals("POST"))) {
            Map<String, Object> session = sessions.get(sessionId);
            if (session == null) throw new HttpError(404, "notFound", "No upload session " + sessionId);
            ByteArrayOutputStream data = (ByteArrayOutputStream) session.get("data");
            // Content-Range: "bytes FIRST-LAST/TOTAL", "bytes FIRST-LAST/*" or "bytes */TOTAL" (status query)
            String range = ex.getRequestHeaders().getFirst("Content-Range");
            long total = -1;
            if (range == null) {
                total = body.length;
                data.reset();
                data.write(body);
            } else {
                Matcher m = Pattern.compile("bytes (?:(\\d+)-(\\d+)|\\*)/(\\d+|\\*)").matcher(range.trim());
                if (!m.matches()) throw new HttpError(400, "badContent", "Bad Content-Range: " + range);
                if (!m.group(3).equals("*")) total = Long.parseLong(m.group(3));
                if (m.group(1) != null) {
                    int first = Integer.parseInt(m.group(1));
                    if (first > data.size()) throw new HttpError(400, "badContent", "Chunk starts past the data");
                    byte[] have = data.toByteArray();
                    data.reset();
                    data.write(have, 0, first);
                    data.write(body);
                }
            }
            if (total >= 0 && data.size() >= total) {
                sessions.remove(sessionId);
                @SuppressWarnings("unchecked")
                Map<String, Object> meta = (Map<String, Object>) session.get("meta");
                Map<String, Object> made = create(meta, (String) session.get("type"), data.toByteArray());
                sendJson(ex, 200, fields(made, (String) session.get("fields"), DEFAULT_FILE_FIELDS));
            } else {
                if (data.size() > 0) ex.getResponseHeaders().set("Range", "bytes=0-" + (data.size() - 1));
                ex.sendResponseHeaders(308, -1);
            }
        } else {
            throw new HttpError(400, "badRequest", "Upload not supported by the stand-in: uploadType=" + type);
        }
    }

    // ---- files ----

    private Map<String, Object> create(Map<String, Object> meta, String mediaType, byte[] content) throws IOException {
        Map<String, Object> f = new LinkedHashMap<>();
        String id = "1" + UUID.randomUUID().toString().replace("-", "");
        f.put("kind", "drive#file");
        f.put("id", id);
        f.put("name", meta.get("name") != null ? meta.get("name") : "Untitled");
        Object mime = meta.get("mimeType");
        f.put("mimeType", mime != null ? mime : mediaType != null ? mediaType : "application/octet-stream");
        Object parents = meta.get("parents");
        List<Object> p = parents instanceof List && !((List<?>) parents).isEmpty()
                ? new ArrayList<>((List<?>) parents) : new ArrayList<>(Collections.singletonList("root"));
        f.put("parents", p);
        f.put("spaces", Collections.singletonList(p.contains(APP_DATA) ? APP_DATA : "drive"));
        if (meta.get("description") != null) f.put("description", meta.get("description"));
        if (meta.get("appProperties") != null) f.put("appProperties", meta.get("appProperties"));
        String now = now();
        f.put("createdTime", now);
        f.put("modifiedTime", now);
        // No route here ever updates a file, unlike Drive's files.update, so trashed stays false
        // and a query for trashed = true always finds nothing.
        f.put("trashed", false);
        if (!String.valueOf(f.get("mimeType")).startsWith("application/vnd.google-apps.")) {
            f.put("size", String.valueOf(content.length));
            f.put("md5Checksum", md5(content));
        }
        Files.write(new File(dir, id + ".bin").toPath(), content);
        Files.write(new File(dir, id + ".json").toPath(), JSON.toPrettyString(f).getBytes(StandardCharsets.UTF_8));
        return f;
    }

    private Map<String, Object> load(String id) throws IOException, HttpError {
        File f = new File(dir, id + ".json");
        if (id.isEmpty() || id.contains("/") || id.contains("\\") || !f.isFile()) {
            throw new HttpError(404, "notFound", "File not found: " + id + ".");
        }
        return parseObject(Files.readAllBytes(f.toPath()));
    }

    private void download(HttpExchange ex, Map<String, Object> meta) throws IOException, HttpError {
        if (String.valueOf(meta.get("mimeType")).startsWith("application/vnd.google-apps.")) {
            throw new HttpError(403, "fileNotDownloadable", "Only files with binary content can be downloaded.");
        }
        File bin = new File(dir, meta.get("id") + ".bin");
        long total = bin.length();
        long first = 0;
        long last = total - 1;
        String range = ex.getRequestHeaders().getFirst("Range");
        Matcher m = range == null ? null : Pattern.compile("bytes=(\\d+)-(\\d*)").matcher(range.trim());
        boolean partial = m != null && m.matches() && total > 0;
        if (partial) {
            first = Long.parseLong(m.group(1));
            if (!m.group(2).isEmpty()) last = Math.min(last, Long.parseLong(m.group(2)));
            if (first > last) throw new HttpError(416, "requestedRangeNotSatisfiable", "Range not satisfiable");
            ex.getResponseHeaders().set("Content-Range", "bytes " + first + "-" + last + "/" + total);
        }
        ex.getResponseHeaders().set("Content-Type", String.valueOf(meta.get("mimeType")));
        long length = last - first + 1;
        ex.sendResponseHeaders(partial ? 206 : 200, length == 0 ? -1 : length);
        try (RandomAccessFile in = new RandomAccessFile(bin, "r"); OutputStream out = ex.getResponseBody()) {
            in.seek(first);
            byte[] buf = new byte[8192];
            long left = length;
            while (left > 0) {
                int n = in.read(buf, 0, (int) Math.min(buf.length, left));
                if (n < 0) break;
                out.write(buf, 0, n);
                left -= n;
            }
        }
    }

    private Map<String, Object> list(Map<String, String> q) throws IOException, HttpError {
        List<String> spaces = new ArrayList<>();
        for (String s : q.getOrDefault("spaces", "drive").split(",")) spaces.add(s.trim());
        Predicate<Map<String, Object>> filter = parseQuery(q.get("q"));
        List<Map<String, Object>> found = new ArrayList<>();
        File[] all = dir.listFiles((d, n) -> n.endsWith(".json"));
        if (all != null) {
            for (File f : all) {
                Map<String, Object> meta = parseObject(Files.readAllBytes(f.toPath()));
                List<?> fileSpaces = (List<?>) meta.getOrDefault("spaces", Collections.singletonList("drive"));
                if (Collections.disjoint(fileSpaces, spaces) || !filter.test(meta)) continue;
                found.add(meta);
            }
        }
        found.sort(order(q.getOrDefault("orderBy", "name")));
        int size = q.containsKey("pageSize") ? Math.max(1, Math.min(1000, Integer.parseInt(q.get("pageSize")))) : 100;
        // The page token is the index of the next file in the sorted list: 250 matches with
        // pageSize 100 give the tokens "100" and "200", and the last page has none. Drive's own
        // tokens are opaque strings, so a client should only pass back what it received.
        int from = q.containsKey("pageToken") ? Integer.parseInt(q.get("pageToken")) : 0;
        int to = Math.min(found.size(), from + size);
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("kind", "drive#fileList");
        if (to < found.size()) out.put("nextPageToken", String.valueOf(to));
        out.put("incompleteSearch", false);
        out.put("files", new ArrayList<>(found.subList(Math.min(from, to), to)));
        return fields(out, q.get("fields"), "kind,nextPageToken,incompleteSearch,files(" + DEFAULT_FILE_FIELDS + ")");
    }

    /** orderBy: comma-separated keys (createdTime, modifiedTime, name, name_natural, folder), each with an optional " desc". */
    private static Comparator<Map<String, Object>> order(String orderBy) throws HttpError {
        Comparator<Map<String, Object>> c = null;
        for (String part : orderBy.split(",")) {
            String[] w = part.trim().split("\\s+");
            if (w[0].isEmpty()) continue;
            // name_natural is sorted here as plain lower-cased text, so "file10" comes before
            // "file2", whereas Drive's natural order puts "file2" first. Any key outside these
            // four gives 400 here, although Drive accepts more orderBy keys.
            final String key = w[0].equals("name_natural") ? "name" : w[0];
            if (!key.matches("createdTime|modifiedTime|name|folder")) {
                throw new HttpError(400, "invalid", "Invalid Value: orderBy " + orderBy);
            }
            Comparator<Map<String, Object>> k = Comparator.comparing(m -> key.equals("folder")
                    ? String.valueOf(!"application/vnd.google-apps.folder".equals(m.get("mimeType")))
                    : String.valueOf(m.get(key)).toLowerCase(Locale.ROOT));
            if (w.length > 1 && w[1].equalsIgnoreCase("desc")) k = k.reversed();
            c = c == null ? k : c.thenComparing(k);
        }
        Comparator<Map<String, Object>> byId = Comparator.comparing(m -> String.valueOf(m.get("id")));
        return c == null ? byId : c.thenComparing(byId);
    }

    private static final String STR = "'((?:[^'\\\\]|\\\\.)*)'";
    private static final Pattern TERM_FIELD = Pattern.compile("(name|mimeType|fullText)\\s+(contains|=|!=)\\s+" + STR);
    private static final Pattern TERM_PARENT = Pattern.compile(STR + "\\s+in\\s+parents");
    private static final Pattern TERM_TRASHED = Pattern.compile("trashed\\s*(=|!=)\\s*(true|false)");
    private static final Pattern TERM_TIME = Pattern.compile("(createdTime|modifiedTime)\\s*(<=|<|>=|>|=|!=)\\s*" + STR);

    /** q: terms joined by "and": name/mimeType contains|=|!= '..', '..' in parents, trashed = bool, createdTime/modifiedTime compared to '..'. */
    private static Predicate<Map<String, Object>> parseQuery(String q) throws HttpError {
        Predicate<Map<String, Object>> all = m -> true;
        if (q == null || q.trim().isEmpty()) return all;
        for (String term : splitAnd(q)) {
            Matcher m;
            if ((m = TERM_FIELD.matcher(term)).matches()) {
                // fullText is matched against the name alone, whereas Drive's fullText also
                // searches the description and the file's content.
                String field = m.group(1).equals("fullText") ? "name" : m.group(1);
                String op = m.group(2);
                String v = unescape(m.group(3));
                all = all.and(f -> {
                    String s = String.valueOf(f.get(field));
                    if (op.equals("=")) return s.equals(v);
                    if (op.equals("!=")) return !s.equals(v);
                    return field.equals("name") ? containsWordPrefix(s, v) : s.contains(v);
                });
            } else if ((m = TERM_PARENT.matcher(term)).matches()) {
                String parent = unescape(m.group(1));
                all = all.and(f -> f.get("parents") instanceof List && ((List<?>) f.get("parents")).contains(parent));
            } else if ((m = TERM_TRASHED.matcher(term)).matches()) {
                boolean want = Boolean.parseBoolean(m.group(2)) == m.group(1).equals("=");
                all = all.and(f -> Boolean.TRUE.equals(f.get("trashed")) == want);
            } else if ((m = TERM_TIME.matcher(term)).matches()) {
                String field = m.group(1);
                String op = m.group(2);
                String v = unescape(m.group(3));
                all = all.and(f -> {
                    // Times are compared as text, so the order is right only when the query value
                    // uses the same UTC millisecond format that now() writes. Drive parses RFC
                    // 3339 values instead, so a query value with another offset or precision can
                    // match differently here than on Drive.
                    int c = String.valueOf(f.get(field)).compareTo(v);
                    switch (op) {
                        case "<": return c < 0;
                        case "<=": return c <= 0;
                        case ">": return c > 0;
                        case ">=": return c >= 0;
                        case "=": return c == 0;
                        default: return c != 0;
                    }
                });
            } else {
                throw new HttpError(400, "invalid", "Invalid Value: q term not supported by the stand-in: " + term);
            }
        }
        return all;
    }

    /** Drive's "name contains" matches a prefix of the name or of a word in it, ignoring case. */
    private static boolean containsWordPrefix(String name, String v) {
        String n = name.toLowerCase(Locale.ROOT);
        String x = v.toLowerCase(Locale.ROOT);
        for (int i = n.indexOf(x); i >= 0; i = n.indexOf(x, i + 1)) {
            if (i == 0 || !Character.isLetterOrDigit(n.charAt(i - 1))) return true;
        }
        return false;
    }

    private static List<String> splitAnd(String q) {
        List<String> terms = new ArrayList<>();
        StringBuilder cur = new StringBuilder();
        boolean quoted = false;
        for (int i = 0; i < q.length(); i++) {
            char c = q.charAt(i);
            if (quoted && c == '\\' && i + 1 < q.length()) {
                cur.append(c).append(q.charAt(++i));
                continue;
            }
            if (c == '\'') quoted = !quoted;
            if (!quoted && q.regionMatches(true, i, " and ", 0, 5)) {
                terms.add(cur.toString().trim());
                cur.setLength(0);
                i += 4;
                continue;
            }
            cur.append(c);
        }
        terms.add(cur.toString().trim());
        return terms;
    }

    private static String unescape(String s) {
        return s.replaceAll("\\\\(.)", "$1");
    }

    // ---- fields (partial response) ----

    /** Keeps only what "fields" selects, e.g. "nextPageToken, files(id, name)", "files/id", "*". */
    private static Map<String, Object> fields(Map<String, Object> value, String fields, String dflt) {
        String f = fields == null || fields.trim().isEmpty() ? dflt : fields;
        Map<String, Object> tree = new LinkedHashMap<>();
        parseFields(f.replaceAll("\\s+", ""), new int[]{0}, tree);
        @SuppressWarnings("unchecked")
        Map<String, Object> out = (Map<String, Object>) select(value, tree);
        return out;
    }

    /** tree: name -> sub-tree (a Map) or null for "all of it". */
    private static void parseFields(String s, int[] pos, Map<String, Object> tree) {
        while (pos[0] < s.length()) {
            int start = pos[0];
            while (pos[0] < s.length() && ",()/".indexOf(s.charAt(pos[0])) < 0) pos[0]++;
            String name = s.substring(start, pos[0]);
            char next = pos[0] < s.length() ? s.charAt(pos[0]) : ',';
            if (next == '/' || next == '(') {
                pos[0]++;
                Object sub = tree.get(name);
                @SuppressWarnings("unchecked")
                Map<String, Object> child = sub instanceof Map ? (Map<String, Object>) sub : new LinkedHashMap<>();
                if (!tree.containsKey(name) || sub != null) tree.put(name, child);
                if (next == '(') {
                    parseFields(s, pos, child);
                    pos[0]++; // ')'
                } else {
                    // a path a/b/c selects one leaf inside a
                    Map<String, Object> one = new LinkedHashMap<>();
                    int before = pos[0];
                    while (pos[0] < s.length() && ",)".indexOf(s.charAt(pos[0])) < 0) pos[0]++;
                    parseFields(s.substring(before, pos[0]), new int[]{0}, one);
                    child.putAll(one);
                }
            } else if (!name.isEmpty()) {
                tree.put(name, null);
            }
            if (pos[0] < s.length() && s.charAt(pos[0]) == ')') return;
            if (pos[0] < s.length() && s.charAt(pos[0]) == ',') pos[0]++;
        }
    }

    @SuppressWarnings("unchecked")
    private static Object select(Object value, Map<String, Object> tree) {
        if (tree == null || tree.containsKey("*")) return value;
        if (value instanceof List) {
            List<Object> out = new ArrayList<>();
            for (Object o : (List<Object>) value) out.add(select(o, tree));
            return out;
        }
        if (!(value instanceof Map)) return value;
        Map<String, Object> in = (Map<String, Object>) value;
        Map<String, Object> out = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : tree.entrySet()) {
            if (in.containsKey(e.getKey())) out.put(e.getKey(), select(in.get(e.getKey()), (Map<String, Object>) e.getValue()));
        }
        return out;
    }

    // ---- HTTP and JSON helpers ----

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String kv : raw.split("&")) {
            if (kv.isEmpty()) continue;
            int eq = kv.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? kv : kv.substring(0, eq), StandardCharsets.UTF_8);
            q.put(k, eq < 0 ? "" : URLDecoder.decode(kv.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return q;
    }

    private static byte[] readBody(HttpExchange ex) throws IOException {
        InputStream in = ex.getRequestBody();
        if ("gzip".equalsIgnoreCase(ex.getRequestHeaders().getFirst("Content-Encoding"))) {
            byte[] raw = in.readAllBytes();
            if (raw.length == 0) return raw;
            in = new GZIPInputStream(new ByteArrayInputStream(raw));
        }
        return in.readAllBytes();
    }

    private static Map<String, Object> parseObject(byte[] json) throws IOException {
        GenericJson parsed = JSON.fromInputStream(new ByteArrayInputStream(json), StandardCharsets.UTF_8,
                GenericJson.class);
        return new LinkedHashMap<>(parsed);
    }

    private static void sendJson(HttpExchange ex, int code, Object body) throws IOException {
        byte[] bytes = JSON.toPrettyString(body).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static void sendError(HttpExchange ex, int code, String reason, String message) throws IOException {
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("domain", "global");
        item.put("reason", reason);
        item.put("message", message);
        Map<String, Object> error = new LinkedHashMap<>();
        error.put("errors", Collections.singletonList(item));
        error.put("code", code);
        error.put("message", message);
        sendJson(ex, code, Collections.singletonMap("error", error));
    }

    private synchronized String now() {
        // Each timestamp is at least one millisecond after the previous one, so two files created
        // within the same millisecond still get distinct, ordered createdTime values. An orderBy
        // on createdTime or modifiedTime therefore never ties between two files made by this
        // server.
        long t = Math.max(System.currentTimeMillis(), lastMillis + 1);
        lastMillis = t;
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ROOT);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(t));
    }

    private static String md5(byte[] content) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(content)) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
