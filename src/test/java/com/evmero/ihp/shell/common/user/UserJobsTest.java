/*
 * Exercises the user profile page, the settings screen opened from it, following and unfollowing,
 * and the follower and following lists. Data is seeded straight into Store.User fields, such as
 * the following map, nickname and gender. Results are read back from the Store after the app's
 * requests. openPage is the usual entry: it launches UserInfoActivity with a user id and waits
 * until the name shows. List contents are checked through rows(), which renders each adapter row
 * off screen. Clicks that must reach a laid-out row go through childStartingWith, which scrolls
 * the row into view and polls the list's children, and tapped, which finds the clickable view
 * inside it. touchMode runs before every test.
 */
package com.evmero.ihp.shell.common.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evmero.ihp.HomeActivity;
import com.evmero.ihp.IhpApp;
import com.evmero.ihp.IhpTestRunner;
import com.evmero.ihp.Jobs;
import com.evmero.ihp.R;
import com.evmero.ihp.common.customview.refresh.IhpPullToRefreshListView;
import com.evmero.ihp.shell.common.user.follow.UserFollowDetailActivity;
import com.evmero.ihp.shell.common.user.settings.AvatarDetailDialog;
import com.evmero.ihp.shell.common.user.settings.UserSettingsActivity;
import com.evmero.ihp.shell.me.login.LoginActivity;
import com.evmero.ihp.shell.me.user.MyFollowingDetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import backend.Store;

@RunWith(IhpTestRunner.class)
public class UserJobsTest {

    @Before
    public void touchMode() {
        // a finger on the screen: lists select no row (else the header row's tab buttons all show as selected)
        ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
    }

    @Test
    public void US1_anotherUsersPage() {
        Store.User bob = Jobs.newUser("bob us1");
        Store.User fan = Jobs.newUser("fan us1");
        // The value stored per followed id orders the follow lists; here fan follows bob, giving
        // bob 0 following and 1 follower.
        fan.following.put(bob.id, 1L);
        Jobs.store().newPub(bob, "bob's lake us1");
        Jobs.store().newTopic(bob, "bob's thread us1");
        UserInfoActivity page = openPage(bob);
        assertEquals("bob us1", text(page, R.id.user_name));
        assertEquals("关注 0", text(page, R.id.following_count));
        assertEquals("粉丝 1", text(page, R.id.followers_count));
        // The chat entry shows on another user's page;
        // myOwnPageHasNoChatNorFollowAndMyProfileIsEditable checks that it is hidden on one's own.
        assertEquals(View.VISIBLE, page.findViewById(R.id.user_page_chat_layout).getVisibility());
        // The aerials tab is shown first, so its rows must hold bob's aerial before any tab is
        // tapped.
        Jobs.waitFor("aerials", () -> rows(list(page)).toString().contains("bob's lake us1"));

        // The threads button switches the same list to bob's threads.
        page.findViewById(R.id.user_dynamics_btn).performClick();
        Jobs.waitFor("threads", () -> rows(list(page)).toString().contains("bob's thread us1"));
    }

    @Test
    public void pullReloadsTheProfileAndTheShownTab() {
        final Store.User bob = Jobs.newUser("bob pull");
        final UserInfoActivity page = openPage(bob);
        // A user with no aerials gets the empty-tab tip as the only row.
        Jobs.waitFor("empty tab", () -> rows(list(page)).contains("还没有发布航拍作品"));
        // The change is made on the server only, so the page can show it only after a reload.
        bob.nickname = "bob pulled";
        Jobs.store().newPub(bob, "new lake pull");
        ((IhpPullToRefreshListView) page.findViewById(R.id.user_page_list)).setRefreshing(true);
        // Idling the main looper lets the refresh that setRefreshing starts run.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // The wait passes only once both the profile header and the shown tab have been reloaded.
        Jobs.waitFor("reload", () -> "bob pulled".equals(text(page, R.id.user_name))
                && rows(list(page)).toString().contains("new lake pull"));
    }

