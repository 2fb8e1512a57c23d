/*
 * Imitates JPush deliveries by broadcasting ACTION_MESSAGE_RECEIVED, with a message and a JSON
 * extra, to the app's own package, then running the main looper. Each test checks the notification
 * posted under the id its msg_type uses, the intent that notification would open, and effects on
 * the data managers and chat manager. The backend store from Jobs records device signs and
 * requests, which the registration test counts. throughSplash plays the tap on a notification that
 * goes through SplashActivity and returns the screen the splash starts next.
 */
package com.evmero.ihp.push_service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.evmero.ihp.HomeActivity;
import com.evmero.ihp.IhpApp;
import com.evmero.ihp.IhpTestRunner;
import com.evmero.ihp.Jobs;
import com.evmero.ihp.SplashActivity;
import com.evmero.ihp.data.DataManager;
import com.evmero.ihp.model.me.video.VideoRecord;
import com.evmero.ihp.shell.discover.detail.DiscoverDetailActivity;
import com.evmero.ihp.shell.message.chat.detail.ChatDetailActivity;
import com.evmero.ihp.shell.message.notification.NotificationActivity;
import com.evmero.ihp.upgrade.UpgradeDialog;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.TimeUnit;

import backend.Store;
import cn.jpush.android.api.JPushInterface;

@RunWith(IhpTestRunner.class)
public class PushJobsTest {
    /**
     * The app singleton and its data manager are captured once per test instance.
     */
    private final IhpApp app = IhpApp.getInstance();
    private final DataManager data = app.getDataManager();

    @Test
    public void PU1_registerThisDevice() {
        final Store.User me = Jobs.login("pu1");
        // The JPush registration id is the sign the app has to send for the logged-in user.
        final String sign = JPushInterface.getRegistrationID(app);
        // Polls until the backend maps this sign to this user.
        Jobs.waitFor("the device sign", () -> me.id.equals(owner(sign)));
        // Takes the POST count now, so the next check expects exactly one more request.
        final int posts = count("POST /api/add_push_device_sign");
        // Moving the clock 3 s should make the app send the sign once more; waitFor gives that
        // request time to reach the store.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        Jobs.waitFor("the sign sent again 3 s after start", () -> count("POST /api/add_push_device_sign") == posts + 1);
    }

    @Test
    public void PU2_routeOnlyThePushesForThisUser() throws Exception {
        Store.User me = Jobs.login("pu2");
        // A homepage push aimed at another user's id posts nothing under id 1; the same push aimed
        // at this user shows the message text.
        push("hello", "{msg_type:'homepage',object_user_id:'" + Jobs.newUser("other").id + "'}");
        assertNull(notification(1));
        push("hello", "{msg_type:'homepage',object_user_id:'" + me.id + "'}");
        assertEquals("hello", notification(1).extras.getString(Notification.EXTRA_TEXT));
        // The notifications are cleared so that the next check on id 1 sees only the next push.
        notifications().cancelAll();
        // The object user id "-1" reaches any user, and tapping the notification opens
        // SplashActivity.
        push("to all", "{msg_type:'homepage',object_user_id:'-1'}");
        assertEquals(SplashActivity.class.getName(), opened(notification(1)).getComponent().getClassName());
        notifications().cancelAll();
        // A malformed extra and an unknown msg_type both leave no notification.
        push("broken", "{msg_type:'homepage'");
        push("unknown", "{msg_type:'no_such_type'}");
        assertEquals(0, notifications().getActiveNotifications().length);
    }

    @Test
    public void PU3_newNotificationPush() throws Exception {
        Jobs.login("pu3");
        // A my_msg push uses notification id 9527. The target screen, NotificationActivity, goes
        // in the "start_activity_name" extra, not as the intent's component, and the like
        // catalog's unread count rises to 1.
        push("bob liked your aerial", "{msg_type:'my_msg',message:{message_id:'n1',catalog:'like',is_read:0,message:'liked'}}");
        Intent open = opened(notification(9527));
        assertEquals(NotificationActivity.class.getName(), open.getStringExtra("start_activity_name"));
        assertEquals("like", open.getStringExtra("type"));
        assertEquals(1, data.getUserDataManager().getNotificationDataManager().getNotificationData("like").getUnreadCount());
        // in the foreground the list is updated without a system notification; with push off likewise
        notifications().cancelAll();
        // While HomeActivity is resumed the app is in the foreground, so the n2 push updates the
        // list only.
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        push("again", "{msg_type:'my_msg',message:{message_id:'n2',catalog:'like',is_read:0}}");
        home.pause().stop();
        data.getGlobalData().setReceivePush(false);
        push("third", "{msg_type:'my_msg',message:{message_id:'n3',catalog:'like',is_read:0}}");
        assertNull(notification(9527));
        // A count of 3 shows that both pushes which posted no notification were still counted.
        assertEquals(3, data.getUserDataManager().getNotificationDataManager().getNotificationData("like").getUnreadCount());
    }

