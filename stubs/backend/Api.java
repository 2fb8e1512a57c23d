// Stand-in for the app's backend server: the /api/... requests (code/msg/data envelope made by BackendServer).
package backend;

import java.util.*;
import java.util.function.Function;

import org.json.JSONArray;
import org.json.JSONObject;

import backend.Store.*;
import static backend.Store.*;

final class Api {
    interface Handler { JSONObject run(BackendServer.Req q) throws Exception; }

    final Store s;
    final Map<String, Handler> routes = new HashMap<>();

    Api(Store s) {
        this.s = s;
        Map<String, Handler> r = routes;
        r.put("/api/query_svr_config", q -> { JSONObject o = new JSONObject(s.config.toString());
            o.put("trade_page_url", s.url(o.optString("trade_page_url"))); JSONArray a = new JSONArray(s.splash.toString());
            for (int i = 0; i < a.length(); i++) a.getJSONObject(i).put("img_url", s.url(a.getJSONObject(i).getString("img_url")));
            o.put("splash_images", a); return o; });
        r.put("/api/get_latest_version", q -> { JSONObject o = new JSONObject(s.version.toString()); o.put("down_url", s.url("/apk/ihp_cn_default.apk")); return o; });
        r.put("/api/add_push_device_sign", q -> { s.pushSigns.put(q.p("device_sign"), q.h("Device-Id") + "|" + (s.me == null ? "" : s.me.id)); return obj(); });
        r.put("/api/only_for_trace", q -> { System.out.println("[backend] trace Device-Id=" + q.h("Device-Id") + " headers=" + q.headers.entrySet()); return obj(); });
        for (String k : new String[]{"/api/stat/share_stat", "/api/feedback", "/api/report"})
            r.put(k, q -> { s.records.add(k + " " + (s.me == null ? "" : s.me.id) + " " + q.p); return obj(); });
        r.put("/api/accounts/find_sms_code", q -> { String code = String.format("%04d", s.rnd.nextInt(10000));
            s.sms.put(q.p("mobile"), new String[]{code, String.valueOf(now() + 600)});
            System.out.println("[backend] SMS code for " + q.p("mobile") + ": " + code); return obj(); });
        r.put("/api/accounts/register", q -> { checkCode(q);
            if (s.userByMobile(q.p("mobile")) != null) throw err(107, "account duplicated");
            String m = q.p("mobile"); s.newUser(m, q.p("passwd"), "用户" + m.substring(Math.max(0, m.length() - 4))); s.sms.remove(m); return obj(); });
        r.put("/api/accounts/login", q -> { User u = s.userByMobile(q.p("mobile"));
            if (u == null || u.passwd.isEmpty()) throw err(109, "account does not exist");
            if (!u.passwd.equalsIgnoreCase(q.p("passwd"))) throw err(108, "password does not match");
            return login(u); });
        r.put("/api/accounts/reset_passwd", q -> { User u = s.userByMobile(q.p("mobile"));
            if (u == null || u.passwd.isEmpty()) throw err(109, "account does not exist");
            checkCode(q); u.passwd = q.p("new_passwd"); s.sms.remove(u.mobile); s.tokens.values().removeIf(u.id::equals); return obj(); });
        r.put("/api/accounts/login_3rd_party", q -> { User u = null;
            for (User x : s.users.values()) if (x.platform.equals(q.p("platform_id")) && x.openId.equals(q.p("open_id"))) u = x;
            if (q.p("platform_id").isEmpty() || q.p("open_id").isEmpty()) throw err(4, "missing platform_id or open_id");
            if (u == null) { u = s.newUser("", "", q.p("nickname")); u.platform = q.p("platform_id"); u.openId = q.p("open_id");
                u.gender = q.has("gender") ? q.p("gender") : "U"; u.avatar = q.p("avatar_path"); }
            return login(u); });
        r.put("/api/logout", q -> { s.pushSigns.remove(q.p("register_id")); return obj(); });
        r.put("/api/accounts/bind_mobile", q -> { User me = need(); checkCode(q); User o = s.userByMobile(q.p("mobile"));
            if (o != null && o != me) throw err(107, "account duplicated");
            me.mobile = q.p("mobile"); s.sms.remove(me.mobile); return obj(); });
        r.put("/api/accounts/set_user_location", q -> { need().location = q.p("location"); return obj(); });
        r.put("/api/modify_info", q -> { User me = need();
            if (q.has("nickname")) { String n = q.p("nickname").trim();
                if (n.isEmpty() || n.length() > 15) throw err(2, "invalid nickname");
                for (User u : s.users.values()) if (u != me && u.nickname.equals(n)) throw err(2, "nickname taken");
                me.nickname = n; }
            if (q.has("gender")) me.gender = q.p("gender");
            if (q.has("drone_id")) { me.drone = q.p("drone_id");
                for (int i = 0; i < s.drones.length(); i++) if (s.drones.getJSONObject(i).optString("id").equals(me.drone)) me.drone = s.drones.getJSONObject(i).optString("name"); }
            return obj(); });
        r.put("/api/imghandler/upload", q -> { User me = need(); byte[] f = q.files.get("picture");
            if (f == null) throw err(4, "no picture");
            Blob b = s.blob(f, "image/jpeg", ".jpg");
            switch (q.p("imgType")) {
                case "avatar": me.avatar = "/files/" + b.name; return obj("org_url", s.url(me.avatar));
                case "img4Text": return obj("img_id", b.id);
                case "normal": Pub p = newPub(me, q.p("title"), q.p("desc"), s.imgRes(b)); return obj("extra_id", p.id);
                default: throw err(4, "unknown imgType");
            } });
        r.put("/api/accounts/user_profile", q -> s.user(user(q.p("user_id"))));
        r.put("/api/follow_someone", q -> { User me = need(); User u = user(q.p("user_id"));
            if (u == me) throw err(4, "cannot follow oneself");
            if (me.following.containsKey(u.id)) throw err(2, "already followed");
            me.following.put(u.id, System.currentTimeMillis()); s.notify(u.id, "follow", "关注了你", null, null); return obj(); });
        r.put("/api/unfollow_someone", q -> { User me = need(); User u = user(q.p("user_id"));
            if (me.following.remove(u.id) == null) throw err(2, "not followed"); return obj(); });
        r.put("/api/followed_user_list", q -> { User u = user(q.p("user_id")); List<String> l = new ArrayList<>(u.following.keySet());
            Collections.reverse(l); JSONObject o = page(l, q, 10, null, s::user);
            if (q.i("page", 0) == 0 && s.me == u) { List<User> rec = filter(s.users.values(), x -> x != u && !u.following.containsKey(x.id));
                rec.sort((a, b) -> b.flags - a.flags); o.put("recommended", arr(rec.subList(0, Math.min(5, rec.size())), s::user)); }
            return o; });
        r.put("/api/followers_list", q -> page(s.followers(user(q.p("user_id")).id), q, 10, null, s::user));
        r.put("/api/contents_list/recommend", q -> withAds(page(s.hot(), q, 20, null, s::pub), q));
        r.put("/api/contents_list/latest", q -> page(newest(filter(s.pubs.values(), p -> !p.deleted && !p.illegal)), q, 20, p -> p.id, s::pub));
        r.put("/api/followed_pub_list", q -> { User me = need(); String last = q.p("last_pub_id");
            List<Pub> l = filter(newest(s.pubs.values()), p -> !p.deleted && !p.illegal && me.following.containsKey(p.owner) && (last.isEmpty() || cmpId(p.id, last) < 0));
            return obj("list", arr(l.subList(0, Math.min(l.size(), q.i("fetch_num", 20))), s::pub), "list_ver", String.valueOf(s.seq)); });
        r.put("/api/content_detail", q -> s.pub(pub(q.p("pub_id"))));
        r.put("/api/comments_list", q -> page(pub(q.p("pub_id")).comments, q, 30, c -> c.id, s::comment));
        r.put("/api/comment", q -> { User me = need(); Pub p = pub(q.p("pub_id")); Comment c = comment(me, q, p.comments);
            s.notify(p.owner, "comment", "评论了你的作品<em>" + esc(p.title) + "</em>：" + esc(c.content), p.id, "publish");
            if (c.replyTo != null && !c.replyTo.equals(p.owner)) s.notify(c.replyTo, "comment", "回复了你的评论：" + esc(c.content), p.id, "publish");
            return s.comment(c); });
        r.put("/api/like/publish", q -> { User me = need(); Pub p = pub(q.p("pub_id"));
            if (!p.likes.add(me.id)) throw err(1, "already liked");
            s.notify(p.owner, "like", "赞了你的作品<em>" + esc(p.title) + "</em>", p.id, "publish"); return obj(); });
        r.put("/api/unlike/publish", q -> { if (!pub(q.p("pub_id")).likes.remove(need().id)) throw err(1, "not liked"); return obj(); });
        r.put("/api/accounts/delete_content", q -> { User me = need(); Pub p = pub(q.p("pub_id"));
            if (!p.owner.equals(me.id)) throw err(4, "not the owner"); p.deleted = true; return obj(); });
        r.put("/api/user_contents", q -> { String uid = user(q.p("user_id")).id;
            return cursor(filter(newest(s.pubs.values()), p -> !p.deleted && !p.illegal && p.owner.equals(uid)), q, 20, p -> p.id, s::pub); });
        r.put("/api/publish_video", q -> { User me = need(); Res v = new Res(); v.id = s.id(); v.type = "video"; v.url = q.p("play_url");
            v.thumb = q.p("thumbnail_url"); v.duration = (int) Double.parseDouble(q.has("duration") ? q.p("duration") : "0"); v.w = 640; v.h = 480;
            newPub(me, q.p("pub_title"), q.p("pub_desc"), v); return obj(); });
        r.put("/api/qbox/query_uptoken", q -> { User me = need(); VTask t = s.tasks.get(q.p("old_taskid"));
            if (t == null || !t.owner.equals(me.id)) { t = new VTask(); t.id = s.id(); t.owner = me.id; t.key = "video/" + me.id + "/" + t.id + ".mp4";
                t.title = q.p("title"); t.filename = q.p("filename"); t.resolution = q.p("resolution");
                t.duration = q.has("duration") ? Double.parseDouble(q.p("duration")) : 0; s.tasks.put(t.id, t); }
            t.uptoken = "ihp:" + s.hex(16) + ":" + Base64.getUrlEncoder().encodeToString(obj("scope", "ihp-video:" + t.key, "deadline", now() + 86400).toString().getBytes("UTF-8"));
            if (!"FINISH".equals(t.status)) t.status = "UPLOADING";
            return obj("task_id", t.id, "uptoken", t.uptoken, "qbox_key", t.key); });
        r.put("/api/qbox/query_pending_videos", q -> { User me = need(); JSONArray a = new JSONArray();
            for (String id : q.p("task_list").split("-")) { VTask t = s.tasks.get(id);
                if (t == null || !t.owner.equals(me.id)) continue;
                if ("TC_ING".equals(t.status) && now() - t.since >= 2) finish(t);
                a.put(obj("task_id", t.id, "status", t.status)); }
            return obj("list", a); });
        r.put("/api/qbox/upload_notify_from_app", q -> { VTask t = s.tasks.get(q.p("task_id"));
            if (t == null) throw err(4, "no such task");
            if ("1".equals(q.p("result"))) t.status = "UPLOAD_FAIL"; else if ("UPLOADING".equals(t.status)) uploaded(t);
            return obj(); });
        r.put("/api/thread_list", q -> cursor(threads(p -> true), q, 10, p -> p.id, s::topic));
        r.put("/api/picked_thread_list", q -> cursor(threads(p -> p.picked), q, 10, p -> p.id, s::topic));
        r.put("/api/taged_thread_list", q -> cursor(threads(p -> !"secondhand".equals(q.p("tag")) || p.desc.contains("#二手交易#")), q, 10, p -> p.id, s::topic));
        r.put("/api/followed_thread_list", q -> { User me = need(); return cursor(threads(p -> me.following.containsKey(p.owner)), q, 10, p -> p.id, s::topic); });
        r.put("/api/user_threads", q -> { String uid = user(q.p("user_id")).id; return cursor(threads(p -> p.owner.equals(uid)), q, 20, p -> p.id, s::topic); });
        r.put("/api/thread_detail", q -> s.topic(topic(q.p("thread_id"))));
        r.put("/api/thread_comments_list", q -> page(topic(q.p("thread_id")).comments, q, 30, c -> c.id, s::comment));
        r.put("/api/comment_thread", q -> { User me = need(); Topic p = topic(q.p("thread_id")); Comment c = comment(me, q, p.comments);
            s.notify(p.owner, "comment", "评论了你的帖子<em>" + esc(shorten(p.desc)) + "</em>：" + esc(c.content), p.id, "thread");
            if (c.replyTo != null && !c.replyTo.equals(p.owner)) s.notify(c.replyTo, "comment", "回复了你的评论：" + esc(c.content), p.id, "thread");
            return s.comment(c); });
        r.put("/api/follow_thread", q -> { User me = need(); Topic p = topic(q.p("thread_id"));
            if (!p.ups.add(me.id)) throw err(2, "already followed");
            s.notify(p.owner, "thread_follow", "顶了你的帖子<em>" + esc(shorten(p.desc)) + "</em>", p.id, "thread"); return obj(); });
        r.put("/api/unfollow_thread", q -> { if (!topic(q.p("thread_id")).ups.remove(need().id)) throw err(2, "not followed"); return obj(); });
        r.put("/api/new_thread", q -> { User me = need(); Topic p = new Topic(); p.id = s.id(); p.owner = me.id; p.created = now();
            setThread(p, q); s.topics.put(p.id, p); return obj("thread_id", p.id); });
        r.put("/api/modify_thread", q -> { User me = need(); Topic p = topic(q.p("thread_id"));
            if (!p.owner.equals(me.id)) throw err(4, "not the owner"); setThread(p, q); return obj(); });
        r.put("/api/accounts/delete_thread", q -> { User me = need(); Topic p = topic(q.p("thread_id"));
            if (!p.owner.equals(me.id)) throw err(4, "not the owner"); p.deleted = true; return obj(); });
        for (String cat : new String[]{"tutorial", "news", "review"})
            r.put("/api/news_list/" + cat, q -> page(newest(filter(s.news.values(), n -> n.cat.equals(cat))), q, 20, n -> n.id, s::news));
        r.put("/api/like/news", q -> { if (!news(q).likes.add(need().id)) throw err(2, "already liked"); return obj(); });
        r.put("/api/unlike/news", q -> { if (!news(q).likes.remove(need().id)) throw err(2, "not liked"); return obj(); });
        r.put("/api/pub_search_combo", q -> { List<User> u = searchUsers(q); List<Pub> p = searchPubs(q);
            return obj("user_list", arr(u.subList(0, Math.min(3, u.size())), x -> hl(s.user(x), "nickname", q)), "has_more_user", u.size() > 3 ? 1 : 0,
                    "pub_list", arr(p.subList(0, Math.min(10, p.size())), x -> hl(s.pub(x), "pub_title", q)), "has_more_pub", p.size() > 10 ? 1 : 0); });
        r.put("/api/thread_search_combo", q -> { List<User> u = searchUsers(q); List<Topic> p = searchThreads(q);
            return obj("user_list", arr(u.subList(0, Math.min(3, u.size())), x -> hl(s.user(x), "nickname", q)), "has_more_user", u.size() > 3 ? 1 : 0,
                    "thread_list", arr(p.subList(0, Math.min(10, p.size())), x -> hl(s.topic(x), "desc", q)), "has_more_thread", p.size() > 10 ? 1 : 0); });
        r.put("/api/user_search", q -> page(searchUsers(q), q, 20, null, x -> hl(s.user(x), "nickname", q)));
        r.put("/api/pub_search", q -> page(searchPubs(q), q, 20, p -> p.id, x -> hl(s.pub(x), "pub_title", q)));
        r.put("/api/thread_search", q -> page(searchThreads(q), q, 20, p -> p.id, x -> hl(s.topic(x), "desc", q)));
        r.put("/api/my_message_new", q -> { List<Notice> l = notices(need(), q.p("catalog"));
            JSONObject o = cursor(l, q, 20, n -> n.id, s::notice); o.put("total", l.size()); return o; });
        r.put("/api/set_msgs_readed", q -> { for (Notice n : range(q)) n.read = true; return obj(); });
        r.put("/api/delete_msgs", q -> { for (Notice n : range(q)) s.notices.remove(n.id); return obj(); });
        r.put("/api/im/query_session_details", q -> { User me = need(); Session x = session(me.id, user(q.p("to_uid")).id);
            return x == null ? null : s.session(x); });
        r.put("/api/im/send_message", q -> { User me = need(); Session x = s.sessions.get(q.p("session_id"));
            if (x == null || !(x.a.equals(me.id) || x.b.equals(me.id))) { User to = user(q.p("to_uid"));
                if (to == me) throw err(4, "cannot chat with oneself");
                x = session(me.id, to.id);
                if (x == null) { x = new Session(); x.id = s.id(); x.a = me.id; x.b = to.id; s.sessions.put(x.id, x); } }
            Msg m = new Msg(); m.id = s.id(); m.from = me.id; m.type = q.has("msg_type") ? q.p("msg_type") : "text"; m.content = q.p("msg_content");
            m.ts = System.currentTimeMillis(); x.msgs.add(m); String o = x.other(me.id);
            x.unread.put(o, (x.unread.containsKey(o) ? x.unread.get(o) : 0) + 1); return s.msg(x, m); });
        r.put("/api/im/query_sessions", q -> { User me = need();
            List<Session> l = filter(s.sessions.values(), x -> (x.a.equals(me.id) || x.b.equals(me.id)) && !x.msgs.isEmpty());
            l.sort((a, b) -> cmpId(b.msgs.get(b.msgs.size() - 1).id, a.msgs.get(a.msgs.size() - 1).id));
            return cursor(l, q, 20, x -> x.id, s::session); });
        r.put("/api/im/query_session_messages", q -> { User me = need(); Session x = s.sessions.get(q.p("session_id"));
            if (x == null || !(x.a.equals(me.id) || x.b.equals(me.id))) throw err(4, "no such session");
            List<Msg> l = new ArrayList<>(x.msgs); Collections.reverse(l);
            JSONObject o = cursor(l, q, 20, m -> m.id, m -> s.msg(x, m));
            for (Msg m : x.msgs) if (!m.from.equals(me.id)) m.read = true;
            x.unread.put(me.id, 0); return o; });
        r.put("/api/my_message_summary", q -> { User me = need(); JSONArray a = new JSONArray();
            for (String c : new String[]{"like", "comment", "thread_follow", "follow"}) { List<Notice> l = notices(me, c);
                a.put(obj("catalog", c, "unread_count", filter(l, n -> !n.read).size(), "total", l.size())); }
            String seen = s.sysSeen.containsKey(me.id) ? s.sysSeen.get(me.id) : "0"; int unread = 0;
            for (int i = 0; i < s.system.length(); i++) if (cmpId(s.system.getJSONObject(i).optString("message_id"), seen) > 0) unread++;
            a.put(obj("catalog", "system", "unread_count", unread, "total", s.system.length())); return obj("list", a); });
        r.put("/api/my_system_message", q -> { User me = need(); List<JSONObject> l = new ArrayList<>();
            for (int i = s.system.length() - 1; i >= 0; i--) l.add(s.system.getJSONObject(i));
            if (!l.isEmpty()) s.sysSeen.put(me.id, l.get(0).optString("message_id"));
            return cursor(l, q, 20, o -> o.optString("message_id"), o -> sysMsg(o)); });
    }

