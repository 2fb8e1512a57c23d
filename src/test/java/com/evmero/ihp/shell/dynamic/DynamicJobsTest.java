/*
 * Robolectric tests that drive the dynamic thread screens from start to finish against the fake
 * backend returned by Jobs.store(). Each test first seeds topics, users, ups or config straight
 * into that store and logs in through Jobs. It then builds activities with Robolectric and polls
 * with Jobs.waitFor until loaded rows show up. Last, it clicks views and asserts on both the
 * rendered text and the store's state. The helpers find tab pages by reflection on HomeActivity,
 * locate list rows by searching adapter views for text, and open the detail's popup action menu.
 * The store and the login persist across the steps of a single test, so the order of seeding,
 * login and screen building matters.
 */
package com.evmero.ihp.shell.dynamic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evmero.ihp.HomeActivity;
import com.evmero.ihp.IhpApp;
import com.evmero.ihp.IhpTestRunner;
import com.evmero.ihp.Jobs;
import com.evmero.ihp.R;
import com.evmero.ihp.SplashActivity;
import com.evmero.ihp.common.customview.refresh.IhpPullToRefreshListView;
import com.evmero.ihp.data.dynamic.DynamicData;
import com.evmero.ihp.framework.shell.BasePage;
import com.evmero.ihp.framework.shell.PageGroup;
import com.evmero.ihp.image.multi_image_selector.MultiImageSelectorActivity;
import com.evmero.ihp.model.dynamic.DynamicItem;
import com.evmero.ihp.shell.dynamic.all.DynamicAllPage;
import com.evmero.ihp.shell.dynamic.detail.DynamicDetailActivity;
import com.evmero.ihp.shell.dynamic.essence.DynamicEssencePage;
import com.evmero.ihp.shell.dynamic.follow.DynamicFollowPage;
import com.evmero.ihp.shell.dynamic.release.ReleaseDynamicActivity;
import com.evmero.ihp.shell.dynamic.trade.DynamicTradePage;
import com.evmero.ihp.shell.me.login.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import backend.Store;

/**
 * Every test seeds the store before it builds a screen, so the first load of that screen already
 * sees the seeded data.
 */
@RunWith(IhpTestRunner.class)
public class DynamicJobsTest {

    @Test
    public void DY1_browseAllThreads() throws Exception {
        Store.Topic t = Jobs.store().newTopic(Jobs.newUser("dy1"), "dy1 第一次航拍");
        HomeActivity home = home();
        // The topic exists before home() loads the all page, and row() polls until the loaded list
        // shows a row containing the description.
        View row = row(list(page(home, DynamicAllPage.class)), t.desc);
        assertEquals(t.desc, text(row, R.id.dynamic_item_description));
        assertEquals("dy1", text(row, R.id.dynamic_item_owner_name));
        // No images were added to this topic, so the image count view stays GONE.
        assertEquals(View.GONE, row.findViewById(R.id.dynamic_item_image_counts).getVisibility());
    }

    @Test
    public void DY2_browseEssenceThreads() throws Exception {
        Store.User owner = Jobs.newUser("dy2");
        Store.Topic picked = Jobs.store().newTopic(owner, "dy2 精华 picked");
        picked.picked = true;
        Store.Topic plain = Jobs.store().newTopic(owner, "dy2 plain");
        HomeActivity home = home();
        // The indicator children are tabs picked by index; these tests use 0 to leave a tab, 1 for
        // essence, 2 for follow and 3 for trade.
        indicators(home).getChildAt(1).performClick();
        ListView list = list(page(home, DynamicEssencePage.class));
        assertTrue(text(row(list, picked.desc), R.id.dynamic_item_description).contains(picked.desc));
        // find does not wait, but row() above already waited for the list to load, so a null here
        // means the unpicked topic was left out rather than not yet loaded.
        assertNull(find(list, plain.desc));
    }

