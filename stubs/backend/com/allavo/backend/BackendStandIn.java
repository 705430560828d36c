// Stand-in for the app's REST backend, its photo host, avatar and image host and log server (GUIDE section 6):
// one in-memory HTTP server on 127.0.0.1 serving them all on the same base URL.
package com.allavo.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

public final class BackendStandIn implements HttpHandler {
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final int PAGE = 20;
    private static final long TOKEN_SECONDS = 3600;
    private static final String[] KINDS = {"photo", "status", "comment", "like", "announcement"};

    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "backend-stand-in");
        t.setDaemon(true);
        return t;
    });
    private final String url;
    private final JsonObject seed;
    private final JsonObject hey;
    private final SecureRandom random = new SecureRandom();
    private long seq;
    private String demoToken;
    private volatile boolean reachable = true;

    private final Map<String, JsonObject> users = new LinkedHashMap<>();
    private final Map<String, String> access = new HashMap<>();
    private final Map<String, Long> expiry = new HashMap<>();
    private final Map<String, String> refresh = new HashMap<>();
    private final Map<String, Set<String>> deviceTokens = new HashMap<>();
    private final Map<String, JsonObject> designs = new LinkedHashMap<>();
    private final Map<String, JsonObject> packs = new LinkedHashMap<>();
    private final Map<String, JsonObject> events = new LinkedHashMap<>();
    private final Map<String, Set<String>> members = new HashMap<>();
    private final Map<String, Map<String, JsonObject>> items = new HashMap<>();
    private final Map<String, byte[]> images = new HashMap<>();
    private final List<Entry> log = new ArrayList<>();
    private final List<String> logUploads = new ArrayList<>();
    private final List<String> analytics = new ArrayList<>();
    private final List<String> reports = new ArrayList<>();
    private final List<String> passwordResets = new ArrayList<>();

    private final class Entry {
        final long id = ++seq;
        final long at = System.currentTimeMillis() / 1000;
        final String event, type, action, effected;

        Entry(String event, String type, String action, String effected) {
            this.event = event;
            this.type = type;
            this.action = action;
            this.effected = effected;
        }
    }

    private static final class Err extends RuntimeException {
        final int status;
        final JsonObject body;

        Err(int status, String detail, JsonObject validation) {
            super(detail);
            this.status = status;
            String title = status == 400 ? "Bad Request" : status == 401 ? "Unauthorized" : status == 403 ? "Forbidden"
                    : status == 404 ? "Not Found" : status == 422 ? "Unprocessable Entity" : "Internal Server Error";
            body = obj("title", title, "status", status, "detail", detail, "validation_messages", validation);
        }
    }

    /** Starts the server on a free port and creates the demo event from the data file (property backend.seed). */
    public static BackendStandIn start() throws IOException {
        String path = System.getProperty("backend.seed", "stubs/backend/demo-event.json");
        BackendStandIn b = new BackendStandIn(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8));
        b.server.start();
        b.seedDemo();
        return b;
    }

    private BackendStandIn(String seedJson) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this);
        server.setExecutor(executor);
        url = "http://127.0.0.1:" + server.getAddress().getPort();
        seed = new JsonParser().parse(seedJson).getAsJsonObject();
        hey = seed.getAsJsonObject("hey").deepCopy();
        for (String k : KINDS) items.put(k, new LinkedHashMap<String, JsonObject>());
        for (JsonElement d : seed.getAsJsonArray("designs")) designs.put(str(d.getAsJsonObject(), "id"), d.getAsJsonObject());
        for (JsonElement e : seed.getAsJsonArray("sticker_packs")) {
            JsonObject p = e.getAsJsonObject().deepCopy();
            for (JsonElement s : p.getAsJsonArray("stickers")) {
                JsonObject st = s.getAsJsonObject();
                String img = "sticker-" + str(st, "id");
                images.put(img, png(128, Color.decode("#" + st.remove("color").getAsString()), false));
                st.add("urls", obj("original", url + "/images/" + img, "thumbnail", url + "/images/" + img));
            }
            packs.put(str(p, "id"), p);
        }
    }

    private void seedDemo() throws IOException {
        String token = signUpHost(seed.getAsJsonObject("host"));
        JsonObject demo = seed.getAsJsonObject("demo_event");
        JsonObject event = call("/events", token, demo);
        for (JsonElement s : demo.getAsJsonArray("statuses")) {
            call("/events/" + str(event, "id") + "/statuses", token, obj("text", s));
        }
        for (JsonElement e : demo.getAsJsonArray("photos")) {
            JsonObject photo = e.getAsJsonObject();
            postPhoto(token, str(event, "id"), str(photo, "caption"), png(480, Color.decode("#" + str(photo, "color")), false));
        }
        demoToken = str(event, "opt_in_token");
    }

    /** Registers a host account (email, password, full_name) through the API and returns its access token. */
    public String signUpHost(JsonObject host) throws IOException {
        call("/users/native", null, host);
        JsonObject login = host.deepCopy();
        login.addProperty("grant_type", "password");
        return str(call("/oauth/native", null, login), "access_token");
    }

    /** Posts a photo as the app does: its caption (POST /events/{id}/photos), then its image as the upload. */
    public JsonObject postPhoto(String token, String eventId, String caption, byte[] image) throws IOException {
        JsonObject photo = call("/events/" + eventId + "/photos", token, obj("caption", caption));
        synchronized (this) {
            return uploadPhoto(access.get(token), str(photo, "id"), image);
        }
    }

    /** The host's change of an event (PATCH /events/{id}), as the edit screen sends it. */
    public synchronized JsonObject editEvent(String token, String eventId, JsonObject changes) {
        return editEvent(access.get(token), event(eventId), changes);
    }

    /** A plain POST to the stand-in itself, as a client would make it (seeds events for tests). */
    public JsonObject call(String path, String token, JsonObject body) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
        if (token != null) c.setRequestProperty("Authorization", "Bearer " + token);
        try (OutputStream o = c.getOutputStream()) {
            o.write(GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
        }
        if (c.getResponseCode() >= 300) throw new IOException(path + " answered " + c.getResponseCode());
        try (InputStream in = c.getInputStream()) {
            return new JsonParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    public String url() {
        return url;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public String demoToken() {
        return demoToken;
    }

    public synchronized List<JsonObject> users() {
        return new ArrayList<>(users.values());
    }

    public synchronized List<JsonObject> events() {
        return new ArrayList<>(events.values());
    }

    /** Stored photos, statuses, comments, likes or announcements: kind is photo, status, comment, like or announcement. */
    public synchronized List<JsonObject> items(String kind) {
        return new ArrayList<>(items.get(kind).values());
    }

    /** The bytes behind an image URL this server handed out, or null. */
    public synchronized byte[] image(String imageUrl) {
        return images.get(imageUrl.substring(imageUrl.lastIndexOf('/') + 1));
    }

    /** What the analytics library sent (the app's Mixpanel is pointed here): each batch as JSON. */
    public synchronized List<String> analytics() {
        return new ArrayList<>(analytics);
    }

    public synchronized List<String> logUploads() {
        return new ArrayList<>(logUploads);
    }

    public synchronized List<String> reports() {
        return new ArrayList<>(reports);
    }

    /** The e-mail addresses a password reset mail was sent to. */
    public synchronized List<String> passwordResets() {
        return new ArrayList<>(passwordResets);
    }

    /** The ids of the users opted into the event. */
    public synchronized Set<String> members(String eventId) {
        return new HashSet<>(members.get(eventId));
    }

    public synchronized Set<String> deviceTokens(String userId) {
        Set<String> s = deviceTokens.get(userId);
        return s == null ? new HashSet<String>() : new HashSet<>(s);
    }

    /** Makes every access token issued so far expired, so the next call with it answers 401. */
    public synchronized void expireTokens() {
        for (String t : expiry.keySet()) expiry.put(t, 0L);
    }

    public synchronized void setMinVersion(String version) {
        hey.getAsJsonObject("android").addProperty("min_version", version);
    }

    /** The web address (host) that GET /hey hands out, where the app opens its terms page. */
    public synchronized void setWebBaseUrl(String host) {
        hey.addProperty("web_base_url", host);
    }

    /** Whether the device reaches this server; while it does not (offline), each connection is dropped unanswered. */
    public void setReachable(boolean reachable) {
        this.reachable = reachable;
    }

    @Override
    public void handle(HttpExchange x) throws IOException {
        if (!reachable) {
            x.close();
            return;
        }
        byte[] body = readAll(x.getRequestBody());
        Object r;
        int status = 200;
        try {
            synchronized (this) {
                r = route(x, body);
            }
        } catch (Err e) {
            status = e.status;
            r = e.body;
        } catch (RuntimeException e) {
            e.printStackTrace();
            status = 500;
            r = new Err(500, String.valueOf(e), null).body;
        }
        byte[] out = null;
        String type = null;
        if (r instanceof Integer) {
            status = (Integer) r;
        } else if (r instanceof byte[]) {
            out = (byte[]) r;
            type = out.length > 0 && out[0] == (byte) 0x89 ? "image/png" : "image/jpeg";
        } else if (r instanceof String) {
            out = ((String) r).getBytes(StandardCharsets.UTF_8);
            type = "text/html; charset=UTF-8";
        } else {
            out = GSON.toJson((JsonElement) r).getBytes(StandardCharsets.UTF_8);
            type = "application/json; charset=UTF-8";
        }
        if (type != null) x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(status, out == null ? -1 : out.length);
        if (out != null) x.getResponseBody().write(out);
        x.close();
    }

    private Object route(HttpExchange x, byte[] body) {
        String m = x.getRequestMethod();
        String[] s = x.getRequestURI().getPath().substring(1).split("/");
        int n = s.length;
        Map<String, String> q = query(x.getRequestURI().getRawQuery());
        JsonObject in = parse(body);
        String text = new String(body, StandardCharsets.UTF_8);
        // Calls that carry no (valid) Bearer token.
        if (s[0].equals("hey")) {
            if (m.equals("GET")) return hey();
            logUploads.add(text);
            return 204;
        }
        if ((s[0].equals("track") || s[0].equals("engage")) && m.equals("POST")) {
            analytics.add(new String(java.util.Base64.getDecoder().decode(query(text).get("data")), StandardCharsets.UTF_8));
            return "1";
        }
        if (s[0].equals("decide")) return new JsonObject();
        if (s[0].equals("logs") && m.equals("POST")) {
            logUploads.add(text);
            return 204;
        }
        if (s[0].equals("oauth") && m.equals("POST")) return n == 1 ? refresh(in) : oauth(s[1], in);
        if (s[0].equals("users") && n == 2 && m.equals("POST")) return register(s[1], in);
        if (s[0].equals("users") && n == 3 && s[2].equals("picture") && !s[1].equals("me")) {
            if (!users.containsKey(s[1])) throw new Err(404, "No such user", null);
            String size = q.get("min_size");
            return png(Math.max(16, Math.min(512, size == null ? 128 : Integer.parseInt(size))),
                    new Color(s[1].hashCode() & 0xFFFFFF), true);
        }
        if (s[0].equals("users") && n == 3 && s[1].equals("forgot") && m.equals("POST")) {
            if (find("native", "email", str(in, "email")) == null) throw new Err(404, "No user with this email", null);
            passwordResets.add(str(in, "email"));
            return 204;
        }
        if (s[0].equals("images") && n == 2) {
            byte[] img = images.get(s[1]);
            if (img == null) throw new Err(404, "No such image", null);
            return img;
        }
        if (s[0].equals("qr") && n == 2) return qr(url + "/e/" + str(event(s[1]), "opt_in_token"));
        if ((s[0].equals("e") || s[0].equals("event")) && n == 2) {
            JsonObject ev = byToken(s[1]);
            if (s[0].equals("event")) return page(ev);
            x.getResponseHeaders().set("Location", url + "/event/" + s[1]);
            return 302;
        }
        String me = auth(x);
        if (s[0].equals("users") && n >= 2 && s[1].equals("me")) {
            if (n == 2 && m.equals("GET")) return userJson(users.get(me));
            if (n == 2 && m.equals("PATCH")) return nickname(me, in);
            if (n == 3 && s[2].equals("events")) {
                JsonArray list = new JsonArray();
                for (JsonObject ev : events.values()) if (members.get(str(ev, "id")).contains(me)) list.add(eventJson(ev, me));
                return obj("_embedded", obj("events", list));
            }
            if (n == 4 && s[2].equals("device-token") && m.equals("POST")) {
                if (!deviceTokens.containsKey(me)) deviceTokens.put(me, new HashSet<String>());
                if (s[3].equals("add")) deviceTokens.get(me).add(str(in, "token"));
                else deviceTokens.get(me).remove(str(in, "token"));
                return 204;
            }
        }
        if (s[0].equals("opt-in") && n == 2 && m.equals("POST")) {
            JsonObject ev = byToken(s[1]);
            if (members.get(str(ev, "id")).add(me)) log.add(new Entry(str(ev, "id"), "user", "create", me));
            return eventJson(ev, me);
        }
        if (s[0].equals("designs") && n == 2) {
            if (!designs.containsKey(s[1])) throw new Err(404, "No such design", null);
            return designs.get(s[1]);
        }
        if (s[0].equals("sticker-packs")) {
            JsonArray list = new JsonArray();
            for (JsonObject p : packs.values()) list.add(p);
            return obj("_embedded", obj("sticker_packs", list), "_links", obj("self", link(url + "/sticker-packs")));
        }
        if (s[0].equals("upload-cover-photo") || s[0].equals("upload-photo")) {
            Map<String, byte[]> parts = multipart(x.getRequestHeaders().getFirst("Content-Type"), body);
            byte[] contents = parts.get("contents");
            if (contents == null) throw new Err(422, "No file", obj("contents", obj("isEmpty", "A file is required")));
            return s[0].equals("upload-photo")
                    ? uploadPhoto(me, string(parts.get("id")), contents)
                    : uploadCover(me, string(parts.get("event_id")), contents);
        }
        if (!s[0].equals("events")) throw new Err(404, "No such resource", null);
        if (n == 1 && m.equals("POST")) return createEvent(me, in);
        JsonObject ev = event(s[1]);
        String eventId = s[1];
        if (n == 2 && m.equals("GET")) return eventJson(ev, me);
        if (n == 2 && m.equals("PATCH")) return editEvent(me, ev, in);
        if (n == 3 && s[2].equals("event-log")) return eventLog(me, ev, q);
        if (n == 3 && m.equals("POST")) return post(me, ev, s[2], in);
        if (n == 4 && m.equals("GET")) return out(kindOf(s[3]), item(s[3]));
        if (n == 4 && m.equals("DELETE")) {
            JsonObject it = item(s[3]);
            String kind = kindOf(s[3]);
            if (!me.equals(str(it, "creator", "user")) && !me.equals(str(ev, "creator_id"))) throw new Err(403, "Not allowed", null);
            it.addProperty(kind.equals("like") ? "softDeleted" : "soft_delete", 1);
            log.add(new Entry(eventId, kind, "delete", s[3]));
            return 204;
        }
        if (n == 5) {
            String subject = s[3];
            item(subject);
            // A subject's likes, comments and reports are under its own collection (photos, statuses).
            if (!s[2].equals(kindOf(subject).equals("status") ? "statuses" : kindOf(subject) + "s")) throw new Err(404, "No such resource", null);
            if (s[4].equals("report")) {
                reports.add(s[2] + "/" + subject + " by " + me);
                return 204;
            }
            String kind = s[4].equals("likes") ? "like" : s[4].equals("comments") ? "comment" : null;
            if (kind == null) throw new Err(404, "No such resource", null);
            String flag = kind.equals("like") ? "softDeleted" : "soft_delete";
            JsonObject mine = null;
            JsonArray list = new JsonArray();
            for (JsonObject it : items.get(kind).values()) {
                if (!subject.equals(str(it, "subject")) || it.get(flag).getAsInt() != 0) continue;
                list.add(it);
                if (me.equals(str(it, "user"))) mine = it;
            }
            if (m.equals("GET")) return obj("_embedded", obj(s[4], list));
            if (m.equals("DELETE") && kind.equals("like")) {
                if (mine == null) throw new Err(404, "Not liked", null);
                mine.addProperty(flag, 1);
                log.add(new Entry(eventId, kind, "delete", str(mine, "id")));
                return 204;
            }
            if (m.equals("POST")) {
                if (kind.equals("like") && mine != null) return mine;
                if (kind.equals("comment") && empty(str(in, "text"))) {
                    throw new Err(422, "Failed Validation", obj("text", obj("isEmpty", "A comment needs text")));
                }
                return add(eventId, kind, obj("user", me, "subject", subject, "text", str(in, "text"), flag, 0));
            }
        }
        throw new Err(404, "No such resource", null);
    }

    private JsonObject hey() {
        JsonObject h = hey.deepCopy();
        h.addProperty("demo_event_opt_in_token", demoToken);
        return h;
    }

    private String auth(HttpExchange x) {
        String h = x.getRequestHeaders().getFirst("Authorization");
        String t = h != null && h.startsWith("Bearer ") ? h.substring(7) : null;
        String uid = t == null ? null : access.get(t);
        if (uid == null || expiry.get(t) < System.currentTimeMillis()) throw new Err(401, "Invalid or expired access token", null);
        return uid;
    }

    private JsonObject register(String method, JsonObject in) {
        if (!method.equals("guest") && !method.equals("native")) throw new Err(404, "No such user type", null);
        String email = str(in, "email");
        String name = str(in, "full_name", "fullName", "fullname", "name");
        JsonObject bad = new JsonObject();
        if (method.equals("native")) {
            if (email == null || !email.contains("@")) {
                bad.add("email", obj("emailAddressInvalidFormat", "The email address is not valid"));
            } else if (find("native", "email", email) != null) {
                bad.add("email", obj("recordFound", "This email address is already registered"));
            }
            if (empty(name)) bad.add("full_name", obj("isEmpty", "A name is required"));
        }
        if (empty(str(in, "password"))) bad.add("password", obj("isEmpty", "A password is required"));
        else if (method.equals("native") && str(in, "password").length() < 6) {
            bad.add("password", obj("stringLengthTooShort", "The password must be at least 6 characters long"));
        }
        if (bad.size() > 0) throw new Err(422, "Failed Validation", bad);
        JsonObject u = newUser(method, empty(name) ? "Guest" : name, email);
        u.addProperty("username", str(in, "username", "user_name"));
        u.addProperty("password", str(in, "password"));
        return obj("email", email, "createdAt", u.get("created_at"), "id", u.get("id"), "name", u.get("name"));
    }

    private JsonObject newUser(String method, String name, String email) {
        String id = newId();
        JsonObject u = obj("id", id, "created_at", now(), "name", name, "email", email, "method", method,
                "user_type", Character.toUpperCase(method.charAt(0)) + method.substring(1));
        users.put(id, u);
        return u;
    }

    private JsonObject find(String method, String key, String value) {
        for (JsonObject u : users.values()) {
            if (method.equals(str(u, "method")) && value != null && value.equals(str(u, key))) return u;
        }
        return null;
    }

    private JsonObject oauth(String path, JsonObject in) {
        if (path.equals("logout")) {
            access.remove(str(in, "accessToken"));
            refresh.remove(str(in, "refreshToken"));
            return new JsonObject();
        }
        JsonObject u;
        if (path.equals("facebook")) {
            String fbUid = str(in, "fb_uid");
            if (empty(fbUid) || empty(str(in, "fb_access_token"))) {
                throw new Err(422, "Failed Validation", obj("fb_uid", obj("isEmpty", "Facebook identity missing")));
            }
            u = find("facebook", "fb_uid", fbUid);
            if (u == null) {
                u = newUser("facebook", "Facebook user " + fbUid, null);
                u.addProperty("fb_uid", fbUid);
            }
        } else {
            u = find(path, "email", str(in, "email"));
            if (u == null) u = find(path, "username", str(in, "username"));
            if (u == null || !str(u, "password").equals(str(in, "password"))) {
                // As an OAuth 2 server answers (RFC 6749, 5.2), in the API's problem format.
                Err e = new Err(400, "Invalid username and password combination", null);
                e.body.addProperty("title", "invalid_grant");
                throw e;
            }
        }
        return issue(str(u, "id"));
    }

    private JsonObject refresh(JsonObject in) {
        String uid = refresh.remove(str(in, "refresh_token"));
        if (uid == null) throw new Err(400, "Invalid refresh token", null);
        return issue(uid);
    }

    private JsonObject issue(String uid) {
        String a = hex(20);
        String r = hex(20);
        access.put(a, uid);
        expiry.put(a, System.currentTimeMillis() + TOKEN_SECONDS * 1000);
        refresh.put(r, uid);
        return obj("access_token", a, "expires_in", TOKEN_SECONDS, "token_type", "Bearer", "scope", "",
                "refresh_token", r, "user_id", uid);
    }

    private JsonObject userJson(JsonObject u) {
        JsonObject o = new JsonObject();
        for (String k : new String[] {"id", "created_at", "name", "email", "method", "user_type"}) {
            if (u.has(k)) o.add(k, u.get(k));
        }
        o.add("_links", obj("profile_picture", obj("href", url + "/users/" + str(u, "id") + "/picture",
                "is_placeholder", !"facebook".equals(str(u, "method")))));
        return o;
    }

    private JsonObject nickname(String me, JsonObject in) {
        String nick = str(in, "nickname");
        if (empty(nick)) throw new Err(422, "Failed Validation", obj("nickname", obj("isEmpty", "A nickname is required")));
        JsonObject u = users.get(me);
        u.addProperty("name", nick);
        if ("guest".equals(str(u, "method"))) u.addProperty("user_type", "Nicknamed_Guest");
        for (Map.Entry<String, Set<String>> e : members.entrySet()) {
            if (e.getValue().contains(me)) log.add(new Entry(e.getKey(), "user", "update", me));
        }
        return userJson(u);
    }

    private JsonObject event(String id) {
        JsonObject ev = events.get(id);
        if (ev == null) throw new Err(404, "No such event", null);
        return ev;
    }

    private JsonObject byToken(String token) {
        for (JsonObject ev : events.values()) if (token.equals(str(ev, "opt_in_token"))) return ev;
        throw new Err(404, "No event for this opt-in token", null);
    }

    private JsonObject createEvent(String me, JsonObject in) {
        JsonObject bad = new JsonObject();
        if (empty(str(in, "title"))) bad.add("title", obj("isEmpty", "A title is required"));
        if (!designs.containsKey(String.valueOf(str(in, "design")))) bad.add("design", obj("notFound", "No such design"));
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        f.setLenient(false);
        String end = str(in, "end_at");
        try {
            Date start = f.parse(String.valueOf(str(in, "start_at")));
            if (end == null) end = f.format(new Date(start.getTime() + 24 * 3600 * 1000L));
        } catch (ParseException e) {
            bad.add("start_at", obj("dateInvalid", "start_at must be yyyy-MM-dd HH:mm"));
        }
        if (bad.size() > 0) throw new Err(422, "Failed Validation", bad);
        String id = newId();
        String token = in.has("opt_in_token") ? str(in, "opt_in_token") : hex(16);
        JsonObject ev = obj("id", id, "opt_in_token", token, "title", str(in, "title"),
                "description", empty(str(in, "description")) ? "" : str(in, "description"), "plan_id", "free",
                "design_id", str(in, "design"), "start_at", str(in, "start_at"), "end_at", end,
                "timezone", empty(str(in, "timezone")) ? "UTC" : str(in, "timezone"),
                "short_url", "https://" + str(hey, "web_base_url") + "/" + token, "creator_id", me,
                "polling_delay", seed.get("polling_delay"), "cover_photo", obj("is_placeholder", true, "original", ""),
                "content_channels", in.has("content_channels") ? in.getAsJsonArray("content_channels") : new JsonArray(),
                "sticker_packs", stickerIds(in));
        events.put(id, ev);
        members.put(id, new HashSet<>(Arrays.asList(me)));
        log.add(new Entry(id, "event", "create", id));
        return eventJson(ev, me);
    }

    private JsonArray stickerIds(JsonObject in) {
        JsonArray ids = new JsonArray();
        if (in.has("sticker_packs")) {
            for (JsonElement e : in.getAsJsonArray("sticker_packs")) {
                if (!packs.containsKey(e.getAsString())) {
                    throw new Err(422, "Failed Validation", obj("sticker_packs", obj("notFound", "No such sticker pack")));
                }
                ids.add(e);
            }
        }
        return ids;
    }

    private JsonObject editEvent(String me, JsonObject ev, JsonObject in) {
        if (!me.equals(str(ev, "creator_id"))) throw new Err(403, "Only the host may edit the event", null);
        if (in.has("design") && !designs.containsKey(str(in, "design"))) {
            throw new Err(422, "Failed Validation", obj("design", obj("notFound", "No such design")));
        }
        if (!empty(str(in, "title"))) ev.addProperty("title", str(in, "title"));
        if (in.has("design")) ev.addProperty("design_id", str(in, "design"));
        if (in.has("sticker_packs")) ev.add("sticker_packs", stickerIds(in));
        log.add(new Entry(str(ev, "id"), "event", "update", str(ev, "id")));
        return eventJson(ev, me);
    }

    private JsonObject uploadCover(String me, String eventId, byte[] contents) {
        JsonObject ev = event(String.valueOf(eventId));
        if (!me.equals(str(ev, "creator_id"))) throw new Err(403, "Only the host may change the cover", null);
        String img = newId();
        images.put(img, contents);
        ev.add("cover_photo", obj("is_placeholder", false, "original", url + "/images/" + img));
        log.add(new Entry(eventId, "event", "update", eventId));
        return eventJson(ev, me);
    }

    private JsonObject eventJson(JsonObject ev, String viewer) {
        JsonObject o = ev.deepCopy();
        JsonArray ids = (JsonArray) o.remove("sticker_packs");
        String qr = url + "/qr/" + str(ev, "id");
        o.addProperty("qr_url", qr);
        JsonArray perms = new JsonArray();
        if (str(ev, "creator_id").equals(viewer)) for (String p : new String[] {"edit", "moderate", "broadcast"}) perms.add(p);
        o.add("permissions", perms);
        o.add("_links", obj("self", link(url + "/events/" + str(ev, "id")), "qrCode", link(qr),
                "gallery", link(url + "/event/" + str(ev, "opt_in_token"))));
        JsonArray list = new JsonArray();
        for (JsonElement id : ids) list.add(packs.get(id.getAsString()));
        o.add("_embedded", obj("design", designs.get(str(ev, "design_id")), "sticker_packs", list));
        return o;
    }

    private JsonObject post(String me, JsonObject ev, String what, JsonObject in) {
        String eventId = str(ev, "id");
        if (!members.get(eventId).contains(me)) throw new Err(403, "Opt in to the event first", null);
        if (what.equals("photos")) {
            JsonObject p = obj("id", newId(), "created_at", now(), "creator", me, "event", eventId, "soft_delete", 0,
                    "caption", str(in, "caption"));
            p.add("_links", obj("gallery", link(url + "/event/" + str(ev, "opt_in_token") + "?photo=" + str(p, "id"))));
            items.get("photo").put(str(p, "id"), p);
            return out("photo", p);
        }
        if (what.equals("statuses")) {
            if (empty(str(in, "text"))) throw new Err(422, "Failed Validation", obj("text", obj("isEmpty", "A status needs text")));
            return add(eventId, "status", obj("creator", me, "event", eventId, "text", str(in, "text"), "soft_delete", 0));
        }
        if (what.equals("announcements")) {
            if (!me.equals(str(ev, "creator_id"))) throw new Err(403, "Only the host may announce", null);
            if (empty(str(in, "content"))) {
                throw new Err(422, "Failed Validation", obj("content", obj("isEmpty", "An announcement needs content")));
            }
            return add(eventId, "announcement", obj("content", str(in, "content"), "event", eventId, "creator", me, "read", 0));
        }
        throw new Err(404, "No such resource", null);
    }

    private JsonObject add(String eventId, String kind, JsonObject it) {
        String id = newId();
        it.addProperty("id", id);
        it.addProperty("created_at", now());
        items.get(kind).put(id, it);
        log.add(new Entry(eventId, kind, "create", id));
        return out(kind, it);
    }

    private JsonObject uploadPhoto(String me, String photoId, byte[] contents) {
        JsonObject p = items.get("photo").get(String.valueOf(photoId));
        if (p == null) throw new Err(404, "No such photo", null);
        if (!me.equals(str(p, "creator"))) throw new Err(403, "Not your photo", null);
        boolean first = !images.containsKey(photoId);
        images.put(photoId, contents);
        String img = url + "/images/" + photoId;
        p.add("urls", obj("feed", img, "original", img, "thumbnail", img));
        if (first) log.add(new Entry(str(p, "event"), "photo", "create", photoId));
        return out("photo", p);
    }

    private JsonObject item(String id) {
        String kind = kindOf(id);
        if (kind == null) throw new Err(404, "No such item", null);
        return items.get(kind).get(id);
    }

    private String kindOf(String id) {
        for (String k : KINDS) if (items.get(k).containsKey(id)) return k;
        return null;
    }

    /** An item as sent: photos and statuses carry the ids of their live likes and comments. */
    private JsonObject out(String kind, JsonObject it) {
        if (!kind.equals("photo") && !kind.equals("status")) return it;
        JsonObject o = it.deepCopy();
        for (String k : new String[] {"like", "comment"}) {
            JsonArray ids = new JsonArray();
            for (JsonObject r : items.get(k).values()) {
                if (str(it, "id").equals(str(r, "subject")) && r.get(k.equals("like") ? "softDeleted" : "soft_delete").getAsInt() == 0) {
                    ids.add(str(r, "id"));
                }
            }
            o.add(k + "s", ids);
        }
        return o;
    }

    private JsonObject eventLog(String me, JsonObject ev, Map<String, String> q) {
        String eventId = str(ev, "id");
        String tag = q.get("hash_tag");
        Pattern p = tag == null ? null : Pattern.compile("#" + Pattern.quote(tag.replaceFirst("^#", "")) + "\\b", Pattern.CASE_INSENSITIVE);
        Long later = number(q.get("later_than"));
        Long earlier = number(q.get("earlier_than"));
        List<Entry> sel = new ArrayList<>();
        for (int i = log.size() - 1; i >= 0; i--) {
            Entry e = log.get(i);
            if (!e.event.equals(eventId) || later != null && e.id <= later || earlier != null && e.id >= earlier) continue;
            if (p != null) {
                if (!e.type.equals("photo") && !e.type.equals("status")) continue;
                if (!p.matcher(String.valueOf(str(item(e.effected), "caption", "text"))).find()) continue;
            }
            sel.add(e);
        }
        List<Entry> page = sel.subList(0, Math.min(PAGE, sel.size()));
        JsonArray entries = new JsonArray();
        JsonObject dict = new JsonObject();
        for (String k : new String[] {"user", "comment", "photo", "like", "status", "event", "announcement"}) dict.add(k, new JsonObject());
        for (Entry e : page) {
            entries.add(obj("id", String.valueOf(e.id), "created_at", e.at, "effected_id", e.effected, "type", e.type, "action", e.action));
            addTo(dict, e.type, e.effected, me);
        }
        String self = url + "/events/" + eventId + "/event-log";
        JsonObject links = obj("self", link(self));
        if (sel.size() > PAGE) {
            links.add("next", link(self + "?earlier_than=" + page.get(PAGE - 1).id + (tag == null ? "" : "&hash_tag=" + tag)));
        }
        return obj("count", page.size(), "total", sel.size(), "page_count", (sel.size() + PAGE - 1) / PAGE, "page_size", PAGE,
                "total_items", sel.size(), "_links", links, "_embedded", obj("event_log", entries, "dictionary", dict));
    }

    private void addTo(JsonObject dict, String type, String id, String viewer) {
        JsonObject target = dict.getAsJsonObject(type);
        if (target.has(id)) return;
        if (type.equals("event")) {
            target.add(id, eventJson(event(id), viewer));
        } else if (type.equals("user")) {
            target.add(id, userJson(users.get(id)));
        } else {
            JsonObject it = items.get(type).get(id);
            target.add(id, out(type, it));
            addTo(dict, "user", str(it, "creator", "user"), viewer);
            String subject = str(it, "subject");
            if (subject != null) addTo(dict, kindOf(subject), subject, viewer);
        }
    }

    private String page(JsonObject ev) {
        StringBuilder b = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>")
                .append(html(str(ev, "title"))).append("</title></head><body><h1>").append(html(str(ev, "title"))).append("</h1>");
        for (JsonObject p : items.get("photo").values()) {
            if (str(ev, "id").equals(str(p, "event")) && p.has("urls") && p.get("soft_delete").getAsInt() == 0) {
                b.append("<img id=\"").append(str(p, "id")).append("\" src=\"").append(url).append("/images/").append(str(p, "id")).append("\">");
            }
        }
        return b.append("</body></html>").toString();
    }

    private static byte[] qr(String text) {
        try {
            BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
            BufferedImage img = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < m.getWidth(); x++) {
                for (int y = 0; y < m.getHeight(); y++) img.setRGB(x, y, m.get(x, y) ? 0 : 0xFFFFFF);
            }
            return encode(img);
        } catch (WriterException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] png(int size, Color color, boolean round) {
        BufferedImage img = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        g.setColor(color);
        if (round) g.fillOval(0, 0, size, size);
        else g.fillRect(size / 8, size / 8, size * 3 / 4, size * 3 / 4);
        g.dispose();
        return encode(img);
    }

    private static byte[] encode(BufferedImage img) {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", o);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return o.toByteArray();
    }

    /** The parts of a multipart/form-data body, by name. */
    private static Map<String, byte[]> multipart(String contentType, byte[] b) {
        Map<String, byte[]> parts = new HashMap<>();
        if (contentType == null || !contentType.contains("boundary=")) return parts;
        byte[] d = ("--" + contentType.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1")).getBytes(StandardCharsets.ISO_8859_1);
        int p = indexOf(b, d, 0);
        while (p >= 0) {
            int head = p + d.length + 2;
            int start = indexOf(b, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), head);
            int next = start < 0 ? -1 : indexOf(b, d, start);
            if (next < 0) break;
            String h = new String(b, head, start - head, StandardCharsets.ISO_8859_1);
            parts.put(h.replaceAll("(?s).*\\bname=\"([^\"]*)\".*", "$1"), Arrays.copyOfRange(b, start + 4, next - 2));
            p = next;
        }
        return parts;
    }

    private static int indexOf(byte[] b, byte[] d, int from) {
        outer:
        for (int i = from; i <= b.length - d.length; i++) {
            for (int j = 0; j < d.length; j++) if (b[i + j] != d[j]) continue outer;
            return i;
        }
        return -1;
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String kv : raw.split("&")) {
            int i = kv.indexOf('=');
            try {
                if (i > 0) q.put(kv.substring(0, i), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return q;
    }

    private static Long number(String v) {
        if (v == null) return null;
        try {
            return Long.valueOf(v);
        } catch (NumberFormatException e) {
            throw new Err(400, "Not a log entry id: " + v, null);
        }
    }

    private static JsonObject parse(byte[] body) {
        try {
            JsonElement e = new JsonParser().parse(new String(body, StandardCharsets.UTF_8));
            return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        } catch (RuntimeException e) {
            return new JsonObject();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int r; (r = in.read(buf)) > 0; ) o.write(buf, 0, r);
        return o.toByteArray();
    }

    /** A JSON object from key/value pairs; null values are left out, as Gson does. */
    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            if (v != null) o.add((String) kv[i], v instanceof JsonElement ? (JsonElement) v : GSON.toJsonTree(v));
        }
        return o;
    }

    private static JsonObject link(String href) {
        return obj("href", href);
    }

    /** The first of the keys holding a value, as a string. */
    private static String str(JsonObject o, String... keys) {
        for (String k : keys) if (o.has(k) && !o.get(k).isJsonNull()) return o.get(k).getAsString();
        return null;
    }

    private static String string(byte[] b) {
        return b == null ? null : new String(b, StandardCharsets.UTF_8);
    }

    private static boolean empty(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static String html(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private String newId() {
        return String.format("%024x", ++seq);
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02x", x));
        return s.toString();
    }
}
