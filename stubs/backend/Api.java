// Stand-in for the app's backend server: the /api/... requests (code/msg/data envelope made by BackendServer).
package backend;

import java.util.*;
import java.util.function.Function;
import java.util.function.Predicate;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import backend.BackendServer.Req;
import backend.Store.*;
import static backend.BackendServer.utf8;
import static backend.Store.*;

/**
 * The routes of the app's API, by path, and their handlers, grouped by area. A handler returns the data of the
 * answer (null for none) or throws an ApiError; it runs under the store's lock, with store.me the signed-in user.
 */
final class Api {

    /** Answers one path. */
    interface Handler {
        JSONObject run(Req request) throws Exception;
    }

    final Store store;
    final Map<String, Handler> routes = new HashMap<>();

    Api(Store store) {
        this.store = store;

        // app-wide: launch config, version, push, trace and statistics
        routes.put("/api/query_svr_config", this::serverConfig);
        routes.put("/api/get_latest_version", this::latestVersion);
        routes.put("/api/add_push_device_sign", this::addPushSign);
        routes.put("/api/only_for_trace", this::trace);
        for (String path : new String[]{"/api/stat/share_stat", "/api/feedback", "/api/report"}) {
            routes.put(path, request -> record(path, request));
        }

        // accounts
        routes.put("/api/accounts/find_sms_code", this::sendSmsCode);
        routes.put("/api/accounts/register", this::register);
        routes.put("/api/accounts/login", this::passwordLogin);
        routes.put("/api/accounts/reset_passwd", this::resetPassword);
        routes.put("/api/logout", this::logout);
        routes.put("/api/accounts/bind_mobile", this::bindMobile);
        routes.put("/api/accounts/set_user_location", this::setLocation);
        routes.put("/api/modify_info", this::modifyInfo);

        // third-party sign-in
        routes.put("/api/accounts/login_3rd_party", this::thirdPartyLogin);

        // users and follows
        routes.put("/api/accounts/user_profile", this::userProfile);
        routes.put("/api/follow_someone", this::follow);
        routes.put("/api/unfollow_someone", this::unfollow);
        routes.put("/api/followed_user_list", this::followedUserList);
        routes.put("/api/followers_list", this::followerList);

        // aerials
        routes.put("/api/contents_list/recommend", this::recommendList);
        routes.put("/api/contents_list/latest", this::latestList);
        routes.put("/api/followed_pub_list", this::followedPubList);
        routes.put("/api/content_detail", this::contentDetail);
        routes.put("/api/comments_list", this::commentList);
        routes.put("/api/comment", this::commentPub);
        routes.put("/api/like/publish", this::likePub);
        routes.put("/api/unlike/publish", this::unlikePub);
        routes.put("/api/accounts/delete_content", this::deletePub);
        routes.put("/api/user_contents", this::userContents);

        // uploads: videos through Qiniu, pictures straight here (the avatar among them)
        routes.put("/api/qbox/query_uptoken", this::queryUptoken);
        routes.put("/api/qbox/query_pending_videos", this::pendingVideos);
        routes.put("/api/qbox/upload_notify_from_app", this::uploadNotify);
        routes.put("/api/publish_video", this::publishVideo);
        routes.put("/api/imghandler/upload", this::uploadImage);

        // threads
        routes.put("/api/thread_list", this::threadList);
        routes.put("/api/picked_thread_list", this::pickedThreadList);
        routes.put("/api/taged_thread_list", this::taggedThreadList);
        routes.put("/api/followed_thread_list", this::followedThreadList);
        routes.put("/api/user_threads", this::userThreads);
        routes.put("/api/thread_detail", this::threadDetail);
        routes.put("/api/thread_comments_list", this::threadCommentList);
        routes.put("/api/comment_thread", this::commentThread);
        routes.put("/api/follow_thread", this::followThread);
        routes.put("/api/unfollow_thread", this::unfollowThread);
        routes.put("/api/new_thread", this::newThread);
        routes.put("/api/modify_thread", this::modifyThread);
        routes.put("/api/accounts/delete_thread", this::deleteThread);

        // news
        for (String category : new String[]{"tutorial", "news", "review"}) {
            routes.put("/api/news_list/" + category, request -> newsList(category, request));
        }
        routes.put("/api/like/news", this::likeNews);
        routes.put("/api/unlike/news", this::unlikeNews);

        // search
        routes.put("/api/pub_search_combo", this::pubSearchCombo);
        routes.put("/api/thread_search_combo", this::threadSearchCombo);
        routes.put("/api/user_search", this::userSearch);
        routes.put("/api/pub_search", this::pubSearch);
        routes.put("/api/thread_search", this::threadSearch);

        // messages: notices, their summary, system messages, then chats
        routes.put("/api/my_message_new", this::noticeList);
        routes.put("/api/set_msgs_readed", this::setNoticesRead);
        routes.put("/api/delete_msgs", this::deleteNotices);
        routes.put("/api/my_message_summary", this::messageSummary);
        routes.put("/api/my_system_message", this::systemMessages);
        routes.put("/api/im/query_session_details", this::sessionDetails);
        routes.put("/api/im/send_message", this::sendMessage);
        routes.put("/api/im/query_sessions", this::sessionList);
        routes.put("/api/im/query_session_messages", this::sessionMessages);
    }

