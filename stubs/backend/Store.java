// Stand-in for the app's backend server: its stored state, the JSON shapes it hands out and the files it serves.
package backend;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.awt.image.BufferedImage;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.*;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class Store {
    public static final class ApiError extends RuntimeException {
        public final int code;
        ApiError(int code, String msg) { super(msg); this.code = code; }
    }
    public static final class User {
        public String id, mobile = "", passwd = "", nickname = "", avatar = "", gender = "U", location = "", drone = "",
                platform = "ihp", openId = "";
        public int vip, flags;
        public final LinkedHashMap<String, Long> following = new LinkedHashMap<>();
    }
    public static final class Res { public String id, type, thumb, url; public int w, h, duration; }
    public static final class Comment { public String id, owner, replyTo, content; public long created; }
    public static final class Pub {
        public String id, owner, title, desc, daily = ""; public long date; public Res res; public boolean deleted, illegal;
        public final Set<String> likes = new LinkedHashSet<>(); public final List<Comment> comments = new ArrayList<>();
    }
    public static final class Topic {
        public String id, owner, desc; public long created; public boolean picked, deleted, illegal;
        public List<String> imgs = new ArrayList<>();
        public final Set<String> ups = new LinkedHashSet<>(); public final List<Comment> comments = new ArrayList<>();
    }
    public static final class News { public String id, cat, title, desc, thumb, body; public long created; public final Set<String> likes = new HashSet<>(); }
    public static final class Notice { public String id, to, catalog, message, operator, xid, xtype; public long created; public boolean read; }
    public static final class Msg { public String id, from, type, content; public long ts; public boolean read; }
    public static final class Session {
        public String id, a, b; public final List<Msg> msgs = new ArrayList<>(); public final Map<String, Integer> unread = new HashMap<>();
        String other(String me) { return me.equals(a) ? b : a; }
    }
    public static final class VTask { public String id, owner, key, title, filename, resolution, status = "UPLOADING", uptoken, pubId; public double duration; public long since; }
    public static final class Blob { public String id, name, type; public byte[] data; public int w, h; }

    long seq = 10000;
    String base = "";
    User me;
    boolean tokenGiven;
    public final Map<String, User> users = new LinkedHashMap<>();
    public final Map<String, String> tokens = new HashMap<>();
    final Map<String, String[]> sms = new HashMap<>();
    public final Map<String, Pub> pubs = new LinkedHashMap<>();
    public final Map<String, Topic> topics = new LinkedHashMap<>();
    public final Map<String, News> news = new LinkedHashMap<>();
    public final Map<String, Notice> notices = new LinkedHashMap<>();
    public final Map<String, Session> sessions = new LinkedHashMap<>();
    public final Map<String, VTask> tasks = new LinkedHashMap<>();
    final Map<String, ByteArrayOutputStream> parts = new HashMap<>();
    final Map<String, JSONArray> youkuByToken = new HashMap<>();
    public final Map<String, Blob> blobs = new HashMap<>(), files = new HashMap<>();
    public final Map<String, String> pushSigns = new HashMap<>(), wxTokens = new HashMap<>(), sysSeen = new HashMap<>();
    public final List<String> requests = new ArrayList<>(), records = new ArrayList<>();
    JSONObject config, version;
    JSONArray ads = new JSONArray(), drones = new JSONArray(), system = new JSONArray(), youku = new JSONArray(), splash = new JSONArray();
    Blob apk, mp4;
    final Random rnd = new SecureRandom();

    // ---- helpers
    static JSONObject obj(Object... kv) {
        JSONObject o = new JSONObject();
        try { for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]); } catch (JSONException e) { throw new RuntimeException(e); }
        return o;
    }
    static <T> JSONArray arr(Collection<T> l, Function<T, JSONObject> f) {
        JSONArray a = new JSONArray(); for (T t : l) a.put(f.apply(t)); return a;
    }
    static <T> List<T> filter(Collection<T> l, Predicate<T> p) {
        List<T> r = new ArrayList<>(); for (T t : l) if (p.test(t)) r.add(t); return r;
    }
    static ApiError err(int code, String msg) { return new ApiError(code, msg); }
    static long now() { return System.currentTimeMillis() / 1000; }
    static int cmpId(String a, String b) { return a.length() != b.length() ? a.length() - b.length() : a.compareTo(b); }
    static String esc(String s) { return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"); }
    static String md5(byte[] b) {
        try { StringBuilder s = new StringBuilder(); for (byte x : MessageDigest.getInstance("MD5").digest(b)) s.append(String.format("%02x", x)); return s.toString(); }
        catch (Exception e) { throw new RuntimeException(e); }
    }
    String id() { return String.valueOf(++seq); }
    String url(String path) { return path == null || path.isEmpty() ? "" : path.startsWith("/") ? base + path : path; }
    String hex(int n) { StringBuilder s = new StringBuilder(); while (s.length() < n) s.append(Integer.toHexString(rnd.nextInt(16))); return s.toString(); }
    static String highlight(String text, String wd) {
        if (wd.isEmpty()) return text;
        StringBuilder s = new StringBuilder(); String lo = text.toLowerCase(), w = wd.toLowerCase(); int i = 0, j;
        while ((j = lo.indexOf(w, i)) >= 0) { s.append(text, i, j).append("<em>").append(text, j, j + w.length()).append("</em>"); i = j + w.length(); }
        return s.append(text.substring(i)).toString();
    }
    static boolean match(String text, String wd) { return !wd.isEmpty() && text.toLowerCase().contains(wd.toLowerCase()); }

    // ---- files
    Blob blob(byte[] data, String type, String ext) {
        Blob b = new Blob(); b.id = id(); b.name = b.id + ext; b.data = data; b.type = type;
        try { BufferedImage i = ImageIO.read(new ByteArrayInputStream(data)); if (i != null) { b.w = i.getWidth(); b.h = i.getHeight(); } } catch (Throwable ignored) { }
        blobs.put(b.id, b); files.put(b.name, b); return b;
    }
    Blob image(int w, int h, String color) {
        int c = Integer.parseInt(color, 16);
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < h; y++) {
            int k = 60 + 100 * y / h, r = (c >> 16 & 255) * k / 100, g = (c >> 8 & 255) * k / 100, bl = (c & 255) * k / 100;
            for (int x = 0; x < w; x++) img.setRGB(x, y, Math.min(r, 255) << 16 | Math.min(g, 255) << 8 | Math.min(bl, 255));
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try { ImageIO.write(img, "png", out); } catch (Exception e) { throw new RuntimeException(e); }
        Blob b = blob(out.toByteArray(), "image/png", ".png"); b.w = w; b.h = h; return b;
    }
    Blob imageOf(JSONArray a) { return image(a.optInt(0, 320), a.optInt(1, 180), a.optString(2, "3a7bd5")); }
    static byte[] placeholderMp4() {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        byte[] ftyp = {0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0, 'i', 's', 'o', 'm', 'm', 'p', '4', '1'};
        o.write(ftyp, 0, ftyp.length); o.write(new byte[]{0, 0, 0, 8, 'f', 'r', 'e', 'e'}, 0, 8); o.write(new byte[]{0, 0, 0, 8, 'm', 'd', 'a', 't'}, 0, 8);
        return o.toByteArray();
    }
    static byte[] placeholderApk() throws Exception {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        try (ZipOutputStream z = new ZipOutputStream(o)) { z.putNextEntry(new ZipEntry("AndroidManifest.xml")); z.write("<manifest/>".getBytes(StandardCharsets.UTF_8)); z.closeEntry(); }
        return o.toByteArray();
    }
    Res imgRes(Blob b) { Res r = new Res(); r.id = b.id; r.type = "img"; r.thumb = r.url = "/files/" + b.name; r.w = b.w; r.h = b.h; return r; }

    // ---- seed
    static Store load(String path) throws Exception {
        Store s = new Store();
        JSONObject j = new JSONObject(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8));
        s.seq = j.optLong("next_id", 10000);
        long t = now();
        s.config = j.optJSONObject("config"); s.version = j.optJSONObject("version");
        s.drones = j.optJSONArray("drones"); s.youku = j.optJSONArray("youku");
        s.apk = s.blob(placeholderApk(), "application/vnd.android.package-archive", ".apk");
        s.mp4 = s.blob(placeholderMp4(), "video/mp4", ".mp4");
        JSONArray a = j.optJSONArray("users");
        for (int i = 0; i < a.length(); i++) {
            JSONObject o = a.getJSONObject(i); User u = new User(); u.id = o.getString("id");
            u.nickname = o.optString("nickname"); u.mobile = o.optString("mobile"); u.passwd = o.optString("passwd");
            u.gender = o.optString("gender", "U"); u.location = o.optString("location"); u.drone = o.optString("drone");
            u.vip = o.optInt("vip"); u.flags = o.optInt("flags");
            if (o.has("avatar")) u.avatar = "/files/" + s.imageOf(o.getJSONArray("avatar")).name;
            s.users.put(u.id, u);
        }
        a = j.optJSONArray("follows");
        for (int i = 0; i < a.length(); i++) s.users.get(a.getJSONArray(i).getString(0)).following.put(a.getJSONArray(i).getString(1), t);
        a = j.optJSONArray("pubs");
        for (int i = 0; i < a.length(); i++) {
            JSONObject o = a.getJSONObject(i); Pub p = new Pub(); p.id = o.getString("id"); p.owner = o.getString("owner");
            p.title = o.optString("title"); p.desc = o.optString("desc"); p.date = t - o.optLong("ago"); p.daily = o.optString("daily");
            Blob b = s.imageOf(o.getJSONArray("img")); p.res = s.imgRes(b);
            if (o.has("video")) { p.res.type = "video"; p.res.url = "/files/" + s.mp4.name; p.res.duration = o.optInt("video"); }
            s.seedLikesComments(o, p.likes, p.comments, t);
            s.pubs.put(p.id, p);
        }
        a = j.optJSONArray("threads");
        for (int i = 0; i < a.length(); i++) {
            JSONObject o = a.getJSONObject(i); Topic p = new Topic(); p.id = o.getString("id"); p.owner = o.getString("owner");
            p.desc = o.optString("desc"); p.created = t - o.optLong("ago"); p.picked = o.optInt("picked") == 1;
            JSONArray im = o.optJSONArray("imgs");
            for (int k = 0; im != null && k < im.length(); k++) p.imgs.add(s.imageOf(im.getJSONArray(k)).id);
            JSONArray ups = o.optJSONArray("ups");
            for (int k = 0; ups != null && k < ups.length(); k++) p.ups.add(ups.getString(k));
            s.seedLikesComments(o, new HashSet<>(), p.comments, t);
            s.topics.put(p.id, p);
        }
        a = j.optJSONArray("news");
        for (int i = 0; i < a.length(); i++) {
            JSONObject o = a.getJSONObject(i); News n = new News(); n.id = o.getString("id"); n.cat = o.getString("cat");
            n.title = o.optString("title"); n.desc = o.optString("desc"); n.body = o.optString("body"); n.created = t - o.optLong("ago");
            n.thumb = o.has("thumb") ? "/files/" + s.imageOf(o.getJSONArray("thumb")).name : "";
            s.news.put(n.id, n);
        }
        a = j.optJSONArray("ads");
        for (int i = 0; i < a.length(); i++) {
            JSONObject o = new JSONObject(a.getJSONObject(i).toString());
            o.put("ad_icon", "/files/" + s.imageOf(o.getJSONArray("ad_icon")).name);
            s.ads.put(o);
        }
        a = j.optJSONArray("system");
        for (int i = 0; i < a.length(); i++) { JSONObject o = a.getJSONObject(i); o.put("created_at", t - o.optLong("ago")); o.remove("ago"); s.system.put(o); }
        for (int i = 0; i < s.youku.length(); i++) { JSONObject o = s.youku.getJSONObject(i); o.put("thumbnail", "/files/" + s.imageOf(o.getJSONArray("thumbnail")).name); }
        a = j.optJSONArray("splash");
        for (int i = 0; i < a.length(); i++) {
            JSONObject o = new JSONObject(a.getJSONObject(i).toString()); Blob b = s.imageOf(o.getJSONArray("img"));
            o.remove("img"); o.put("img_url", "/files/" + b.name); o.put("img_hash", md5(b.data)); s.splash.put(o);
        }
        return s;
    }
    void seedLikesComments(JSONObject o, Set<String> likes, List<Comment> comments, long t) {
        JSONArray l = o.optJSONArray("likes");
        for (int k = 0; l != null && k < l.length(); k++) likes.add(l.optString(k));
        l = o.optJSONArray("comments");
        for (int k = 0; l != null && k < l.length(); k++) {
            JSONObject c = l.optJSONObject(k); Comment m = new Comment(); m.id = id(); m.owner = c.optString("owner");
            m.content = c.optString("content"); m.created = t - c.optLong("ago"); comments.add(0, m);
        }
    }

    // ---- shapes
    int pubCount(String uid) { return filter(pubs.values(), p -> !p.deleted && p.owner.equals(uid)).size(); }
    int threadCount(String uid) { return filter(topics.values(), p -> !p.deleted && p.owner.equals(uid)).size(); }
    List<String> followers(String uid) {
        List<String[]> l = new ArrayList<>();
        for (User u : users.values()) if (u.following.containsKey(uid)) l.add(new String[]{u.id, String.valueOf(u.following.get(uid))});
        l.sort((x, y) -> Long.compare(Long.parseLong(y[1]), Long.parseLong(x[1])));
        List<String> r = new ArrayList<>(); for (String[] x : l) r.add(x[0]); return r;
    }
    JSONObject user(String id) { return user(users.get(id)); }
    JSONObject user(User u) {
        return obj("user_id", u.id, "nickname", u.nickname, "avatar_url", url(u.avatar), "gender", u.gender, "location", u.location,
                "binding_mobile", u.mobile, "drone_name", u.drone, "is_vip", u.vip, "platform_name", u.platform, "flags", u.flags,
                "followed_count", u.following.size(), "followers_count", followers(u.id).size(),
                "is_followed", me != null && me.following.containsKey(u.id) ? 1 : 0, "is_my_follower", me != null && u.following.containsKey(me.id) ? 1 : 0,
                "pub_count", pubCount(u.id), "thread_count", threadCount(u.id));
    }
    JSONObject res(Res r) {
        JSONObject o = obj("type", r.type, "resource_id", r.id, "img_width", r.w, "img_height", r.h, "thumbnail_url", url(r.thumb));
        try { if ("video".equals(r.type)) { o.put("play_url", url(r.url)); o.put("duration", r.duration); } else o.put("img_url", url(r.url)); }
        catch (JSONException e) { throw new RuntimeException(e); }
        return o;
    }
    List<Pub> hot() {
        List<Pub> l = filter(pubs.values(), p -> !p.deleted && !p.illegal);
        l.sort((x, y) -> x.likes.size() != y.likes.size() ? y.likes.size() - x.likes.size() : cmpId(y.id, x.id));
        return l;
    }
    JSONObject pub(Pub p) {
        int rank = hot().indexOf(p);
        return obj("pub_id", p.id, "pub_title", p.title, "pub_desc", p.desc, "pub_date", String.valueOf(p.date),
                "share_url", url("/share/pub/" + p.id), "likes_count", p.likes.size(), "is_liked", me != null && p.likes.contains(me.id) ? 1 : 0,
                "comments_count", p.comments.size(), "billboard_flag", rank >= 0 && rank < 10 && !p.likes.isEmpty() ? String.valueOf(rank + 1) : "",
                "dailystar_flag", p.daily, "owner", user(p.owner), "comments", arr(p.comments.subList(0, Math.min(2, p.comments.size())), this::comment), "resources", new JSONArray().put(res(p.res)));
    }
    JSONObject topic(Topic p) {
        JSONArray r = new JSONArray();
        for (String i : p.imgs) if (blobs.containsKey(i)) r.put(res(imgRes(blobs.get(i))));
        return obj("thread_id", p.id, "created_at", String.valueOf(p.created), "desc", p.desc, "follows_count", p.ups.size(),
                "is_followed", me != null && p.ups.contains(me.id) ? 1 : 0, "comments_count", p.comments.size(), "comments", new JSONArray(),
                "is_picked", p.picked ? 1 : 0, "owner", user(p.owner), "thumbnail_url", r.length() > 0 ? r.optJSONObject(0).optString("thumbnail_url") : "",
                "share_url", url("/share/thread/" + p.id), "resources", r);
    }
    JSONObject comment(Comment c) {
        JSONObject o = obj("comment_id", c.id, "created_at", String.valueOf(c.created), "content", esc(c.content), "owner", user(c.owner));
        if (c.replyTo != null) try { o.put("reply_to", user(c.replyTo)); } catch (JSONException e) { throw new RuntimeException(e); }
        return o;
    }
    JSONObject news(News n) {
        return obj("news_id", n.id, "news_title", n.title, "news_desc", n.desc, "created_at", String.valueOf(n.created),
                "likes_count", n.likes.size(), "is_liked", me != null && n.likes.contains(me.id) ? 1 : 0, "thumbnail_url", url(n.thumb),
                "news_url", url("/web/news/" + n.id), "share_url", url("/share/news/" + n.id));
    }
    JSONObject notice(Notice n) {
        JSONObject o = obj("message_id", n.id, "message", n.message, "created_at", String.format("%010d", n.created), "catalog", n.catalog,
                "is_read", n.read ? 1 : 0, "operator", user(n.operator));
        if (n.xid != null) try { o.put("extras", obj("id", n.xid, "type", n.xtype)); } catch (JSONException e) { throw new RuntimeException(e); }
        return o;
    }
    JSONObject sessionInfo(Session s) { return obj("sid", s.id, "avatar_url", url(users.get(s.other(me.id)).avatar)); }
    JSONObject msg(Session s, Msg m) {
        return obj("msg_id", m.id, "msg_type", m.type, "msg_ts", m.ts, "msg_content", m.content, "read_flag", m.read ? 1 : 0,
                "from_user", user(m.from), "session", sessionInfo(s));
    }
    JSONObject session(Session s) {
        JSONObject o = obj("session", sessionInfo(s), "other_users", new JSONArray().put(user(s.other(me.id))),
                "unread_num", s.unread.containsKey(me.id) ? s.unread.get(me.id) : 0);
        if (!s.msgs.isEmpty()) try { o.put("last_message", msg(s, s.msgs.get(s.msgs.size() - 1))); } catch (JSONException e) { throw new RuntimeException(e); }
        return o;
    }

    // ---- state changes used by the API and by tests
    void notify(String to, String catalog, String message, String xid, String xtype) {
        if (to == null || me == null || to.equals(me.id)) return;
        Notice n = new Notice(); n.id = id(); n.to = to; n.catalog = catalog; n.message = message; n.operator = me.id;
        n.xid = xid; n.xtype = xtype; n.created = now(); notices.put(n.id, n);
    }
    public synchronized User newUser(String mobile, String passwd, String nickname) {
        User u = new User(); u.id = id(); u.mobile = mobile; u.passwd = passwd; u.nickname = nickname; users.put(u.id, u); return u;
    }
    public synchronized Pub newPub(User owner, String title) {
        Pub p = new Pub(); p.id = id(); p.owner = owner.id; p.title = title; p.desc = ""; p.date = now(); p.res = imgRes(image(320, 180, "3a7bd5"));
        pubs.put(p.id, p); return p;
    }
    public synchronized Topic newTopic(User owner, String desc) {
        Topic p = new Topic(); p.id = id(); p.owner = owner.id; p.desc = desc; p.created = now(); topics.put(p.id, p); return p;
    }
    public synchronized News newNews(String cat, String title) {
        News n = new News(); n.id = id(); n.cat = cat; n.title = title; n.desc = ""; n.body = ""; n.thumb = ""; n.created = now(); news.put(n.id, n); return n;
    }
    public synchronized void setConfig(String key, Object value) { try { config.put(key, value); } catch (JSONException e) { throw new RuntimeException(e); } }
    public synchronized Object setVersion(String key, Object value) { Object old = version.opt(key); try { version.put(key, value); } catch (JSONException e) { throw new RuntimeException(e); } return old; }
    public synchronized String token(User u) { String t = hex(32); tokens.put(t, u.id); return t; }
    public synchronized String smsCode(String mobile) { String[] c = sms.get(mobile); return c == null ? null : c[0]; }
    public synchronized User userByMobile(String mobile) {
        for (User u : users.values()) if (u.mobile.equals(mobile)) return u;
        return null;
    }
    JSONArray youkuVideos(String token) {
        if (!youkuByToken.containsKey(token)) try { youkuByToken.put(token, new JSONArray(youku.toString())); } catch (JSONException e) { throw new RuntimeException(e); }
        return youkuByToken.get(token);
    }
    public synchronized void addYoukuVideo(String token, String id, String title, double duration) {
        youkuVideos(token).put(obj("id", id, "title", title, "thumbnail", "/files/" + image(160, 90, "2288cc").name, "duration", duration,
                "published", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()), "state", "normal"));
    }
    public synchronized List<String> requests() { return new ArrayList<>(requests); }
}
