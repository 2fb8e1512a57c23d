/*
 * Covers the discover section. This includes the recommended, latest and followed pages inside
 * HomeActivity, and the aerial detail screen with likes, comments, video, photos, delete and
 * report. It also covers the trade entry reached after the splash. pub() seeds aerials directly in
 * the Store under its lock, copying media from seeded aerials. Tests then wait for titles to show
 * in lists through await and rowOf. page() reaches HomeActivity's mHomePage by reflection and
 * searches its nested PageGroups for a page class. Most waits are Jobs.waitFor polls, some
 * preceded by idling the main looper so that delayed posts run.
 */
package com.evmero.ihp.shell.discover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evmero.ihp.HomeActivity;
import com.evmero.ihp.IhpApp;
import com.evmero.ihp.IhpTestRunner;
import com.evmero.ihp.Jobs;
import com.evmero.ihp.R;
import com.evmero.ihp.SplashActivity;
import com.evmero.ihp.common.WebPageActivity;
import com.evmero.ihp.common.customview.refresh.IhpPullToRefreshListView;
import com.evmero.ihp.framework.shell.BasePage;
import com.evmero.ihp.framework.shell.PageGroup;
import com.evmero.ihp.model.discover.Advertisement;
import com.evmero.ihp.model.discover.Comment;
import com.evmero.ihp.model.discover.DiscoverItem;
import com.evmero.ihp.shell.discover.detail.DiscoverDetailActivity;
import com.evmero.ihp.shell.discover.detail.PhotoViewActivity;
import com.evmero.ihp.shell.discover.follow.DiscoverFollowPage;
import com.evmero.ihp.shell.dynamic.detail.DynamicDetailActivity;
import com.evmero.ihp.shell.me.login.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import backend.Store;

@RunWith(IhpTestRunner.class)
public class DiscoverJobsTest {

