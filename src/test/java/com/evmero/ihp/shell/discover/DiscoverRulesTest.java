/*
 * Robolectric tests of edge rules on the discover screens, run against the in-process backend
 * Store reached through Jobs.store(). Each test sets up server state (a pub's flags, its likes,
 * the logged-in user's token), opens an activity, acts on its views and then polls with
 * Jobs.waitFor until the UI shows the server's answer. Store fields are only changed inside
 * synchronized (Jobs.store()). The three private helpers wrap the waits that repeat: the
 * invalid-aerial tip, the like count and the latest toast.
 */
package com.evmero.ihp.shell.discover;

import static com.evmero.ihp.shell.discover.DiscoverJobsTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evmero.ihp.HomeActivity;
import com.evmero.ihp.IhpApp;
import com.evmero.ihp.IhpTestRunner;
import com.evmero.ihp.Jobs;
import com.evmero.ihp.R;
import com.evmero.ihp.common.customview.refresh.IhpPullToRefreshListView;
import com.evmero.ihp.data.me.UserData;
import com.evmero.ihp.shell.discover.detail.DiscoverDetailActivity;
import com.evmero.ihp.shell.discover.follow.DiscoverFollowPage;
import com.evmero.ihp.shell.me.login.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Scanner;
import java.util.concurrent.TimeUnit;

import backend.Store;

@RunWith(IhpTestRunner.class)
public class DiscoverRulesTest {