    @Test
    public void DY3_browseThreadsOfPeopleIFollow() throws Exception {
        Store.User other = Jobs.newUser("dy3 other");
        Store.Topic t = Jobs.store().newTopic(other, "dy3 followed thread");
        HomeActivity home = home();
        indicators(home).getChildAt(2).performClick();
        // Idling lets the tab switch and its first load run before the prompt's visibility is
        // checked.
        idle();
        // Not logged in: the prompt, whose button opens the login screen.
        View prompt = home.findViewById(R.id.publish_follow_not_login);
        assertTrue(prompt.isShown());
        prompt.findViewById(R.id.go_login_btn).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        Store.User me = Jobs.login("dy3 me");
        // The following map is keyed by the followed user's id, with a timestamp as the value.
        me.following.put(other.id, System.currentTimeMillis());
        // Leaving for tab 0 and coming back re-enters the follow tab after login, so the test
        // expects the prompt to be hidden and the followed thread to be listed.
        indicators(home).getChildAt(0).performClick();
        indicators(home).getChildAt(2).performClick();
        assertFalse(prompt.isShown());
        // The follow list is reached by its view id on the home activity rather than through the
        // page() helper.
        ListView list = ((IhpPullToRefreshListView) home.findViewById(R.id.publish_follow_list)).getRefreshableView();
        assertEquals(t.desc, text(row(list, t.desc), R.id.dynamic_item_description));
    }

    @Test
    public void DY4_browseSecondHandTradeThreads() throws Exception {
        // The test expects only the description carrying the "#二手交易#" prefix to appear on the
        // trade page.
        Store.Topic trade = Jobs.store().newTopic(Jobs.newUser("dy4"), "#二手交易#dy4 出售电池");
        Store.Topic plain = Jobs.store().newTopic(Jobs.newUser("dy4b"), "dy4 not for sale");
        // Starting from the splash screen runs the flow that reads the server config; with
        // secondhand_visible left at 1 there are four indicators.
        HomeActivity home = startFromSplash();
        assertEquals(4, indicators(home).getChildCount());
        indicators(home).getChildAt(3).performClick();
        ListView list = list(page(home, DynamicTradePage.class));
        assertNotNull(row(list, trade.desc));
        assertNull(find(list, plain.desc));
    }

    @Test
    public void DY5_viewThreadWithImagesAndComments() throws Exception {
        Store.User owner = Jobs.newUser("dy5");
        Store.Topic t = Jobs.store().newTopic(owner, "dy5 two images");
        // Borrows the image list of the seeded topic with id 10202 so that this thread has images.
        t.imgs.addAll(Jobs.store().topics.get("10202").imgs);
        // The comment goes through the API as another user, so the store records it the way a real
        // post would.
        Jobs.callAs(Jobs.newUser("dy5 c"), "/api/comment_thread", "thread_id", t.id, "content", "dy5 nice");
        HomeActivity home = home();
        row(list(page(home, DynamicAllPage.class)), t.desc).performClick();
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(DynamicDetailActivity.ACTION_SHOW_DETAIL, started.getAction());
        DynamicDetailActivity detail = Robolectric.buildActivity(DynamicDetailActivity.class, started).setup().get();
        final ListView list = detailList(detail);
        // Each pass idles the main looper so the loaded data reaches the adapter, then counts only
        // rows that are not header or footer views, until exactly five are present.
        Jobs.waitFor("comments", () -> {
            idle();
            return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 5;
        });
        assertEquals(t.desc, text(row(list, t.desc), R.id.dynamic_detail_description));
        // The action bar's comment counter reflects the single comment posted above.
        assertEquals("1", text(actionBar(list), R.id.dynamic_comment_text));
        assertNotNull(row(list, "dy5 nice"));
    }

    @Test
    public void DY5_deletedThreadShowsTip() {
        Store.Topic t = Jobs.store().newTopic(Jobs.newUser("dy5d"), "dy5 gone");
        t.deleted = true;
        // The detail screen is opened directly with the thread id extra, without going through a
        // list.
        final DynamicDetailActivity detail = detail(t.id);
        Jobs.waitFor("the tip", () -> detail.findViewById(R.id.dynamic_invalid_tip).isShown());
        assertEquals(detail.getString(R.string.dynamic_detail_deleted), text(detail.getWindow().getDecorView(), R.id.dynamic_invalid_tip));
        // While the deleted tip is shown, the list container stays hidden.
        assertFalse(detail.findViewById(R.id.dynamic_detail_list_container).isShown());
    }

