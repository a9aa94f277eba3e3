// Stands in for the app's REST backend (Eve-style collections under /api/v1, accounts, SMS codes,
// images) and its delivery server (/deliveries, /my_deliveried): a small in-memory HTTP server on a
// free loopback port. All data comes from the seed file /backend/users.json or through the HTTP API.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

/**
 * Serves the app's API from in-memory maps on a loopback port: each request's path picks a
 * collection and an optional id, and route sends credential, verification and image calls to their
 * own handlers and all else to generic list, get, create, patch and delete over JSON objects, one
 * request at a time under this object's lock. Unlike a real backend, every account, token, item
 * and image lives only in these maps and is gone after stop or a new start, and SMS codes are
 * never texted to a phone.
 */
public class BackendServer implements HttpHandler {

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final String JSON = "application/json; charset=utf-8";
    private static final String DATE = "yyyy-MM-dd'T'HH:mm:ss'Z'";

    private final SecureRandom rnd = new SecureRandom();
    /**
     * Collections are created empty on first use by coll, so any collection name in a path gives
     * an empty list instead of a not-found reply.
     */
    private final Map<String, List<JsonObject>> data = new HashMap<>();
    private final Map<String, byte[]> images = new HashMap<>();
    private final Map<String, String> passwords = new HashMap<>(); // user _id -> password
    private final Map<String, String> tokens = new HashMap<>();    // bearer token -> user _id
    private final Map<String, String> codes = new HashMap<>();     // mobile -> unused code
    private final Map<String, String> outbox = new HashMap<>();    // mobile -> last code sent
    private HttpServer server;
    private ExecutorService pool;