    // ---- app-wide

    /** The seeded config, with the trade page and the splash pictures as full URLs. */
    JSONObject serverConfig(Req request) throws JSONException {
        JSONObject config = new JSONObject(store.config.toString());
        config.put("trade_page_url", store.url(config.optString("trade_page_url")));
        JSONArray splash = new JSONArray(store.splash.toString());
        for (int i = 0; i < splash.length(); i++) {
            JSONObject image = splash.getJSONObject(i);
            image.put("img_url", store.url(image.getString("img_url")));
        }
        config.put("splash_images", splash);
        return config;
    }

    /** The seeded version; its package downloads from this server. */
    JSONObject latestVersion(Req request) throws JSONException {
        JSONObject version = new JSONObject(store.version.toString());
        version.put("down_url", store.url("/apk/ihp_cn_default.apk"));
        return version;
    }

    /** Remembers the device and user of a push sign. */
    JSONObject addPushSign(Req request) {
        String userId = store.me == null ? "" : store.me.id;
        store.pushSigns.put(request.p("device_sign"), request.h("Device-Id") + "|" + userId);
        return obj();
    }

    JSONObject trace(Req request) {
        System.out.println("[backend] trace Device-Id=" + request.h("Device-Id")
                + " headers=" + request.headers.entrySet());
        return obj();
    }

    /** A share statistic, feedback or report, kept in store.records. */
    JSONObject record(String path, Req request) {
        store.records.add(path + " " + (store.me == null ? "" : store.me.id) + " " + request.p);
        return obj();
    }

    // ---- accounts

    /** A four-digit code for the mobile number, good for ten minutes; it is printed, as no SMS goes out. */
    JSONObject sendSmsCode(Req request) {
        String code = String.format("%04d", store.rnd.nextInt(10000));
        store.sms.put(request.p("mobile"), new String[]{code, String.valueOf(now() + 600)});
        System.out.println("[backend] SMS code for " + request.p("mobile") + ": " + code);
        return obj();
    }

    /** A new account; its nickname is made of the number's last four digits. */
    JSONObject register(Req request) {
        checkCode(request);
        String mobile = request.p("mobile");
        if (store.userByMobile(mobile) != null) {
            throw err(107, "account duplicated");
        }
        store.newUser(mobile, request.p("passwd"), "用户" + mobile.substring(Math.max(0, mobile.length() - 4)));
        store.sms.remove(mobile);
        return obj();
    }

    /** Signs in by mobile number and password; an account without a password (third-party) counts as none. */
    JSONObject passwordLogin(Req request) throws JSONException {
        User user = store.userByMobile(request.p("mobile"));
        if (user == null || user.passwd.isEmpty()) {
            throw err(109, "account does not exist");
        }
        if (!user.passwd.equalsIgnoreCase(request.p("passwd"))) {
            throw err(108, "password does not match");
        }
        return login(user);
    }

    /** A new password, after the SMS code; every token of the account stops working. */
    JSONObject resetPassword(Req request) {
        User user = store.userByMobile(request.p("mobile"));
        if (user == null || user.passwd.isEmpty()) {
            throw err(109, "account does not exist");
        }
        checkCode(request);
        user.passwd = request.p("new_passwd");
        store.sms.remove(user.mobile);
        store.tokens.values().removeIf(user.id::equals);
        return obj();
    }

    /** Forgets the push sign; the token stays good. */
    JSONObject logout(Req request) {
        store.pushSigns.remove(request.p("register_id"));
        return obj();
    }

    /** Binds the mobile number, after the SMS code, unless another account has it. */
    JSONObject bindMobile(Req request) {
        User me = need();
        checkCode(request);
        User holder = store.userByMobile(request.p("mobile"));
        if (holder != null && holder != me) {
            throw err(107, "account duplicated");
        }
        me.mobile = request.p("mobile");
        store.sms.remove(me.mobile);
        return obj();
    }

    JSONObject setLocation(Req request) {
        User me = need();
        me.location = request.p("location");
        return obj();
    }

    /**
     * Changes what is sent of nickname, gender and drone_id. A nickname is trimmed, 1 to 15 characters and no one
     * else's; a known drone id is kept as the drone's name.
     */
    JSONObject modifyInfo(Req request) throws JSONException {
        User me = need();
        if (request.has("nickname")) {
            String nickname = request.p("nickname").trim();
            if (nickname.isEmpty() || nickname.length() > 15) {
                throw err(2, "invalid nickname");
            }
            for (User user : store.users.values()) {
                if (user != me && user.nickname.equals(nickname)) {
                    throw err(2, "nickname taken");
                }
            }
            me.nickname = nickname;
        }
        if (request.has("gender")) {
            me.gender = request.p("gender");
        }
        if (request.has("drone_id")) {
            me.drone = request.p("drone_id");
            for (int i = 0; i < store.drones.length(); i++) {
                JSONObject drone = store.drones.getJSONObject(i);
                if (drone.optString("id").equals(me.drone)) {
                    me.drone = drone.optString("name");
                }
            }
        }
        return obj();
    }