    @Test
    public void US2_profileDetails() {
        Store.User bob = Jobs.newUser("bob us2");
        bob.gender = "F";
        // The district is pipe-separated, and the settings screen must show its city part.
        bob.location = "浙江|杭州|西湖区";
        bob.drone = "Solo";
        UserInfoActivity page = openPage(bob);
        page.findViewById(R.id.user_info_profiles).performClick();
        Intent started = shadowOf(page).getNextStartedActivity();
        Activity settings = Robolectric.buildActivity(UserSettingsActivity.class, started).setup().get();
        assertEquals("bob us2", text(settings, R.id.user_settings_name_text));
        assertEquals("女", text(settings, R.id.user_settings_gender_text));
        assertTrue(text(settings, R.id.user_settings_district_text).contains("杭州"));
        assertEquals("Solo", text(settings, R.id.user_settings_drone_text));
        // Another user's profile is read-only: the name cannot be edited, and the phone and logout
        // rows are hidden.
        assertFalse(settings.findViewById(R.id.user_settings_name_layout).isClickable());
        assertEquals(View.GONE, settings.findViewById(R.id.user_settings_phone_layout).getVisibility());
        assertEquals(View.GONE, settings.findViewById(R.id.user_settings_logout).getVisibility());
    }

    @Test
    public void US3_avatarLarge() {
        Store.User bob = Jobs.newUser("bob us3");
        // The avatar is copied from a seeded user, so the page has a real image to enlarge.
        bob.avatar = Jobs.store().userByMobile("13800000002").avatar;
        UserInfoActivity page = openPage(bob);
        page.findViewById(R.id.user_avatar).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof AvatarDetailDialog);
        assertTrue(dialog.isShowing());
    }

    @Test
    public void US3_noAvatarOpensNothing() {
        UserInfoActivity page = openPage(Jobs.newUser("plain us3"));
        page.findViewById(R.id.user_avatar).performClick();
        // With no avatar the click opens no dialog, or at least not the large-avatar one.
        assertFalse(ShadowDialog.getLatestDialog() instanceof AvatarDetailDialog);
    }

    @Test
    public void US4_followAndUnfollow() {
        final Store.User me = Jobs.login("me us4");
        final Store.User bob = Jobs.newUser("bob us4");
        UserInfoActivity page = openPage(bob);
        ImageView follow = (ImageView) page.findViewById(R.id.user_info_follow);
        // The drawable's resource id tells which icon is shown: follow or following.
        assertEquals(R.drawable.user_info_follow, shadowOf(follow.getDrawable()).getCreatedFromResId());
        follow.performClick();
        Jobs.waitFor("follow", () -> me.following.containsKey(bob.id));
        // The Store changes as soon as the server handles the request, before the app has taken in
        // the reply, so settle() waits for the icon to update.
        settle();
        assertEquals(R.drawable.user_info_following, shadowOf(follow.getDrawable()).getCreatedFromResId());

        // A second click on a followed user unfollows.
        follow.performClick();
        Jobs.waitFor("unfollow", () -> !me.following.containsKey(bob.id));
        assertEquals(R.drawable.user_info_follow, shadowOf(follow.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void US4_followWithoutLoginOpensLogin() {
        UserInfoActivity page = openPage(Jobs.newUser("bob us4b"));
        page.findViewById(R.id.user_info_follow).performClick();
        // Without a login, following is refused and the login screen opens in its place.
        assertEquals(LoginActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void US5_followingAndFollowers() {
        Store.User bob = Jobs.newUser("bob us5");
        // Values 1 and 2 set the order: cid's larger value puts cid first in bob's follower list.
        Jobs.newUser("ann us5").following.put(bob.id, 1L);
        Jobs.newUser("cid us5").following.put(bob.id, 2L);
        UserInfoActivity page = openPage(bob);
        page.findViewById(R.id.followers_count).performClick();
        final Activity followers = Robolectric.buildActivity(UserFollowDetailActivity.class,
                shadowOf(page).getNextStartedActivity()).setup().get();
        Jobs.waitFor("followers", () -> rows(followList(followers)).size() == 2);
        // Row texts are joined with '|', so the name is followed by the aerial and thread counts.
        assertTrue(rows(followList(followers)).get(0).startsWith("cid us5|航拍 0|动态 0"));
        assertTrue(rows(followList(followers)).get(1).startsWith("ann us5"));

        // The clickable part of ann's laid-out row opens her page.
        tapped(childStartingWith(followList(followers), "ann us5")).performClick();
        UserInfoActivity ann = Robolectric.buildActivity(UserInfoActivity.class,
                shadowOf(followers).getNextStartedActivity()).setup().get();
        // Ann's following count opens her following list, which must hold bob alone.
        ann.findViewById(R.id.following_count).performClick();
        final Activity following = Robolectric.buildActivity(UserFollowDetailActivity.class,
                shadowOf(ann).getNextStartedActivity()).setup().get();
        Jobs.waitFor("following", () -> rows(followList(following)).size() == 1);
        assertTrue(rows(followList(following)).get(0).startsWith("bob us5"));
    }

    @Test
    public void emptyFollowListsGetTheirOwnTips() {
        Intent intent = new Intent(IhpApp.getInstance(), UserFollowDetailActivity.class)
                .putExtra("user_id", Jobs.newUser("lonely us5").id).putExtra("follow_type", 1);
        final Activity followers = Robolectric.buildActivity(UserFollowDetailActivity.class, intent).setup().get();
        Jobs.waitFor("followers", () -> rows(followList(followers)).equals(Arrays.asList("TA还没有粉丝")));
        // The same intent is reused, with only follow_type changed.
        final Activity following = Robolectric.buildActivity(UserFollowDetailActivity.class, intent.putExtra("follow_type", 0)).setup().get();
        Jobs.waitFor("following", () -> rows(followList(following)).equals(Arrays.asList("TA还没有关注任何人")));
    }

    @Test
    public void US6_myFollowingWithRecommended() {
        final Store.User me = Jobs.login("me us6");
        Store.User bob = Jobs.newUser("bob us6");
        me.following.put(bob.id, 1L);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ((ViewGroup) home.findViewById(R.id.home_bottom_switch)).getChildAt(4).performClick();
        home.findViewById(R.id.following_count).performClick();
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(MyFollowingDetailActivity.class.getName(), started.getComponent().getClassName());
        Activity mine = Robolectric.buildActivity(MyFollowingDetailActivity.class, started).setup().get();
        // Eight rows: a recommendation label, five recommended users, the following label and bob.
        Jobs.waitFor("following", () -> rows(followList(mine)).size() == 8);
        List<String> rows = rows(followList(mine));
        assertEquals("推荐关注", rows.get(0));
        // The seeded official account leads the recommendations.
        assertTrue(rows.get(1).startsWith(Jobs.store().users.get("10001").nickname));
        assertEquals("我的关注", rows.get(6));
        assertTrue(rows.get(7).startsWith("bob us6"));
    }

    @Test
    public void listRowsFollowUnfollowAndSpareTheOfficialAccount() {
        final Store.User me = Jobs.login("me rows");
        final Store.User bob = Jobs.newUser("bob rows");
        me.following.put(bob.id, 1L);
        final Activity mine = Robolectric.buildActivity(MyFollowingDetailActivity.class).setup().get();
        Jobs.waitFor("following", () -> rows(followList(mine)).size() == 8);
        ListView list = followList(mine);
        // The official account's row has no follow button.
        assertEquals(View.GONE, childStartingWith(list, Jobs.store().users.get("10001").nickname).findViewById(R.id.user_item_follow).getVisibility());

        // Row 2 is the second recommended user; following it makes two followed users in all.
        childStartingWith(list, rows(list).get(2)).findViewById(R.id.user_item_follow).performClick();
        Jobs.waitFor("follow", () -> me.following.size() == 2);

        View bobRow = childStartingWith(list, "bob rows");
        // A long press on bob's row brings out its unfollow button.
        assertTrue(tapped(bobRow).performLongClick());
        bobRow.findViewById(R.id.user_item_unfollow).performClick();
        Jobs.waitFor("unfollow", () -> !me.following.containsKey(bob.id));
    }

    @Test
    public void alreadyFollowedOnTheServerCountsAsFollowed() {
        final Store.User me = Jobs.login("me twice");
        final Store.User bob = Jobs.newUser("bob twice");
        UserInfoActivity page = openPage(bob);
        // The follow is added on the server after the page loaded, so the page still shows the
        // follow icon.
        me.following.put(bob.id, 1L);
        ImageView follow = (ImageView) page.findViewById(R.id.user_info_follow);
        follow.performClick();
        // The server answers that bob is already followed, and the app must then show the
        // following icon rather than an error state.
        settle();
        assertEquals(R.drawable.user_info_following, shadowOf(follow.getDrawable()).getCreatedFromResId());
        follow.performClick();
        Jobs.waitFor("unfollow", () -> !me.following.containsKey(bob.id));
    }

    @Test
    public void myOwnPageHasNoChatNorFollowAndMyProfileIsEditable() {
        Store.User me = Jobs.login("me own");
        // Viewing one's own page: chat and follow are hidden, and the settings are editable.
        UserInfoActivity page = openPage(me);
        assertEquals(View.GONE, page.findViewById(R.id.user_page_chat_layout).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.user_info_follow).getVisibility());
        page.findViewById(R.id.user_info_profiles).performClick();
        Activity settings = Robolectric.buildActivity(UserSettingsActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
        assertTrue(settings.findViewById(R.id.user_settings_name_layout).isClickable());
        assertEquals(View.VISIBLE, settings.findViewById(R.id.user_settings_phone_layout).getVisibility());
        assertEquals(View.VISIBLE, settings.findViewById(R.id.user_settings_logout).getVisibility());
    }

    @Test
    public void myFollowingWithoutLoginAsksToLogIn() {
        Activity mine = Robolectric.buildActivity(MyFollowingDetailActivity.class).setup().get();
        // Opening my following list without a login starts the login screen.
        assertEquals(LoginActivity.class.getName(), shadowOf(mine).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pageWithoutAUserCloses() {
        // Without a user id extra the page finishes at once.
        assertTrue(Robolectric.buildActivity(UserInfoActivity.class).setup().get().isFinishing());
    }

    // ---- helpers

    /** The view a finger on this row reaches: the first one, outermost first, that handles clicks. */
    private static View tapped(View v) {
        // A view with a click listener, or a leaf, is the answer itself. Otherwise its children
        // are searched in order, and the first one whose result handles clicks wins.
        if (v.hasOnClickListeners() || !(v instanceof ViewGroup)) return v;
        for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            View t = tapped(((ViewGroup) v).getChildAt(i));
            if (t.hasOnClickListeners()) return t;
        }
        // Nothing inside handles clicks, so the row itself is returned.
        return v;
    }

    /** The row on screen whose texts begin with the given text. */
    private static View childStartingWith(final ListView list, final String text) {
        List<String> rows = rows(list);
        // Selection positions count header views, hence the offset. When several rows match, the
        // last one's selection wins.
        for (int i = 0; i < rows.size(); i++) if (rows.get(i).startsWith(text)) list.setSelection(i + list.getHeaderViewsCount());
        final View[] found = new View[1];
        // The scroll is laid out later, so the on-screen children are polled until one starts with
        // the text; the last such child is kept.
        Jobs.waitFor("row " + text, () -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                if (Jobs.text(list.getChildAt(i)).startsWith(text)) found[0] = list.getChildAt(i);
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Lets the app take in the reply whose effect the server already shows. */
    private static void settle() {
        // Passes only after half a second of wall-clock time, spent polling through Jobs.waitFor.
        final long end = System.currentTimeMillis() + 500;
        Jobs.waitFor("the reply", () -> System.currentTimeMillis() > end);
    }

    private static UserInfoActivity openPage(Store.User user) {
        Intent intent = new Intent(IhpApp.getInstance(), UserInfoActivity.class).putExtra(UserInfoActivity.INTENT_USER_ID, user.id);
        final UserInfoActivity page = Robolectric.buildActivity(UserInfoActivity.class, intent).setup().get();
        // The name is empty until the profile reply has arrived.
        Jobs.waitFor("profile", () -> text(page, R.id.user_name).length() > 0);
        return page;
    }

    private static String text(Activity activity, int id) {
        View v = activity.findViewById(id);
        // Profile views such as the counts may sit in the page list's header, not in the
        // activity's own layout.
        if (v == null) v = list(activity).findViewById(id);
        return ((TextView) v).getText().toString();
    }

    private static ListView list(Activity activity) {
        return ((IhpPullToRefreshListView) activity.findViewById(R.id.user_page_list)).getRefreshableView();
    }

    private static ListView followList(Activity activity) {
        return ((IhpPullToRefreshListView) activity.findViewById(R.id.user_follow_list)).getRefreshableView();
    }

    /** What each row of the list's own adapter shows: joined texts of its visible text views. */
    private static List<String> rows(ListView list) {
        ListAdapter a = list.getAdapter();
        // The header wrapper is present only when the list has header or footer views.
        if (a instanceof android.widget.HeaderViewListAdapter) a = ((android.widget.HeaderViewListAdapter) a).getWrappedAdapter();
        List<String> r = new ArrayList<String>();
        for (int i = 0; i < a.getCount(); i++) r.add(Jobs.text(a.getView(i, null, list)));
        return r;
    }
}