    // ---- helpers
    User need() {
        if (s.me != null) return s.me;
        throw s.tokenGiven ? err(101, "invalid token") : err(105, "not logged in");
    }
    User user(String id) { User u = s.users.get(id); if (u == null) throw err(109, "no such user"); return u; }
    Pub pub(String id) {
        Pub p = s.pubs.get(id);
        if (p == null || p.deleted) throw err(3, "content deleted");
        if (p.illegal) throw err(2, "content illegal");
        return p;
    }
    Topic topic(String id) {
        Topic p = s.topics.get(id);
        if (p == null || p.deleted) throw err(3, "content deleted");
        if (p.illegal) throw err(2, "content illegal");
        return p;
    }
    News news(BackendServer.Req q) { News n = s.news.get(q.p("news_id")); if (n == null) throw err(3, "no such news"); return n; }
    void checkCode(BackendServer.Req q) {
        String[] c = s.sms.get(q.p("mobile"));
        if (c == null || !c[0].equals(q.p("verify_code")) || Long.parseLong(c[1]) < now()) throw err(9, "invalid verify code");
    }
    JSONObject login(User u) throws Exception { JSONObject o = s.user(u); o.put("token", s.token(u)); return o; }
    Pub newPub(User me, String title, String desc, Res res) {
        Pub p = new Pub(); p.id = s.id(); p.owner = me.id; p.title = title; p.desc = desc; p.date = now(); p.res = res;
        s.pubs.put(p.id, p); return p;
    }
    void uploaded(VTask t) { t.status = "TC_ING"; t.since = now(); }
    void finish(VTask t) {
        Blob f = s.files.get(t.key); Blob th = s.image(640, 360, "2f4f6f");
        Res v = s.imgRes(th); v.type = "video"; v.id = s.id(); v.url = "/files/" + (f != null ? f.name : s.mp4.name); v.duration = (int) t.duration;
        String[] wh = t.resolution == null ? new String[0] : t.resolution.split("[x*]");
        if (wh.length == 2 && wh[0].matches("\\d+") && wh[1].matches("\\d+")) { v.w = Integer.parseInt(wh[0]); v.h = Integer.parseInt(wh[1]); }
        t.pubId = newPub(s.users.get(t.owner), t.title, t.title, v).id; t.status = "FINISH";
    }
    Comment comment(User me, BackendServer.Req q, List<Comment> list) {
        Comment c = new Comment(); c.id = s.id(); c.owner = me.id; c.content = q.p("content"); c.created = now();
        for (Comment x : list) if (x.id.equals(q.p("reply_to_id"))) c.replyTo = x.owner;
        list.add(0, c); return c;
    }
    void setThread(Topic p, BackendServer.Req q) {
        p.desc = q.p("desc"); p.imgs = new ArrayList<>();
        for (String i : q.p("img_ids").split("-")) if (s.blobs.containsKey(i)) p.imgs.add(i);
    }
    static String shorten(String t) { return t.length() > 20 ? t.substring(0, 20) + "…" : t; }
    static <T> List<T> newest(Collection<T> c) { List<T> l = new ArrayList<>(c); Collections.reverse(l); return l; }
    List<Topic> threads(java.util.function.Predicate<Topic> p) { return filter(newest(s.topics.values()), t -> !t.deleted && !t.illegal && p.test(t)); }
    List<Notice> notices(User me, String catalog) { return filter(newest(s.notices.values()), n -> n.to.equals(me.id) && n.catalog.equals(catalog)); }
    List<Notice> range(BackendServer.Req q) {
        String b = q.p("begin_id"), e = q.has("end_id") ? q.p("end_id") : "0";
        String lo = cmpId(b, e) < 0 ? b : e, hi = cmpId(b, e) < 0 ? e : b;
        return filter(notices(need(), q.p("msg_type")), n -> cmpId(n.id, lo) >= 0 && cmpId(n.id, hi) <= 0);
    }
    JSONObject withAds(JSONObject o, BackendServer.Req q) throws Exception {
        if (q.i("page", 0) != 0) return o;
        JSONArray a = new JSONArray(s.ads.toString());
        for (int i = 0; i < a.length(); i++) { JSONObject x = a.getJSONObject(i); x.put("ad_icon", s.url(x.getString("ad_icon")));
            if ("web".equals(x.optString("type"))) x.put("jump_id", s.url(x.getString("jump_id"))); }
        o.put("adlist", a); return o;
    }
    JSONObject sysMsg(JSONObject o) {
        try { JSONObject c = new JSONObject(o.toString()); JSONObject m = c.optJSONObject("message");
            if (m != null && "web".equals(c.optString("msg_type"))) m.put("params", s.url(m.optString("params")));
            return c; } catch (Exception e) { throw new RuntimeException(e); }
    }
    Session session(String a, String b) {
        for (Session x : s.sessions.values()) if (x.a.equals(a) && x.b.equals(b) || x.a.equals(b) && x.b.equals(a)) return x;
        return null;
    }
    List<User> searchUsers(BackendServer.Req q) { return filter(s.users.values(), u -> match(u.nickname, q.p("wd"))); }
    List<Pub> searchPubs(BackendServer.Req q) { return filter(newest(s.pubs.values()), p -> !p.deleted && !p.illegal && (match(p.title, q.p("wd")) || match(p.desc, q.p("wd")))); }
    List<Topic> searchThreads(BackendServer.Req q) { return threads(p -> match(p.desc, q.p("wd"))); }
    static JSONObject hl(JSONObject o, String key, BackendServer.Req q) {
        try { o.put("highlight", highlight(o.optString(key), q.p("wd"))); } catch (Exception e) { throw new RuntimeException(e); }
        return o;
    }