    /** The avatar upload, which comes through imghandler/upload (see uploadImage). */
    JSONObject setAvatar(User me, Blob picture) {
        me.avatar = "/files/" + picture.name;
        return obj("org_url", store.url(me.avatar));
    }

    /** Checks the SMS code sent for the mobile number: error 9 when it is wrong or ten minutes old. */
    void checkCode(Req request) {
        String[] code = store.sms.get(request.p("mobile"));
        if (code == null || !code[0].equals(request.p("verify_code")) || Long.parseLong(code[1]) < now()) {
            throw err(9, "invalid verify code");
        }
    }

    /** The user with a new token. */
    JSONObject login(User account) throws JSONException {
        JSONObject user = store.user(account);
        user.put("token", store.token(account));
        return user;
    }

    // ---- third-party sign-in

    /** Signs in the account of platform_id and open_id; the first sign-in makes it from the profile sent. */
    JSONObject thirdPartyLogin(Req request) throws JSONException {
        String platform = request.p("platform_id");
        String openId = request.p("open_id");
        if (platform.isEmpty() || openId.isEmpty()) {
            throw err(4, "missing platform_id or open_id");
        }
        User user = null;
        for (User each : store.users.values()) {
            if (each.platform.equals(platform) && each.openId.equals(openId)) {
                user = each;
            }
        }
        if (user == null) {
            user = store.newUser("", "", request.p("nickname"));
            user.platform = platform;
            user.openId = openId;
            user.gender = request.has("gender") ? request.p("gender") : "U";
            user.avatar = request.p("avatar_path");
        }
        return login(user);
    }

    // ---- users and follows

    JSONObject userProfile(Req request) {
        return store.user(user(request.p("user_id")));
    }

    /** Follows user_id, who is told. */
    JSONObject follow(Req request) {
        User me = need();
        User user = user(request.p("user_id"));
        if (user == me) {
            throw err(4, "cannot follow oneself");
        }
        if (me.following.containsKey(user.id)) {
            throw err(2, "already followed");
        }
        me.following.put(user.id, System.currentTimeMillis());
        store.notify(user.id, "follow", "关注了你", null, null);
        return obj();
    }

    JSONObject unfollow(Req request) {
        User me = need();
        User user = user(request.p("user_id"));
        if (me.following.remove(user.id) == null) {
            throw err(2, "not followed");
        }
        return obj();
    }

    /**
     * The users user_id follows, the latest followed first. On the first page of one's own list come up to five
     * recommended users one does not follow, flagged ones first.
     */
    JSONObject followedUserList(Req request) throws JSONException {
        User user = user(request.p("user_id"));
        List<String> followed = new ArrayList<>(user.following.keySet());
        Collections.reverse(followed);
        JSONObject list = page(followed, request, 10, null, store::user);
        if (request.i("page", 0) == 0 && store.me == user) {
            List<User> recommended = filter(store.users.values(),
                    other -> other != user && !user.following.containsKey(other.id));
            recommended.sort((one, another) -> another.flags - one.flags);
            list.put("recommended", arr(recommended.subList(0, Math.min(5, recommended.size())), store::user));
        }
        return list;
    }

    JSONObject followerList(Req request) {
        return page(store.followers(user(request.p("user_id")).id), request, 10, null, store::user);
    }

    // ---- aerials

    /** The hottest aerials; the first page also carries the ads. */
    JSONObject recommendList(Req request) throws JSONException {
        return withAds(page(store.hot(), request, 20, null, store::pub), request);
    }

    JSONObject latestList(Req request) {
        List<Pub> live = filter(store.pubs.values(), aerial -> !aerial.deleted && !aerial.illegal);
        return page(newest(live), request, 20, aerial -> aerial.id, store::pub);
    }

    /** The aerials of the users one follows, newest first: fetch_num of those older than last_pub_id. */
    JSONObject followedPubList(Req request) {
        User me = need();
        String last = request.p("last_pub_id");
        List<Pub> aerials = filter(newest(store.pubs.values()), aerial -> !aerial.deleted && !aerial.illegal
                && me.following.containsKey(aerial.owner) && (last.isEmpty() || cmpId(aerial.id, last) < 0));
        List<Pub> fetched = aerials.subList(0, Math.min(aerials.size(), request.i("fetch_num", 20)));
        return obj("list", arr(fetched, store::pub), "list_ver", String.valueOf(store.seq));
    }

    JSONObject contentDetail(Req request) {
        return store.pub(pub(request.p("pub_id")));
    }

    JSONObject commentList(Req request) {
        return page(pub(request.p("pub_id")).comments, request, 30, comment -> comment.id, store::comment);
    }

    /** A comment on an aerial; its owner is told, and so is the author of the comment it replies to. */
    JSONObject commentPub(Req request) {
        User me = need();
        Pub aerial = pub(request.p("pub_id"));
        Comment comment = comment(me, request, aerial.comments);
        String message = "评论了你的作品<em>" + esc(aerial.title) + "</em>：" + esc(comment.content);
        store.notify(aerial.owner, "comment", message, aerial.id, "publish");
        if (comment.replyTo != null && !comment.replyTo.equals(aerial.owner)) {
            store.notify(comment.replyTo, "comment", "回复了你的评论：" + esc(comment.content), aerial.id, "publish");
        }
        return store.comment(comment);
    }

