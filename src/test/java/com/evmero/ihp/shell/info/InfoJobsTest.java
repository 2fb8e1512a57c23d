/*
 * Robolectric tests drive the Info tab of the home screen against a backend Store that each test
 * seeds with articles and whose request log and like sets the tests then inspect. A test creates
 * an article, opens the Info tab and one of its sub-tabs through openInfo, and finds the article's
 * row with row; openDetail clicks that row and builds the detail screen from the intent the click
 * started. The like tests click the like layout and wait on both the server's like set and the
 * app's cached news data. The last test drives InfoReadManager directly to check how many read ids
 * it keeps.
 */
package com.evmero.ihp.shell.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.evmero.ihp.HomeActivity;
import com.evmero.ihp.IhpApp;
import com.evmero.ihp.IhpTestRunner;
import com.evmero.ihp.Jobs;
import com.evmero.ihp.R;
import com.evmero.ihp.model.info.InfoItem;
import com.evmero.ihp.shell.info.detail.InfoDetailActivity;
import com.evmero.ihp.shell.me.login.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import backend.Store;

@RunWith(IhpTestRunner.class)
public class InfoJobsTest {

    @Test
    public void IN1_browseExperience() {
        // The nanoTime suffix makes the title unique, so row matches this article and not one left
        // in the Store by an earlier test.
        Store.News n = Jobs.store().newNews("tutorial", "起飞前检查电池 " + System.nanoTime());
        // Sub-tab index 0 pairs with the tutorial category, as the request check below shows; the
        // other tests pair index 1 with news and index 2 with review.
        HomeActivity home = openInfo(0);
        row(home, n.title);
        // The Store logs each request as method plus path, so this checks the tutorial list was
        // fetched from its own endpoint.
        assertTrue(Jobs.store().requests().contains("GET /api/news_list/tutorial"));
    }

    @Test
    public void IN2_browseNews() {
        Store.News n = Jobs.store().newNews("news", "新规发布 " + System.nanoTime());
        row(openInfo(1), n.title);
    }

    @Test
    public void IN3_browseEvaluations() {
        Store.News n = Jobs.store().newNews("review", "新机评测 " + System.nanoTime());
        row(openInfo(2), n.title);
    }

    @Test
    public void IN4_readArticle() {
        Jobs.login("reader");
        Store.News n = Jobs.store().newNews("tutorial", "夜航要点 " + System.nanoTime());
        HomeActivity home = openInfo(0);
        InfoItemView row = row(home, n.title);
        TextView title = (TextView) row.findViewById(R.id.info_item_title);
        // An unread row shows its title in the content colour; the click should switch it to gray
        // and record the article id in the info_read_list preference string.
        assertEquals(home.getResources().getColor(R.color.content_text_color), title.getCurrentTextColor());
        row.performClick();
        assertEquals(home.getResources().getColor(R.color.gray_text_color), title.getCurrentTextColor());
        assertTrue(home.getSharedPreferences("info_read_list", Context.MODE_PRIVATE).getString("info_read_list", "").contains(n.id));
        // getNextStartedActivity hands back the intent the row click started, which is then used
        // to build the detail screen with the same extras.
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(InfoDetailActivity.class.getName(), started.getComponent().getClassName());

        InfoDetailActivity detail = Robolectric.buildActivity(InfoDetailActivity.class, started).setup().get();
        String url = shadowOf((WebView) detail.findViewById(R.id.info_detail_webview)).getLastLoadedUrl();
        String token = IhpApp.getInstance().getDataManager().getUserDataManager().getUserData().getToken();
        // The loaded URL must begin with the ihp.host property, then /web/news/ and the article
        // id, and must carry the signed-in user's token; url is the failure message, so a mismatch
        // prints it.
        assertTrue(url, url.startsWith(System.getProperty("ihp.host") + "/web/news/" + n.id) && url.contains("token=" + token));
        // A tutorial article's detail title bar reads experience_detail.
        assertEquals(home.getString(R.string.experience_detail), ((TextView) detail.findViewById(R.id.title_bar_text)).getText().toString());
    }

    @Test
    public void IN5_likeAndUnlike() {
        Store.User me = Jobs.login("liker");
        Store.News n = Jobs.store().newNews("news", "点赞测试 " + System.nanoTime());
        InfoDetailActivity detail = openDetail(openInfo(1), n.title);
        View icon = detail.findViewById(R.id.info_detail_like_icon);
        TextView count = (TextView) detail.findViewById(R.id.info_detial_like_text);

        detail.findViewById(R.id.info_detail_like_layout).performClick();
        // The icon is checked straight after the click, before waiting on the server, so it must
        // turn selected without waiting for the reply.
        assertTrue(icon.isSelected());
        // Both sides must agree: the server's like set holds this user and the app's cached copy
        // of the article reports isLiked.
        Jobs.waitFor("like", () -> n.likes.contains(me.id) && likedInApp(n.title));
        assertEquals("1", count.getText().toString());

        detail.findViewById(R.id.info_detail_like_layout).performClick();
        Jobs.waitFor("unlike", () -> n.likes.isEmpty());
        assertFalse(icon.isSelected());
        // At zero likes the count text is empty rather than "0".
        assertEquals("", count.getText().toString());
    }