    @Test
    public void DY6_upAThread() throws Exception {
        final Store.Topic t = Jobs.store().newTopic(Jobs.newUser("dy6"), "dy6 up me");
        // One prior up from another user makes the counter start at "1", so the test can see it
        // rise to 2 and fall back to 1.
        t.ups.add(Jobs.newUser("dy6 fan").id);
        final Store.User me = Jobs.login("dy6 me");
        HomeActivity home = home();
        ListView list = list(page(home, DynamicAllPage.class));
        final View row = row(list, t.desc);
        // The DynamicItem behind the row is taken from the adapter so that waitFor can poll its
        // followed flag instead of the view.
        final DynamicItem item = (DynamicItem) list.getAdapter().getItem(position(list, t.desc));
        assertEquals("1", text(row, R.id.dynamic_follow_text));
        row.findViewById(R.id.dynamic_follow_layout).performClick();
        Jobs.waitFor("the up", item::isFollowed);
        // The store's ups set is the server side of the same change checked on the item.
        assertTrue(t.ups.contains(me.id));
        assertEquals("2", text(row, R.id.dynamic_follow_text));
        assertTrue(row.findViewById(R.id.dynamic_follow_layout).isSelected());

        // A second tap takes the up back.
        row.findViewById(R.id.dynamic_follow_layout).performClick();
        // Waits until the item's followed flag clears, then checks that the store, the counter and
        // the selected state all went back.
        Jobs.waitFor("the up taken back", () -> !item.isFollowed());
        assertFalse(t.ups.contains(me.id));
        assertEquals("1", text(row, R.id.dynamic_follow_text));
        assertFalse(row.findViewById(R.id.dynamic_follow_layout).isSelected());
    }

    @Test
    public void DY7_commentOnAThreadAndReply() throws Exception {
        Store.User other = Jobs.newUser("dy7 other");
        final Store.Topic t = Jobs.store().newTopic(Jobs.newUser("dy7"), "dy7 comment me");
        Jobs.callAs(other, "/api/comment_thread", "thread_id", t.id, "content", "dy7 first");
        Jobs.login("dy7 me");
        final DynamicDetailActivity detail = detail(t.id);
        final ListView list = detailList(detail);
        row(list, "dy7 first");
        // Tapping the comment area of the action bar opens the comment editor on the detail
        // screen.
        actionBar(list).findViewById(R.id.dynamic_comment_layout).performClick();
        View editor = detail.findViewById(R.id.comment_eidtor);
        assertTrue(editor.isShown());
        // An empty comment cannot be sent.
        assertFalse(editor.findViewById(R.id.comment_send).isEnabled());
        ((EditText) editor.findViewById(R.id.comment_edit)).setText("dy7 mine");
        editor.findViewById(R.id.comment_send).performClick();
        // The store's comment count reaching 2 shows the send reached the backend before the list
        // and toast are checked.
        Jobs.waitFor("the comment", () -> t.comments.size() == 2);
        assertNotNull(row(list, "dy7 mine"));
        assertEquals(detail.getString(R.string.comment_send_success), ShadowToast.getTextOfLatestToast());
        assertEquals("2", text(actionBar(list), R.id.dynamic_comment_text));

        // A tap on the other user's comment replies to it.
        int pos = position(list, "dy7 first");
        // The id passed to performItemClick equals the position, and the view is a freshly built
        // one for that position.
        list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
        ((EditText) editor.findViewById(R.id.comment_edit)).setText("dy7 reply");
        editor.findViewById(R.id.comment_send).performClick();
        Jobs.waitFor("the reply", () -> t.comments.size() == 3);
        // The assertions read index 0 as the reply just sent, so the store keeps its newest
        // comment first, and replyTo holds the id of the replied-to user.
        assertEquals(other.id, t.comments.get(0).replyTo);
        assertEquals("dy7 reply", t.comments.get(0).content);
    }

