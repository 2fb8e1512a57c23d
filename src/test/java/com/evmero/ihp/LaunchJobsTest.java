/*
 * Checks the launch and home flows under Robolectric with native graphics. The flows are the
 * splash's image and timed hand-off to HomeActivity, splash images scheduled by config and chosen
 * by time window and priority, the five bottom tabs and their sub-tab pagers, opening home on the
 * messages tab, leaving with a double back press, and forwarding a notification intent through the
 * splash. Helpers read the splash image from the window decor's background, poll the looper until
 * the next activity starts, and find the one visible page of the home container. Splash images are
 * real JPEG files in the app's splash folder whose widths differ, so a width tells which image is
 * shown.
 */
package com.evmero.ihp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.evmero.ihp.cache.AppPath;
import com.evmero.ihp.common.NotificationHelper;
import com.evmero.ihp.common.WebPageActivity;
import com.evmero.ihp.data.global.ConfigData;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import backend.Store;

/** Launch / home jobs L1-L6: splash, home tabs, opening on Messages, leaving, forwarding. */
@RunWith(IhpTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchJobsTest {

    @Test
    public void L1_startShowsSplashThenHomeWithFiveTabs() {
        // Compares bitmap widths rather than drawables, since the window background is a separate
        // drawable object; an equal width identifies the default image.
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        assertEquals(((BitmapDrawable) splash.get().getResources().getDrawable(R.drawable.default_splash_image)).getBitmap().getWidth(),
                ((BitmapDrawable) background(splash.get())).getBitmap().getWidth());
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        // After 1.5 s of looper time nothing has started yet. Peek leaves the queue as it is for
        // nextStarted below.
        assertNull(shadowOf(splash.get()).peekNextStartedActivity());

        // nextStarted idles in 100 ms steps until the hand-off happens.
        Intent next = nextStarted(splash.get());
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        // The splash must also finish itself as it hands off.
        assertTrue(splash.get().isFinishing());

        // Home is built from the splash's own intent, so any extras or action it forwarded reach
        // home.
        final HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
        ViewGroup bottom = (ViewGroup) home.findViewById(R.id.home_bottom_switch);
        assertEquals(5, bottom.getChildCount());
        assertTrue(bottom.getChildAt(0).isSelected());
        assertEquals(home.getString(R.string.tab_aeria), label(bottom.getChildAt(0)));
        View discover = shownPage(home);
        // The discover page's pager starts on its first sub-tab, item 0.
        assertEquals(0, ((ViewPager) discover.findViewById(R.id.tab_view_pager)).getCurrentItem());

        // A one-element array lets the anonymous Condition pass the found list back out, since a
        // local it captures must stay final.
        final ListView[] list = new ListView[1];
        Jobs.waitFor("the recommended list", new Jobs.Condition() {
            @Override
            public boolean holds() {
                // Looked up again on every poll, because the list fills only after the server's
                // reply is handled on the main looper.
                list[0] = StartApp.filledList(shownPage(home));
                return list[0] != null;
            }
        });
        // Intersects the texts shown in the list with every publication title on the server.
        // Splitting on | undoes Jobs.text's joining, and one shared title shows the list came from
        // that backend.
        Set<String> titles = new HashSet<String>();
        for (Store.Pub pub : Jobs.store().pubs.values()) titles.add(pub.title);
        Set<String> shown = new HashSet<String>(Arrays.asList(Jobs.text(list[0]).split("\\|")));
        shown.retainAll(titles);
        assertFalse(shown.isEmpty());
    }

    @Test
    public void L2_serverScheduledSplashImageShowsFromTheNextStart() {
        // The first start fetches the config and downloads its scheduled image into the splash
        // folder; the image only becomes the background on a later start.
        Robolectric.buildActivity(SplashActivity.class).setup();
        // s1.jpg is the file name the download is expected to produce.
        final File image = new File(AppPath.getSplashImageFold(RuntimeEnvironment.getApplication()), "s1.jpg");
        Jobs.waitFor("the splash image download", new Jobs.Condition() {
            @Override
            public boolean holds() {
                return image.exists();
            }
        });

        SplashActivity again = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Bitmap shown = ((BitmapDrawable) background(again)).getBitmap();
        // 360 by 640 is the scheduled image's size, so it tells this image apart from the default.
        assertEquals(360, shown.getWidth());
        assertEquals(640, shown.getHeight());
    }

    @Test
    public void splashTakesTheHighestPriorityImageWithinItsWindow() throws Exception {
        // Unix seconds; each window below starts or ends an hour either side of now.
        long now = System.currentTimeMillis() / 1000;
        // 'over' ended an hour ago and 'later' starts in an hour, so only 'low' (priority 2, width
        // 200) and 'high' (priority 5, width 300) are inside their windows. The expected width 300
        // means the higher priority wins, and the priority 9 of 'over' does not count because its
        // window has passed.
        JSONArray images = new JSONArray()
                .put(splashImage("over", 100, now - 7200, now - 3600, 9))
                .put(splashImage("low", 200, now - 3600, now + 3600, 2))
                .put(splashImage("high", 300, now - 3600, now + 3600, 5))
                .put(splashImage("later", 400, now + 3600, now + 7200, 7));
        ConfigData config = IhpApp.getInstance().getDataManager().getConfigData();
        // Set and saved before the splash is built, so the splash reads this list when it starts.
        config.setData(new JSONObject().put("splash_images", images));
        config.saveCacheData();

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(300, ((BitmapDrawable) background(splash)).getBitmap().getWidth());
    }

    @Test
    public void L3_switchTheFiveTabsAndTheirSubTabs() {
        // Built without an intent, so home opens on its default tab 0.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ViewGroup bottom = (ViewGroup) home.findViewById(R.id.home_bottom_switch);
        // Sub-tab strip and pager ids for bottom tabs 0 to 2, indexed by tab; tabs 3 and 4 get no
        // sub-tab check.
        int[][] subTabs = {{R.id.tab_btn_container, R.id.tab_view_pager},
                {R.id.dynamic_indicator_layout, R.id.dynamic_pager}, {R.id.info_indicator_layout, R.id.info_pager}};
        Set<View> pages = new HashSet<View>();
        // Going from tab 4 down to 0 makes the first click leave the default tab 0, so every click
        // changes the selection.
        for (int i = 4; i >= 0; i--) {
            bottom.getChildAt(i).performClick();
            ShadowLooper.idleMainLooper();
            View page = shownPage(home);
            // HashSet.add returns false for a page already seen, so every tab must show a page of
            // its own.
            assertTrue(pages.add(page));
            // Exactly the clicked button is selected; for i = 2 only child 2 reports selected.
            for (int j = 0; j < 5; j++) assertEquals(i == j, bottom.getChildAt(j).isSelected());
            if (i < 3) {
                ViewGroup tabs = (ViewGroup) page.findViewById(subTabs[i][0]);
                ViewPager pager = (ViewPager) page.findViewById(subTabs[i][1]);
                int last = tabs.getChildCount() - 1;
                // Clicking the last sub-tab button must move the pager there after a second of
                // looper time. Setting the pager back to 0 must then move the selection back, so
                // the link is checked in both directions.
                tabs.getChildAt(last).performClick();
                ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
                assertEquals(last, pager.getCurrentItem());
                assertTrue(tabs.getChildAt(last).isSelected());
                assertFalse(tabs.getChildAt(0).isSelected());
                pager.setCurrentItem(0);
                ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
                assertTrue(tabs.getChildAt(0).isSelected());
                assertFalse(tabs.getChildAt(last).isSelected());
            }
        }
    }

    @Test
    public void L4_openHomeOnTheMessagesTab() {
        // The extra asks the splash to open home with the notifications action.
        Intent launch = new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class)
                .putExtra(SplashActivity.INTENT_START_ACTION, HomeActivity.ACTION_SHOW_NOTIFICATIONS);
        Intent next = nextStarted(Robolectric.buildActivity(SplashActivity.class, launch).setup().get());
        assertEquals(HomeActivity.ACTION_SHOW_NOTIFICATIONS, next.getAction());

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
        // Bottom child 3 is the messages tab.
        View messages = ((ViewGroup) home.findViewById(R.id.home_bottom_switch)).getChildAt(3);
        assertTrue(messages.isSelected());
        assertEquals(home.getString(R.string.my_messages), label(messages));
        assertFalse(((ViewGroup) home.findViewById(R.id.home_bottom_switch)).getChildAt(0).isSelected());
        // The shown page holds the message summary list, so the content switched along with the
        // button.
        assertNotNull(shownPage(home).findViewById(R.id.message_summary_list));
    }

    @Test
    public void L5_leaveWithADoubleBackPress() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertTrue(IhpApp.isRunning());
        upSomeTime();
        home.onBackPressed();
        // The first press only warns with a toast and keeps the activity open; a second press
        // right after finishes it.
        assertEquals(home.getString(R.string.back_again_to_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    @Test
    public void aBackPressAfterTheWindowOnlyWarnsAgain() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        upSomeTime();
        home.onBackPressed();
        // After 1.6 s of looper time the next press no longer counts as the second one, so it
        // warns again instead of leaving.
        ShadowLooper.idleMainLooper(1600, TimeUnit.MILLISECONDS);
        // Clears the first warning, so the assertion below can only pass on a new toast.
        ShadowToast.reset();
        home.onBackPressed();
        assertFalse(home.isFinishing());
        assertEquals(home.getString(R.string.back_again_to_exit), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void L6_forwardToATargetScreenThroughTheSplash() {
        // A home activity is set up before the forwarded intents arrive.
        Robolectric.buildActivity(HomeActivity.class).setup();
        // The ihp.host property points at the in-process backend, so the page URL lives there.
        String url = System.getProperty("ihp.host") + "/web/trade";
        Intent push = new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class)
                .putExtra(SplashActivity.INTENT_START_ACTIVITY_NAME, WebPageActivity.class.getName())
                .putExtra(WebPageActivity.INTENT_URL, url);
        // the same intent from another app: the splash goes home instead
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, push).create().get();
        // Only create() is run; that is enough for the splash to pick where to go. Without the
        // app's own notification, the target screen is ignored and home opens.
        assertEquals(HomeActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        // from the app's own notification
        NotificationHelper.send(RuntimeEnvironment.getApplication(), 601, null, "trade", push);
        Notification notification = shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(601);
        // getSavedIntent returns the intent held by the PendingIntent, as a tap on the
        // notification would deliver it.
        splash = Robolectric.buildActivity(SplashActivity.class, shadowOf(notification.contentIntent).getSavedIntent()).create().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertTrue(splash.isFinishing());
        assertEquals(WebPageActivity.class.getName(), next.getComponent().getClassName());

        WebPageActivity page = Robolectric.buildActivity(WebPageActivity.class, next).setup().get();
        // startsWith lets the page add query parameters to the URL.
        assertTrue(shadowOf((WebView) page.findViewById(R.id.webview_page_content)).getLastLoadedUrl().startsWith(url));
    }

    /** The device has been up for a while (Robolectric's uptime starts near 0, inside the back-press window). */
    private static void upSomeTime() {
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
    }

    private static JSONObject splashImage(String id, int width, long start, long stop, int priority) throws Exception {
        // The height is fixed at 100 and only the width varies; tests tell images apart by it.
        Bitmap bitmap = Bitmap.createBitmap(width, 100, Bitmap.Config.ARGB_8888);
        // Saved as img_id plus .jpg in the splash folder, the file the config entry names by its
        // img_id.
        FileOutputStream out = new FileOutputStream(new File(AppPath.getSplashImageFold(RuntimeEnvironment.getApplication()), id + ".jpg"));
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        // Start and stop times are the caller's, in seconds.
        return new JSONObject().put("img_id", id).put("start_time", start).put("stop_time", stop).put("priority", priority);
    }

    private static Drawable background(Activity activity) {
        // The tests read the splash image from the window decor's background.
        return activity.getWindow().getDecorView().getBackground();
    }

    private static Intent nextStarted(final Activity activity) {
        final Intent[] next = new Intent[1];
        Jobs.waitFor("the next screen", new Jobs.Condition() {
            @Override
            public boolean holds() {
                // Each poll moves the looper on 100 ms so delayed hand-offs fire.
                // getNextStartedActivity removes the intent it returns, so a caller sees it once.
                ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
                next[0] = shadowOf(activity).getNextStartedActivity();
                return next[0] != null;
            }
        });
        return next[0];
    }

    private static String label(View bottomButton) {
        return ((TextView) bottomButton.findViewById(R.id.bottom_item_text)).getText().toString();
    }

    /** The one page of the home container that is visible. */
    private static View shownPage(Activity home) {
        ViewGroup container = (ViewGroup) home.findViewById(R.id.home_content_container);
        View shown = null;
        // Fails if two children are visible or, further down, if none is.
        for (int i = 0; i < container.getChildCount(); i++) {
            if (container.getChildAt(i).getVisibility() == View.VISIBLE) {
                assertNull("two pages shown", shown);
                shown = container.getChildAt(i);
            }
        }
        assertNotNull(shown);
        return shown;
    }
}