    @Test
    public void DI1_browseRecommended() throws Exception {
        List<Store.Pub> pubs = new ArrayList<Store.Pub>();
        // Likes run from 500 down to 480, so pubs.get(0) has the most and the order of the list
        // matches the order of creation.
        for (int i = 0; i < 21; i++) pubs.add(pub(owner(), "img", 500 - i, 0));
        HomeActivity home = home();
        final ListView list = list(page(home, RecommendPage.class));
        // A first start has an empty cache: the page still fills from the server, and as the footer
        // shows, the next page is loaded too.
        await("first page", list, pubs.get(19).title);
        assertEquals(pubs.get(0).title, title(row(list, 0)));
        // Top rows carry a rank badge on the recommended list.
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.discover_list_item_billboard).getVisibility());
        // With the advertisement at row 2, row 4 is the fourth aerial, so its badge reads No.4.
        assertEquals("No.4", ((TextView) row(list, 4).findViewById(R.id.discover_list_item_billboard)).getText().toString());
        assertTrue(row(list, 2) instanceof AdvertisementItemView);
        await("second page", list, pubs.get(20).title);

        // Pull to refresh brings a newly liked aerial to the top.
        Store.Pub top = pub(owner(), "img", 900, 0);
        Jobs.pull((IhpPullToRefreshListView) page(home, RecommendPage.class).getContentView());
        await("refreshed list", list, top.title);
        assertEquals(top.title, title(row(list, 0)));
        // The Store is locked because the server reads it from other threads.
        synchronized (Jobs.store()) {
            // These aerials would head the list in later tests.
            for (Store.Pub p : pubs) p.deleted = true;
            top.deleted = true;
        }
    }

    @Test
    public void DI2_browseLatest() throws Exception {
        // Three comments and no likes; the latest page orders by time, so the newest aerial heads
        // it.
        Store.Pub pub = pub(owner(), "img", 0, 3);
        HomeActivity home = home();
        LatestPage latest = page(home, LatestPage.class);
        latest.getIndicator().getView().performClick();
        assertTrue(latest.isForeground());
        // Switching tabs posts the load, and idling the looper runs it.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        ListView list = list(latest);
        await("latest list", list, pub.title);
        assertEquals(pub.title, title(row(list, 0)));
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.discover_list_item_billboard).getVisibility());
        // pub() inserts each comment at the head, so c2 and c1 are the two newest. They are shown
        // with their author, followed by the link to all three.
        assertEquals("飞友 : c2|飞友 : c1|查看全部3条评论", Jobs.text(row(list, 0).findViewById(R.id.discover_list_item_thumb_comments)));
    }

    @Test
    public void DI3_browseFollowed() throws Exception {
        HomeActivity home = home();
        DiscoverFollowPage follow = page(home, DiscoverFollowPage.class);
        follow.getIndicator().getView().performClick();
        // Not logged in: a prompt instead of the list, and its button opens the login.
        assertEquals(View.VISIBLE, follow.findViewById(R.id.publish_follow_not_login).getVisibility());
        follow.findViewById(R.id.go_login_btn).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        Store.User star = Jobs.newUser("star");
        // The aerial belongs to the followed user, so it is the only one the followed page can
        // list.
        Store.Pub pub = pub(star.id, "img", 0, 0);
        Store.User me = Jobs.login("fan");
        synchronized (Jobs.store()) {
            me.following.put(star.id, System.currentTimeMillis());
        }
        // Leaving the tab and coming back makes the page notice the new login.
        page(home, RecommendPage.class).getIndicator().getView().performClick();
        follow.getIndicator().getView().performClick();
        assertEquals(View.GONE, follow.findViewById(R.id.publish_follow_not_login).getVisibility());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        ListView list = ((IhpPullToRefreshListView) follow.findViewById(R.id.publish_follow_list)).getRefreshableView();
        await("followed aerials", list, pub.title);
        // Exactly one row: the followed user has one aerial, and the logged-in user follows no one
        // else.
        assertEquals(1, inner(list).getCount());
    }

    @Test
    public void DI4_openAdvertisement() throws Exception {
        HomeActivity home = home();
        final ListView list = list(page(home, RecommendPage.class));
        // The advertisement row shows up once the list has loaded.
        Jobs.waitFor("ad", new Jobs.Condition() {
            public boolean holds() {
                return adRow(list) >= 0;
            }
        });
        View ad = row(list, adRow(list));
        assertEquals("航拍作品大赛火热征稿中", ((TextView) ad.findViewById(R.id.advertisement_title)).getText().toString());
        ad.performClick();
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(WebPageActivity.class.getName(), started.getComponent().getClassName());
        // The advertisement opens its news page inside the app's web page screen.
        assertTrue(started.getStringExtra("url").endsWith("/web/news/10304"));
    }

    @Test
    public void DI5_viewAerialWithComments() throws Exception {
        Store.Pub pub = pub(owner(), "img", 0, 2);
        HomeActivity home = home();
        ListView list = list(page(home, LatestPage.class));
        await("latest list", list, pub.title);
        // Rows are found by title, since the aerial's position depends on what other tests left on
        // the server.
        row(list, rowOf(list, pub.title)).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(DiscoverDetailActivity.ACTION_SHOW_DETAIL, intent.getAction());

        final DiscoverDetailActivity detail = Robolectric.buildActivity(DiscoverDetailActivity.class, intent).setup().get();
        assertEquals(detail.getString(R.string.photo_detail), text(detail, R.id.discover_titlebar_text));
        assertEquals(pub.title, text(detail, R.id.discover_detail_title));
        assertEquals("飞友", text(detail, R.id.publish_item_owner_name));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Jobs.waitFor("comments", new Jobs.Condition() {
            public boolean holds() {
                return inner(comments(detail)).getCount() == 2;
            }
        });
        // Comments are stored newest first, so c1 leads the two.
        assertEquals("c1", ((Comment) inner(comments(detail)).getItem(0)).getContent());
    }

    @Test
    public void DI6_likeAndUnlike() throws Exception {
        Store.User me = Jobs.login("liker");
        Store.Pub pub = pub(owner(), "img", 3, 0);
        DiscoverDetailActivity detail = detail(pub);
        View bar = detail.findViewById(R.id.discover_actions_fake);
        // Three likes become 4 at once on the click; toggleLike then waits for the server to
        // confirm.
        toggleLike(bar, "4");
        assertTrue(pub.likes.contains(me.id));
        assertTrue(bar.findViewById(R.id.discover_like_layout).isSelected());

        // A second click takes the like back, so the count returns to 3.
        toggleLike(bar, "3");
        assertFalse(pub.likes.contains(me.id));
        assertFalse(bar.findViewById(R.id.discover_like_layout).isSelected());
    }

    @Test
    public void DI7_commentAndReply() throws Exception {
        Store.User me = Jobs.login("talker");
        // One existing comment, c0, written by the passer-by user that pub() creates.
        final Store.Pub pub = pub(owner(), "img", 0, 1);
        final DiscoverDetailActivity detail = detail(pub);
        detail.findViewById(R.id.discover_actions_fake).findViewById(R.id.discover_comment_layout).performClick();
        assertEquals(View.VISIBLE, detail.findViewById(R.id.comment_eidtor).getVisibility());
        View send = detail.findViewById(R.id.comment_send);
        // An empty comment cannot be sent.
        assertFalse(send.isEnabled());
        ((EditText) detail.findViewById(R.id.comment_edit)).setText("nice");
        assertTrue(send.isEnabled());
        send.performClick();
        // The sent comment joins c0, so the reloaded list has two.
        Jobs.waitFor("comment reload", new Jobs.Condition() {
            public boolean holds() {
                return inner(comments(detail)).getCount() == 2;
            }
        });
        // The Store keeps comments newest first, so index 0 is the one just sent.
        assertEquals(me.id, pub.comments.get(0).owner);
        assertEquals("nice", pub.comments.get(0).content);
        assertEquals(detail.getString(R.string.comment_send_success), ShadowToast.getTextOfLatestToast());
        assertEquals("2", text(detail.findViewById(R.id.discover_actions_fake), R.id.discover_comment_text));
        // A successful send empties the edit.
        assertEquals("", text(detail, R.id.comment_edit));

        // Reply: tap the other user's comment, then send.
        ListView list = comments(detail);
        int position = -1;
        // Positions here count header views, which is why getItemAtPosition is used rather than
        // the inner adapter.
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (item instanceof Comment && "c0".equals(((Comment) item).getContent())) position = i;
        }
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        // Tapping c0 makes the next send a reply, and the hint names c0's author.
        assertTrue(((EditText) detail.findViewById(R.id.comment_edit)).getHint().toString().contains("路人"));
        ((EditText) detail.findViewById(R.id.comment_edit)).setText("thanks");
        send.performClick();
        Jobs.waitFor("reply stored", new Jobs.Condition() {
            public boolean holds() {
                return inner(comments(detail)).getCount() == 3;
            }
        });
        assertEquals("thanks", pub.comments.get(0).content);
        // c0 is now the oldest of three, at index 2, and the reply points to its author.
        assertEquals(pub.comments.get(2).owner, pub.comments.get(0).replyTo);
    }

    @Test
    public void DI8_playVideo() throws Exception {
        final List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                // Every data source reports a 10 s duration, so the shadow player can prepare and
                // start.
                return new ShadowMediaPlayer.MediaInfo(10000, 0);
            }
        });
        ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
            public void onCreate(android.media.MediaPlayer player, ShadowMediaPlayer shadow) {
                // Each created player is recorded, and the last one is the detail screen's.
                players.add(shadow);
            }
        });
        Store.Pub pub = pub(owner(), "video", 0, 0);
        ActivityController<DiscoverDetailActivity> controller = detailController(pub);
        DiscoverDetailActivity detail = controller.get();
        assertEquals(detail.getString(R.string.video_detail), text(detail, R.id.discover_titlebar_text));
        detail.findViewById(R.id.video_play_icon).performClick();
        ShadowLooper.idleMainLooper();
        ShadowMediaPlayer player = players.get(players.size() - 1);
        // The player's source is the configured host followed by the aerial's media path.
        assertEquals(DataSource.toDataSource(System.getProperty("ihp.host") + pub.res.url), player.getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
        // Pausing the activity must pause playback.
        controller.pause();
        assertEquals(ShadowMediaPlayer.State.PAUSED, player.getState());
    }

    @Test
    public void DI9_photoFullScreen() throws Exception {
        Store.Pub pub = pub(owner(), "img", 0, 0);
        DiscoverDetailActivity detail = detail(pub);
        ((ViewGroup) detail.findViewById(R.id.discover_detail_content_container)).getChildAt(0).performClick();
        Intent intent = shadowOf(detail).getNextStartedActivity();
        assertEquals(PhotoViewActivity.class.getName(), intent.getComponent().getClassName());
        PhotoViewActivity photos = Robolectric.buildActivity(PhotoViewActivity.class, intent).setup().get();
        assertFalse(photos.isFinishing());
        ViewPager pager = (ViewPager) ((ViewGroup) photos.findViewById(android.R.id.content)).getChildAt(0);
        // One photo gives a one-page pager.
        assertEquals(1, pager.getAdapter().getCount());
    }

    @Test
    public void DI10_deleteMyAerial() throws Exception {
        Store.User me = Jobs.login("owner");
        final Store.Pub pub = pub(me.id, "img", 0, 0);
        final DiscoverDetailActivity detail = detail(pub);
        // The delete item is offered because the logged-in user owns this aerial.
        menuItem(detail, detail.getString(R.string.delete)).performClick();
        Jobs.waitFor("finish", new Jobs.Condition() {
            public boolean holds() {
                return detail.isFinishing();
            }
        });
        // The server has marked the aerial deleted before the screen finished.
        assertTrue(pub.deleted);
        assertEquals(detail.getString(R.string.delete_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void DI11_reportAerialAndThread() throws Exception {
        Store.User me = Jobs.login("reporter");
        Store.Pub pub = pub(owner(), "img", 0, 0);
        DiscoverDetailActivity detail = detail(pub);
        View report = menuItem(detail, detail.getString(R.string.report));
        // Another user's aerial offers report but no delete.
        assertNull(popupItem(detail.getString(R.string.delete)));
        report.performClick();
        // Reports on aerials are sent as type 0.
        report(detail, me, "type=0", "content_id=" + pub.id);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DynamicDetailActivity.class).putExtra("dynamic_id", "10204");
        final DynamicDetailActivity thread = Robolectric.buildActivity(DynamicDetailActivity.class, intent).setup().get();
        Jobs.waitFor("thread", new Jobs.Condition() {
            public boolean holds() {
                List<View> found = new ArrayList<View>();
                // The thread is seeded on the server; its text appearing anywhere in the window
                // means the thread has loaded.
                find(thread.getWindow().getDecorView(), "今天第一次试飞，紧张又兴奋！", found);
                return !found.isEmpty();
            }
        });
        thread.findViewById(R.id.dynamic_action_window_btn).performClick();
        popupItem(thread.getString(R.string.report)).performClick();
        // Reports on threads are sent as type 1 with the thread's id.
        report(thread, me, "type=1", "content_id=10204");
    }

    @Test
    public void DI12_openTradeFromEntry() throws Exception {
        final Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Jobs.waitFor("config", new Jobs.Condition() {
            public boolean holds() {
                // The trade entry is shown only once the config says trade is visible.
                return IhpApp.getInstance().getDataManager().getConfigData().getData().getTradeConfig().isTradeVisible();
            }
        });
        // The splash moves on once its 2 s are over and the caches are loaded.
        Jobs.waitFor("home", new Jobs.Condition() {
            public boolean holds() {
                // Each poll moves the main looper on by half a second, so the splash's delayed
                // start can run.
                ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
                return shadowOf(splash).peekNextStartedActivity() != null;
            }
        });
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
        // The finger starts scrolling the list: the trade entry pops up.
        PopupWindow window = popupOnScroll(home);
        assertTrue(window.isShowing());
        // Tapping the popup opens the trade web page, with the login token appended.
        window.getContentView().performClick();
        Intent trade = shadowOf(home).getNextStartedActivity();
        assertEquals(WebPageActivity.class.getName(), trade.getComponent().getClassName());
        assertEquals(System.getProperty("ihp.host") + "/web/trade", trade.getStringExtra("url"));
        assertTrue(trade.getBooleanExtra("append_token", false));
        // After five idle seconds the entry has hidden itself.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertFalse(window.isShowing());
    }

    // ---- helpers

    /** A new aerial on the server: a photo or a video, with the given number of likes and comments. */
    static Store.Pub pub(String owner, String type, int likes, int comments) {
        Store s = Jobs.store();
        synchronized (s) {
            Store.Pub p = new Store.Pub();
            p.id = String.valueOf(8800000 + s.pubs.size()); // unique across test classes, each in a sandbox of its own
            p.owner = owner;
            p.title = "aerial " + p.id;
            p.desc = "";
            p.date = System.currentTimeMillis() / 1000;
            p.res = new Store.Res();
            p.res.id = p.id;
            p.res.type = type;
            // Media is copied from seeded aerials, a video one for "video", so the app has real
            // resources to load.
            p.res.thumb = s.pubs.get("10101").res.thumb;
            p.res.url = s.pubs.get("video".equals(type) ? "10103" : "10101").res.url;
            p.res.w = 640;
            p.res.h = 360;
            p.res.duration = 10;
            // Likers are made-up ids; only their count shows.
            for (int i = 0; i < likes; i++) p.likes.add("fan" + i);
            for (int i = 0; i < comments; i++) {
                Store.Comment c = new Store.Comment();
                c.id = p.id + "0" + i;
                // The first comment belongs to a separate passer-by user, and later ones to the
                // aerial author, which gives DI7 another user's comment to reply to.
                c.owner = i == 0 ? Jobs.newUser("路人").id : owner();
                c.content = "c" + i;
                c.created = p.date;
                // Each comment goes to the head: with 3 comments the list ends as c2, c1, c0.
                p.comments.add(0, c);
            }
            s.pubs.put(p.id, p);
            return p;
        }
    }

    static String owner() {
        // The id of a user named 飞友 from Jobs.newUser.
        return Jobs.newUser("飞友").id;
    }

    static HomeActivity home() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // One second of idling lets the pages run what they post while starting.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return home;
    }

    static DiscoverDetailActivity detail(Store.Pub pub) {
        return detailController(pub).get();
    }

    static ActivityController<DiscoverDetailActivity> detailController(final Store.Pub pub) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DiscoverDetailActivity.class)
                .putExtra(DiscoverDetailActivity.INTENT_AERIAL_ID, pub.id);
        ActivityController<DiscoverDetailActivity> controller = Robolectric.buildActivity(DiscoverDetailActivity.class, intent).setup();
        final DiscoverDetailActivity detail = controller.get();
        Jobs.waitFor("detail", new Jobs.Condition() {
            public boolean holds() {
                // The screen is ready once the title shows and every stored comment is listed;
                // waiting on the title alone could race with the comments.
                return text(detail, R.id.discover_detail_title).equals(pub.title) && inner(comments(detail)).getCount() == pub.comments.size();
            }
        });
        // The controller is returned so a test can drive the lifecycle, as DI8 does with pause.
        return controller;
    }

    static ListView comments(DiscoverDetailActivity detail) {
        return ((IhpPullToRefreshListView) detail.findViewById(R.id.discover_detail_comments)).getRefreshableView();
    }

    /** Clicks the heart and waits for the server's answer, which rewrites the count the click set at once. */
    static void toggleLike(View bar, final String count) {
        bar.findViewById(R.id.discover_like_layout).performClick();
        final TextView text = (TextView) bar.findViewById(R.id.discover_like_text);
        // The count changes at once on the click, before any reply.
        assertEquals(count, text.getText().toString());
        // Clearing the text stops the wait below from passing on the value the click set, so only
        // the reply can make it pass.
        text.setText("");
        Jobs.waitFor("like answer", new Jobs.Condition() {
            public boolean holds() {
                return count.equals(text.getText().toString());
            }
        });
    }

    /** Opens the detail's drop-down menu and returns the item with that text, or null. */
    static View menuItem(Activity activity, String text) {
        activity.findViewById(R.id.discover_action_window_btn).performClick();
        return popupItem(text);
    }

    static View popupItem(String text) {
        // Idling first lets the popup that the click posted show.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        List<View> found = new ArrayList<View>();
        find(window.getContentView(), text, found);
        // The first view in the popup whose text is exactly the given text; null when there is
        // none.
        return found.isEmpty() ? null : found.get(0);
    }

    /** Picks the second reason (Cheat, tag 2) in the open report dialog; the server then holds the report. */
    static void report(Activity activity, Store.User me, String type, String id) {
        final Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        GridView grid = (GridView) dialog.findViewById(R.id.report_grid);
        // Item 1 in the grid is the second reason.
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
        Jobs.waitFor("report", new Jobs.Condition() {
            public boolean holds() {
                return !dialog.isShowing();
            }
        });
        String record = null;
        synchronized (Jobs.store()) {
            // A matching record starts with the report path and the reporter's id, and holds the
            // content id and type; the last match is kept.
            for (String r : Jobs.store().records) if (r.startsWith("/api/report " + me.id + " ") && r.contains(id) && r.contains(type)) record = r;
        }
        assertNotNull(record);
        // Passing the record as the message shows what was stored if the tag differs.
        assertTrue(record, record.contains("tag=2"));
        assertEquals(activity.getString(R.string.report_success), ShadowToast.getTextOfLatestToast());
    }

    static void find(View v, String text, List<View> found) {
        // Depth-first: a TextView with exactly this text is collected before its own children are
        // searched.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) found.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) find(((ViewGroup) v).getChildAt(i), text, found);
        }
    }

    /** Once the recommended list has rows, a finger starts scrolling it; the latest popup window, or null. */
    static PopupWindow popupOnScroll(HomeActivity home) throws Exception {
        final ListView list = list(page(home, RecommendPage.class));
        Jobs.waitFor("list", new Jobs.Condition() {
            public boolean holds() {
                return inner(list).getCount() > 0;
            }
        });
        // The short idle lets the list lay out, so getHeight below is not zero.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        scrollStarts(list);
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    static void scrollStarts(ListView list) {
        long t = SystemClock.uptimeMillis();
        int h = list.getHeight();
        // The finger goes down at three quarters of the height, moves up in 20 px steps to one
        // quarter, and lifts there. With a height of 800 that is 600 down to 200, in 21 moves.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, h * 3 / 4, 0));
        for (int y = h * 3 / 4; y >= h / 4; y -= 20) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, h / 4, 0));
    }

    static ListView list(BasePage page) {
        return ((IhpPullToRefreshListView) page.getContentView()).getRefreshableView();
    }

    static ListAdapter inner(ListView list) {
        ListAdapter a = list.getAdapter();
        // Unwraps the header adapter when the list has header or footer views; otherwise it
        // returns the adapter as is.
        return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
    }

    static View row(ListView list, int i) {
        return inner(list).getView(i, null, list);
    }

    static String title(View row) {
        return text(row, R.id.discover_list_item_title);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String text(View parent, int id) {
        TextView v = (TextView) parent.findViewById(id);
        // Null when the row has no such view, such as an advertisement row.
        return v == null ? null : v.getText().toString();
    }

    static int rowOf(ListView list, String title) {
        ListAdapter a = inner(list);
        for (int i = 0; i < a.getCount(); i++) {
            Object item = a.getItem(i);
            // Aerial rows compare their item's title. Rows with no item compare their rendered
            // title, and rows with any other item are skipped.
            if (item instanceof DiscoverItem ? title.equals(((DiscoverItem) item).getTitle()) : item == null && title.equals(title(row(list, i)))) return i;
        }
        // -1 when no row has the title, which is what await polls on.
        return -1;
    }

    static int adRow(ListView list) {
        // -1 until an advertisement is in the list.
        for (int i = 0; i < inner(list).getCount(); i++) if (inner(list).getItem(i) instanceof Advertisement) return i;
        return -1;
    }

    static void await(String what, final ListView list, final String title) {
        Jobs.waitFor(what, new Jobs.Condition() {
            public boolean holds() {
                return rowOf(list, title) >= 0;
            }
        });
    }

    @SuppressWarnings("unchecked")
    static <T extends BasePage> T page(HomeActivity home, Class<T> type) throws Exception {
        // HomeActivity holds its pages in the private mHomePage group, and reflection is the only
        // way in.
        java.lang.reflect.Field f = HomeActivity.class.getDeclaredField("mHomePage");
        f.setAccessible(true);
        return find((PageGroup) f.get(home), type);
    }

    @SuppressWarnings("unchecked")
    private static <T extends BasePage> T find(PageGroup group, Class<T> type) {
        for (BasePage p : group.getPages()) {
            if (type.isInstance(p)) return (T) p;
            // Depth-first: a page of the type wins at once, and otherwise nested groups are
            // searched in order.
            T t = p instanceof PageGroup ? find((PageGroup) p, type) : null;
            if (t != null) return t;
        }
        // null when no page in this group or below is of the type.
        return null;
    }
}