    @Test
    public void DY8_releaseAThreadWithImagesAndATag() throws Exception {
        Store.User me = Jobs.login("dy8 me");
        HomeActivity home = home();
        // The release intent is kept so the same intent can be handed back to home as a result
        // later.
        home.findViewById(R.id.release_btn).performClick();
        Intent started = shadowOf(home).getNextStartedActivity();
        ReleaseDynamicActivity release = Robolectric.buildActivity(ReleaseDynamicActivity.class, started).setup().get();
        final View releaseBtn = release.findViewById(R.id.title_bar_confirm);
        // Confirm starts disabled while nothing has been entered.
        assertFalse(releaseBtn.isEnabled());

        ((EditText) release.findViewById(R.id.dynamic_edit)).setText("dy8 电池一对");
        release.findViewById(R.id.release_dynamic_append_tag).performClick();
        // The tag picker is the latest dialog; clicking its "二手交易" entry prefixes the text, as the
        // next assertion checks.
        clickText((ViewGroup) org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), "二手交易");
        assertEquals("#二手交易#dy8 电池一对", text(release.getWindow().getDecorView(), R.id.dynamic_edit));

        release.findViewById(R.id.release_dynamic_append_image).performClick();
        Intent pick = shadowOf(release).getNextStartedActivity();
        assertEquals(MultiImageSelectorActivity.class.getName(), pick.getComponent().getClassName());
        ArrayList<String> paths = new ArrayList<String>();
        // jpeg() writes a real JPEG into the cache dir, so the upload has a readable file.
        paths.add(jpeg(release));
        // Delivers the picked paths under the "select_result" extra, standing in for the image
        // selector returning.
        shadowOf(release).receiveResult(pick, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", paths));
        // Right after the pick, confirm stays disabled until the upload finishes and enables it.
        assertFalse(releaseBtn.isEnabled());
        Jobs.waitFor("the upload", releaseBtn::isEnabled);
        releaseBtn.performClick();
        Jobs.waitFor("the release", release::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(release).getResultCode());
        assertEquals(release.getString(R.string.upload_success), ShadowToast.getTextOfLatestToast());
        // newest() returns the last topic of this user in the store's iteration order.
        Store.Topic t = newest(me);
        assertEquals("#二手交易#dy8 电池一对", t.desc);
        assertEquals(1, t.imgs.size());

        // The all page reloads and shows it.
        shadowOf(home).receiveResult(started, Activity.RESULT_OK, null);
        assertNotNull(row(list(page(home, DynamicAllPage.class)), t.desc));
    }

    @Test
    public void DY9_editMyOwnThread() throws Exception {
        Store.User me = Jobs.login("dy9 me");
        final Store.Topic t = Jobs.store().newTopic(me, "dy9 before");
        // One image borrowed from the seeded topic with id 10201 gives the thread a single image
        // that must survive the edit.
        t.imgs.add(Jobs.store().topics.get("10201").imgs.get(0));
        DynamicDetailActivity detail = detail(t.id);
        row(detailList(detail), t.desc);
        // menu() opens the action popup and clicks the item labelled "edit", which starts the edit
        // screen.
        menu(detail, R.string.edit);
        Intent started = shadowOf(detail).getNextStartedActivity();
        ReleaseDynamicActivity edit = Robolectric.buildActivity(ReleaseDynamicActivity.class, started).setup().get();
        EditText text = (EditText) edit.findViewById(R.id.dynamic_edit);
        assertEquals("dy9 before", text.getText().toString());
        text.setText("dy9 after");
        edit.findViewById(R.id.title_bar_confirm).performClick();
        Jobs.waitFor("the edit", edit::isFinishing);
        assertEquals("dy9 after", t.desc);
        assertEquals(1, t.imgs.size());
        assertEquals(edit.getString(R.string.modify_success), ShadowToast.getTextOfLatestToast());

        // The request log size is noted so that only requests made after the result is delivered
        // are searched.
        int before = Jobs.store().requests().size();
        shadowOf(detail).receiveResult(started, Activity.RESULT_OK, null);
        assertNotNull(row(detailList(detail), "dy9 after"));
        // Returning RESULT_OK to the detail screen must trigger a fresh GET /api/thread_detail,
        // which is why the new text appears.
        assertTrue(Jobs.store().requests().subList(before, Jobs.store().requests().size()).contains("GET /api/thread_detail"));
    }

