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
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * What the backend replacement holds, first filled from seed.json: users, aerials (Pub), threads (Topic),
 * articles (News), notices, chats, video upload tasks and files. Its shape methods give them as the answers
 * show them, seen by the signed-in user of the request being answered (me). Tests reach it through
 * BackendServer.current().store and lock it as the server does.
 */
public final class Store {

    /** An error answer; BackendServer puts its code and message in the envelope (a status for the other services). */
    public static final class ApiError extends RuntimeException {
        public final int code;

        ApiError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** An account; passwd is as the app sends it (the password's MD5); third-party sign-in sets platform and openId. */
    public static final class User {
        public String id;
        public String mobile = "";
        public String passwd = "";
        public String nickname = "";
        /** A path on this server or a full URL. */
        public String avatar = "";
        /** "M", "F" or "U". */
        public String gender = "U";
        public String location = "";
        public String drone = "";
        public String platform = "ihp";
        public String openId = "";
        public int vip;
        public int flags;
        /** The users this one follows, in the order followed, with the time of following. */
        public final LinkedHashMap<String, Long> following = new LinkedHashMap<>();
    }

    /** A picture ("img") or a video of an aerial or thread; thumb and url are paths on this server or full URLs. */
    public static final class Res {
        public String id;
        public String type;
        public String thumb;
        public String url;
        public int w;
        public int h;
        /** Seconds, for a video. */
        public int duration;
    }

    /** A comment on an aerial or a thread; replyTo is the author of the comment it answers. */
    public static final class Comment {
        public String id;
        public String owner;
        public String replyTo;
        public String content;
        public long created;
    }

    /** An aerial: one picture or video with a title and description. */
    public static final class Pub {
        public String id;
        public String owner;
        public String title;
        public String desc;
        /** The day it was the daily star, like "20150611", or "". */
        public String daily = "";
        public long date;
        public Res res;
        public boolean deleted;
        public boolean illegal;
        public final Set<String> likes = new LinkedHashSet<>();
        /** Newest first. */
        public final List<Comment> comments = new ArrayList<>();
    }

    /** A thread: a text with pictures (blob ids); ups are the users who "follow" (push up) it. */
    public static final class Topic {
        public String id;
        public String owner;
        public String desc;
        public long created;
        public boolean picked;
        public boolean deleted;
        public boolean illegal;
        public List<String> imgs = new ArrayList<>();
        public final Set<String> ups = new LinkedHashSet<>();
        /** Newest first. */
        public final List<Comment> comments = new ArrayList<>();
    }

    /** An article of the category cat: "tutorial", "news" or "review". */
    public static final class News {
        public String id;
        public String cat;
        public String title;
        public String desc;
        public String thumb;
        public String body;
        public long created;
        public final Set<String> likes = new HashSet<>();
    }

    /** A notice to the user to, from operator; xid and xtype name the aerial or thread it is about. */
    public static final class Notice {
        public String id;
        public String to;
        /** "like", "comment", "thread_follow" or "follow". */
        public String catalog;
        public String message;
        public String operator;
        public String xid;
        public String xtype;
        public long created;
        public boolean read;
    }

    /** A chat message; ts in milliseconds. */
    public static final class Msg {
        public String id;
        public String from;
        public String type;
        public String content;
        public long ts;
        public boolean read;
    }

    /** A chat between the users a and b: its messages, oldest first, and each user's count of unread ones. */
    public static final class Session {
        public String id;
        public String a;
        public String b;
        public final List<Msg> msgs = new ArrayList<>();
        public final Map<String, Integer> unread = new HashMap<>();

        /** The user in the chat who is not the given one. */
        String other(String userId) {
            return userId.equals(a) ? b : a;
        }
    }

    /**
     * A video upload task: UPLOADING until the file is whole, then TC_ING (transcoding, since the time in since),
     * then FINISH with the aerial it made (pubId); UPLOAD_FAIL when the app reports a failure.
     */
    public static final class VTask {
        public String id;
        public String owner;
        /** The file's name in the upload and in files. */
        public String key;
        public String title;
        public String filename;
        public String resolution;
        public String status = "UPLOADING";
        public String uptoken;
        public String pubId;
        public double duration;
        public long since;
    }

    /** A stored file, served at /files/ + name; w and h are set for a picture. */
    public static final class Blob {
        public String id;
        public String name;
        public String type;
        public byte[] data;
        public int w;
        public int h;
    }

    /** The last id handed out; ids grow, so of two ids the longer, or else the larger, is the newer (cmpId). */
    long seq = 10000;
    /** "http://" and the host of the request being answered, put before paths to make the URLs answers hand out. */
    String base = "";
    /** The signed-in user of the request being answered, or null. */
    User me;
    /** Whether the request being answered carried a token, known or not. */
    boolean tokenGiven;
    public final Map<String, User> users = new LinkedHashMap<>();
    /** Token to user id. */
    public final Map<String, String> tokens = new HashMap<>();
    /** Mobile number to {SMS code, expiry time}. */
    final Map<String, String[]> sms = new HashMap<>();
    public final Map<String, Pub> pubs = new LinkedHashMap<>();
    public final Map<String, Topic> topics = new LinkedHashMap<>();
    public final Map<String, News> news = new LinkedHashMap<>();
    public final Map<String, Notice> notices = new LinkedHashMap<>();
    public final Map<String, Session> sessions = new LinkedHashMap<>();
    public final Map<String, VTask> tasks = new LinkedHashMap<>();
    /** Upload key to what has come of the file so far. */
    final Map<String, ByteArrayOutputStream> parts = new HashMap<>();
    /** Youku token to its list of videos. */
    final Map<String, JSONArray> youkuByToken = new HashMap<>();
    /** Blob id to blob. */
    public final Map<String, Blob> blobs = new HashMap<>();
    /** Name (or path) to blob. */
    public final Map<String, Blob> files = new HashMap<>();
    /** Push device sign to "device id|user id". */
    public final Map<String, String> pushSigns = new HashMap<>();
    /** WeChat access token to openid. */
    public final Map<String, String> wxTokens = new HashMap<>();
    /** User id to the newest system message id they were shown. */
    public final Map<String, String> sysSeen = new HashMap<>();
    /** "METHOD /path" of every request, in order. */
    public final List<String> requests = new ArrayList<>();
    /** The shares, feedback and reports sent: "path user-id {parameters}". */
    public final List<String> records = new ArrayList<>();
    JSONObject config;
    JSONObject version;
    JSONArray ads = new JSONArray();
    JSONArray drones = new JSONArray();
    JSONArray system = new JSONArray();
    JSONArray youku = new JSONArray();
    JSONArray splash = new JSONArray();
    /** The app package served under /apk/, and the video of the seeded video aerials. */
    Blob apk;
    Blob mp4;
    final Random rnd = new SecureRandom();

    // ---- helpers

    /** A JSON object of the given key, value pairs. */
    static JSONObject obj(Object... keysAndValues) {
        JSONObject object = new JSONObject();
        try {
            for (int i = 0; i < keysAndValues.length; i += 2) {
                object.put((String) keysAndValues[i], keysAndValues[i + 1]);
            }
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        return object;
    }

    /** Adds a key to a JSON object. */
    static void put(JSONObject object, String key, Object value) {
        try {
            object.put(key, value);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /** A JSON array of the items in the given shape. */
    static <T> JSONArray arr(Collection<T> items, Function<T, JSONObject> shape) {
        JSONArray array = new JSONArray();
        for (T item : items) {
            array.put(shape.apply(item));
        }
        return array;
    }

    static <T> List<T> filter(Collection<T> items, Predicate<T> keep) {
        List<T> kept = new ArrayList<>();
        for (T item : items) {
            if (keep.test(item)) {
                kept.add(item);
            }
        }
        return kept;
    }

    static ApiError err(int code, String message) {
        return new ApiError(code, message);
    }

    /** Seconds. */
    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    /** Compares ids as numbers: the longer one is the larger. */
    static int cmpId(String a, String b) {
        if (a.length() != b.length()) {
            return a.length() - b.length();
        }
        return a.compareTo(b);
    }

    static String esc(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    static String md5(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    String id() {
        seq++;
        return String.valueOf(seq);
    }

    /** A path on this server made a full URL; a full URL stays as it is, null or "" gives "". */
    String url(String path) {
        if (path == null || path.isEmpty()) {
            return "";
        }
        return path.startsWith("/") ? base + path : path;
    }

    String hex(int digits) {
        StringBuilder hex = new StringBuilder();
        while (hex.length() < digits) {
            hex.append(Integer.toHexString(rnd.nextInt(16)));
        }
        return hex.toString();
    }

    /** The text with each occurrence of the search word, in any case, put in <em>. */
    static String highlight(String text, String word) {
        if (word.isEmpty()) {
            return text;
        }
        StringBuilder marked = new StringBuilder();
        String lowerText = text.toLowerCase();
        String lowerWord = word.toLowerCase();
        int from = 0;
        int found;
        while ((found = lowerText.indexOf(lowerWord, from)) >= 0) {
            marked.append(text, from, found);
            marked.append("<em>").append(text, found, found + lowerWord.length()).append("</em>");
            from = found + lowerWord.length();
        }
        return marked.append(text.substring(from)).toString();
    }

    /** Whether the text holds the search word, in any case; an empty word matches nothing. */
    static boolean match(String text, String word) {
        return !word.isEmpty() && text.toLowerCase().contains(word.toLowerCase());
    }

    // ---- files

    /** Stores the data as a new file named by its id and ext; a picture's size is read from the data. */
    Blob blob(byte[] data, String type, String ext) {
        Blob blob = new Blob();
        blob.id = id();
        blob.name = blob.id + ext;
        blob.data = data;
        blob.type = type;
        try {
            BufferedImage picture = ImageIO.read(new ByteArrayInputStream(data));
            if (picture != null) {
                blob.w = picture.getWidth();
                blob.h = picture.getHeight();
            }
        } catch (Throwable ignored) {
            // not a picture
        }
        blobs.put(blob.id, blob);
        files.put(blob.name, blob);
        return blob;
    }

    /** A new PNG picture of the colour (hex RRGGBB), from 60 % of it at the top to 160 % at the bottom. */
    Blob image(int width, int height, String color) {
        int rgb = Integer.parseInt(color, 16);
        BufferedImage picture = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < height; y++) {
            int percent = 60 + 100 * y / height;
            int red = Math.min((rgb >> 16 & 255) * percent / 100, 255);
            int green = Math.min((rgb >> 8 & 255) * percent / 100, 255);
            int blue = Math.min((rgb & 255) * percent / 100, 255);
            for (int x = 0; x < width; x++) {
                picture.setRGB(x, y, red << 16 | green << 8 | blue);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(picture, "png", out);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        Blob blob = blob(out.toByteArray(), "image/png", ".png");
        blob.w = width;
        blob.h = height;
        return blob;
    }

    /** A picture from a seed entry: [width, height, "RRGGBB"]. */
    Blob imageOf(JSONArray spec) {
        return image(spec.optInt(0, 320), spec.optInt(1, 180), spec.optString(2, "3a7bd5"));
    }

    /** The smallest MP4 file: an ftyp, a free and an empty mdat box. */
    static byte[] placeholderMp4() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] ftyp = {0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0,
                'i', 's', 'o', 'm', 'm', 'p', '4', '1'};
        byte[] free = {0, 0, 0, 8, 'f', 'r', 'e', 'e'};
        byte[] mdat = {0, 0, 0, 8, 'm', 'd', 'a', 't'};
        out.write(ftyp, 0, ftyp.length);
        out.write(free, 0, free.length);
        out.write(mdat, 0, mdat.length);
        return out.toByteArray();
    }

    /** A zip holding only a bare AndroidManifest.xml, as the app package to download. */
    static byte[] placeholderApk() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
            zip.write("<manifest/>".getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return out.toByteArray();
    }

    /** A stored picture as a resource, its own thumbnail. */
    Res imgRes(Blob picture) {
        Res res = new Res();
        res.id = picture.id;
        res.type = "img";
        res.url = "/files/" + picture.name;
        res.thumb = res.url;
        res.w = picture.w;
        res.h = picture.h;
        return res;
    }

    // ---- seed

    /** A store filled from the seed file; its times are "ago", seconds before now. */
    static Store load(String path) throws Exception {
        Store store = new Store();
        JSONObject seed = new JSONObject(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8));
        store.seq = seed.optLong("next_id", 10000);
        long loadedAt = now();
        store.config = seed.optJSONObject("config");
        store.version = seed.optJSONObject("version");
        store.drones = seed.optJSONArray("drones");
        store.youku = seed.optJSONArray("youku");
        // the order below fixes the ids the files and comments get
        store.apk = store.blob(placeholderApk(), "application/vnd.android.package-archive", ".apk");
        store.mp4 = store.blob(placeholderMp4(), "video/mp4", ".mp4");
        store.loadUsers(seed.optJSONArray("users"), seed.optJSONArray("follows"), loadedAt);
        store.loadPubs(seed.optJSONArray("pubs"), loadedAt);
        store.loadThreads(seed.optJSONArray("threads"), loadedAt);
        store.loadNews(seed.optJSONArray("news"), loadedAt);
        store.loadAds(seed.optJSONArray("ads"));
        store.loadSystem(seed.optJSONArray("system"), loadedAt);
        store.loadYouku();
        store.loadSplash(seed.optJSONArray("splash"));
        return store;
    }

    /** The users, then who follows whom: pairs [follower, followed]. */
    private void loadUsers(JSONArray entries, JSONArray follows, long loadedAt) throws JSONException {
        for (int i = 0; i < entries.length(); i++) {
            JSONObject entry = entries.getJSONObject(i);
            User user = new User();
            user.id = entry.getString("id");
            user.nickname = entry.optString("nickname");
            user.mobile = entry.optString("mobile");
            user.passwd = entry.optString("passwd");
            user.gender = entry.optString("gender", "U");
            user.location = entry.optString("location");
            user.drone = entry.optString("drone");
            user.vip = entry.optInt("vip");
            user.flags = entry.optInt("flags");
            if (entry.has("avatar")) {
                user.avatar = "/files/" + imageOf(entry.getJSONArray("avatar")).name;
            }
            users.put(user.id, user);
        }
        for (int i = 0; i < follows.length(); i++) {
            JSONArray pair = follows.getJSONArray(i);
            users.get(pair.getString(0)).following.put(pair.getString(1), loadedAt);
        }
    }

    /** The aerials; one with "video" (its duration) plays the placeholder MP4, its picture as the thumbnail. */
    private void loadPubs(JSONArray entries, long loadedAt) throws JSONException {
        for (int i = 0; i < entries.length(); i++) {
            JSONObject entry = entries.getJSONObject(i);
            Pub aerial = new Pub();
            aerial.id = entry.getString("id");
            aerial.owner = entry.getString("owner");
            aerial.title = entry.optString("title");
            aerial.desc = entry.optString("desc");
            aerial.date = loadedAt - entry.optLong("ago");
            aerial.daily = entry.optString("daily");
            aerial.res = imgRes(imageOf(entry.getJSONArray("img")));
            if (entry.has("video")) {
                aerial.res.type = "video";
                aerial.res.url = "/files/" + mp4.name;
                aerial.res.duration = entry.optInt("video");
            }
            seedLikesComments(entry, aerial.likes, aerial.comments, loadedAt);
            pubs.put(aerial.id, aerial);
        }
    }

    /** The threads; a thread keeps no likes, so seeded ones are dropped. */
    private void loadThreads(JSONArray entries, long loadedAt) throws JSONException {
        for (int i = 0; i < entries.length(); i++) {
            JSONObject entry = entries.getJSONObject(i);
            Topic thread = new Topic();
            thread.id = entry.getString("id");
            thread.owner = entry.getString("owner");
            thread.desc = entry.optString("desc");
            thread.created = loadedAt - entry.optLong("ago");
            thread.picked = entry.optInt("picked") == 1;
            JSONArray pictures = entry.optJSONArray("imgs");
            for (int k = 0; pictures != null && k < pictures.length(); k++) {
                thread.imgs.add(imageOf(pictures.getJSONArray(k)).id);
            }
            JSONArray ups = entry.optJSONArray("ups");
            for (int k = 0; ups != null && k < ups.length(); k++) {
                thread.ups.add(ups.getString(k));
            }
            seedLikesComments(entry, new HashSet<String>(), thread.comments, loadedAt);
            topics.put(thread.id, thread);
        }
    }

    private void loadNews(JSONArray entries, long loadedAt) throws JSONException {
        for (int i = 0; i < entries.length(); i++) {
            JSONObject entry = entries.getJSONObject(i);
            News article = new News();
            article.id = entry.getString("id");
            article.cat = entry.getString("cat");
            article.title = entry.optString("title");
            article.desc = entry.optString("desc");
            article.body = entry.optString("body");
            article.created = loadedAt - entry.optLong("ago");
            article.thumb = entry.has("thumb") ? "/files/" + imageOf(entry.getJSONArray("thumb")).name : "";
            news.put(article.id, article);
        }
    }

    private void loadAds(JSONArray entries) throws JSONException {
        for (int i = 0; i < entries.length(); i++) {
            JSONObject ad = new JSONObject(entries.getJSONObject(i).toString());
            ad.put("ad_icon", "/files/" + imageOf(ad.getJSONArray("ad_icon")).name);
            ads.put(ad);
        }
    }

    /** The system messages, each given created_at for its "ago". */
    private void loadSystem(JSONArray entries, long loadedAt) throws JSONException {
        for (int i = 0; i < entries.length(); i++) {
            JSONObject message = entries.getJSONObject(i);
            message.put("created_at", loadedAt - message.optLong("ago"));
            message.remove("ago");
            system.put(message);
        }
    }

    /** The seeded Youku videos' thumbnails made pictures. */
    private void loadYouku() throws JSONException {
        for (int i = 0; i < youku.length(); i++) {
            JSONObject video = youku.getJSONObject(i);
            video.put("thumbnail", "/files/" + imageOf(video.getJSONArray("thumbnail")).name);
        }
    }

    /** The splash pictures, each given its path and its MD5 for the app's cache. */
    private void loadSplash(JSONArray entries) throws JSONException {
        for (int i = 0; i < entries.length(); i++) {
            JSONObject image = new JSONObject(entries.getJSONObject(i).toString());
            Blob picture = imageOf(image.getJSONArray("img"));
            image.remove("img");
            image.put("img_url", "/files/" + picture.name);
            image.put("img_hash", md5(picture.data));
            splash.put(image);
        }
    }

    /** Adds a seed entry's likes (user ids) and comments ({owner, content, ago}, oldest first) to the lists given. */
    void seedLikesComments(JSONObject entry, Set<String> likes, List<Comment> comments, long loadedAt) {
        JSONArray likers = entry.optJSONArray("likes");
        for (int k = 0; likers != null && k < likers.length(); k++) {
            likes.add(likers.optString(k));
        }
        JSONArray seeded = entry.optJSONArray("comments");
        for (int k = 0; seeded != null && k < seeded.length(); k++) {
            JSONObject seededComment = seeded.optJSONObject(k);
            Comment comment = new Comment();
            comment.id = id();
            comment.owner = seededComment.optString("owner");
            comment.content = seededComment.optString("content");
            comment.created = loadedAt - seededComment.optLong("ago");
            comments.add(0, comment);
        }
    }

    // ---- shapes

    int pubCount(String uid) {
        return filter(pubs.values(), aerial -> !aerial.deleted && aerial.owner.equals(uid)).size();
    }

    int threadCount(String uid) {
        return filter(topics.values(), thread -> !thread.deleted && thread.owner.equals(uid)).size();
    }

    /** The ids of the users who follow uid, the latest to follow first. */
    List<String> followers(String uid) {
        List<User> followers = filter(users.values(), user -> user.following.containsKey(uid));
        followers.sort((one, another) -> Long.compare(another.following.get(uid), one.following.get(uid)));
        List<String> ids = new ArrayList<>();
        for (User follower : followers) {
            ids.add(follower.id);
        }
        return ids;
    }

    JSONObject user(String id) {
        return user(users.get(id));
    }

    JSONObject user(User user) {
        return obj("user_id", user.id, "nickname", user.nickname, "avatar_url", url(user.avatar),
                "gender", user.gender, "location", user.location, "binding_mobile", user.mobile,
                "drone_name", user.drone, "is_vip", user.vip, "platform_name", user.platform, "flags", user.flags,
                "followed_count", user.following.size(), "followers_count", followers(user.id).size(),
                "is_followed", me != null && me.following.containsKey(user.id) ? 1 : 0,
                "is_my_follower", me != null && user.following.containsKey(me.id) ? 1 : 0,
                "pub_count", pubCount(user.id), "thread_count", threadCount(user.id));
    }

    /** A resource: a video has play_url and duration, a picture img_url. */
    JSONObject res(Res res) {
        JSONObject shape = obj("type", res.type, "resource_id", res.id, "img_width", res.w, "img_height", res.h,
                "thumbnail_url", url(res.thumb));
        if ("video".equals(res.type)) {
            put(shape, "play_url", url(res.url));
            put(shape, "duration", res.duration);
        } else {
            put(shape, "img_url", url(res.url));
        }
        return shape;
    }

    /** The aerials of the recommend list and the billboard: the most liked first, then the newest. */
    List<Pub> hot() {
        List<Pub> hot = filter(pubs.values(), aerial -> !aerial.deleted && !aerial.illegal);
        hot.sort((one, another) -> one.likes.size() != another.likes.size()
                ? another.likes.size() - one.likes.size() : cmpId(another.id, one.id));
        return hot;
    }

    /** An aerial with its first two comments; billboard_flag is its place in the ten hottest, when it has a like. */
    JSONObject pub(Pub aerial) {
        int rank = hot().indexOf(aerial);
        String billboard = rank >= 0 && rank < 10 && !aerial.likes.isEmpty() ? String.valueOf(rank + 1) : "";
        List<Comment> firstComments = aerial.comments.subList(0, Math.min(2, aerial.comments.size()));
        return obj("pub_id", aerial.id, "pub_title", aerial.title, "pub_desc", aerial.desc,
                "pub_date", String.valueOf(aerial.date), "share_url", url("/share/pub/" + aerial.id),
                "likes_count", aerial.likes.size(), "is_liked", me != null && aerial.likes.contains(me.id) ? 1 : 0,
                "comments_count", aerial.comments.size(), "billboard_flag", billboard, "dailystar_flag", aerial.daily,
                "owner", user(aerial.owner), "comments", arr(firstComments, this::comment),
                "resources", new JSONArray().put(res(aerial.res)));
    }

    /** A thread; its comments come only from the comment list. */
    JSONObject topic(Topic thread) {
        JSONArray resources = new JSONArray();
        for (String pictureId : thread.imgs) {
            if (blobs.containsKey(pictureId)) {
                resources.put(res(imgRes(blobs.get(pictureId))));
            }
        }
        String thumbnail = resources.length() > 0 ? resources.optJSONObject(0).optString("thumbnail_url") : "";
        return obj("thread_id", thread.id, "created_at", String.valueOf(thread.created), "desc", thread.desc,
                "follows_count", thread.ups.size(), "is_followed", me != null && thread.ups.contains(me.id) ? 1 : 0,
                "comments_count", thread.comments.size(), "comments", new JSONArray(),
                "is_picked", thread.picked ? 1 : 0, "owner", user(thread.owner), "thumbnail_url", thumbnail,
                "share_url", url("/share/thread/" + thread.id), "resources", resources);
    }

    JSONObject comment(Comment comment) {
        JSONObject shape = obj("comment_id", comment.id, "created_at", String.valueOf(comment.created),
                "content", esc(comment.content), "owner", user(comment.owner));
        if (comment.replyTo != null) {
            put(shape, "reply_to", user(comment.replyTo));
        }
        return shape;
    }

    JSONObject news(News article) {
        return obj("news_id", article.id, "news_title", article.title, "news_desc", article.desc,
                "created_at", String.valueOf(article.created), "likes_count", article.likes.size(),
                "is_liked", me != null && article.likes.contains(me.id) ? 1 : 0, "thumbnail_url", url(article.thumb),
                "news_url", url("/web/news/" + article.id), "share_url", url("/share/news/" + article.id));
    }

    /** A notice; created_at has ten digits, zero-padded. */
    JSONObject notice(Notice notice) {
        JSONObject shape = obj("message_id", notice.id, "message", notice.message,
                "created_at", String.format("%010d", notice.created), "catalog", notice.catalog,
                "is_read", notice.read ? 1 : 0, "operator", user(notice.operator));
        if (notice.xid != null) {
            put(shape, "extras", obj("id", notice.xid, "type", notice.xtype));
        }
        return shape;
    }

    /** A chat's id and the other user's avatar. */
    JSONObject sessionInfo(Session chat) {
        return obj("sid", chat.id, "avatar_url", url(users.get(chat.other(me.id)).avatar));
    }

    JSONObject msg(Session chat, Msg message) {
        return obj("msg_id", message.id, "msg_type", message.type, "msg_ts", message.ts, "msg_content", message.content,
                "read_flag", message.read ? 1 : 0, "from_user", user(message.from), "session", sessionInfo(chat));
    }

    /** A chat as the signed-in user's list shows it: the other user, the unread count and the last message. */
    JSONObject session(Session chat) {
        JSONObject shape = obj("session", sessionInfo(chat),
                "other_users", new JSONArray().put(user(chat.other(me.id))),
                "unread_num", chat.unread.containsKey(me.id) ? chat.unread.get(me.id) : 0);
        if (!chat.msgs.isEmpty()) {
            put(shape, "last_message", msg(chat, chat.msgs.get(chat.msgs.size() - 1)));
        }
        return shape;
    }

    // ---- state changes used by the API and by tests

    /** Leaves the user to a notice from the signed-in user; none when no one is signed in, or to oneself. */
    void notify(String to, String catalog, String message, String xid, String xtype) {
        if (to == null || me == null || to.equals(me.id)) {
            return;
        }
        Notice notice = new Notice();
        notice.id = id();
        notice.to = to;
        notice.catalog = catalog;
        notice.message = message;
        notice.operator = me.id;
        notice.xid = xid;
        notice.xtype = xtype;
        notice.created = now();
        notices.put(notice.id, notice);
    }

    public synchronized User newUser(String mobile, String passwd, String nickname) {
        User user = new User();
        user.id = id();
        user.mobile = mobile;
        user.passwd = passwd;
        user.nickname = nickname;
        users.put(user.id, user);
        return user;
    }

    /** A new picture aerial. */
    public synchronized Pub newPub(User owner, String title) {
        Pub aerial = new Pub();
        aerial.id = id();
        aerial.owner = owner.id;
        aerial.title = title;
        aerial.desc = "";
        aerial.date = now();
        aerial.res = imgRes(image(320, 180, "3a7bd5"));
        pubs.put(aerial.id, aerial);
        return aerial;
    }

    /** A new thread without pictures. */
    public synchronized Topic newTopic(User owner, String desc) {
        Topic thread = new Topic();
        thread.id = id();
        thread.owner = owner.id;
        thread.desc = desc;
        thread.created = now();
        topics.put(thread.id, thread);
        return thread;
    }

    public synchronized News newNews(String cat, String title) {
        News article = new News();
        article.id = id();
        article.cat = cat;
        article.title = title;
        article.desc = "";
        article.body = "";
        article.thumb = "";
        article.created = now();
        news.put(article.id, article);
        return article;
    }

    public synchronized void setConfig(String key, Object value) {
        put(config, key, value);
    }

    /** Changes the latest version's answer; returns the value it had. */
    public synchronized Object setVersion(String key, Object value) {
        Object old = version.opt(key);
        put(version, key, value);
        return old;
    }

    /** A new sign-in token of the user. */
    public synchronized String token(User user) {
        String token = hex(32);
        tokens.put(token, user.id);
        return token;
    }

    /** The SMS code last sent to the mobile number, or null. */
    public synchronized String smsCode(String mobile) {
        String[] code = sms.get(mobile);
        return code == null ? null : code[0];
    }

    public synchronized User userByMobile(String mobile) {
        for (User user : users.values()) {
            if (user.mobile.equals(mobile)) {
                return user;
            }
        }
        return null;
    }

    /** The Youku video list of a token, at first a copy of the seeded one. */
    JSONArray youkuVideos(String token) {
        if (!youkuByToken.containsKey(token)) {
            try {
                youkuByToken.put(token, new JSONArray(youku.toString()));
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
        }
        return youkuByToken.get(token);
    }

    public synchronized void addYoukuVideo(String token, String id, String title, double duration) {
        String thumbnail = "/files/" + image(160, 90, "2288cc").name;
        String published = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        youkuVideos(token).put(obj("id", id, "title", title, "thumbnail", thumbnail, "duration", duration,
                "published", published, "state", "normal"));
    }

    /** A copy of the requests so far. */
    public synchronized List<String> requests() {
        return new ArrayList<>(requests);
    }
}