    JSONObject likePub(Req request) {
        User me = need();
        Pub aerial = pub(request.p("pub_id"));
        if (!aerial.likes.add(me.id)) {
            throw err(1, "already liked");
        }
        store.notify(aerial.owner, "like", "赞了你的作品<em>" + esc(aerial.title) + "</em>", aerial.id, "publish");
        return obj();
    }

    /** Takes back a like; the aerial is checked before the sign-in. */
    JSONObject unlikePub(Req request) {
        Pub aerial = pub(request.p("pub_id"));
        User me = need();
        if (!aerial.likes.remove(me.id)) {
            throw err(1, "not liked");
        }
        return obj();
    }

    JSONObject deletePub(Req request) {
        User me = need();
        Pub aerial = pub(request.p("pub_id"));
        if (!aerial.owner.equals(me.id)) {
            throw err(4, "not the owner");
        }
        aerial.deleted = true;
        return obj();
    }

    JSONObject userContents(Req request) {
        String uid = user(request.p("user_id")).id;
        List<Pub> aerials = filter(newest(store.pubs.values()),
                aerial -> !aerial.deleted && !aerial.illegal && aerial.owner.equals(uid));
        return cursor(aerials, request, 20, aerial -> aerial.id, store::pub);
    }

    /** The aerial; error 3 when there is none or it is deleted, 2 when it is illegal. */
    Pub pub(String id) {
        Pub aerial = store.pubs.get(id);
        if (aerial == null || aerial.deleted) {
            throw err(3, "content deleted");
        }
        if (aerial.illegal) {
            throw err(2, "content illegal");
        }
        return aerial;
    }

    /** The list with the ads, on the first page only; their icons and web targets as full URLs. */
    JSONObject withAds(JSONObject list, Req request) throws JSONException {
        if (request.i("page", 0) != 0) {
            return list;
        }
        JSONArray ads = new JSONArray(store.ads.toString());
        for (int i = 0; i < ads.length(); i++) {
            JSONObject ad = ads.getJSONObject(i);
            ad.put("ad_icon", store.url(ad.getString("ad_icon")));
            if ("web".equals(ad.optString("type"))) {
                ad.put("jump_id", store.url(ad.getString("jump_id")));
            }
        }
        list.put("adlist", ads);
        return list;
    }

    Pub newPub(User me, String title, String desc, Res res) {
        Pub aerial = new Pub();
        aerial.id = store.id();
        aerial.owner = me.id;
        aerial.title = title;
        aerial.desc = desc;
        aerial.date = now();
        aerial.res = res;
        store.pubs.put(aerial.id, aerial);
        return aerial;
    }

    // ---- uploads

    /**
     * A Qiniu upload token, for the task old_taskid when it is one's own (a resumed upload) or else for a new
     * task; the key is where the file goes.
     */
    JSONObject queryUptoken(Req request) {
        User me = need();
        VTask task = store.tasks.get(request.p("old_taskid"));
        if (task == null || !task.owner.equals(me.id)) {
            task = new VTask();
            task.id = store.id();
            task.owner = me.id;
            task.key = "video/" + me.id + "/" + task.id + ".mp4";
            task.title = request.p("title");
            task.filename = request.p("filename");
            task.resolution = request.p("resolution");
            task.duration = request.has("duration") ? Double.parseDouble(request.p("duration")) : 0;
            store.tasks.put(task.id, task);
        }
        // shaped as Qiniu's: access key, signature, then the upload policy in base64
        String signature = store.hex(16);
        String policy = obj("scope", "ihp-video:" + task.key, "deadline", now() + 86400).toString();
        task.uptoken = "ihp:" + signature + ":" + Base64.getUrlEncoder().encodeToString(utf8(policy));
        if (!"FINISH".equals(task.status)) {
            task.status = "UPLOADING";
        }
        return obj("task_id", task.id, "uptoken", task.uptoken, "qbox_key", task.key);
    }

    /** The status of each of one's tasks in task_list ("-" between ids); transcoding ends once two seconds are past. */
    JSONObject pendingVideos(Req request) {
        User me = need();
        JSONArray statuses = new JSONArray();
        for (String id : request.p("task_list").split("-")) {
            VTask task = store.tasks.get(id);
            if (task == null || !task.owner.equals(me.id)) {
                continue;
            }
            if ("TC_ING".equals(task.status) && now() - task.since >= 2) {
                finish(task);
            }
            statuses.put(obj("task_id", task.id, "status", task.status));
        }
        return obj("list", statuses);
    }

    /** The app's word on an upload: result "1" is a failure, anything else a finished upload. */
    JSONObject uploadNotify(Req request) {
        VTask task = store.tasks.get(request.p("task_id"));
        if (task == null) {
            throw err(4, "no such task");
        }
        if ("1".equals(request.p("result"))) {
            task.status = "UPLOAD_FAIL";
        } else if ("UPLOADING".equals(task.status)) {
            uploaded(task);
        }
        return obj();
    }