    /** Page-number list (0-based page, page_size, List-Ver keeps later pages to items not newer than page 0's). */
    <T> JSONObject page(List<T> all, BackendServer.Req q, int def, Function<T, String> idOf, Function<T, JSONObject> f) {
        int page = Math.max(0, q.i("page", 0)), size = q.i("page_size", def) > 0 ? q.i("page_size", def) : def;
        String ver = q.h("List-Ver");
        List<T> l = page > 0 && idOf != null && ver.matches("\\d+") ? filter(all, t -> cmpId(idOf.apply(t), ver) <= 0) : all;
        List<T> part = l.subList(Math.min(l.size(), page * size), Math.min(l.size(), page * size + size));
        return obj("list", arr(part, f), "list_ver", page > 0 && ver.matches("\\d+") ? ver : String.valueOf(s.seq));
    }
    /** Cursor list over a newest-first list: forward (or no last_id) = after last_id, afterward = the page_size items just before it. */
    <T> JSONObject cursor(List<T> l, BackendServer.Req q, int def, Function<T, String> idOf, Function<T, JSONObject> f) {
        int size = q.i("page_size", def) > 0 ? q.i("page_size", def) : def, from = 0, to = l.size();
        String last = q.p("last_id");
        boolean after = "afterward".equals(q.p("direction"));
        if (!last.isEmpty()) {
            int idx = -1;
            for (int i = 0; i < l.size() && idx < 0; i++) if (idOf.apply(l.get(i)).equals(last)) idx = i;
            if (idx < 0) { idx = 0; while (idx < l.size() && cmpId(idOf.apply(l.get(idx)), last) > 0) idx++; if (after) to = idx; else from = idx; }
            else if (after) to = idx; else from = idx + 1;
        }
        if (after && !last.isEmpty()) from = Math.max(from, to - size); else to = Math.min(to, from + size);
        return obj("list", arr(l.subList(from, to), f));
    }
}