    @Test
    public void likeWithoutLoginOpensLogin() {
        Store.News n = Jobs.store().newNews("news", "未登录点赞 " + System.nanoTime());
        InfoDetailActivity detail = openDetail(openInfo(1), n.title);
        detail.findViewById(R.id.info_detail_like_layout).performClick();
        // A guest's click starts LoginActivity and leaves the icon unselected.
        assertEquals(LoginActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        assertFalse(detail.findViewById(R.id.info_detail_like_icon).isSelected());
    }

    @Test
    public void alreadyLikedOnServerKeepsLikeWithoutCountingTwice() {
        Store.User me = Jobs.login("twice");
        Store.News n = Jobs.store().newNews("review", "重复点赞 " + System.nanoTime());
        InfoDetailActivity detail = openDetail(openInfo(2), n.title);
        // The like is added on the server after the detail screen has loaded, so the app still
        // treats the article as unliked and sends the like request anyway.
        n.likes.add(me.id);
        detail.findViewById(R.id.info_detail_like_layout).performClick();
        TextView count = (TextView) detail.findViewById(R.id.info_detial_like_text);
        // The count must stay empty after the request, so a like the server already held is not
        // counted as a new one, while the icon still ends up selected.
        Jobs.waitFor("already liked", () -> Jobs.store().requests().contains("POST /api/like/news") && "".equals(count.getText().toString()));
        assertTrue(detail.findViewById(R.id.info_detail_like_icon).isSelected());
    }

    @Test
    public void readListKeepsTheLatestHundredIds() {
        InfoReadManager.init(IhpApp.getInstance());
        // The loop marks 101 ids, r0 to r100, one more than the cap.
        for (int i = 0; i <= 100; i++) InfoReadManager.getInstance().setInfoRead("r" + i);
        // init runs a second time before the checks, so they go through a re-initialised manager
        // rather than only the calls just made.
        InfoReadManager.init(IhpApp.getInstance());
        // r0, the oldest, is gone while r1 and r100 remain: of 101 ids, the latest 100 are kept.
        assertFalse(InfoReadManager.getInstance().isInfoRead("r0"));
        assertTrue(InfoReadManager.getInstance().isInfoRead("r1") && InfoReadManager.getInstance().isInfoRead("r100"));
    }

    /**
     * Scans the app's cached news list (the news sub-tab's data) and returns isLiked of the first
     * item with this title, or false when no item matches.
     */
    private static boolean likedInApp(String title) {
        for (InfoItem i : IhpApp.getInstance().getDataManager().getInfoDataManager().getNewsData().getData()) {
            if (title.equals(i.getTitle())) return i.isLiked();
        }
        return false;
    }

    /** Home, Info tab, then the given sub-tab. */
    private static HomeActivity openInfo(int tab) {
        // Child 2 of the bottom switch is clicked as the Info tab, then the indicator child chosen
        // by tab; idling the main looper for a second lets the posted load work run before the
        // caller looks at the lists.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ((ViewGroup) home.findViewById(R.id.home_bottom_switch)).getChildAt(2).performClick();
        ((ViewGroup) home.findViewById(R.id.info_indicator_layout)).getChildAt(tab).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return home;
    }

    private static InfoDetailActivity openDetail(HomeActivity home, String title) {
        row(home, title).performClick();
        return Robolectric.buildActivity(InfoDetailActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
    }

    /** Waits until a shown list holds an article with this title, scrolls to it, and returns its row. */
    private static InfoItemView row(HomeActivity home, String title) {
        // A one-element array lets the lambda hand the row back, since it cannot assign a local
        // variable.
        InfoItemView[] found = new InfoItemView[1];
        Jobs.waitFor("row " + title, () -> {
            // Idling each round lets list updates from finished loads reach the adapters before
            // the scan.
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            for (ListView l : Jobs.views(home.getWindow().getDecorView(), ListView.class)) {
                // isShown skips lists of sub-tabs that are not showing, so a row is only taken
                // from the visible list.
                for (int i = 0; l.isShown() && i < l.getCount(); i++) {
                    Object item = l.getItemAtPosition(i);
                    if (item instanceof InfoItem && title.equals(((InfoItem) item).getTitle())) {
                        // setSelection scrolls the match into view; after idling, its child index
                        // is its position minus the first visible position, so position 12 with
                        // first visible 10 gives child 2.
                        l.setSelection(i);
                        ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
                        found[0] = (InfoItemView) l.getChildAt(i - l.getFirstVisiblePosition());
                    }
                }
            }
            // The wait ends once some visible list has produced the row; found keeps the last
            // match found in that round.
            return found[0] != null;
        });
        return found[0];
    }
}
