package com.evmero.ihp.shell.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evmero.ihp.HomeActivity;
import com.evmero.ihp.IhpApp;
import com.evmero.ihp.IhpTestRunner;
import com.evmero.ihp.Jobs;
import com.evmero.ihp.R;
import com.evmero.ihp.common.WebPageActivity;
import com.evmero.ihp.common.customview.refresh.IhpPullToRefreshListView;
import com.evmero.ihp.data.notification.NotificationData;
import com.evmero.ihp.model.notification.Notification;
import com.evmero.ihp.shell.message.chat.detail.ChatDetailActivity;
import com.evmero.ihp.shell.message.chat.sessions.ChatSessionListActivity;
import com.evmero.ihp.shell.message.notification.NotificationActivity;
import com.evmero.ihp.shell.message.notification.NotificationItemView;
import com.evmero.ihp.shell.message.summary.MessageSummaryQueryService;
import com.evmero.ihp.shell.message.system.SystemNotificationActivity;
import com.evmero.ihp.shell.message.url.DispatchUrlActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import backend.Store;

@RunWith(IhpTestRunner.class)
public class MessageJobsTest {

    /** The home screen with the Messages tab chosen, as the user opens it. */
    private static HomeActivity messagesTab() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ViewGroup bottom = (ViewGroup) home.findViewById(R.id.home_bottom_switch);
        bottom.getChildAt(3).performClick();
        return home;
    }

    private static List<View> rows(Activity activity, int listId) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        ListView list = list(activity, listId);
        List<View> rows = new ArrayList<View>();
        for (int i = 0; i < list.getChildCount(); i++) {
            int pos = list.getFirstVisiblePosition() + i;
            if (pos >= list.getHeaderViewsCount() && pos < list.getCount() - list.getFooterViewsCount()) rows.add(list.getChildAt(i));
        }
        return rows;
    }

    private static ListView list(Activity activity, int listId) {
        View v = activity.findViewById(listId);
        return v instanceof IhpPullToRefreshListView ? ((IhpPullToRefreshListView) v).getRefreshableView() : (ListView) v;
    }

    private static View row(Activity activity, int listId, int textId, String text) {
        for (View row : rows(activity, listId)) {
            View v = row.findViewById(textId);
            if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) return row;
        }
        return null;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static void click(Activity activity, int listId, View row) {
        ListView list = list(activity, listId);
        int pos = list.getPositionForView(row);
        list.performItemClick(row, pos, list.getItemIdAtPosition(pos));
    }

    @Test
    public void MS1_overviewShowsUnreadCountsAndTheTabBadge() {
        final Store.User me = Jobs.login("ms1");
        Jobs.callAs(Jobs.newUser("fan1"), "/api/follow_someone", "user_id", me.id);
        Jobs.callAs(Jobs.newUser("fan2"), "/api/follow_someone", "user_id", me.id);
        final HomeActivity home = messagesTab();
        final String follow = home.getString(R.string.follow);
        Jobs.waitFor("follow row with 2 unread", new Jobs.Condition() {
            public boolean holds() {
                View row = row(home, R.id.message_summary_list, R.id.summary_name, follow);
                return row != null && "2".equals(text(row, R.id.summary_unread_count));
            }
        });
        assertEquals(7, rows(home, R.id.message_summary_list).size());
        assertEquals(View.VISIBLE, tabTip(home).getVisibility());
        View like = row(home, R.id.message_summary_list, R.id.summary_name, home.getString(R.string.like));
        assertEquals(View.GONE, like.findViewById(R.id.summary_unread_count).getVisibility());
    }

    @Test
    public void MS1_guestRowOpensLogin() {
        HomeActivity home = messagesTab();
        View row = row(home, R.id.message_summary_list, R.id.summary_name, home.getString(R.string.like));
        click(home, R.id.message_summary_list, row);
        assertEquals("com.evmero.ihp.shell.me.login.LoginActivity",
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertEquals(View.GONE, tabTip(home).getVisibility());
    }

    /** A thread of mine that each of the given users comments on: one unread "comment" notification each. */
    private static String commentedThread(Store.User me, String... commenters) throws Exception {
        String tid = new JSONObject(Jobs.callAs(me, "/api/new_thread", "desc", "my flight", "img_ids", ""))
                .getJSONObject("data").getString("thread_id");
        for (String nick : commenters) Jobs.callAs(Jobs.newUser(nick), "/api/comment_thread", "thread_id", tid, "content", "nice " + nick);
        return tid;
    }

    private static List<Store.Notice> notices(Store.User me) {
        List<Store.Notice> l = new ArrayList<Store.Notice>();
        for (Store.Notice n : new ArrayList<Store.Notice>(Jobs.store().notices.values())) if (n.to.equals(me.id)) l.add(n);
        return l;
    }

    private static NotificationActivity openNotifications(String type) {
        Intent intent = new Intent(IhpApp.getInstance(), NotificationActivity.class).putExtra(NotificationActivity.INTENT_EXTRA_TYPE, type);
        NotificationActivity activity = Robolectric.buildActivity(NotificationActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return activity;
    }

    private static void waitForRows(final Activity activity, final int count) {
        Jobs.waitFor(count + " notification rows", new Jobs.Condition() {
            public boolean holds() {
                return rows(activity, R.id.notification_list).size() == count
                        && (count == 0 || rows(activity, R.id.notification_list).get(0) instanceof NotificationItemView);
            }
        });
    }

    private static void menuAction(Activity activity, int textId) {
        activity.findViewById(R.id.notification_action).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        ViewGroup items = (ViewGroup) shadowOf(IhpApp.getInstance()).getLatestPopupWindow().getContentView();
        for (int i = 0; i < items.getChildCount(); i++) {
            View item = items.getChildAt(i);
            if (item instanceof TextView && ((TextView) item).getText().toString().equals(activity.getString(textId))) item.performClick();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    @Test
    public void MS2_readNotificationsOfOneKind() throws Exception {
        Store.User me = Jobs.login("ms2");
        commentedThread(me, "ann", "ben");
        HomeActivity home = messagesTab();
        click(home, R.id.message_summary_list, row(home, R.id.message_summary_list, R.id.summary_name, home.getString(R.string.comment)));
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals("comment", started.getStringExtra(NotificationActivity.INTENT_EXTRA_TYPE));
        NotificationActivity activity = Robolectric.buildActivity(NotificationActivity.class, started).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitForRows(activity, 2);
        View newest = rows(activity, R.id.notification_list).get(0);
        assertEquals("ben", text(newest, R.id.notification_operator_name));
        assertTrue(text(newest, R.id.notification_message).contains("nice ben"));
        assertEquals(activity.getString(R.string.comment), ((TextView) activity.findViewById(R.id.notification_title)).getText().toString());
    }

    @Test
    public void MS2_noNotificationsShowsTheEmptyTip() {
        Jobs.login("ms2e");
        final NotificationActivity activity = openNotifications("like");
        Jobs.waitFor("empty tip", new Jobs.Condition() {
            public boolean holds() {
                return row(activity, R.id.notification_list, R.id.message_empty_text, "") != null;
            }
        });
        View tip = row(activity, R.id.notification_list, R.id.message_empty_text, "");
        assertEquals(activity.getString(R.string.my_messages_empty, activity.getString(R.string.like)), text(tip, R.id.message_empty_text));
    }

    private static View tabTip(HomeActivity home) {
        return ((ViewGroup) home.findViewById(R.id.home_bottom_switch)).getChildAt(3).findViewById(R.id.bottom_item_message_tip);
    }

    private static void waitForSummary(final HomeActivity home, final int textId, final String count) {
        Jobs.waitFor(home.getString(textId) + " row showing " + count, new Jobs.Condition() {
            public boolean holds() {
                View row = row(home, R.id.message_summary_list, R.id.summary_name, home.getString(textId));
                View badge = row == null ? null : row.findViewById(R.id.summary_unread_count);
                return badge != null && (count == null ? badge.getVisibility() == View.GONE
                        : badge.getVisibility() == View.VISIBLE && count.equals(((TextView) badge).getText().toString()));
            }
        });
    }

    @Test
    public void MS3_openWhatANotificationPointsToAndMarkItRead() throws Exception {
        Store.User me = Jobs.login("ms3");
        String tid = commentedThread(me, "cat");
        HomeActivity home = messagesTab();
        waitForSummary(home, R.string.comment, "1");
        click(home, R.id.message_summary_list, row(home, R.id.message_summary_list, R.id.summary_name, home.getString(R.string.comment)));
        NotificationActivity activity = Robolectric.buildActivity(NotificationActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitForRows(activity, 1);

        click(activity, R.id.notification_list, rows(activity, R.id.notification_list).get(0));
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.evmero.ihp.shell.dynamic.detail.DynamicDetailActivity", detail.getComponent().getClassName());
        assertEquals(tid, detail.getStringExtra("dynamic_id"));
        final Store.Notice notice = notices(me).get(0);
        Jobs.waitFor("notification read on the server", new Jobs.Condition() {
            public boolean holds() {
                return notice.read;
            }
        });
        waitForSummary(home, R.string.comment, null);
    }

    @Test
    public void MS4_markAllOfAKindRead() throws Exception {
        final Store.User me = Jobs.login("ms4");
        commentedThread(me, "dan", "eve");
        NotificationActivity activity = openNotifications("comment");
        waitForRows(activity, 2);

        menuAction(activity, R.string.my_message_mark_read_all);
        Jobs.waitFor("all read on the server", new Jobs.Condition() {
            public boolean holds() {
                for (Store.Notice n : notices(me)) if (!n.read) return false;
                return true;
            }
        });
        int read = activity.getResources().getColor(R.color.read_text_color);
        for (View row : rows(activity, R.id.notification_list)) {
            assertEquals(read, ((TextView) row.findViewById(R.id.notification_message)).getCurrentTextColor());
        }
        assertEquals(0, IhpApp.getInstance().getDataManager().getUserDataManager().getNotificationDataManager()
                .getNotificationData("comment").getUnreadCount());
    }

    @Test
    public void MS5_deleteAllOfAKind() throws Exception {
        final Store.User me = Jobs.login("ms5");
        commentedThread(me, "fay", "gus");
        HomeActivity home = messagesTab();
        waitForSummary(home, R.string.comment, "2");
        NotificationActivity activity = openNotifications("comment");
        waitForRows(activity, 2);

        menuAction(activity, R.string.my_message_delete_all);
        Jobs.waitFor("deleted on the server", new Jobs.Condition() {
            public boolean holds() {
                return notices(me).isEmpty();
            }
        });
        assertNotNull(row(activity, R.id.notification_list, R.id.message_empty_text, ""));
        waitForSummary(home, R.string.comment, null);
    }

    @Test
    public void MS6_readSystemNotifications() {
        Jobs.login("ms6");
        HomeActivity home = messagesTab();
        waitForSummary(home, R.string.notification, "2");
        click(home, R.id.message_summary_list, row(home, R.id.message_summary_list, R.id.summary_name, home.getString(R.string.notification)));
        final Activity activity = Robolectric.buildActivity(SystemNotificationActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Jobs.waitFor("two system notifications", new Jobs.Condition() {
            public boolean holds() {
                return rows(activity, R.id.notification_list).size() == 2;
            }
        });
        View dynamic = row(activity, R.id.notification_list, android.R.id.text1, "精华帖推荐");
        click(activity, R.id.notification_list, dynamic);
        assertEquals("10201", shadowOf(activity).getNextStartedActivity().getStringExtra("dynamic_id"));
        click(activity, R.id.notification_list, row(activity, R.id.notification_list, android.R.id.text1, "新手教程"));
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebPageActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(System.getProperty("ihp.host") + "/web/news/10301", web.getStringExtra(WebPageActivity.INTENT_URL));
        waitForSummary(home, R.string.notification, null);
    }

    /** Another user's chat message to me, through the server. */
    private static void message(Store.User from, Store.User to, String content) {
        Jobs.callAs(from, "/api/im/send_message", "to_uid", to.id, "msg_type", "text", "msg_content", content);
    }

    private static ChatDetailActivity chatWith(Store.User other) throws Exception {
        Intent intent = new Intent(IhpApp.getInstance(), ChatDetailActivity.class).putExtra(ChatDetailActivity.INTENT_CHAT_USER_JSON,
                new JSONObject().put("user_id", other.id).put("nickname", other.nickname).toString());
        return Robolectric.buildActivity(ChatDetailActivity.class, intent).setup().get();
    }

    private static View waitForChatRow(final Activity chat, final String text) {
        Jobs.waitFor("chat row " + text, new Jobs.Condition() {
            public boolean holds() {
                return row(chat, R.id.chat_message_list, R.id.chat_message_content_text, text) != null;
            }
        });
        return row(chat, R.id.chat_message_list, R.id.chat_message_content_text, text);
    }

    @Test
    public void MS7_myChatSessions() {
        Store.User me = Jobs.login("ms7");
        Store.User hal = Jobs.newUser("hal");
        message(hal, me, "hello ms7");
        HomeActivity home = messagesTab();
        click(home, R.id.message_summary_list, row(home, R.id.message_summary_list, R.id.summary_name, home.getString(R.string.private_chat)));
        final Activity list = Robolectric.buildActivity(ChatSessionListActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Jobs.waitFor("session of hal", new Jobs.Condition() {
            public boolean holds() {
                return row(list, R.id.notification_list, android.R.id.text1, "hal") != null;
            }
        });
        View row = row(list, R.id.notification_list, android.R.id.text1, "hal");
        assertEquals("hal (1)", text(row, android.R.id.text1));
        assertEquals("hello ms7", text(row, android.R.id.text2));
        waitForSummary(home, R.string.private_chat, "1");

        click(list, R.id.notification_list, row);
        Intent chat = shadowOf(list).getNextStartedActivity();
        assertEquals(ChatDetailActivity.class.getName(), chat.getComponent().getClassName());
        assertTrue(chat.getStringExtra(ChatDetailActivity.INTENT_SESSION_JSON).contains("\"nickname\":\"hal\""));
    }

    @Test
    public void MS8_openAChatAndFollowTheConversation() throws Exception {
        Store.User me = Jobs.login("ms8");
        Store.User ivy = Jobs.newUser("ivy");
        message(ivy, me, "first from ivy");
        ChatDetailActivity chat = chatWith(ivy);
        View first = waitForChatRow(chat, "first from ivy");
        assertEquals("ivy", ((TextView) chat.findViewById(R.id.title_bar_text)).getText().toString());
        assertNotNull(first.findViewById(R.id.chat_message_user_avatar));

        message(ivy, me, "second from ivy");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        waitForChatRow(chat, "second from ivy");
    }

    @Test
    public void MS8_chatWithoutAUserCloses() {
        Jobs.login("ms8e");
        ChatDetailActivity chat = Robolectric.buildActivity(ChatDetailActivity.class,
                new Intent(IhpApp.getInstance(), ChatDetailActivity.class)).setup().get();
        assertTrue(chat.isFinishing());
    }

    @Test
    public void MS9_sendAChatMessage() throws Exception {
        Store.User me = Jobs.login("ms9");
        Store.User jon = Jobs.newUser("jon");
        ChatDetailActivity chat = chatWith(jon);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        ((EditText) chat.findViewById(R.id.chat_message_edit)).setText("hi jon");
        chat.findViewById(R.id.chat_message_send).performClick();
        final View row = waitForChatRow(chat, "hi jon");
        Jobs.waitFor("sent", new Jobs.Condition() {
            public boolean holds() {
                return row.findViewById(R.id.chat_message_sending_progress).getVisibility() == View.GONE;
            }
        });
        View sent = row(chat, R.id.chat_message_list, R.id.chat_message_content_text, "hi jon");
        assertEquals(View.GONE, sent.findViewById(R.id.chat_message_send_failed).getVisibility());
        assertEquals("", ((EditText) chat.findViewById(R.id.chat_message_edit)).getText().toString());
        Store.Msg msg = lastMessage(me, jon);
        assertEquals("hi jon", msg.content);
        assertEquals(me.id, msg.from);
    }

    @Test
    public void MS9_emptyMessageCannotBeSent() throws Exception {
        Jobs.login("ms9e");
        ChatDetailActivity chat = chatWith(Jobs.newUser("joy"));
        View send = chat.findViewById(R.id.chat_message_send);
        EditText edit = (EditText) chat.findViewById(R.id.chat_message_edit);
        assertTrue(!send.isEnabled());
        edit.setText("x");
        assertTrue(send.isEnabled());
        edit.setText("");
        assertTrue(!send.isEnabled());
    }

    private static Store.Msg lastMessage(Store.User a, Store.User b) {
        for (Store.Session x : new ArrayList<Store.Session>(Jobs.store().sessions.values())) {
            if ((x.a.equals(a.id) && x.b.equals(b.id)) || (x.a.equals(b.id) && x.b.equals(a.id))) return x.msgs.get(x.msgs.size() - 1);
        }
        return null;
    }

    @Test
    public void MS9_resendAFailedMessage() throws Exception {
        final Store.User me = Jobs.login("ms9r");
        final Store.User kim = Jobs.newUser("kim");
        ChatDetailActivity chat = chatWith(kim);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        String token = IhpApp.getInstance().getDataManager().getUserDataManager().getUserData().getToken();
        Jobs.store().tokens.remove(token);
        ((EditText) chat.findViewById(R.id.chat_message_edit)).setText("are you there");
        chat.findViewById(R.id.chat_message_send).performClick();
        final Activity a = chat;
        Jobs.waitFor("fail mark", new Jobs.Condition() {
            public boolean holds() {
                View row = row(a, R.id.chat_message_list, R.id.chat_message_content_text, "are you there");
                return row != null && row.findViewById(R.id.chat_message_send_failed).getVisibility() == View.VISIBLE;
            }
        });
        assertEquals(null, lastMessage(me, kim));

        Jobs.store().tokens.put(token, me.id);
        row(chat, R.id.chat_message_list, R.id.chat_message_content_text, "are you there").findViewById(R.id.chat_message_send_failed).performClick();
        Jobs.waitFor("resent", new Jobs.Condition() {
            public boolean holds() {
                Store.Msg m = lastMessage(me, kim);
                View row = row(a, R.id.chat_message_list, R.id.chat_message_content_text, "are you there");
                return m != null && "are you there".equals(m.content)
                        && row.findViewById(R.id.chat_message_send_failed).getVisibility() == View.GONE
                        && row.findViewById(R.id.chat_message_sending_progress).getVisibility() == View.GONE;
            }
        });
    }

    @Test
    public void MS10_openALinkInsideAChatMessage() throws Exception {
        Store.User me = Jobs.login("ms10");
        Store.User lea = Jobs.newUser("lea");
        String url = "ihangpai://ihp.app/openapp?type=user&user_id=" + lea.id;
        message(lea, me, "see <ihplink url=\"" + url + "\">my page</ihplink>");
        ChatDetailActivity chat = chatWith(lea);
        TextView text = (TextView) waitForChatRow(chat, "my page").findViewById(R.id.chat_message_content_text);
        assertEquals("see my page", text.getText().toString());
        ClickableSpan[] spans = ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(1, spans.length);
        spans[0].onClick(text);
        Intent opened = shadowOf(chat).getNextStartedActivity();
        assertEquals(DispatchUrlActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(url, opened.getDataString());
    }

    private static int messageCount(Activity chat) {
        ListView list = list(chat, R.id.chat_message_list);
        return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    @Test
    public void longConversationOpensAtItsNewestMessagesAndTheTopLoadsEarlierOnes() throws Exception {
        Store.User me = Jobs.login("talker");
        Store.User mia = Jobs.newUser("mia");
        for (int i = 1; i <= 25; i++) message(mia, me, "m" + i + ".");
        final ChatDetailActivity chat = chatWith(mia);
        waitForChatRow(chat, "m25.");
        assertEquals(20, messageCount(chat));

        list(chat, R.id.chat_message_list).setSelection(0);
        list(chat, R.id.chat_message_list).getChildAt(0).performClick();
        Jobs.waitFor("earlier messages", new Jobs.Condition() {
            public boolean holds() {
                return messageCount(chat) == 25;
            }
        });
        list(chat, R.id.chat_message_list).setSelection(0);
        waitForChatRow(chat, "m1.");
    }

    @Test
    public void chatOpenedByUserIdTakesTheNameFromTheProfile() {
        Jobs.login("adreader");
        Store.User ned = Jobs.newUser("ned");
        final ChatDetailActivity chat = Robolectric.buildActivity(ChatDetailActivity.class, new Intent(IhpApp.getInstance(),
                ChatDetailActivity.class).putExtra(ChatDetailActivity.INTENT_CHAT_USER_ID, ned.id)).setup().get();
        Jobs.waitFor("title", new Jobs.Condition() {
            public boolean holds() {
                return "ned".equals(((TextView) chat.findViewById(R.id.title_bar_text)).getText().toString());
            }
        });
    }

    @Test
    public void notificationsOpenTheAerialOrTheFollowerAndReadItemsSendNothing() {
        Store.User me = Jobs.login("star");
        Store.User fan = Jobs.newUser("oli");
        String pub = Jobs.store().newPub(me, "my aerial").id;
        Jobs.callAs(fan, "/api/like/publish", "pub_id", pub);
        NotificationActivity likes = openNotifications("like");
        waitForRows(likes, 1);
        click(likes, R.id.notification_list, rows(likes, R.id.notification_list).get(0));
        Intent aerial = shadowOf(likes).getNextStartedActivity();
        assertEquals("com.evmero.ihp.shell.discover.detail.DiscoverDetailActivity", aerial.getComponent().getClassName());
        assertEquals(pub, aerial.getStringExtra("aerial_id"));

        Jobs.callAs(fan, "/api/follow_someone", "user_id", me.id);
        NotificationActivity activity = openNotifications("follow");
        waitForRows(activity, 1);
        click(activity, R.id.notification_list, rows(activity, R.id.notification_list).get(0));
        Intent user = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.evmero.ihp.shell.common.user.UserInfoActivity", user.getComponent().getClassName());
        assertEquals(fan.id, user.getStringExtra("user_id"));
        Jobs.waitFor("read", () -> { for (Store.Notice n : notices(me)) if (!n.read) return false; return true; });

        int requests = Jobs.store().requests().size();
        click(activity, R.id.notification_list, rows(activity, R.id.notification_list).get(0));
        assertEquals(fan.id, shadowOf(activity).getNextStartedActivity().getStringExtra("user_id"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        for (String r : Jobs.store().requests().subList(requests, Jobs.store().requests().size())) assertTrue(r, !r.contains("set_msgs_readed"));
    }

    @Test
    public void followNotificationWithoutAnOperatorHighlightsEachRunAndOpensNothing() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Notification notification = new Notification();
        notification.loadFromJson(new JSONObject().put("catalog", "follow").put("created_at", "1700000000")
                .put("message", "<em>ann</em> and <em>ben</em> follow you"));
        NotificationItemView view = new NotificationItemView(activity);
        view.setNotification(notification);
        Spanned message = (Spanned) ((TextView) view.findViewById(R.id.notification_message)).getText();
        assertEquals(2, message.getSpans(0, message.length(), ForegroundColorSpan.class).length);
        view.showDetail();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void countsOfAHundredOrMoreShowDotsAndLoggingOutHidesTheBadge() {
        Jobs.login("busy");
        HomeActivity home = messagesTab();
        waitForSummary(home, R.string.notification, "2");
        NotificationData likes = IhpApp.getInstance().getDataManager().getUserDataManager().getNotificationDataManager().getNotificationData("like");
        likes.setUnreadCount(150);
        likes.notifyDataChanged();
        waitForSummary(home, R.string.like, "···");
        assertEquals(View.VISIBLE, tabTip(home).getVisibility());

        IhpApp.getInstance().getDataManager().getUserDataManager().getUserData().logout();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(View.GONE, tabTip(home).getVisibility());
    }

    @Test
    public void summaryServiceKeepsTheBadgeCurrentOnOtherTabs() {
        Store.User me = Jobs.login("polled");
        Jobs.callAs(me, "/api/my_system_message");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        int before = Jobs.store().requests().size();
        Robolectric.buildService(MessageSummaryQueryService.class).create().startCommand(0, 1);
        Jobs.waitFor("first query", () -> Jobs.store().requests().subList(before, Jobs.store().requests().size()).contains("GET /api/my_message_summary"));
        assertEquals(View.GONE, tabTip(home).getVisibility());
        Jobs.callAs(Jobs.newUser("pat"), "/api/follow_someone", "user_id", me.id);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        Jobs.waitFor("badge", () -> tabTip(home).getVisibility() == View.VISIBLE);
        assertEquals(1, IhpApp.getInstance().getDataManager().getUserDataManager().getNotificationDataManager().getNotificationData("follow").getUnreadCount());
    }
}