    @Test
    public void detailTellsWhyAnAerialIsGoneAndClosesWithoutOne() {
        // Both pubs start out identical. Only the flag set below tells them apart, so each tip
        // check covers exactly one cause.
        Store.Pub deleted = pub(owner(), "img", 0, 0), illegal = pub(owner(), "img", 0, 0);
        // The flags are written under the store object's monitor, the same lock these tests take
        // whenever they touch store data.
        synchronized (Jobs.store()) {
            deleted.deleted = true;
            illegal.illegal = true;
        }
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.aerial_detail_deleted), invalidTip(deleted));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.aerial_detail_illegal), invalidTip(illegal));

        // Built with no intent at all, so there is no aerial id. Setup must end with the activity
        // finishing rather than showing an empty screen.
        DiscoverDetailActivity none = Robolectric.buildActivity(DiscoverDetailActivity.class).setup().get();
        assertTrue(none.isFinishing());
    }

    @Test
    public void followedListWithoutAerialsShowsOneTip() throws Exception {
        Jobs.login("lonely");
        HomeActivity home = home();
        DiscoverFollowPage follow = page(home, DiscoverFollowPage.class);
        // Clicking the follow page's indicator selects that page. Idling the main looper for a
        // second lets the selection and its first load request get going before the list is read.
        follow.getIndicator().getView().performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        final ListView list = ((IhpPullToRefreshListView) follow.findViewById(R.id.publish_follow_list)).getRefreshableView();
        // The list is polled because rows arrive from the backend asynchronously. A count of
        // exactly 1 means the single empty-tip row and no aerial rows.
        Jobs.waitFor("tip", new Jobs.Condition() {
            public boolean holds() {
                return inner(list).getCount() == 1;
            }
        });
        assertEquals(home.getString(R.string.following_aerials_empty), text(row(list, 0), R.id.following_publish_empty_tip));
    }

    @Test
    public void likeAlreadyHeldByServerKeepsCountAndExpiredTokenAsksLogin() {
        Store.User me = Jobs.login("twice");
        Store.Pub pub = pub(owner(), "img", 3, 0);
        DiscoverDetailActivity detail = detail(pub);
        // The like is added on the server after the detail screen has loaded, so the client still
        // thinks the pub is not liked when the button is tapped.
        synchronized (Jobs.store()) {
            pub.likes.add(me.id);
        }
        View bar = detail.findViewById(R.id.discover_actions_fake);
        bar.findViewById(R.id.discover_like_layout).performClick();
        // The server already holds this user's like, so the count must settle back at 3, not 4,
        // and the button must still end up selected.
        waitIdle(bar, "3");
        assertTrue(bar.findViewById(R.id.discover_like_layout).isSelected());

        Store.Pub other = pub(owner(), "img", 5, 0);
        detail = detail(other);
        UserData user = IhpApp.getInstance().getDataManager().getUserDataManager().getUserData();
        // Logs the local user data in again with the token "expired" while keeping the same user,
        // so the next server call fails on authentication.
        user.login(me.mobile, "expired", user.getUser());
        bar = detail.findViewById(R.id.discover_actions_fake);
        bar.findViewById(R.id.discover_like_layout).performClick();
        // The count changes to 6 straight away, before any answer arrives. The next lines then
        // check that it falls back to 5 once the server refuses.
        assertEquals("6", ((TextView) bar.findViewById(R.id.discover_like_text)).getText().toString());
        waitIdle(bar, "5");
        assertFalse(bar.findViewById(R.id.discover_like_layout).isSelected());
        // After the refusal the stored token is cleared and the login screen is started from the
        // detail activity.
        assertFalse(user.hasToken());
        assertEquals(LoginActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void commentAndDeleteFailWhenTheAerialIsGoneMeanwhile() {
        Store.User me = Jobs.login("late");
        // The pub is owned by the logged-in user. It is marked deleted on the server only after
        // the detail screen has loaded it.
        Store.Pub pub = pub(me.id, "img", 0, 0);
        final DiscoverDetailActivity detail = detail(pub);
        synchronized (Jobs.store()) {
            pub.deleted = true;
        }
        detail.findViewById(R.id.discover_actions_fake).findViewById(R.id.discover_comment_layout).performClick();
        ((EditText) detail.findViewById(R.id.comment_edit)).setText("late");
        detail.findViewById(R.id.comment_send).performClick();
        // Sending must fail with the comment-failed toast. The typed text stays in the edit box,
        // so nothing the user wrote is lost.
        toast(detail.getString(R.string.comment_send_failed));
        assertEquals("late", text(detail, R.id.comment_edit));

        menuItem(detail, detail.getString(R.string.delete)).performClick();
        toast(detail.getString(R.string.delete_failed));
        // A failed delete must leave the detail screen open.
        assertFalse(detail.isFinishing());
    }

    @Test
    public void tradeEntryStaysHiddenWhileTheServerSwitchIsOff() throws Exception {
        // Without the online config (no splash), the trade switch is off.
        PopupWindow window = popupOnScroll(home());
        // Either no popup was created on scroll, or one exists but is not showing. Both count as
        // the entry staying hidden.
        assertTrue(window == null || !window.isShowing());
    }

    @Test
    public void youkuVideoPlaysInTheBundledWebPage() throws Exception {
        Store.Pub pub = pub(owner(), "video", 0, 0);
        synchronized (Jobs.store()) {
            // Set under the store lock so the detail screen loads the pub with this video URL.
            pub.res.url = "http://player.youku.com/embed/XMTI2MDAwMDAwMA==";
        }
        DiscoverDetailActivity detail = detail(pub);
        WebView web = (WebView) detail.findViewById(R.id.video_play_webview);
        assertEquals("file:///android_asset/video.html", shadowOf(web).getLastLoadedUrl());
        // Calling the page-finished callback by hand plays the part of the asset finishing
        // loading. Only then does the activity pass the video URL into the page through a
        // javascript: URL.
        shadowOf(web).getWebViewClient().onPageFinished(web, "file:///android_asset/video.html");
        assertEquals("javascript:setUrl('" + pub.res.url + "')", shadowOf(web).getLastLoadedUrl());
        // The "\A" delimiter makes next() return the whole asset as a single token, so the
        // contains check scans the full page.
        Scanner page = new Scanner(detail.getAssets().open("video.html"), "UTF-8").useDelimiter("\\A");
        assertTrue(page.next().contains("function setUrl(url)"));
    }

    /**
     * Opens the detail screen for the given pub id and waits until the invalid tip is visible. It
     * checks that the list container and the comment editor are gone, then returns the tip's text
     * for the caller to compare.
     */
    private static String invalidTip(Store.Pub pub) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DiscoverDetailActivity.class)
                .putExtra(DiscoverDetailActivity.INTENT_AERIAL_ID, pub.id);
        final DiscoverDetailActivity detail = Robolectric.buildActivity(DiscoverDetailActivity.class, intent).setup().get();
        Jobs.waitFor("invalid tip", new Jobs.Condition() {
            public boolean holds() {
                return detail.findViewById(R.id.discover_invalid_tip).getVisibility() == View.VISIBLE;
            }
        });
        assertEquals(View.GONE, detail.findViewById(R.id.discover_detail_list_container).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.comment_eidtor).getVisibility());
        return text(detail, R.id.discover_invalid_tip);
    }

    /**
     * Waits until the like counter shows exactly the given string. An intermediate value, such as
     * the optimistic 6, does not satisfy the wait.
     */
    private static void waitIdle(final View bar, final String likes) {
        Jobs.waitFor("likes " + likes, new Jobs.Condition() {
            public boolean holds() {
                return likes.equals(((TextView) bar.findViewById(R.id.discover_like_text)).getText().toString());
            }
        });
    }

    /**
     * Waits until the newest toast, as Robolectric's ShadowToast records it, has exactly this
     * text. An earlier toast with the same text would satisfy the wait only if no toast came after
     * it.
     */
    private static void toast(final String text) {
        Jobs.waitFor(text, new Jobs.Condition() {
            public boolean holds() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }
}