    @Test
    public void editingAThreadOfNineImagesFreesTheSlotOfARemovedOne() throws Exception {
        Store.User me = Jobs.login("dy9 full");
        Store.Topic t = Jobs.store().newTopic(me, "dy9 nine");
        for (int i = 0; i < 9; i++) t.imgs.add(Jobs.store().topics.get("10201").imgs.get(0));
        DynamicDetailActivity detail = detail(t.id);
        row(detailList(detail), t.desc);
        menu(detail, R.string.edit);
        ReleaseDynamicActivity edit = Robolectric.buildActivity(ReleaseDynamicActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
        View add = edit.findViewById(R.id.release_dynamic_image_add);
        assertEquals(View.GONE, add.getVisibility());
        ((ViewGroup) edit.findViewById(R.id.release_dynamic_image_grid)).getChildAt(0).findViewById(R.id.dynamic_image_item_remove).performClick();
        assertEquals(View.VISIBLE, add.getVisibility());
        edit.findViewById(R.id.release_dynamic_append_image).performClick();
        // A max_select_count of 1 is the single free slot left by eight remaining images.
        assertEquals(1, shadowOf(edit).getNextStartedActivity().getIntExtra("max_select_count", 0));
    }

    @Test
    public void DY10_deleteMyOwnThread() throws Exception {
        Store.User me = Jobs.login("dy10 me");
        final Store.Topic t = Jobs.store().newTopic(me, "dy10 delete me");
        final DynamicDetailActivity detail = detail(t.id);
        row(detailList(detail), t.desc);
        menu(detail, R.string.delete);
        Jobs.waitFor("the delete", detail::isFinishing);
        assertTrue(t.deleted);
        assertEquals(detail.getString(R.string.delete_success), ShadowToast.getTextOfLatestToast());
    }

    // ---- rules

    @Test
    public void menuOfAnotherUsersThreadOnlyReports() throws Exception {
        Store.Topic t = Jobs.store().newTopic(Jobs.newUser("dyr"), "dyr not mine");
        Jobs.login("dyr me");
        DynamicDetailActivity detail = detail(t.id);
        row(detailList(detail), t.desc);
        detail.findViewById(R.id.dynamic_action_window_btn).performClick();
        // The 600 ms idle gives the popup time to be shown before it is read from the application
        // shadow.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        ViewGroup items = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // For a thread owned by someone else, the popup holds exactly one item, the report entry.
        assertEquals(1, items.getChildCount());
        assertEquals(detail.getString(R.string.report), ((TextView) items.getChildAt(0)).getText().toString());
    }

    @Test
    public void upNeedsLoginAndAlreadyUpOnlySetsTheFlag() throws Exception {
        Store.Topic t = Jobs.store().newTopic(Jobs.newUser("dyu"), "dyu up twice");
        HomeActivity home = home();
        ListView list = list(page(home, DynamicAllPage.class));
        final View row = row(list, t.desc);
        // Logged out, the up tap starts the login screen instead and leaves the bar unselected.
        row.findViewById(R.id.dynamic_follow_layout).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertFalse(row.findViewById(R.id.dynamic_follow_layout).isSelected());

        // The server already holds my up (made elsewhere): code 2 marks it upped, the count stays.
        Store.User me = Jobs.login("dyu me");
        // The up is written straight into the store, so the server already holds it when the tap
        // arrives.
        t.ups.add(me.id);
        row.findViewById(R.id.dynamic_follow_layout).performClick();
        final String up = row.getContext().getString(R.string.up);
        // The counter text becomes the "up" string rather than a number; the test waits for
        // exactly that label.
        Jobs.waitFor("the reply", () -> up.equals(text(row, R.id.dynamic_follow_text)));
        assertTrue(row.findViewById(R.id.dynamic_follow_layout).isSelected());
        // The store still holds a single up, so the repeat tap added no duplicate.
        assertEquals(1, t.ups.size());
    }

    @Test
    public void upInTheDetailMovesBothBars() throws Exception {
        final Store.Topic t = Jobs.store().newTopic(Jobs.newUser("dyd"), "dyd up in detail");
        final Store.User me = Jobs.login("dyd me");
        DynamicDetailActivity detail = detail(t.id);
        ListView list = detailList(detail);
        row(list, t.desc);
        final DynamicActionBar inList = actionBar(list);
        // The pinned bar sits outside the list, found by its own id; both bars must show the same
        // state.
        DynamicActionBar pinned = (DynamicActionBar) detail.findViewById(R.id.dynamic_fake_action_bar);
        inList.findViewById(R.id.dynamic_follow_layout).performClick();
        Jobs.waitFor("the up", () -> t.ups.contains(me.id));
        // The sleep and the idle give the bars' updates time to run on the main looper after the
        // store change is seen, before both bars are checked.
        Thread.sleep(300);
        idle();
        for (DynamicActionBar bar : new DynamicActionBar[]{inList, pinned}) {
            assertTrue(bar.isFollowed());
            assertEquals("1", text(bar, R.id.dynamic_follow_text));
        }
    }

    @Test
    public void followingAThreadsOwnerInItsDetailReachesTheCachedList() throws Exception {
        Store.Topic t = Jobs.store().newTopic(Jobs.newUser("dyo"), "dyo follow my owner");
        Jobs.login("dyo me");
        HomeActivity home = home();
        ListView list = list(page(home, DynamicAllPage.class));
        row(list, t.desc).performClick();
        final DynamicItem item = (DynamicItem) list.getAdapter().getItem(position(list, t.desc));
        DynamicDetailActivity detail = Robolectric.buildActivity(DynamicDetailActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        // Follows the owner from the thread row on the detail screen, while the item from the home
        // list is kept to observe the change.
        row(detailList(detail), t.desc).findViewById(R.id.publish_item_owner_follow).performClick();
        Jobs.waitFor("the follow", () -> item.getOwner().isFollowing());
        // A fresh DynamicData over the same JSON SQLite table, followed by loadCache, reads back
        // what was persisted rather than the in-memory list.
        DynamicData stored = new DynamicData(IhpApp.getInstance().getDataManager().getDynamicManager().getDynamicData().getJsonSqliteTable());
        stored.loadCache();
        assertTrue(stored.getData().stream().anyMatch(cached -> cached.getId().equals(t.id) && cached.getOwner().isFollowing()));
    }

    @Test
    public void tradePageOnlyWhenTheServerShowsSecondHand() throws Exception {
        // With secondhand_visible at 0 only three indicators appear; the finally block restores 1
        // so later tests still see the trade tab.
        Jobs.store().setConfig("secondhand_visible", 0);
        try {
            assertEquals(3, indicators(startFromSplash()).getChildCount());
        } finally {
            Jobs.store().setConfig("secondhand_visible", 1);
        }
    }

    // ---- helpers

    private static void idle() {
        // Runs main-looper work due within the next 100 ms, so posted callbacks and loaded results
        // are processed.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }

    private static HomeActivity home() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ((ViewGroup) home.findViewById(R.id.home_bottom_switch)).getChildAt(1).performClick();
        idle();
        return home;
    }

    private static HomeActivity startFromSplash() {
        final ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        // A one-element array lets the polling lambda hand the started intent back out.
        final Intent[] next = new Intent[1];
        Jobs.waitFor("the home screen", () -> {
            idle();
            next[0] = shadowOf(splash.get()).getNextStartedActivity();
            return next[0] != null;
        });
        // The splash is paused before home is built from the intent it started.
        splash.pause();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next[0]).setup().get();
        ((ViewGroup) home.findViewById(R.id.home_bottom_switch)).getChildAt(1).performClick();
        idle();
        return home;
    }

    private static ViewGroup indicators(HomeActivity home) {
        return (ViewGroup) home.findViewById(R.id.dynamic_indicator_layout);
    }

    @SuppressWarnings("unchecked")
    private static <T extends BasePage> T page(HomeActivity home, Class<T> type) throws Exception {
        // Reads the private mHomePage field by reflection and searches only the pages nested one
        // level down inside PageGroups, returning the first of the given type or null.
        java.lang.reflect.Field f = HomeActivity.class.getDeclaredField("mHomePage");
        f.setAccessible(true);
        for (BasePage p : ((PageGroup) f.get(home)).getPages()) {
            if (p instanceof PageGroup) {
                for (BasePage q : ((PageGroup) p).getPages()) if (type.isInstance(q)) return (T) q;
            }
        }
        return null;
    }

    private static ListView list(BasePage page) {
        // A page's content view is the pull-to-refresh wrapper; the inner ListView is what holds
        // the adapter.
        return ((IhpPullToRefreshListView) page.getContentView()).getRefreshableView();
    }

    private static DynamicDetailActivity detail(String id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DynamicDetailActivity.class)
                .putExtra(DynamicDetailActivity.INTENT_DYNAMIC_ID, id);
        return Robolectric.buildActivity(DynamicDetailActivity.class, intent).setup().get();
    }