    /** Seeds the users, binds 127.0.0.1 on a free port and starts serving. */
    public static BackendServer start() {
        BackendServer b = new BackendServer();
        b.seed();
        try {
            b.server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        b.server.createContext("/", b);
        b.pool = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "backend-stand-in");
            t.setDaemon(true);
            return t;
        });
        b.server.setExecutor(b.pool);
        b.server.start();
        return b;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    /** The SMS gateway's outbox: the last code sent to this mobile, or null. */
    public synchronized String lastSms(String mobile) {
        return outbox.get(mobile);
    }

    private void seed() {
        InputStream in = BackendServer.class.getResourceAsStream("/backend/users.json");
        if (in == null) throw new IllegalStateException("seed file /backend/users.json is not on the class path");
        JsonArray users = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonArray("users");
        for (JsonElement e : users) {
            JsonObject u = e.getAsJsonObject().deepCopy();
            String pw = u.remove("password").getAsString();
            JsonElement id = u.get("_id");
            JsonObject item = create("users", u, null);
            if (id != null) item.add("_id", id);
            passwords.put(item.get("_id").getAsString(), pw);
        }
    }

    // ---- HTTP plumbing ----

    private static class Reply {
        final int code; final byte[] body; final String type;
        Reply(int code, byte[] body, String type) { this.code = code; this.body = body; this.type = type; }
    }

    private static Reply json(int code, JsonObject o) {
        return new Reply(code, GSON.toJson(o).getBytes(StandardCharsets.UTF_8), JSON);
    }

    private static Reply error(int code, String message) {
        JsonObject err = new JsonObject();
        err.addProperty("code", code);
        err.addProperty("message", message);
        JsonObject o = new JsonObject();
        o.addProperty("_status", "ERR");
        o.add("_error", err);
        return json(code, o);
    }

    private static Reply notFound() {
        return error(404, "The requested URL was not found on the server.");
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        Reply r;
        try {
            byte[] body = readAll(ex.getRequestBody());
            synchronized (this) {
                r = route(ex, body);
            }
        } catch (RuntimeException e) {
            r = error(400, "Bad request: " + e);
        }
        ex.getResponseHeaders().set("Content-Type", r.type);
        boolean empty = r.body.length == 0;
        ex.sendResponseHeaders(r.code, empty ? -1 : r.body.length);
        if (!empty) {
            OutputStream os = ex.getResponseBody();
            os.write(r.body);
        }
        ex.close();
    }

    private Reply route(HttpExchange ex, byte[] body) {
        String method = ex.getRequestMethod().toUpperCase();
        List<String> seg = new ArrayList<>();
        for (String s : ex.getRequestURI().getRawPath().split("/")) if (!s.isEmpty()) seg.add(decode(s));
        String rawQuery = ex.getRequestURI().getRawQuery();
        Map<String, String> q = form(rawQuery);
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        String user = auth != null && auth.startsWith("Bearer ") ? tokens.get(auth.substring(7).trim()) : null;
        String ifMatch = ex.getRequestHeaders().getFirst("If-Match");

        if (seg.size() == 2 && seg.get(0).equals("images") && method.equals("GET")) return image(seg.get(1));
        String name, id;
        if (seg.size() >= 3 && seg.size() <= 4 && seg.get(0).equals("api") && seg.get(1).equals("v1")) {
            name = seg.get(2);
            id = seg.size() == 4 ? seg.get(3) : null;
        } else if (seg.size() >= 1 && seg.size() <= 2 && (seg.get(0).equals("deliveries") || seg.get(0).equals("my_deliveried"))) {
            name = seg.get(0);
            id = seg.size() == 2 ? seg.get(1) : null;
        } else {
            return notFound();
        }
        boolean post = method.equals("POST");
        switch (name) {
            case "credentials":
                if (post && id == null) return login(parseBody(type, body));
                if (post && id.equals("reset")) return reset(parseBody(type, body));
                return error(405, "The method is not allowed for the requested URL.");
            case "verifications":
                if (post && id == null) return verify(parseBody(type, body));
                return error(405, "The method is not allowed for the requested URL.");
            case "images":
                if (post && id == null) return upload(type, body);
                return error(405, "The method is not allowed for the requested URL.");
        }
        if (method.equals("GET") && id == null) return list(name, q, rawQuery);
        if (method.equals("GET")) {
            JsonObject item = find(name, id);
            return item == null ? notFound() : json(200, out(name, item, q));
        }
        if (post && id == null) {
            JsonObject b = parseBody(type, body);
            if (b == null) return error(400, "Empty or unreadable body");
            JsonObject item = create(name, b, user);
            if (name.equals("commodities_v2")) countSku(str(item, "store_id"));
            JsonObject o = out(name, item, null);
            o.addProperty("_status", "OK");
            return json(201, o);
        }
        if ((method.equals("PATCH") || method.equals("DELETE")) && id != null) {
            JsonObject item = find(name, id);
            if (item == null) return notFound();
            if (ifMatch != null && !ifMatch.trim().isEmpty()
                    && !ifMatch.trim().replace("\"", "").equals(item.get("_etag").getAsString())) {
                return error(412, "Client and server etags don't match");
            }
            if (method.equals("DELETE")) {
                coll(name).remove(item);
                if (name.equals("commodities_v2")) countSku(str(item, "store_id"));
                return new Reply(204, new byte[0], JSON);
            }
            JsonObject b = parseBody(type, body);
            if (b == null) return error(400, "Empty or unreadable body");
            for (Map.Entry<String, JsonElement> e : b.entrySet()) {
                String k = e.getKey();
                if (!k.equals("_id") && !k.equals("_etag") && !k.equals("created_at") && !k.equals("last_updated")) {
                    item.add(k, e.getValue());
                }
            }
            // one default address per user: making one primary clears the others (as a server hook
            // would, in place, their _etag kept)
            if (name.equals("addresses") && b.has("primary") && b.get("primary").getAsBoolean())
                for (JsonObject a : coll(name)) if (a != item && str(item, "user_id") != null && str(item, "user_id").equals(str(a, "user_id"))) a.addProperty("primary", false);
            item.addProperty("_etag", hex(40));
            item.addProperty("last_updated", now());
            JsonObject o = out(name, item, null);
            o.addProperty("_status", "OK");
            return json(200, o);
        }
        return error(405, "The method is not allowed for the requested URL.");
    }

    // ---- collections ----

    private List<JsonObject> coll(String name) {
        List<JsonObject> c = data.get(name);
        if (c == null) data.put(name, c = new ArrayList<>());
        return c;
    }

    private JsonObject find(String name, String id) {
        for (JsonObject o : coll(name)) if (id.equals(str(o, "_id"))) return o;
        return null;
    }

    /** A store keeps its sku as the number of its commodities (as a server hook would, in place, its _etag kept). */
    private void countSku(String storeId) {
        JsonObject store = storeId == null ? null : find("stores", storeId);
        if (store == null) return;
        int n = 0;
        for (JsonObject c : coll("commodities_v2")) if (storeId.equals(str(c, "store_id"))) n++;
        store.addProperty("sku", n);
    }

    private JsonObject create(String name, JsonObject body, String user) {
        JsonObject it = body.deepCopy();
        String now = now();
        it.addProperty("_id", String.format("%08x", System.currentTimeMillis() / 1000) + hex(16));
        it.addProperty("_etag", hex(40));
        it.addProperty("created_at", now);
        it.addProperty("last_updated", now);
        if (user != null && name.equals("stores") && !it.has("creator")) it.addProperty("creator", user);
        if (user != null && name.equals("addresses") && !it.has("user_id")) it.addProperty("user_id", user);
        coll(name).add(it);
        return it;
    }

    /** The item as replied: no password; promotions with their commodities; a store's promotions on request. */
    private JsonObject out(String name, JsonObject item, Map<String, String> q) {
        JsonObject o = item.deepCopy();
        if (name.equals("users")) o.remove("password");
        JsonElement cs = o.get("commodities");
        if (name.equals("promotions") && cs != null && cs.isJsonArray()) {
            // promotions refer to commodities_v2 items by _id; the app reads them back as objects
            JsonArray full = new JsonArray();
            for (JsonElement c : cs.getAsJsonArray()) {
                if (!c.isJsonPrimitive()) {
                    full.add(c);
                } else {
                    JsonObject found = find("commodities_v2", c.getAsString());
                    if (found != null) full.add(found.deepCopy());
                }
            }
            o.add("commodities", full);
        }
        if (name.equals("stores") && q != null && "true".equals(q.get("embedding_promotions"))) {
            boolean showExpired = "true".equals(q.get("show_expired"));
            JsonArray promos = new JsonArray();
            for (JsonObject p : coll("promotions")) {
                if (str(item, "_id").equals(str(p, "store_id")) && (showExpired || !expired(p))) {
                    promos.add(out("promotions", p, null));
                }
            }
            o.add("promotions", promos);
        }
        return o;
    }

    private static boolean expired(JsonObject promotion) {
        List<JsonElement> to = new ArrayList<>();
        values(promotion, "duration.to".split("\\."), 0, to);
        if (to.isEmpty() || !to.get(0).isJsonPrimitive()) return false;
        try {
            return format().parse(to.get(0).getAsString()).before(new Date());
        } catch (ParseException e) {
            return false;
        }
    }

    private Reply list(String name, Map<String, String> q, String rawQuery) {
        JsonObject where = q.containsKey("where") ? JsonParser.parseString(q.get("where")).getAsJsonObject() : new JsonObject();
        List<JsonObject> hits = new ArrayList<>();
        // Only $or, $regex with $options and plain equality are evaluated here; unlike a MongoDB
        // query, an object condition with another operator, such as $gt or $in, is compared as a
        // literal object, so it matches only a field that holds that same object.
        for (JsonObject o : coll(name)) if (matches(o, where)) hits.add(o);
        if (q.get("sort") != null) {
            Comparator<JsonObject> cmp = (a, b) -> 0;
            for (String key : q.get("sort").split(",")) {
                key = key.trim();
                if (key.isEmpty()) continue;
                final int dir = key.startsWith("-") ? -1 : 1;
                final String[] path = key.replaceFirst("^[-+]", "").split("\\.");
                cmp = cmp.thenComparing((a, b) -> dir * compare(first(a, path), first(b, path)));
            }
            hits.sort(cmp);
        }
        int page = Math.max(1, intParam(q, "page", 1));
        int max = Math.max(1, intParam(q, "max_results", 25));
        JsonArray items = new JsonArray();
        for (int i = (page - 1) * max; i < Math.min(hits.size(), page * max); i++) items.add(out(name, hits.get(i), q));

        JsonObject links = new JsonObject();
        links.add("self", link(name, name + (rawQuery == null ? "" : "?" + rawQuery)));
        if (page * max < hits.size()) links.add("next", link("next page", pageHref(name, rawQuery, page + 1)));
        if (page > 1) links.add("prev", link("previous page", pageHref(name, rawQuery, page - 1)));
        if (hits.size() > max) links.add("last", link("last page", pageHref(name, rawQuery, (hits.size() + max - 1) / max)));
        JsonObject meta = new JsonObject();
        meta.addProperty("page", page);
        meta.addProperty("max_results", max);
        meta.addProperty("total", hits.size());
        JsonObject o = new JsonObject();
        o.add("_items", items);
        o.add("_links", links);
        o.add("_meta", meta);
        return json(200, o);
    }

    private static JsonObject link(String title, String href) {
        JsonObject l = new JsonObject();
        l.addProperty("title", title);
        l.addProperty("href", href);
        return l;
    }

    private static String pageHref(String name, String rawQuery, int page) {
        StringBuilder sb = new StringBuilder(name).append("?");
        if (rawQuery != null) {
            for (String p : rawQuery.split("&")) if (!p.isEmpty() && !p.startsWith("page=")) sb.append(p).append("&");
        }
        return sb.append("page=").append(page).toString();
    }

    // ---- where filters (Mongo-like) ----

    private static boolean matches(JsonObject item, JsonObject filter) {
        for (Map.Entry<String, JsonElement> c : filter.entrySet()) {
            if (c.getKey().equals("$or")) {
                boolean any = false;
                for (JsonElement sub : c.getValue().getAsJsonArray()) any |= matches(item, sub.getAsJsonObject());
                if (!any) return false;
            } else {
                List<JsonElement> vals = new ArrayList<>();
                values(item, c.getKey().split("\\."), 0, vals);
                if (!fieldMatches(vals, c.getValue())) return false;
            }
        }
        return true;
    }

    /** Collects the values at a dotted path, going through arrays on the way. */
    private static void values(JsonElement e, String[] path, int i, List<JsonElement> out) {
        if (i == path.length) {
            out.add(e);
        } else if (e.isJsonObject()) {
            JsonElement c = e.getAsJsonObject().get(path[i]);
            if (c != null) values(c, path, i + 1, out);
        } else if (e.isJsonArray()) {
            for (JsonElement x : e.getAsJsonArray()) values(x, path, i, out);
        }
    }

    private static boolean fieldMatches(List<JsonElement> vals, JsonElement cond) {
        List<JsonElement> flat = new ArrayList<>();
        for (JsonElement v : vals) {
            flat.add(v);
            if (v.isJsonArray()) for (JsonElement x : v.getAsJsonArray()) flat.add(x);
        }
        if (cond.isJsonObject() && cond.getAsJsonObject().has("$regex")) {
            JsonObject c = cond.getAsJsonObject();
            String opts = c.has("$options") ? c.get("$options").getAsString() : "";
            Pattern p = Pattern.compile(c.get("$regex").getAsString(),
                    opts.contains("i") ? Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE : 0);
            for (JsonElement v : flat) {
                if (v.isJsonPrimitive() && v.getAsJsonPrimitive().isString() && p.matcher(v.getAsString()).find()) return true;
            }
            return false;
        }
        if (cond.isJsonNull() && vals.isEmpty()) return true;
        for (JsonElement v : flat) if (v.equals(cond)) return true;
        return false;
    }

    private static JsonElement first(JsonObject o, String[] path) {
        List<JsonElement> vals = new ArrayList<>();
        values(o, path, 0, vals);
        return vals.isEmpty() ? null : vals.get(0);
    }

    private static int compare(JsonElement a, JsonElement b) {
        int ra = rank(a), rb = rank(b);
        if (ra != rb) return Integer.compare(ra, rb);
        if (ra == 0) return 0;
        if (ra == 1) return Double.compare(a.getAsDouble(), b.getAsDouble());
        return (ra == 2 ? a.getAsString() : a.toString()).compareTo(ra == 2 ? b.getAsString() : b.toString());
    }

    private static int rank(JsonElement e) {
        if (e == null || e.isJsonNull()) return 0;
        if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isNumber()) return 1;
        if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()) return 2;
        return 3;
    }

    // ---- accounts and SMS codes ----

    private JsonObject userByMobile(String mobile) {
        for (JsonObject u : coll("users")) if (mobile != null && mobile.equals(str(u, "mobile"))) return u;
        return null;
    }

    private Reply login(JsonObject b) {
        JsonObject u = b == null ? null : userByMobile(str(b, "mobile"));
        String pw = b == null ? null : str(b, "password");
        if (u == null || pw == null || !pw.equals(passwords.get(str(u, "_id")))) {
            return error(401, "Please provide proper credentials");
        }
        String token = hex(32);
        tokens.put(token, str(u, "_id"));
        JsonObject o = new JsonObject();
        o.addProperty("_status", "OK");
        o.addProperty("token", token);
        o.addProperty("im_token", hex(32));
        o.add("user", out("users", u, null));
        return json(201, o);
    }

    private Reply verify(JsonObject b) {
        String mobile = b == null ? null : str(b, "mobile");
        if (mobile == null || mobile.isEmpty()) return error(400, "mobile is required");
        String code = String.format("%06d", rnd.nextInt(1000000));
        codes.put(mobile, code);
        outbox.put(mobile, code);
        // The code goes to standard output and the outbox instead of to the phone, so a test reads
        // it back through lastSms.
        System.out.println("[SMS gateway] to " + mobile + ": 您的验证码是 " + code);
        JsonObject o = new JsonObject();
        o.addProperty("_status", "OK");
        o.addProperty("mobile", mobile);
        return json(201, o);
    }

    private Reply reset(JsonObject b) {
        String mobile = b == null ? null : str(b, "mobile");
        String code = b == null ? null : str(b, "sms_code");
        String pw = b == null ? null : str(b, "new_password");
        JsonObject u = userByMobile(mobile);
        if (u == null || code == null || !code.equals(codes.get(mobile)) || pw == null || pw.isEmpty()) {
            // the app reads a wrong or used code from a successful reply whose body carries the 401
            Reply err = error(401, "Wrong verification code");
            return new Reply(200, err.body, err.type);
        }
        codes.remove(mobile);
        passwords.put(str(u, "_id"), pw);
        JsonObject o = new JsonObject();
        o.addProperty("_status", "OK");
        return json(200, o);
    }

    // ---- images ----

    private Reply upload(String type, byte[] body) {
        byte[] bytes = filePart(type, body);
        if (bytes == null || bytes.length == 0) return error(400, "No image in the request");
        String id = String.format("%08x", System.currentTimeMillis() / 1000) + hex(16);
        // the uri names a .jpg, as the app's pickers expect of picture uris
        images.put(id + ".jpg", bytes);
        JsonObject o = new JsonObject();
        o.addProperty("_status", "OK");
        o.addProperty("_id", id);
        o.addProperty("_etag", hex(40));
        o.addProperty("uri", url() + "/images/" + id + ".jpg");
        return json(201, o);
    }

    private Reply image(String id) {
        byte[] b = images.get(id);
        if (b == null) return notFound();
        String type = "application/octet-stream";
        if (b.length > 2 && (b[0] & 0xff) == 0xff && (b[1] & 0xff) == 0xd8) type = "image/jpeg";
        if (b.length > 4 && (b[0] & 0xff) == 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G') type = "image/png";
        return new Reply(200, b, type);
    }

    /** The first part that carries a file name (else the first part) of a multipart body. */
    private static byte[] filePart(String type, byte[] raw) {
        String boundary = null;
        if (type != null && type.contains("boundary=")) {
            boundary = type.substring(type.indexOf("boundary=") + 9).split(";")[0].trim().replace("\"", "");
        } else if (raw.length > 2 && raw[0] == '-' && raw[1] == '-') {
            int eol = indexOf(raw, "\r\n".getBytes(StandardCharsets.ISO_8859_1), 0);
            if (eol > 2) boundary = new String(raw, 2, eol - 2, StandardCharsets.ISO_8859_1);
        }
        if (boundary == null) return null;
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] next = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] first = null;
        int pos = indexOf(raw, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < raw.length && raw[start] == '-' && raw[start + 1] == '-') break;
            int headEnd = indexOf(raw, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headEnd < 0) break;
            int end = indexOf(raw, next, headEnd + 4);
            if (end < 0) break;
            byte[] part = Arrays.copyOfRange(raw, headEnd + 4, end);
            if (new String(raw, start, headEnd - start, StandardCharsets.ISO_8859_1).contains("filename=")) return part;
            if (first == null) first = part;
            pos = end + 2;
        }
        return first;
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = Math.max(0, from); i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
            return i;
        }
        return -1;
    }

    // ---- small helpers ----

    /** A JSON object body, or form fields as string members; null when empty. */
    private static JsonObject parseBody(String type, byte[] raw) {
        String s = new String(raw, StandardCharsets.UTF_8).trim();
        if (s.isEmpty()) return null;
        if (s.startsWith("{")) return JsonParser.parseString(s).getAsJsonObject();
        if ((type == null || !type.contains("form-urlencoded")) && !s.contains("=")) return null;
        JsonObject o = new JsonObject();
        for (Map.Entry<String, String> e : form(s).entrySet()) o.addProperty(e.getKey(), e.getValue());
        return o;
    }

    private static Map<String, String> form(String s) {
        Map<String, String> m = new LinkedHashMap<>();
        if (s == null) return m;
        for (String p : s.split("&")) {
            if (p.isEmpty()) continue;
            int eq = p.indexOf('=');
            m.put(decode(eq < 0 ? p : p.substring(0, eq)), eq < 0 ? "" : decode(p.substring(eq + 1)));
        }
        return m;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static int intParam(Map<String, String> q, String key, int def) {
        try {
            return q.containsKey(key) ? Integer.parseInt(q.get(key).trim()) : def;
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || !e.isJsonPrimitive() ? null : e.getAsString();
    }

    private String hex(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) sb.append(Character.forDigit(rnd.nextInt(16), 16));
        return sb.toString();
    }

    private static SimpleDateFormat format() {
        SimpleDateFormat f = new SimpleDateFormat(DATE);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f;
    }

    private static String now() {
        return format().format(new Date());
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
