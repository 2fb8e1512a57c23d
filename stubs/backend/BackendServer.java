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
import org.json.JSONException;
import org.json.JSONObject;

import static backend.Store.obj;

/**
 * The backend replacement's HTTP server on the loopback address: /api/... requests go to {@link Api}; it also
 * serves the stored files, a few web pages, and the answers of WeChat, Youku and Qiniu. Requests are answered
 * one at a time, under the store's lock.
 */
public final class BackendServer {

    /** A request: query and body parameters merged (body wins), uploaded file parts, headers. */
    public static final class Req {
        public final Map<String, String> p = new HashMap<>();
        public final Map<String, byte[]> files = new HashMap<>();
        public final Headers headers;

        Req(HttpExchange exchange) throws IOException {
            headers = exchange.getRequestHeaders();
            form(exchange.getRequestURI().getRawQuery());
            byte[] body = readAll(exchange.getRequestBody());
            String type = h("Content-Type");
            if (type.startsWith("multipart/form-data")) {
                multipart(body, type);
            } else if (type.contains("json") && body.length > 0) {
                JSONObject json;
                try {
                    json = new JSONObject(new String(body, StandardCharsets.UTF_8));
                } catch (JSONException e) {
                    throw new IOException(e);
                }
                for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    p.put(key, json.optString(key));
                }
            } else {
                form(new String(body, StandardCharsets.UTF_8));
            }
        }

        /** The parameter, or "" when it is missing. */
        public String p(String name) {
            String value = p.get(name);
            return value == null ? "" : value;
        }

        public boolean has(String name) {
            return p.containsKey(name);
        }

