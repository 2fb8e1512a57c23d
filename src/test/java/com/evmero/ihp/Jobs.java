package com.evmero.ihp;

import static org.junit.Assert.fail;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evmero.ihp.common.customview.refresh.IhpPullToRefreshListView;
import com.evmero.ihp.model.IhpUser;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import backend.BackendServer;
import backend.Store;

/** What the job tests share: waiting for the app's requests, and the backend replacement's state. */
public final class Jobs {

    public interface Condition {
        boolean holds() throws Exception;
    }

    /** Runs the main looper, with short real pauses, until the condition holds (the server answers on other threads). */
    public static void waitFor(String what, Condition condition) {
        long end = System.currentTimeMillis() + 20000;
        try {
            while (!condition.holds()) {
                if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
                ShadowLooper.idleMainLooper();
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        ShadowLooper.idleMainLooper();
    }

    public static Store store() {
        return BackendServer.current().store;
    }

    /** A new user on the server, with a fresh mobile number and the password 123456 (the server keeps its MD5). */
    public static Store.User newUser(String nickname) {
        Store store = store();
        synchronized (store) { // each test class has its own sandbox, so the number comes from the one server
            return store.newUser("139" + String.format("%08d", store.users.size()), "e10adc3949ba59abbe56e057f20f883e", nickname);
        }
    }

    /** Logs the app in as a new server user, as a successful login would, and returns that user. */
    public static Store.User login(String nickname) {
        Store.User user = newUser(nickname);
        IhpUser me = new IhpUser();
        try {
            me.loadFromJson(new JSONObject().put("user_id", user.id).put("nickname", nickname).put("binding_mobile", user.mobile));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        IhpApp.getInstance().getDataManager().getUserDataManager().getUserData().login(user.mobile, store().token(user), me);
        return user;
    }

    /** Another user's request to the server (form parameters k1, v1, k2, v2, ...), e.g. to follow or message the app's user; returns the reply body. */
    public static String callAs(Store.User user, String path, String... kv) {
        try {
            StringBuilder form = new StringBuilder();
            for (int i = 0; i + 1 < kv.length; i += 2) form.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(java.net.URLEncoder.encode(kv[i + 1], "UTF-8"));
            java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(BackendServer.current().url() + path).openConnection();
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            c.setRequestProperty("User-Token", store().token(user));
            c.getOutputStream().write(form.toString().getBytes("UTF-8"));
            return new java.util.Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** A finger pulls the list down from its top past the header and lets go; the looper then runs for a second. */
    public static void pull(IhpPullToRefreshListView view) {
        view.getRefreshableView().setSelection(0);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 40; y <= 400; y += 30) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 400, 0));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    /** The visible texts under v, joined with "|". */
    public static String text(View v) {
        if (v.getVisibility() != View.VISIBLE) return "";
        if (v instanceof TextView) return ((TextView) v).getText().toString();
        StringBuilder s = new StringBuilder();
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            String t = text(((ViewGroup) v).getChildAt(i));
            if (t.length() > 0) s.append(s.length() > 0 ? "|" : "").append(t);
        }
        return s.toString();
    }

    /** v and every view under it that is a type. */
    public static <T> List<T> views(View v, Class<T> type) {
        List<T> out = new ArrayList<>();
        if (type.isInstance(v)) out.add(type.cast(v));
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(views(((ViewGroup) v).getChildAt(i), type));
        }
        return out;
    }

    private Jobs() {
    }
}