    /** A new aerial of a video already online, given by its play and thumbnail URLs. */
    JSONObject publishVideo(Req request) {
        User me = need();
        Res video = new Res();
        video.id = store.id();
        video.type = "video";
        video.url = request.p("play_url");
        video.thumb = request.p("thumbnail_url");
        video.duration = (int) Double.parseDouble(request.has("duration") ? request.p("duration") : "0");
        video.w = 640;
        video.h = 480;
        newPub(me, request.p("pub_title"), request.p("pub_desc"), video);
        return obj();
    }

    /** A picture, by imgType: one's avatar, a picture for a thread (its id goes in img_ids), or a new aerial. */
    JSONObject uploadImage(Req request) {
        User me = need();
        byte[] picture = request.files.get("picture");
        if (picture == null) {
            throw err(4, "no picture");
        }
        Blob blob = store.blob(picture, "image/jpeg", ".jpg");
        switch (request.p("imgType")) {
            case "avatar":
                return setAvatar(me, blob);
            case "img4Text":
                return obj("img_id", blob.id);
            case "normal":
                return obj("extra_id", newPub(me, request.p("title"), request.p("desc"), store.imgRes(blob)).id);
            default:
                throw err(4, "unknown imgType");
        }
    }

    /** The task's file is whole: transcoding starts. */
    void uploaded(VTask task) {
        task.status = "TC_ING";
        task.since = now();
    }

    /** Transcoding is over: the task's video becomes an aerial, titled and described by the task's title. */
    void finish(VTask task) {
        Blob file = store.files.get(task.key);
        Blob thumbnail = store.image(640, 360, "2f4f6f");
        Res video = store.imgRes(thumbnail);
        video.type = "video";
        video.id = store.id();
        video.url = "/files/" + (file != null ? file.name : store.mp4.name);
        video.duration = (int) task.duration;
        // a resolution such as "1280x720" or "1280*720" gives the size
        String[] size = task.resolution == null ? new String[0] : task.resolution.split("[x*]");
        if (size.length == 2 && size[0].matches("\\d+") && size[1].matches("\\d+")) {
            video.w = Integer.parseInt(size[0]);
            video.h = Integer.parseInt(size[1]);
        }
        task.pubId = newPub(store.users.get(task.owner), task.title, task.title, video).id;
        task.status = "FINISH";
    }

    // ---- threads

    JSONObject threadList(Req request) {
        return cursor(threads(thread -> true), request, 10, thread -> thread.id, store::topic);
    }

    JSONObject pickedThreadList(Req request) {
        return cursor(threads(thread -> thread.picked), request, 10, thread -> thread.id, store::topic);
    }

    /** The tag "secondhand" keeps the threads marked #二手交易#; any other tag keeps them all. */
    JSONObject taggedThreadList(Req request) {
        boolean secondhand = "secondhand".equals(request.p("tag"));
        List<Topic> threads = threads(thread -> !secondhand || thread.desc.contains("#二手交易#"));
        return cursor(threads, request, 10, thread -> thread.id, store::topic);
    }

    JSONObject followedThreadList(Req request) {
        User me = need();
        List<Topic> threads = threads(thread -> me.following.containsKey(thread.owner));
        return cursor(threads, request, 10, thread -> thread.id, store::topic);
    }

    JSONObject userThreads(Req request) {
        String uid = user(request.p("user_id")).id;
        return cursor(threads(thread -> thread.owner.equals(uid)), request, 20, thread -> thread.id, store::topic);
    }

    JSONObject threadDetail(Req request) {
        return store.topic(topic(request.p("thread_id")));
    }

    JSONObject threadCommentList(Req request) {
        return page(topic(request.p("thread_id")).comments, request, 30, comment -> comment.id, store::comment);
    }

    /** A comment on a thread; its owner is told, and so is the author of the comment it replies to. */
    JSONObject commentThread(Req request) {
        User me = need();
        Topic thread = topic(request.p("thread_id"));
        Comment comment = comment(me, request, thread.comments);
        String message = "评论了你的帖子<em>" + esc(shorten(thread.desc)) + "</em>：" + esc(comment.content);
        store.notify(thread.owner, "comment", message, thread.id, "thread");
        if (comment.replyTo != null && !comment.replyTo.equals(thread.owner)) {
            store.notify(comment.replyTo, "comment", "回复了你的评论：" + esc(comment.content), thread.id, "thread");
        }
        return store.comment(comment);
    }

    /** Pushes a thread up; its owner is told. */
    JSONObject followThread(Req request) {
        User me = need();
        Topic thread = topic(request.p("thread_id"));
        if (!thread.ups.add(me.id)) {
            throw err(2, "already followed");
        }
        String message = "顶了你的帖子<em>" + esc(shorten(thread.desc)) + "</em>";
        store.notify(thread.owner, "thread_follow", message, thread.id, "thread");
        return obj();
    }

    /** Takes back a push up; the thread is checked before the sign-in. */
    JSONObject unfollowThread(Req request) {
        Topic thread = topic(request.p("thread_id"));
        User me = need();
        if (!thread.ups.remove(me.id)) {
            throw err(2, "not followed");
        }
        return obj();
    }

