/*
 * Exercises sharing from detail screens, and the WeChat login, under Robolectric against the
 * in-process backend. Each share test creates server content, opens its detail activity and waits
 * for it to load. It then taps a share button, picks a platform by its position in the share
 * dialog's grid, and polls the backend's records for a share_stat request naming the content type,
 * id and platform. A Robolectric shadow replaces Tencent.shareToQQ to capture the share
 * parameters. WXEntryActivity is built by hand with the intent the app starts, so the test plays
 * WeChat's side of the exchange.
 */
package com.evmero.ihp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.evmero.ihp.data.me.UserData;
import com.evmero.ihp.model.info.InfoItem;
import com.evmero.ihp.shell.common.share.ShareDialog;
import com.evmero.ihp.shell.discover.detail.DiscoverDetailActivity;
import com.evmero.ihp.shell.dynamic.detail.DynamicDetailActivity;
import com.evmero.ihp.shell.info.detail.InfoDetailActivity;
import com.evmero.ihp.shell.me.login.LoginActivity;
import com.evmero.ihp.wxapi.WXEntryActivity;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

import backend.Store;

@RunWith(IhpTestRunner.class)
public class ShareJobsTest {

    @Test
    public void SH1_shareAnAerialToWeibo() {
        Store.Pub pub = Jobs.store().newPub(Jobs.newUser("sh1"), "lake");
        Activity detail = openAerial(pub.id);
        GridView grid = shareGrid(detail, R.id.discover_share_layout);
        int[] labels = {R.string.share_wechat, R.string.share_wechat_circle, R.string.share_weibo, R.string.share_qq, R.string.share_qzone};
        // Exactly these five entries, in this order; the positions the other tests click depend on
        // it.
        assertEquals(labels.length, grid.getAdapter().getCount());
        for (int i = 0; i < labels.length; i++) {
            View row = grid.getAdapter().getView(i, null, grid);
            assertEquals(detail.getString(labels[i]), ((TextView) row.findViewById(R.id.share_app_label)).getText().toString());
        }
        // Position 2 is Weibo, by the label order above.
        grid.performItemClick(null, 2, 2);
        // An aerial's share is recorded with type=publish, and the dialog has closed once it is.
        waitForRecord("type=publish", "xid=" + pub.id, "sns_type=weibo");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** In place of the QQ client: keeps what the app hands it. */
    @Implements(Tencent.class)
    public static class QQClient {
        /**
         * Static so the test can read what the shadow instance received; null until a share
         * reaches it.
         */
        static Bundle sShared;

        @Implementation
        public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
            // Only keeps the bundle and never calls the listener, so the app gets no share result.
            sShared = params;
        }
    }

    @Test
    @Config(shadows = QQClient.class)
    public void anAerialSharedToQQIsTitledWithItsUploader() {
        Store.Pub pub = Jobs.store().newPub(Jobs.newUser("sh-qq"), "bay");
        // Position 3 is QQ.
        shareGrid(openAerial(pub.id), R.id.discover_share_layout).performItemClick(null, 3, 3);
        Jobs.waitFor("the QQ share", () -> QQClient.sShared != null);
        // The title is built from the uploader's nickname, not from the photo's text 'bay'.
        assertEquals("sh-qq 的航拍作品", QQClient.sShared.getString("title"));
    }

    @Test
    public void SH2_sharesOfAThreadAndAnArticleAreRecorded() throws Exception {
        Store.Topic topic = Jobs.store().newTopic(Jobs.newUser("sh2"), "over the hills");
        Intent intent = new Intent(app(), DynamicDetailActivity.class)
                .putExtra(DynamicDetailActivity.INTENT_DYNAMIC_ID, topic.id);
        final Activity detail = Robolectric.buildActivity(DynamicDetailActivity.class, intent).setup().get();
        // The thread counts as loaded once a shown TextView contains its text.
        Jobs.waitFor("the thread", () -> shows(detail.getWindow().getDecorView(), topic.desc));
        // Position 4 on a thread is QZone, recorded as qq_zone.
        shareGrid(detail, R.id.dynamic_share_layout).performItemClick(null, 4, 4);
        waitForRecord("type=thread", "xid=" + topic.id, "sns_type=qq_zone");

        Store.News news = Jobs.store().newNews("news", "new drones");
        InfoItem article = new InfoItem();
        // The article is built locally from the server news' id and title.
        article.loadFromJson(new JSONObject().put("news_id", news.id).put("news_title", news.title).put("share_url", "http://127.0.0.1/n"));
        // Must come before InfoDetailActivity is built, because it is started without an intent
        // and gets the item this way.
        InfoDetailActivity.setPendingInfoItem(article, "news");
        Activity reading = Robolectric.buildActivity(InfoDetailActivity.class).setup().get();
        shareGrid(reading, R.id.info_detail_share_layout).performItemClick(null, 3, 3);
        // Position 3 on an article is recorded as qq_session, with type=news.
        waitForRecord("type=news", "xid=" + news.id, "sns_type=qq_session");
    }