        /** The parameter as a number, or def when it is missing or not a number. */
        public int i(String name, int def) {
            try {
                return Integer.parseInt(p(name).trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }

        /** The header, or "" when it is missing. */
        public String h(String name) {
            String value = headers.getFirst(name);
            return value == null ? "" : value;
        }

        /** Adds the parameters of a query string or url-encoded form. */
        void form(String text) throws IOException {
            if (text == null || text.isEmpty()) {
                return;
            }
            for (String pair : text.split("&")) {
                int equals = pair.indexOf('=');
                if (pair.isEmpty()) {
                    continue;
                }
                String name = URLDecoder.decode(equals < 0 ? pair : pair.substring(0, equals), "UTF-8");
                String value = equals < 0 ? "" : URLDecoder.decode(pair.substring(equals + 1), "UTF-8");
                p.put(name, value);
            }
        }

        /** Adds the parts of a multipart body: a part with a filename to files, any other to the parameters. */
        void multipart(byte[] body, String type) {
            Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type);
            if (!boundary.find()) {
                return;
            }
            byte[] separator = ("--" + boundary.group(1)).getBytes(StandardCharsets.ISO_8859_1);
            byte[] nextSeparator = ("\r\n--" + boundary.group(1)).getBytes(StandardCharsets.ISO_8859_1);
            byte[] blankLine = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
            int position = indexOf(body, separator, 0);
            // the separator of the end is followed by "--"
            while (position >= 0 && position + separator.length + 2 <= body.length
                    && body[position + separator.length] != '-') {
                int headStart = position + separator.length + 2;
                int headEnd = indexOf(body, blankLine, headStart);
                if (headEnd < 0) {
                    return;
                }
                int end = indexOf(body, nextSeparator, headEnd + 4);
                if (end < 0) {
                    end = body.length;
                }
                String head = new String(body, headStart, headEnd - headStart, StandardCharsets.UTF_8);
                byte[] content = Arrays.copyOfRange(body, headEnd + 4, end);
                Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(head);
                Matcher filename = Pattern.compile("filename=\"").matcher(head);
                if (name.find()) {
                    if (filename.find()) {
                        files.put(name.group(1), content);
                    } else {
                        p.put(name.group(1), new String(content, StandardCharsets.UTF_8));
                    }
                }
                position = end + 2;
            }
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[16384];
        int count;
        while ((count = in.read(buffer)) > 0) {
            out.write(buffer, 0, count);
        }
        return out.toByteArray();
    }

    /** Where target first starts in data, at from or later; -1 when it does not. */
    static int indexOf(byte[] data, byte[] target, int from) {
        outer:
        for (int start = Math.max(0, from); start <= data.length - target.length; start++) {
            for (int k = 0; k < target.length; k++) {
                if (data[start + k] != target[k]) {
                    continue outer;
                }
            }
            return start;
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
        http.setExecutor(Executors.newFixedThreadPool(8, BackendServer::daemonThread));
        http.createContext("/", this::answer);
        http.start();
    }

    /** A thread of the server's pool; it does not keep the JVM alive. */
    private static Thread daemonThread(Runnable task) {
        Thread thread = new Thread(task, "backend");
        thread.setDaemon(true);
        return thread;
    }

    /**
     * Starts a server on 127.0.0.1 (port 0 = a free one), seed file from -Dihp.backend.seed or
     * stubs/backend/seed.json.
     */
    public static BackendServer start(int port) throws Exception {
        String seed = System.getProperty("ihp.backend.seed", "stubs/backend/seed.json");
        BackendServer server = new BackendServer(port, seed);
        current = server;
        return server;
    }

    /** Starts one on a free loopback port and returns its base URL (no trailing slash). */
    public static String startInProcess() throws Exception {
        return start(0).url();
    }

    /** The server started last. */
    public static BackendServer current() {
        return current;
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("ihp.backend.port", 8080);
        System.out.println("[backend] listening on " + start(port).url());
    }

    /** Answers a request; anything thrown becomes a 500 with the exception as text. */
    private void answer(HttpExchange exchange) throws IOException {
        try {
            handle(exchange);
        } catch (Throwable e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", utf8(String.valueOf(e)));
        } finally {
            exchange.close();
        }
    }

    /** Finds what answers the path: the API, a stored file, the other services, a page, or else a 404. */
    void handle(HttpExchange exchange) throws Exception {
        String path = exchange.getRequestURI().getPath();
        String host = exchange.getRequestHeaders().getFirst("Host");
        Req request = new Req(exchange);
        synchronized (store) {
            // the URLs in the answers point at the host the request was sent to
            store.base = host != null ? "http://" + host : url();
            store.requests.add(exchange.getRequestMethod() + " " + path);
            String token = request.h("User-Token");
            // no token, an empty one or "null" means signed out; an unknown one leaves no user signed in
            store.tokenGiven = !token.isEmpty() && !"null".equals(token);
            store.me = store.tokenGiven ? store.users.get(store.tokens.get(token)) : null;
            if (path.startsWith("/api/")) {
                api(exchange, path, request);
                return;
            }
            // the avatars the QQ and Youku sign-in stand-ins hand out are made when first asked for
            if (path.matches("/(youku|qq)/avatar/[^/]+\\.png") && !store.files.containsKey(path)) {
                store.files.put(path, store.image(96, 96, path.startsWith("/qq") ? "12b7f5" : "2288cc"));
            }
            Store.Blob file = storedFile(path);
            if (file != null) {
                file(exchange, file);
                return;
            }
            JSONObject answer;
            int status = 200;
            try {
                answer = thirdParty(path, request);
            } catch (Store.ApiError e) {
                answer = obj("error", e.getMessage());
                status = e.code;
            }
            if (answer != null) {
                send(exchange, status, "application/json; charset=utf-8", utf8(answer.toString()));
                return;
            }
            String page = page(path, request);
            if (page != null) {
                send(exchange, 200, "text/html; charset=utf-8", utf8(page));
            } else {
                send(exchange, 404, "text/plain", utf8("not found"));
            }
        }
    }

    /** The file stored under the path itself or under its name after /files/, the app package for /apk/..., or null. */
    Store.Blob storedFile(String path) {
        if (store.files.containsKey(path)) {
            return store.files.get(path);
        }
        if (path.startsWith("/files/")) {
            return store.files.get(path.substring(7));
        }
        if (path.startsWith("/apk/")) {
            return store.apk;
        }
        return null;
    }

    /**
     * Answers an /api/ request in the envelope code/msg/data: code 0 with the handler's data, or the code of its
     * ApiError, or 4 for any other failure.
     */
    void api(HttpExchange exchange, String path, Req request) throws IOException {
        Api.Handler handler = api.routes.get(path);
        if (handler == null) {
            System.out.println("[backend] 404 " + path);
            send(exchange, 404, "text/plain", utf8("not found"));
            return;
        }
        JSONObject answer;
        try {
            JSONObject data = handler.run(request);
            answer = data == null ? obj("code", 0, "msg", "ok") : obj("code", 0, "msg", "ok", "data", data);
        } catch (Store.ApiError e) {
            answer = obj("code", e.code, "msg", e.getMessage(), "data", new JSONObject());
        } catch (Exception e) {
            e.printStackTrace();
            answer = obj("code", 4, "msg", String.valueOf(e), "data", new JSONObject());
        }
        System.out.println("[backend] " + exchange.getRequestMethod() + " " + path + " " + request.p.keySet()
                + " -> " + answer.optInt("code"));
        send(exchange, 200, "application/json; charset=utf-8", utf8(answer.toString()));
    }

    /** Sends a stored file whole, or the byte range a Range header asks for. */
    static void file(HttpExchange exchange, Store.Blob blob) throws IOException {
        exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
        String rangeHeader = String.valueOf(exchange.getRequestHeaders().getFirst("Range"));
        Matcher range = Pattern.compile("bytes=(\\d*)-(\\d*)").matcher(rangeHeader);
        if (!range.find() || range.group(1).isEmpty() && range.group(2).isEmpty()) {
            send(exchange, 200, blob.type, blob.data);
            return;
        }
        int length = blob.data.length;
        int first;
        int last;
        if (range.group(1).isEmpty()) {
            // "bytes=-n" asks for the last n bytes
            first = Math.max(0, length - Integer.parseInt(range.group(2)));
            last = length - 1;
        } else {
            first = Integer.parseInt(range.group(1));
            last = range.group(2).isEmpty() ? length - 1 : Math.min(length - 1, Integer.parseInt(range.group(2)));
        }
        if (first >= length) {
            exchange.getResponseHeaders().set("Content-Range", "bytes */" + length);
            send(exchange, 416, blob.type, new byte[0]);
            return;
        }
        exchange.getResponseHeaders().set("Content-Range", "bytes " + first + "-" + last + "/" + length);
        send(exchange, 206, blob.type, Arrays.copyOfRange(blob.data, first, last + 1));
    }

    /** Sends the status and body; a HEAD request or an empty body gets no body. */
    static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        // closed after each answer, so no connection in httpclient's pool outlives its request
        exchange.getResponseHeaders().set("Connection", "close");
        boolean head = "HEAD".equals(exchange.getRequestMethod());
        exchange.sendResponseHeaders(status, head || body.length == 0 ? -1 : body.length);
        if (!head && body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }

    static byte[] utf8(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }

    // ---- WeChat, Youku and Qiniu

    /** WeChat OAuth, Youku listing and Qiniu upload stand-ins (answers in those services' own shapes). */
    JSONObject thirdParty(String path, Req request) throws Exception {
        switch (path) {
            case "/sns/oauth2/access_token":
                return wechatAccessToken(request);
            case "/sns/userinfo":
                return wechatUserInfo(request);
            case "/v2/videos/by_me.json":
                return youkuMyVideos(request);
            case "/qiniu/upload":
                return qiniuUpload(request);
            default:
                return null;
        }
    }

    /** WeChat's token for a sign-in code; a code gives the same openid each time, whatever follows a "-" in it. */
    JSONObject wechatAccessToken(Req request) {
        if (request.p("code").isEmpty()) {
            return obj("errcode", 40029, "errmsg", "invalid code");
        }
        String id = Store.md5(request.p("code").split("-")[0].getBytes(StandardCharsets.UTF_8)).substring(0, 16);
        String token = store.hex(32);
        store.wxTokens.put(token, "o" + id);
        return obj("access_token", token, "expires_in", 7200, "refresh_token", store.hex(32), "openid", "o" + id,
                "scope", "snsapi_userinfo", "unionid", "u" + id);
    }

    /** WeChat's profile of the openid the token was given for; the avatar is made when first asked for. */
    JSONObject wechatUserInfo(Req request) {
        String openid = store.wxTokens.get(request.p("access_token"));
        if (openid == null || !openid.equals(request.p("openid"))) {
            return obj("errcode", 40001, "errmsg", "invalid credential");
        }
        String avatar = "wx_" + openid + ".png";
        if (!store.files.containsKey(avatar)) {
            store.files.put(avatar, store.image(96, 96, "44b549"));
        }
        return obj("openid", openid, "nickname", "微信用户" + openid.substring(openid.length() - 4), "sex", 1,
                "province", "广东", "city", "深圳", "country", "CN", "headimgurl", store.url("/files/" + avatar),
                "privilege", new JSONArray(),
                "unionid", "u" + openid.substring(1));
    }

    /** Youku's list of the signed-in user's videos, by page from 1. */
    JSONObject youkuMyVideos(Req request) throws JSONException {
        if (request.p("access_token").isEmpty()) {
            throw new Store.ApiError(400, "access_token missing");
        }
        int page = Math.max(1, request.i("page", 1));
        int count = request.i("count", 20) > 0 ? request.i("count", 20) : 20;
        JSONArray all = store.youkuVideos(request.p("access_token"));
        JSONArray videos = new JSONArray();
        for (int i = (page - 1) * count; i < Math.min(all.length(), page * count); i++) {
            JSONObject video = new JSONObject(all.getJSONObject(i).toString());
            video.put("thumbnail", store.url(video.optString("thumbnail")));
            videos.put(video);
        }
        return obj("total", all.length(), "page", page, "count", count, "videos", videos);
    }

    /**
     * Qiniu's resumable upload of a task's file, a part at a time at its offset. Once the file is whole it is
     * stored under the task's key and the task starts transcoding.
     */
    JSONObject qiniuUpload(Req request) {
        Store.VTask task = null;
        for (Store.VTask each : store.tasks.values()) {
            if (each.key.equals(request.p("key"))) {
                task = each;
            }
        }
        if (task == null || !request.p("token").equals(task.uptoken)) {
            throw new Store.ApiError(401, "bad token");
        }
        byte[] part = request.files.get("file");
        ByteArrayOutputStream received = store.parts.containsKey(task.key)
                ? store.parts.get(task.key) : new ByteArrayOutputStream();
        long offset = request.i("offset", -1);
        if (part == null || offset < 0 || offset > received.size()) {
            throw new Store.ApiError(400, "bad part");
        }
        // what came after the offset is dropped, so a part sent again replaces itself
        byte[] kept = Arrays.copyOf(received.toByteArray(), (int) offset);
        received.reset();
        received.write(kept, 0, kept.length);
        received.write(part, 0, part.length);
        store.parts.put(task.key, received);
        long size = request.has("size") ? Long.parseLong(request.p("size")) : received.size();
        if (received.size() < size) {
            return obj("offset", received.size());
        }
        store.parts.remove(task.key);
        Store.Blob video = store.blob(received.toByteArray(), "video/mp4", ".mp4");
        store.files.put(task.key, video);
        if ("UPLOADING".equals(task.status)) {
            api.uploaded(task);
        }
        return obj("key", task.key, "hash", Store.md5(video.data), "size", video.data.length);
    }

    // ---- pages

    /** The fixed pages and the pages whose URLs the answers hand out. */
    String page(String path, Req request) {
        String[] parts = path.split("/");
        String id = parts.length > 3 ? parts[3] : "";
        if (path.equals("/welcome/about")) {
            return html("关于我们", "<p>航拍爱好者的作品分享与交流社区。</p>");
        }
        if (path.equals("/welcome/user_agreement")) {
            return html("用户协议",
                    "<p>1. 请遵守法律法规，文明发言。</p><p>2. 上传的作品须为本人拍摄。</p><p>3. 违规内容将被删除。</p>");
        }
        if (path.equals("/web/trade")) {
            return html("交易平台", "<p>二手航拍器材交易。</p>" + who(request));
        }
        if (path.startsWith("/web/news/") && store.news.containsKey(parts[3])) {
            Store.News article = store.news.get(parts[3]);
            return html(article.title, img(article.thumb) + "<p>" + Store.esc(article.body) + "</p>" + who(request));
        }
        if (path.startsWith("/share/pub/") && store.pubs.containsKey(id)) {
            Store.Pub aerial = store.pubs.get(id);
            return html(aerial.title, img(aerial.res.thumb) + "<p>" + Store.esc(aerial.desc) + "</p>");
        }
        if (path.startsWith("/share/thread/") && store.topics.containsKey(id)) {
            Store.Topic thread = store.topics.get(id);
            String picture = thread.imgs.isEmpty() ? "" : img("/files/" + store.blobs.get(thread.imgs.get(0)).name);
            return html("帖子", picture + "<p>" + Store.esc(thread.desc) + "</p>");
        }
        if (path.startsWith("/share/news/") && store.news.containsKey(id)) {
            Store.News article = store.news.get(id);
            return html(article.title, img(article.thumb) + "<p>" + Store.esc(article.desc) + "</p>");
        }
        return null;
    }

    /** Who the in-app web pages see signed in: the user of the token parameter, or "". */
    String who(Req request) {
        Store.User user = store.users.get(store.tokens.get(request.p("token")));
        return user == null ? "" : "<p>当前用户：" + Store.esc(user.nickname) + "</p>";
    }

    String img(String path) {
        if (path == null || path.isEmpty()) {
            return "";
        }
        return "<img style=\"max-width:100%\" src=\"" + store.url(path) + "\">";
    }

    static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + Store.esc(title) + "</title></head>"
                + "<body><h3>" + Store.esc(title) + "</h3>" + body + "</body></html>";
    }
}