    JSONObject newThread(Req request) {
        User me = need();
        Topic thread = new Topic();
        thread.id = store.id();
        thread.owner = me.id;
        thread.created = now();
        setThread(thread, request);
        store.topics.put(thread.id, thread);
        return obj("thread_id", thread.id);
    }

    JSONObject modifyThread(Req request) {
        User me = need();
        Topic thread = topic(request.p("thread_id"));
        if (!thread.owner.equals(me.id)) {
            throw err(4, "not the owner");
        }
        setThread(thread, request);
        return obj();
    }

    JSONObject deleteThread(Req request) {
        User me = need();
        Topic thread = topic(request.p("thread_id"));
        if (!thread.owner.equals(me.id)) {
            throw err(4, "not the owner");
        }
        thread.deleted = true;
        return obj();
    }

    /** The thread; error 3 when there is none or it is deleted, 2 when it is illegal. */
    Topic topic(String id) {
        Topic thread = store.topics.get(id);
        if (thread == null || thread.deleted) {
            throw err(3, "content deleted");
        }
        if (thread.illegal) {
            throw err(2, "content illegal");
        }
        return thread;
    }

    /** The threads, neither deleted nor illegal, that the test keeps; newest first. */
    List<Topic> threads(Predicate<Topic> keep) {
        return filter(newest(store.topics.values()), thread -> !thread.deleted && !thread.illegal && keep.test(thread));
    }

    /** Sets the text and the pictures: img_ids has "-" between ids of uploaded pictures; other ids are left out. */
    void setThread(Topic thread, Req request) {
        thread.desc = request.p("desc");
        thread.imgs = new ArrayList<>();
        for (String pictureId : request.p("img_ids").split("-")) {
            if (store.blobs.containsKey(pictureId)) {
                thread.imgs.add(pictureId);
            }
        }
    }

    /** The first 20 characters of a thread's text, for a notice. */
    static String shorten(String text) {
        return text.length() > 20 ? text.substring(0, 20) + "…" : text;
    }

    // ---- news

    /** The articles of a category, newest first. */
    JSONObject newsList(String category, Req request) {
        List<News> articles = filter(store.news.values(), article -> article.cat.equals(category));
        return page(newest(articles), request, 20, article -> article.id, store::news);
    }

    /** Likes an article; the article is checked before the sign-in. */
    JSONObject likeNews(Req request) {
        News article = news(request);
        User me = need();
        if (!article.likes.add(me.id)) {
            throw err(2, "already liked");
        }
        return obj();
    }

    JSONObject unlikeNews(Req request) {
        News article = news(request);
        User me = need();
        if (!article.likes.remove(me.id)) {
            throw err(2, "not liked");
        }
        return obj();
    }

    /** The article news_id; error 3 when there is none. */
    News news(Req request) {
        News article = store.news.get(request.p("news_id"));
        if (article == null) {
            throw err(3, "no such news");
        }
        return article;
    }

    // ---- search (the word is wd)

    /** Up to three users and ten aerials that match, and whether there are more. */
    JSONObject pubSearchCombo(Req request) {
        List<User> users = searchUsers(request);
        List<Pub> aerials = searchPubs(request);
        List<User> firstUsers = users.subList(0, Math.min(3, users.size()));
        List<Pub> firstAerials = aerials.subList(0, Math.min(10, aerials.size()));
        return obj("user_list", arr(firstUsers, user -> hl(store.user(user), "nickname", request)),
                "has_more_user", users.size() > 3 ? 1 : 0,
                "pub_list", arr(firstAerials, aerial -> hl(store.pub(aerial), "pub_title", request)),
                "has_more_pub", aerials.size() > 10 ? 1 : 0);
    }

    /** Up to three users and ten threads that match, and whether there are more. */
    JSONObject threadSearchCombo(Req request) {
        List<User> users = searchUsers(request);
        List<Topic> threads = searchThreads(request);
        List<User> firstUsers = users.subList(0, Math.min(3, users.size()));
        List<Topic> firstThreads = threads.subList(0, Math.min(10, threads.size()));
        return obj("user_list", arr(firstUsers, user -> hl(store.user(user), "nickname", request)),
                "has_more_user", users.size() > 3 ? 1 : 0,
                "thread_list", arr(firstThreads, thread -> hl(store.topic(thread), "desc", request)),
                "has_more_thread", threads.size() > 10 ? 1 : 0);
    }

    JSONObject userSearch(Req request) {
        return page(searchUsers(request), request, 20, null, user -> hl(store.user(user), "nickname", request));
    }

    JSONObject pubSearch(Req request) {
        return page(searchPubs(request), request, 20, aerial -> aerial.id,
                aerial -> hl(store.pub(aerial), "pub_title", request));
    }

    JSONObject threadSearch(Req request) {
        return page(searchThreads(request), request, 20, thread -> thread.id,
                thread -> hl(store.topic(thread), "desc", request));
    }

    List<User> searchUsers(Req request) {
        return filter(store.users.values(), user -> match(user.nickname, request.p("wd")));
    }

