// Stand-in for the app's backend server (IHP_HOST), plus the WeChat OAuth, Youku listing and Qiniu upload stand-ins.
package backend;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import org.json.JSONArray;
import org.json.JSONObject;

import static backend.Store.obj;

public final class BackendServer {
    /** A request: query and body parameters merged (body wins), uploaded file parts, headers. */
    public static final class Req {
        public final Map<String, String> p = new HashMap<>();
        public final Map<String, byte[]> files = new HashMap<>();
        public final Headers headers;
        Req(HttpExchange x) throws IOException {
            headers = x.getRequestHeaders();
            form(x.getRequestURI().getRawQuery());
            byte[] body = readAll(x.getRequestBody());
            String type = h("Content-Type");
            if (type.startsWith("multipart/form-data")) multipart(body, type);
            else if (type.contains("json") && body.length > 0) {
                JSONObject o;
                try { o = new JSONObject(new String(body, StandardCharsets.UTF_8)); } catch (org.json.JSONException e) { throw new IOException(e); }
                for (Iterator<String> i = o.keys(); i.hasNext(); ) { String k = i.next(); p.put(k, o.optString(k)); }
            } else form(new String(body, StandardCharsets.UTF_8));
        }
        public String p(String k) { String v = p.get(k); return v == null ? "" : v; }
        public boolean has(String k) { return p.containsKey(k); }
        public int i(String k, int def) { try { return Integer.parseInt(p(k).trim()); } catch (NumberFormatException e) { return def; } }
        public String h(String k) { String v = headers.getFirst(k); return v == null ? "" : v; }
        void form(String s) throws IOException {
            if (s == null || s.isEmpty()) return;
            for (String kv : s.split("&")) {
                int e = kv.indexOf('=');
                if (kv.isEmpty()) continue;
                p.put(URLDecoder.decode(e < 0 ? kv : kv.substring(0, e), "UTF-8"), e < 0 ? "" : URLDecoder.decode(kv.substring(e + 1), "UTF-8"));
            }
        }
        void multipart(byte[] b, String type) {
            Matcher m = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type);
            if (!m.find()) return;
            byte[] sep = ("--" + m.group(1)).getBytes(StandardCharsets.ISO_8859_1), next = ("\r\n--" + m.group(1)).getBytes(StandardCharsets.ISO_8859_1);
            int pos = indexOf(b, sep, 0);
            while (pos >= 0 && pos + sep.length + 2 <= b.length && b[pos + sep.length] != '-') {
                int hs = pos + sep.length + 2, he = indexOf(b, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), hs);
                if (he < 0) return;
                int end = indexOf(b, next, he + 4);
                if (end < 0) end = b.length;
                String hd = new String(b, hs, he - hs, StandardCharsets.UTF_8);
                byte[] v = Arrays.copyOfRange(b, he + 4, end);
                Matcher n = Pattern.compile("name=\"([^\"]*)\"").matcher(hd), f = Pattern.compile("filename=\"").matcher(hd);
                if (n.find()) { if (f.find()) files.put(n.group(1), v); else p.put(n.group(1), new String(v, StandardCharsets.UTF_8)); }
                pos = end + 2;
            }
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream o = new ByteArrayOutputStream(); byte[] buf = new byte[16384]; int n;
        while ((n = in.read(buf)) > 0) o.write(buf, 0, n);
        return o.toByteArray();
    }
    static int indexOf(byte[] b, byte[] t, int from) {
        outer:
        for (int i = Math.max(0, from); i <= b.length - t.length; i++) {
            for (int j = 0; j < t.length; j++) if (b[i + j] != t[j]) continue outer;
            return i;
        }
        return -1;
    }

    private static volatile BackendServer current;
    public final Store store;
    final Api api;
    final HttpServer http;

    private BackendServer(int port, String seed) throws Exception {
        store = Store.load(seed);
        api = new Api(store);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 50);
        http.setExecutor(Executors.newFixedThreadPool(8, r -> { Thread t = new Thread(r, "backend"); t.setDaemon(true); return t; }));
        http.createContext("/", x -> { try { handle(x); } catch (Throwable e) { e.printStackTrace(); send(x, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8)); } finally { x.close(); } });
        http.start();
    }

    /** Starts a server on 127.0.0.1 (port 0 = a free one), seed file from -Dihp.backend.seed or stubs/backend/seed.json. */
    public static BackendServer start(int port) throws Exception {
        BackendServer s = new BackendServer(port, System.getProperty("ihp.backend.seed", "stubs/backend/seed.json"));
        current = s;
        return s;
    }
    /** Starts one on a free loopback port and returns its base URL (no trailing slash). */
    public static String startInProcess() throws Exception { return start(0).url(); }
    public static BackendServer current() { return current; }
    public String url() { return "http://127.0.0.1:" + http.getAddress().getPort(); }
    public void stop() { http.stop(0); }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("ihp.backend.port", 8080);
        System.out.println("[backend] listening on " + start(port).url());
    }

    void handle(HttpExchange x) throws Exception {
        String path = x.getRequestURI().getPath(), host = x.getRequestHeaders().getFirst("Host");
        Req q = new Req(x);
        synchronized (store) {
            store.base = host != null ? "http://" + host : url();
            store.requests.add(x.getRequestMethod() + " " + path);
            String tok = q.h("User-Token");
            store.tokenGiven = !tok.isEmpty() && !"null".equals(tok);
            store.me = store.tokenGiven ? store.users.get(store.tokens.get(tok)) : null;
            if (path.startsWith("/api/")) { api(x, path, q); return; }
            if (path.matches("/(youku|qq)/avatar/[^/]+\\.png") && !store.files.containsKey(path)) store.files.put(path, store.image(96, 96, path.startsWith("/qq") ? "12b7f5" : "2288cc"));
            Store.Blob f = store.files.containsKey(path) ? store.files.get(path) : path.startsWith("/files/") ? store.files.get(path.substring(7)) : path.startsWith("/apk/") ? store.apk : null;
            if (f != null) { file(x, f); return; }
            JSONObject j;
            int status = 200;
            try { j = thirdParty(path, q); } catch (Store.ApiError e) { j = obj("error", e.getMessage()); status = e.code; }
            if (j != null) { send(x, status, "application/json; charset=utf-8", j.toString().getBytes(StandardCharsets.UTF_8)); return; }
            String page = page(path, q);
            if (page != null) send(x, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
            else send(x, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    void api(HttpExchange x, String path, Req q) throws IOException {
        Api.Handler h = api.routes.get(path);
        if (h == null) { System.out.println("[backend] 404 " + path); send(x, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8)); return; }
        JSONObject o;
        try {
            JSONObject d = h.run(q);
            o = d == null ? obj("code", 0, "msg", "ok") : obj("code", 0, "msg", "ok", "data", d);
        } catch (Store.ApiError e) {
            o = obj("code", e.code, "msg", e.getMessage(), "data", new JSONObject());
        } catch (Exception e) {
            e.printStackTrace();
            o = obj("code", 4, "msg", String.valueOf(e), "data", new JSONObject());
        }
        System.out.println("[backend] " + x.getRequestMethod() + " " + path + " " + q.p.keySet() + " -> " + o.optInt("code"));
        send(x, 200, "application/json; charset=utf-8", o.toString().getBytes(StandardCharsets.UTF_8));
    }

    static void file(HttpExchange x, Store.Blob f) throws IOException {
        x.getResponseHeaders().set("Accept-Ranges", "bytes");
        Matcher m = Pattern.compile("bytes=(\\d*)-(\\d*)").matcher(String.valueOf(x.getRequestHeaders().getFirst("Range")));
        if (m.find() && !(m.group(1).isEmpty() && m.group(2).isEmpty())) {
            int n = f.data.length, a, b;
            if (m.group(1).isEmpty()) { a = Math.max(0, n - Integer.parseInt(m.group(2))); b = n - 1; }
            else { a = Integer.parseInt(m.group(1)); b = m.group(2).isEmpty() ? n - 1 : Math.min(n - 1, Integer.parseInt(m.group(2))); }
            if (a >= n) { x.getResponseHeaders().set("Content-Range", "bytes */" + n); send(x, 416, f.type, new byte[0]); return; }
            x.getResponseHeaders().set("Content-Range", "bytes " + a + "-" + b + "/" + n);
            send(x, 206, f.type, Arrays.copyOfRange(f.data, a, b + 1));
        } else send(x, 200, f.type, f.data);
    }

    static void send(HttpExchange x, int status, String type, byte[] body) throws IOException {
        x.getResponseHeaders().set("Content-Type", type);
        x.getResponseHeaders().set("Connection", "close"); // kept-alive, an abort racing a finished request left httpclient a shut pooled connection
        boolean head = "HEAD".equals(x.getRequestMethod());
        x.sendResponseHeaders(status, head || body.length == 0 ? -1 : body.length);
        if (!head && body.length > 0) try (OutputStream o = x.getResponseBody()) { o.write(body); }
    }

    /** WeChat OAuth, Youku listing and Qiniu upload stand-ins (answers in those services' own shapes). */
    JSONObject thirdParty(String path, Req q) throws Exception {
        Store s = store;
        switch (path) {
            case "/sns/oauth2/access_token": {
                if (q.p("code").isEmpty()) return obj("errcode", 40029, "errmsg", "invalid code");
                String id = Store.md5(q.p("code").split("-")[0].getBytes(StandardCharsets.UTF_8)).substring(0, 16), token = s.hex(32);
                s.wxTokens.put(token, "o" + id);
                return obj("access_token", token, "expires_in", 7200, "refresh_token", s.hex(32), "openid", "o" + id,
                        "scope", "snsapi_userinfo", "unionid", "u" + id);
            }
            case "/sns/userinfo": {
                String openid = s.wxTokens.get(q.p("access_token"));
                if (openid == null || !openid.equals(q.p("openid"))) return obj("errcode", 40001, "errmsg", "invalid credential");
                String avatar = "wx_" + openid + ".png";
                if (!s.files.containsKey(avatar)) { Store.Blob b = s.image(96, 96, "44b549"); s.files.put(avatar, b); }
                return obj("openid", openid, "nickname", "微信用户" + openid.substring(openid.length() - 4), "sex", 1, "province", "广东",
                        "city", "深圳", "country", "CN", "headimgurl", s.url("/files/" + avatar), "privilege", new JSONArray(), "unionid", "u" + openid.substring(1));
            }
            case "/v2/videos/by_me.json": {
                if (q.p("access_token").isEmpty()) throw new Store.ApiError(400, "access_token missing");
                int page = Math.max(1, q.i("page", 1)), count = q.i("count", 20) > 0 ? q.i("count", 20) : 20;
                JSONArray all = s.youkuVideos(q.p("access_token")), part = new JSONArray();
                for (int i = (page - 1) * count; i < Math.min(all.length(), page * count); i++) {
                    JSONObject v = new JSONObject(all.getJSONObject(i).toString());
                    v.put("thumbnail", s.url(v.optString("thumbnail"))); part.put(v);
                }
                return obj("total", all.length(), "page", page, "count", count, "videos", part);
            }
            case "/qiniu/upload": {
                Store.VTask t = null;
                for (Store.VTask v : s.tasks.values()) if (v.key.equals(q.p("key"))) t = v;
                if (t == null || !q.p("token").equals(t.uptoken)) throw new Store.ApiError(401, "bad token");
                byte[] f = q.files.get("file");
                ByteArrayOutputStream part = s.parts.containsKey(t.key) ? s.parts.get(t.key) : new ByteArrayOutputStream();
                long off = q.i("offset", -1);
                if (f == null || off < 0 || off > part.size()) throw new Store.ApiError(400, "bad part");
                byte[] kept = Arrays.copyOf(part.toByteArray(), (int) off);
                part.reset(); part.write(kept, 0, kept.length); part.write(f, 0, f.length);
                s.parts.put(t.key, part);
                if (part.size() < (q.has("size") ? Long.parseLong(q.p("size")) : part.size())) return obj("offset", part.size());
                s.parts.remove(t.key);
                Store.Blob b = s.blob(part.toByteArray(), "video/mp4", ".mp4");
                s.files.put(t.key, b);
                if ("UPLOADING".equals(t.status)) api.uploaded(t);
                return obj("key", t.key, "hash", Store.md5(b.data), "size", b.data.length);
            }
        }
        return null;
    }

    /** The fixed pages and the pages whose URLs the answers hand out. */
    String page(String path, Req q) {
        Store s = store;
        String[] p = path.split("/");
        String id = p.length > 3 ? p[3] : "";
        if (path.equals("/welcome/about")) return html("关于我们", "<p>航拍爱好者的作品分享与交流社区。</p>");
        if (path.equals("/welcome/user_agreement")) return html("用户协议", "<p>1. 请遵守法律法规，文明发言。</p><p>2. 上传的作品须为本人拍摄。</p><p>3. 违规内容将被删除。</p>");
        if (path.equals("/web/trade")) return html("交易平台", "<p>二手航拍器材交易。</p>" + who(q));
        if (path.startsWith("/web/news/") && s.news.containsKey(p[3])) {
            Store.News n = s.news.get(p[3]);
            return html(n.title, img(n.thumb) + "<p>" + Store.esc(n.body) + "</p>" + who(q));
        }
        if (path.startsWith("/share/pub/") && s.pubs.containsKey(id)) {
            Store.Pub x = s.pubs.get(id);
            return html(x.title, img(x.res.thumb) + "<p>" + Store.esc(x.desc) + "</p>");
        }
        if (path.startsWith("/share/thread/") && s.topics.containsKey(id)) {
            Store.Topic x = s.topics.get(id);
            return html("帖子", (x.imgs.isEmpty() ? "" : img("/files/" + s.blobs.get(x.imgs.get(0)).name)) + "<p>" + Store.esc(x.desc) + "</p>");
        }
        if (path.startsWith("/share/news/") && s.news.containsKey(id)) {
            Store.News n = s.news.get(id);
            return html(n.title, img(n.thumb) + "<p>" + Store.esc(n.desc) + "</p>");
        }
        return null;
    }
    String who(Req q) {
        Store.User u = store.users.get(store.tokens.get(q.p("token")));
        return u == null ? "" : "<p>当前用户：" + Store.esc(u.nickname) + "</p>";
    }
    String img(String path) { return path == null || path.isEmpty() ? "" : "<img style=\"max-width:100%\" src=\"" + store.url(path) + "\">"; }
    static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>"
                + Store.esc(title) + "</title></head><body><h3>" + Store.esc(title) + "</h3>" + body + "</body></html>";
    }
}