    private static ListView detailList(DynamicDetailActivity detail) {
        return ((IhpPullToRefreshListView) detail.findViewById(R.id.dynamic_detail_list)).getRefreshableView();
    }

    private static DynamicActionBar actionBar(ListView list) {
        // Returns the first adapter view that is a DynamicActionBar, built fresh with a null
        // convertView, or null if there is none.
        Adapter a = list.getAdapter();
        for (int i = 0; i < a.getCount(); i++) {
            View v = a.getView(i, null, list);
            if (v instanceof DynamicActionBar) return (DynamicActionBar) v;
        }
        return null;
    }

    /** Opens the detail's action menu and clicks the item with this text. */
    private static void menu(DynamicDetailActivity detail, int textId) {
        detail.findViewById(R.id.dynamic_action_window_btn).performClick();
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        clickText((ViewGroup) popup.getContentView(), detail.getString(textId));
        idle();
    }

    /** The row (as the list would show it) holding this text, once it has loaded. */
    private static View row(final ListView list, final String text) {
        // Each poll idles the looper first, so data that loaded in between gets rendered into the
        // adapter.
        Jobs.waitFor("a row with " + text, () -> {
            idle();
            return find(list, text) != null;
        });
        // find builds a new view again, so the returned row is not the instance seen during the
        // poll.
        return find(list, text);
    }