    @Test
    public void SH3_wechatShareAndLoginReachTheApp() {
        Store.Pub pub = Jobs.store().newPub(Jobs.newUser("sh3"), "river");
        Activity detail = openAerial(pub.id);
        shareGrid(detail, R.id.discover_share_layout).performItemClick(null, 1, 1);
        // Tapping WeChat starts WXEntryActivity right away; the test builds that activity itself
        // to play the reply.
        Intent fromWechat = shadowOf(detail).getNextStartedActivity();
        assertEquals(WXEntryActivity.class.getName(), fromWechat.getComponent().getClassName());
        // the user backs out in WeChat: nothing is recorded
        Intent cancelled = new Intent(fromWechat).putExtra("_wxapi_baseresp_errcode", -2);
        assertTrue(Robolectric.buildActivity(WXEntryActivity.class, cancelled).setup().get().isFinishing());
        // Checked at once without waiting, so it only shows nothing for the aerial was recorded up
        // to this point.
        assertEquals(0, records("xid=" + pub.id).length());
        // now shared
        shareGrid(detail, R.id.discover_share_layout).performItemClick(null, 1, 1);
        Robolectric.buildActivity(WXEntryActivity.class, shadowOf(detail).getNextStartedActivity()).setup();
        // Position 1 is WeChat moments, recorded as wx_moment.
        waitForRecord("type=publish", "xid=" + pub.id, "sns_type=wx_moment");

        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.login_with_wechat).performClick();
        // The login's WeChat button also starts WXEntryActivity. Building it carries the login
        // through, after which the login screen finishes and the user data holds a token.
        final Activity entry = Robolectric.buildActivity(WXEntryActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        final UserData me = IhpApp.getInstance().getDataManager().getUserDataManager().getUserData();
        Jobs.waitFor("the wechat login", () -> login.isFinishing() && me.hasToken());
        assertTrue(entry.isFinishing());
        // The server user for that id must have been created through WeChat, with platform wx and
        // a non-empty open id.
        Store.User user = Jobs.store().users.get(me.getUserId());
        assertEquals("wx", user.platform);
        assertFalse(user.openId.isEmpty());
    }

    private static Activity openAerial(String id) {
        Intent intent = new Intent(app(), DiscoverDetailActivity.class).putExtra(DiscoverDetailActivity.INTENT_AERIAL_ID, id);
        final Activity detail = Robolectric.buildActivity(DiscoverDetailActivity.class, intent).setup().get();
        final TextView title = (TextView) detail.findViewById(R.id.discover_titlebar_text);
        // Loaded once the title bar shows the photo detail string.
        Jobs.waitFor("the aerial", () -> detail.getString(R.string.photo_detail).equals(title.getText().toString()));
        return detail;
    }

    private static GridView shareGrid(Activity activity, int shareButton) {
        activity.findViewById(shareButton).performClick();
        // The cast fails if the latest dialog is not a ShareDialog.
        ShareDialog dialog = (ShareDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        GridView grid = (GridView) dialog.findViewById(R.id.share_grid);
        assertNotNull(grid);
        return grid;
    }

    private static void waitForRecord(final String... parts) {
        // Polls until some share_stat record contains every part.
        Jobs.waitFor("the share record", () -> records(parts).length() > 0);
    }

    private static String records(String... parts) {
        StringBuilder found = new StringBuilder();
        // Iterates over an array copy, since the server handles requests on other threads and may
        // add records meanwhile.
        for (String r : Jobs.store().records.toArray(new String[0])) {
            // A record matches only if its path is share_stat and it contains every part. Matches
            // are joined, so an empty string means none.
            boolean all = r.startsWith("/api/stat/share_stat");
            for (String p : parts) all &= r.contains(p);
            if (all) found.append(r);
        }
        return found.toString();
    }

    static boolean shows(View view, String text) {
        // Only shown TextViews count, and a substring of their text is enough.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().contains(text)) return true;
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) if (shows(group.getChildAt(i), text)) return true;
        }
        return false;
    }

    private static IhpApp app() {
        return IhpApp.getInstance();
    }
}