    /** The aerials whose title or description matches, newest first. */
    List<Pub> searchPubs(Req request) {
        return filter(newest(store.pubs.values()), aerial -> !aerial.deleted && !aerial.illegal
                && (match(aerial.title, request.p("wd")) || match(aerial.desc, request.p("wd"))));
    }

    List<Topic> searchThreads(Req request) {
        return threads(thread -> match(thread.desc, request.p("wd")));
    }

    /** The shape with "highlight": the text of its key with the search word put in <em>. */
    static JSONObject hl(JSONObject shape, String key, Req request) {
        try {
            shape.put("highlight", highlight(shape.optString(key), request.p("wd")));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return shape;
    }

    // ---- messages

    /** One's notices of a catalog, newest first, with their total. */
    JSONObject noticeList(Req request) throws JSONException {
        List<Notice> notices = notices(need(), request.p("catalog"));
        JSONObject list = cursor(notices, request, 20, notice -> notice.id, store::notice);
        list.put("total", notices.size());
        return list;
    }

    JSONObject setNoticesRead(Req request) {
        for (Notice notice : range(request)) {
            notice.read = true;
        }
        return obj();
    }

    JSONObject deleteNotices(Req request) {
        for (Notice notice : range(request)) {
            store.notices.remove(notice.id);
        }
        return obj();
    }

    /** Unread and total counts per catalog; a system message is unread when newer than the last that one was shown. */
    JSONObject messageSummary(Req request) throws JSONException {
        User me = need();
        JSONArray summaries = new JSONArray();
        for (String catalog : new String[]{"like", "comment", "thread_follow", "follow"}) {
            List<Notice> notices = notices(me, catalog);
            int unread = filter(notices, notice -> !notice.read).size();
            summaries.put(obj("catalog", catalog, "unread_count", unread, "total", notices.size()));
        }
        String seen = store.sysSeen.containsKey(me.id) ? store.sysSeen.get(me.id) : "0";
        int systemUnread = 0;
        for (int i = 0; i < store.system.length(); i++) {
            if (cmpId(store.system.getJSONObject(i).optString("message_id"), seen) > 0) {
                systemUnread++;
            }
        }
        summaries.put(obj("catalog", "system", "unread_count", systemUnread, "total", store.system.length()));
        return obj("list", summaries);
    }

    /** The system messages, newest first; from now on the newest counts as shown to the user. */
    JSONObject systemMessages(Req request) throws JSONException {
        User me = need();
        List<JSONObject> messages = new ArrayList<>();
        for (int i = store.system.length() - 1; i >= 0; i--) {
            messages.add(store.system.getJSONObject(i));
        }
        if (!messages.isEmpty()) {
            store.sysSeen.put(me.id, messages.get(0).optString("message_id"));
        }
        return cursor(messages, request, 20, message -> message.optString("message_id"), this::sysMsg);
    }

    /** The chat with to_uid, or no data when there is none. */
    JSONObject sessionDetails(Req request) {
        User me = need();
        Session chat = session(me.id, user(request.p("to_uid")).id);
        return chat == null ? null : store.session(chat);
    }

    /**
     * A message into the chat session_id when one is in it, or else into the chat with to_uid, made when new;
     * the other user has one more unread.
     */
    JSONObject sendMessage(Req request) {
        User me = need();
        Session chat = store.sessions.get(request.p("session_id"));
        if (chat == null || !inChat(chat, me)) {
            User to = user(request.p("to_uid"));
            if (to == me) {
                throw err(4, "cannot chat with oneself");
            }
            chat = session(me.id, to.id);
            if (chat == null) {
                chat = new Session();
                chat.id = store.id();
                chat.a = me.id;
                chat.b = to.id;
                store.sessions.put(chat.id, chat);
            }
        }
        Msg message = new Msg();
        message.id = store.id();
        message.from = me.id;
        message.type = request.has("msg_type") ? request.p("msg_type") : "text";
        message.content = request.p("msg_content");
        message.ts = System.currentTimeMillis();
        chat.msgs.add(message);
        String other = chat.other(me.id);
        chat.unread.put(other, (chat.unread.containsKey(other) ? chat.unread.get(other) : 0) + 1);
        return store.msg(chat, message);
    }

    /** One's chats that have messages, the one with the latest message first. */
    JSONObject sessionList(Req request) {
        User me = need();
        List<Session> chats = filter(store.sessions.values(), chat -> inChat(chat, me) && !chat.msgs.isEmpty());
        chats.sort((one, another) -> cmpId(lastMessage(another).id, lastMessage(one).id));
        return cursor(chats, request, 20, chat -> chat.id, store::session);
    }

    /** A chat's messages, newest first; afterwards the ones sent to the user count as read. */
    JSONObject sessionMessages(Req request) {
        User me = need();
        Session chat = store.sessions.get(request.p("session_id"));
        if (chat == null || !inChat(chat, me)) {
            throw err(4, "no such session");
        }
        List<Msg> messages = new ArrayList<>(chat.msgs);
        Collections.reverse(messages);
        JSONObject list = cursor(messages, request, 20, message -> message.id, message -> store.msg(chat, message));
        for (Msg message : chat.msgs) {
            if (!message.from.equals(me.id)) {
                message.read = true;
            }
        }
        chat.unread.put(me.id, 0);
        return list;
    }

    /** One's notices of a catalog, newest first. */
    List<Notice> notices(User me, String catalog) {
        return filter(newest(store.notices.values()),
                notice -> notice.to.equals(me.id) && notice.catalog.equals(catalog));
    }

    /** One's notices of msg_type with ids from begin_id to end_id ("0" when not sent), either way round. */
    List<Notice> range(Req request) {
        String begin = request.p("begin_id");
        String end = request.has("end_id") ? request.p("end_id") : "0";
        String low = cmpId(begin, end) < 0 ? begin : end;
        String high = cmpId(begin, end) < 0 ? end : begin;
        return filter(notices(need(), request.p("msg_type")),
                notice -> cmpId(notice.id, low) >= 0 && cmpId(notice.id, high) <= 0);
    }

    /** A copy of a system message; a web message's target becomes a full URL. */
    JSONObject sysMsg(JSONObject message) {
        try {
            JSONObject copy = new JSONObject(message.toString());
            JSONObject body = copy.optJSONObject("message");
            if (body != null && "web".equals(copy.optString("msg_type"))) {
                body.put("params", store.url(body.optString("params")));
            }
            return copy;
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /** The chat between the two users, or null. */
    Session session(String userId, String otherId) {
        for (Session chat : store.sessions.values()) {
            if (chat.a.equals(userId) && chat.b.equals(otherId) || chat.a.equals(otherId) && chat.b.equals(userId)) {
                return chat;
            }
        }
        return null;
    }

    static Msg lastMessage(Session chat) {
        return chat.msgs.get(chat.msgs.size() - 1);
    }

    static boolean inChat(Session chat, User user) {
        return chat.a.equals(user.id) || chat.b.equals(user.id);
    }

    // ---- shared

    /** The signed-in user; error 101 when the token sent is unknown, 105 when none was sent. */
    User need() {
        if (store.me != null) {
            return store.me;
        }
        throw store.tokenGiven ? err(101, "invalid token") : err(105, "not logged in");
    }

    /** The user; error 109 when there is none. */
    User user(String id) {
        User user = store.users.get(id);
        if (user == null) {
            throw err(109, "no such user");
        }
        return user;
    }

    /** A new comment by me at the head of the list; reply_to_id names the comment it replies to. */
    Comment comment(User me, Req request, List<Comment> list) {
        Comment comment = new Comment();
        comment.id = store.id();
        comment.owner = me.id;
        comment.content = request.p("content");
        comment.created = now();
        for (Comment other : list) {
            if (other.id.equals(request.p("reply_to_id"))) {
                comment.replyTo = other.owner;
            }
        }
        list.add(0, comment);
        return comment;
    }

    /** The items in reverse order: newest first, as the stored maps keep the order things were made. */
    static <T> List<T> newest(Collection<T> items) {
        List<T> list = new ArrayList<>(items);
        Collections.reverse(list);
        return list;
    }

    /** Page-number list (0-based page, page_size, List-Ver keeps later pages to items not newer than page 0's). */
    <T> JSONObject page(List<T> all, Req request, int def, Function<T, String> idOf, Function<T, JSONObject> shape) {
        int pageIndex = Math.max(0, request.i("page", 0));
        int size = request.i("page_size", def) > 0 ? request.i("page_size", def) : def;
        String listVersion = request.h("List-Ver");
        boolean versioned = pageIndex > 0 && listVersion.matches("\\d+");
        List<T> list = versioned && idOf != null ? filter(all, item -> cmpId(idOf.apply(item), listVersion) <= 0) : all;
        int from = Math.min(list.size(), pageIndex * size);
        int to = Math.min(list.size(), pageIndex * size + size);
        List<T> part = list.subList(from, to);
        return obj("list", arr(part, shape), "list_ver", versioned ? listVersion : String.valueOf(store.seq));
    }

    /**
     * Cursor list over a newest-first list: forward (or no last_id) = after last_id, afterward = the page_size
     * items just before it.
     */
    <T> JSONObject cursor(List<T> list, Req request, int def, Function<T, String> idOf, Function<T, JSONObject> shape) {
        int size = request.i("page_size", def) > 0 ? request.i("page_size", def) : def;
        int from = 0;
        int to = list.size();
        String last = request.p("last_id");
        boolean afterward = "afterward".equals(request.p("direction"));
        if (!last.isEmpty()) {
            int index = -1;
            for (int i = 0; i < list.size() && index < 0; i++) {
                if (idOf.apply(list.get(i)).equals(last)) {
                    index = i;
                }
            }
            if (index < 0) {
                // last_id is gone: the cursor stands where its id would be
                index = 0;
                while (index < list.size() && cmpId(idOf.apply(list.get(index)), last) > 0) {
                    index++;
                }
                if (afterward) {
                    to = index;
                } else {
                    from = index;
                }
            } else if (afterward) {
                to = index;
            } else {
                from = index + 1;
            }
        }
        if (afterward && !last.isEmpty()) {
            from = Math.max(from, to - size);
        } else {
            to = Math.min(to, from + size);
        }
        return obj("list", arr(list.subList(from, to), shape));
    }
}