    private static View find(ListView list, String text) {
        int pos = position(list, text);
        // getView with a null convertView builds a new view each call; -1 maps to null.
        return pos < 0 ? null : list.getAdapter().getView(pos, null, list);
    }

    private static int position(ListView list, String text) {
        Adapter a = list.getAdapter();
        // A null adapter gives -1; the first row whose views contain the text as a substring wins.
        for (int i = 0; a != null && i < a.getCount(); i++) {
            View v = a.getView(i, null, list);
            if (v != null && contains(v, text)) return i;
        }
        return -1;
    }

    private static boolean contains(View v, String text) {
        // Matches any TextView in the subtree whose text contains the given string, searching
        // children depth first.
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) return true;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (contains(((ViewGroup) v).getChildAt(i), text)) return true;
        }
        return false;
    }

    /**
     * Clicks the first direct child TextView whose whole text equals the string; otherwise it
     * descends into the first group that contains the string as a substring, and it throws if
     * nothing matches at the current level.
     */
    private static void clickText(ViewGroup root, String text) {
        for (int i = 0; i < root.getChildCount(); i++) {
            View v = root.getChildAt(i);
            if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
                v.performClick();
                return;
            }
            if (v instanceof ViewGroup && contains(v, text)) {
                clickText((ViewGroup) v, text);
                return;
            }
        }
        throw new AssertionError("nothing shows " + text);
    }

    private static String text(View root, int id) {
        // A missing id or a view that is not a TextView fails with an exception rather than
        // returning null.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String jpeg(Activity activity) throws Exception {
        // Writes a 64 by 48 bitmap as a JPEG at quality 90 to dy8.jpg in the cache dir, replacing
        // the file on each call.
        File f = new File(activity.getCacheDir(), "dy8.jpg");
        FileOutputStream out = new FileOutputStream(f);
        android.graphics.Bitmap.createBitmap(64, 48, android.graphics.Bitmap.Config.ARGB_8888)
                .compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        return f.getPath();
    }

    private static Store.Topic newest(Store.User owner) {
        Store.Topic last = null;
        // Keeps the last matching topic in the store's iteration order, or null if the user owns
        // none.
        for (Store.Topic t : Jobs.store().topics.values()) if (t.owner.equals(owner.id)) last = t;
        return last;
    }
}
