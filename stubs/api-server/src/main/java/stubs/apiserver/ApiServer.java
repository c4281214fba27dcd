/*
 * Stand-in for the app's API server, which can't be had. A small HTTP server on the JDK's
 * com.sun.net.httpserver that keeps its state in memory (Store) and answers the calls of the app's
 * data/network/ApiInterface.java from that state, in the shapes the app's models read:
 * {"meta":{"code":0,"message":"","count":N,...},"data":...}. This file starts and stops the server,
 * parses requests (query string, url-encoded and multipart bodies, also on DELETE) and hands each
 * one to the handler of its endpoint group. Uploaded files (Store.files) are served as they are
 * from their URLs under /files/. The chat socket (ChatSocket) starts and stops with it. The host joins
 * it to the calls' Sync service (joinSync, syncDocumentChanged); tests and tries play a performer
 * through its public methods.
 */
package stubs.apiserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.function.Function;

public final class ApiServer {

    static final Gson GSON = new GsonBuilder().serializeNulls().create();

    /** A failed call: answered with meta.code = code and meta.message = message. */
    static final class ApiError extends RuntimeException {
        final int code;

        ApiError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** One endpoint group: answers the calls whose path it knows, or returns null. */
    interface Handler {
        Res handle(Req req);
    }

    /** A parsed request: method, path (no leading or trailing slash) and all its parameters. */
    static final class Req {
        final String method;
        final String path;
        /** This server's base URL as the caller reached it (its Host header), e.g. http://localhost:8089/. */
        String base;
        final Map<String, String> params = new LinkedHashMap<>();
        final Map<String, byte[]> files = new LinkedHashMap<>();

        Req(String method, String path) {
            this.method = method;
            this.path = path;
        }

        boolean is(String m, String p) {
            return method.equals(m) && path.equals(p);
        }

        String str(String name) {
            String v = params.get(name);
            return v == null || v.isEmpty() ? null : v;
        }

        String str(String name, String def) {
            String v = str(name);
            return v == null ? def : v;
        }