    @Test
    public void PU4_contentPushOpensWhatItPointsTo() throws Exception {
        // No login happens here: content pushes are routed without a user. p_detail uses id 602
        // and the splash passes params "5" on as the aerial id.
        push("new aerial", "{msg_type:'p_detail',message:{params:'5'}}");
        Intent next = throughSplash(opened(notification(602)));
        assertEquals(DiscoverDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("5", next.getStringExtra(DiscoverDetailActivity.INTENT_AERIAL_ID));
        // t_detail uses id 603 and puts params into "dynamic_id"; web uses id 601 and puts
        // page_title into "title".
        push("topic", "{msg_type:'t_detail',message:{params:'9'}}");
        assertEquals("9", opened(notification(603)).getStringExtra("dynamic_id"));
        push("page", "{msg_type:'web',message:{params:'http://127.0.0.1/p',page_title:'Event'}}");
        assertEquals("Event", opened(notification(601)).getStringExtra("title"));
        push("home", "{msg_type:'homepage'}");
        assertEquals(HomeActivity.class.getName(), throughSplash(opened(notification(1))).getComponent().getClassName());
    }

    @Test
    public void PU5_upgradePush() throws Exception {
        // Version "1.0" is not newer than the app's "1.4", so id 100 stays empty. "1.10" is
        // accepted, so versions are compared part by part (10 > 4) rather than as decimals (1.10 <
        // 1.4).
        push("old", "{msg_type:'upgrade_tips',message:{new_ver:'1.0',highlight:'x'}}");
        assertNull(notification(100));
        push("1.10 is out", "{msg_type:'upgrade_tips',message:{new_ver:'1.10',highlight:'faster',down_url:'http://127.0.0.1/a.apk'}}");
        assertEquals("1.10", data.getGlobalJsonData().getLatestVersion().getVersionName());
        // The upgrade notification opens the home screen through the splash; building that screen
        // with this intent shows the UpgradeDialog.
        Intent home = throughSplash(opened(notification(100)));
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        Robolectric.buildActivity(HomeActivity.class, home).setup();
        assertTrue(ShadowDialog.getLatestDialog() instanceof UpgradeDialog);
    }

    @Test
    public void PU6_videoReadyAfterTranscoding() throws Exception {
        Jobs.login("pu6");
        // A local video record with task id t1 is added, so the v_upload push below has a record
        // to match.
        VideoRecord record = new VideoRecord();
        record.loadFromJson(new JSONObject("{id:'t1',state:3,progress:1,title:'flight'}"));
        data.getUserDataManager().getVideoRecordsData().addItem(record);
        assertNotNull(data.getUserDataManager().getVideoRecordsData().findItemByPrimaryValue("t1"));
        // A task id with no local record posts no notification.
        push("unknown task", "{msg_type:'v_upload',message:{task_id:'t0',pub_id:'4'}}");
        assertEquals(0, notifications().getActiveNotifications().length);
        // A matching task removes its record and posts id 501, whose intent carries pub_id as
        // "aerial_id".
        push("your video is ready", "{msg_type:'v_upload',message:{task_id:'t1',pub_id:'5'}}");
        assertNull(data.getUserDataManager().getVideoRecordsData().findItemByPrimaryValue("t1"));
        assertEquals("5", opened(notification(501)).getStringExtra("aerial_id"));
    }

    @Test
    public void PU7_chatMessagePush() throws Exception {
        Jobs.login("pu7");
        Store.User bob = Jobs.newUser("bob");
        // The message text is empty; the chat content, sender and session all come from the extra,
        // and msg_ts is given in seconds.
        push("", "{msg_type:'im_msg',message:{msg_id:'m1',msg_type:'text',msg_ts:" + System.currentTimeMillis() / 1000
                + ",msg_content:'hi',from_user:{user_id:'" + bob.id + "',nickname:'bob'},session:{sid:'s1'}}}");
        // All notifications are listed because the chat notification's id is not fixed by this
        // test; exactly one must exist.
        List<Notification> all = shadowOf(notifications()).getAllNotifications();
        assertEquals(1, all.size());
        assertEquals("bob", all.get(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals("hi", all.get(0).extras.getString(Notification.EXTRA_TEXT));
        Intent open = opened(all.get(0));
        assertEquals(ChatDetailActivity.class.getName(), open.getStringExtra("start_activity_name"));
        assertTrue(open.getStringExtra("session").contains("s1"));
        assertEquals(1, app.getChatManager().getUnreadMessagesCount());
    }

    private void push(String message, String extra) {
        // Setting the category and package to the app's own limits the broadcast to the app's
        // receivers; idleMainLooper then runs the receiver and the work it posts.
        Intent intent = new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).addCategory(app.getPackageName())
                .setPackage(app.getPackageName()).putExtra(JPushInterface.EXTRA_MESSAGE, message)
                .putExtra(JPushInterface.EXTRA_EXTRA, extra);
        app.sendBroadcast(intent);
        ShadowLooper.idleMainLooper();
    }

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private Notification notification(int id) {
        return shadowOf(notifications()).getNotification(id);
    }

    /**
     * Returns the intent saved inside the PendingIntent without sending it; a missing notification
     * fails here rather than with a NullPointerException.
     */
    private static Intent opened(Notification notification) {
        assertNotNull(notification);
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    /** Taps the notification: the splash starts the screen it names. */
    private static Intent throughSplash(Intent tapped) {
        assertEquals(SplashActivity.class.getName(), tapped.getComponent().getClassName());
        final Activity splash = Robolectric.buildActivity(SplashActivity.class, tapped).setup().get();
        // A one-element array lets the lambda hand back the intent, because captured locals must
        // stay final.
        final Intent[] next = new Intent[1];
        Jobs.waitFor("the splash to go on", () -> {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            return (next[0] = shadowOf(splash).getNextStartedActivity()) != null;
        });
        return next[0];
    }

    private static String owner(String sign) {
        String v = Jobs.store().pushSigns.get(sign);
        // Returns the user id after the first '|' in the stored value, or null for an unknown
        // sign; "x|42" gives "42", and a value without '|' is returned whole, because indexOf
        // gives -1.
        return v == null ? null : v.substring(v.indexOf('|') + 1);
    }

    private static int count(String request) {
        int n = 0;
        // Only exact matches such as "POST /api/add_push_device_sign" count; the loop goes through
        // every request the store recorded.
        for (String r : Jobs.store().requests()) if (r.equals(request)) n++;
        return n;
    }
}