        long num(String name, long def) {
            String v = str(name);
            if (v == null) return def;
            try {
                return (long) Double.parseDouble(v.trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }

        int integer(String name, int def) {
            return (int) num(name, def);
        }
    }

    /** An answer: meta code/message, data, and the extra meta fields (count, unread_*). */
    static final class Res {
        final int code;
        final String message;
        final JsonElement data;
        final JsonObject meta = new JsonObject();

        Res(int code, String message, JsonElement data) {
            this.code = code;
            this.message = message;
            this.data = data;
        }

        static Res ok(JsonElement data) {
            Res r = new Res(0, "", data);
            if (data != null && data.isJsonArray()) r.meta.addProperty("count", data.getAsJsonArray().size());
            return r;
        }

        static Res ok() {
            return ok(new JsonObject());
        }

        /** A page of a list: data is the page, meta.count the total. */
        static Res page(List<JsonObject> all, Req req) {
            int offset = Math.max(0, req.integer("offset", 0));
            int limit = req.integer("limit", 20);
            if (limit <= 0) limit = 20;
            JsonArray page = new JsonArray();
            for (int i = offset; i < all.size() && i < offset + limit; i++) page.add(all.get(i));
            Res r = new Res(0, "", page);
            r.meta.addProperty("count", all.size());
            return r;
        }

        /** An empty list as the app's list screens read it: meta code 204 "No Content". */
        static Res noContent() {
            return new Res(204, "No Content", null);
        }

        Res meta(String name, Number value) {
            meta.addProperty(name, value);
            return this;
        }

        String json() {
            JsonObject out = new JsonObject();
            JsonObject m = new JsonObject();
            m.addProperty("code", code);
            m.addProperty("message", message == null ? "" : message);
            for (Map.Entry<String, JsonElement> e : meta.entrySet()) m.add(e.getKey(), e.getValue());
            out.add("meta", m);
            out.add("data", data);
            return GSON.toJson(out);
        }
    }

    private static final List<ApiServer> running = new CopyOnWriteArrayList<>();
    private static volatile Function<String, String> syncDocuments = name -> null;

    private final HttpServer server;
    final Store store;
    private final CallApi calls;
    private final Handler[] handlers;
    private final ChatSocket chat;

    private ApiServer(HttpServer server, Store store) {
        this.server = server;
        this.store = store;
        this.chat = new ChatSocket(store);
        this.calls = new CallApi(store);
        this.handlers = new Handler[]{
                new AccountApi(store), new MemberApi(store), new TalkApi(store), new BlogApi(store),
                new VideoApi(store), calls, new PurchaseApi(store)};
    }

    /** The host joins the calls' Sync service: it creates a call's document by unique name and answers its sid. */
    public static void joinSync(Function<String, String> createDocument) {
        syncDocuments = createDocument;
    }

    static String syncDocument(String name) {
        return syncDocuments.apply(name);
    }

    /** The calls' Sync service tells of a write to a document (its Resource, Event and Value). */
    public static void syncDocumentChanged(String document, String resource, String event, int value) {
        for (ApiServer api : running) {
            synchronized (api.store) {
                api.calls.documentChanged(document, resource, event, value);
            }
        }
    }

    /** For tests and tries: a performer calls the member; answers the data of the push his device gets. */
    public Map<String, String> callMember(long performer, long member, int kind) {
        synchronized (store) {
            return calls.callMember(performer, member, kind);
        }
    }

    /** For tests and tries: a performer invites the member into her room (a talk message); answers the room sid. */
    public String inviteToRoom(long performer, long member) {
        synchronized (store) {
            return calls.inviteToRoom(performer, member);
        }
    }

    /** Starts a server with fresh state from the seed data on the given port (0 picks a free one). */
    public static ApiServer start(int port) {
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress(port), 0);
            ApiServer api = new ApiServer(http, Store.fromSeed());
            http.createContext("/", api::serve);
            http.setExecutor(Executors.newFixedThreadPool(4));
            api.chat.start();
            http.start();
            running.add(api);
            return api;
        } catch (IOException e) {
            throw new IllegalStateException("cannot listen on port " + port, e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** For tests and tries: the performer visits the member's profile, leaving a footprint (as POST trackers does). */
    public void visitMember(long performerUid, long memberUid) {
        synchronized (store) {
            store.visits.add(new Store.Visit(store.performer(performerUid).uid, memberUid, Store.now()));
        }
    }

    /** For tests and tries: the performer adds the member to her favorites (he then has her among his followers). */
    public void favoriteMember(long performerUid, long memberUid) {
        synchronized (store) {
            store.performer(performerUid).favorites.add(store.members.get(memberUid).uid);
        }
    }

    /** For tests and tries: the push token the member's device last registered (PUT token's devicetoken), or null. */
    public String deviceToken(String loginId) {
        synchronized (store) {
            for (Store.Member m : store.members.values())
                if (loginId.equals(m.loginId)) return m.device.get("devicetoken");
            return null;
        }
    }

    /**
     * For tests and tries: maintenance on with its message (every call then answers meta code 503
     * with it), or off with null. A new server starts with the seed's value.
     */
    public void maintenance(String message) {
        synchronized (store) {
            store.seed.addProperty("maintenance", message);
        }
    }

    /**
     * For tests and tries: a newer latest app version that GET app/version names, with its kind of
     * update (1 = forced, 2 = optional). A new server starts with the seed's values.
     */
    public void latestVersion(String version, int updateKind) {
        synchronized (store) {
            store.seed.getAsJsonObject("app_version").addProperty("latestVersion", version);
            store.seed.getAsJsonObject("app_version").addProperty("updateKind", updateKind);
        }
    }

    /**
     * For tests and tries, the performer's side: she writes the member a text message. It is stored
     * unread (as GET rooms counts it) and pushed on the chat socket to the member's channel.
     */
    public void performerSays(long performerUid, long memberUid, String text) {
        synchronized (store) {
            Store.Member f = store.performer(performerUid);
            Store.Message m = new Store.Message();
            m.id = "m" + store.newId();
            m.from = f.uid;
            m.to = store.members.get(memberUid).uid;
            m.date = Store.now();
            m.text = text;
            store.messages.add(m);
            chat.push(m, f);
        }
    }

    public void stop() {
        chat.stop();
        running.remove(this);
        server.stop(0);
        ((java.util.concurrent.ExecutorService) server.getExecutor()).shutdownNow();
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        ApiServer api = start(port);
        System.out.println("API stand-in listening on http://localhost:" + api.port() + "/, chat socket on http://localhost:" + ChatSocket.PORT);
    }

    private void serve(HttpExchange ex) throws IOException {
        byte[] file;
        synchronized (store) {
            file = store.files.get(ex.getRequestURI().getPath().substring(1));
        }
        if (file != null && ex.getRequestMethod().equals("GET")) {
            ex.getResponseHeaders().set("Content-Type", ex.getRequestURI().getPath().endsWith(".mp4") ? "video/mp4" : "image/jpeg");
            ex.sendResponseHeaders(200, file.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(file);
            }
            return;
        }
        String body;
        int status = 200;
        try {
            Req req = parse(ex);
            Res res = dispatch(req);
            if (res == null) {
                status = 404;
                res = new Res(404, "unknown call " + req.method + " /" + req.path, null);
            }
            body = res.json();
            log(req.method + " /" + req.path + " -> " + res.code);
        } catch (Exception e) {
            status = 500;
            body = new Res(500, String.valueOf(e), null).json();
            e.printStackTrace();
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    private Res dispatch(Req req) {
        try {
            String maintenance = store.maintenanceMessage();
            if (maintenance != null) return new Res(503, maintenance, null);
            synchronized (store) {
                for (Handler h : handlers) {
                    Res r = h.handle(req);
                    if (r != null) return r;
                }
            }
            return null;
        } catch (ApiError e) {
            return new Res(e.code, e.getMessage(), null);
        }
    }

    static void log(String line) {
        System.out.println("[api-server] " + line);
    }

    private static Req parse(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        while (path.startsWith("/")) path = path.substring(1);
        while (path.endsWith("/")) path = path.substring(0, path.length() - 1);
        Req req = new Req(ex.getRequestMethod().toUpperCase(), path);
        req.base = "http://" + ex.getRequestHeaders().getFirst("Host") + "/";
        parseForm(ex.getRequestURI().getRawQuery(), req.params);
        byte[] body = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (body.length > 0 && type != null) {
            if (type.startsWith("multipart/form-data")) {
                parseMultipart(body, type, req);
            } else if (type.startsWith("application/x-www-form-urlencoded")) {
                parseForm(new String(body, StandardCharsets.UTF_8), req.params);
            }
        }
        return req;
    }

    private static void parseForm(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    /** multipart/form-data: text parts become params, parts with a filename become files. */
    private static void parseMultipart(byte[] body, String type, Req req) {
        String boundary = null;
        for (String p : type.split(";")) {
            p = p.trim();
            if (p.startsWith("boundary=")) boundary = p.substring(9).replace("\"", "");
        }
        if (boundary == null) return;
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            start += 2; // CRLF
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, delim, start);
            if (headEnd < 0 || next < 0) break;
            String headers = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            int contentEnd = next - 2; // CRLF before the delimiter
            byte[] content = new byte[Math.max(0, contentEnd - (headEnd + 4))];
            System.arraycopy(body, headEnd + 4, content, 0, content.length);
            String name = headerParam(headers, "name");
            String filename = headerParam(headers, "filename");
            if (name != null) {
                if (filename != null) req.files.put(name, content);
                else req.params.put(name, new String(content, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static String headerParam(String headers, String key) {
        for (String line : headers.split("\r\n")) {
            if (!line.toLowerCase().startsWith("content-disposition")) continue;
            for (String p : line.split(";")) {
                p = p.trim();
                if (p.startsWith(key + "=")) return p.substring(key.length() + 1).replace("\"", "");
            }
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) if (data[i + j] != pattern[j]) continue outer;
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
