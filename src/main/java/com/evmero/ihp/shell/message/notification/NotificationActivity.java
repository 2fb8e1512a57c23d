/*
 * Shows one category of notifications, chosen by the "type" intent extra, in a pull-to-refresh
 * list backed by a NotificationData object shared through the app's data manager. The list's load
 * callbacks go to loadNotifications. It aborts any running request, then either opens the login
 * screen when no token is held or runs a GetNotificationsTask whose success callback refills the
 * adapter. Tapping a row opens its detail and marks it read. The drop-down menu marks all read or
 * deletes all. Each local change adjusts the shared unread count and then calls notifyDataChanged
 * on the shared data.
 */
package com.evmero.ihp.shell.message.notification;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.evmero.ihp.IhpApp;
import com.evmero.ihp.R;
import com.evmero.ihp.base.BaseActivity;
import com.evmero.ihp.common.customview.refresh.IhpPullToRefreshListView;
import com.evmero.ihp.data.notification.NotificationData;
import com.evmero.ihp.model.notification.Notification;
import com.evmero.ihp.net.IhpRequestTask;
import com.evmero.ihp.shell.common.action_window.ActionItem;
import com.evmero.ihp.shell.common.action_window.DropActionWindowBtn;
import com.evmero.ihp.shell.me.login.LoginActivity;
import com.evmero.ihp.shell.message.DeleteNotificationTask;
import com.evmero.ihp.shell.message.GetNotificationsTask;
import com.evmero.ihp.shell.message.MarkReadNotificationTask;
import com.umeng.analytics.MobclickAgent;

import java.util.LinkedList;
import java.util.List;

public class NotificationActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    /**
     * Key of the extra that NotificationSummary.showDetail sets. getNotificationType reads it
     * again on every call, so the title, empty tip, requests and analytics events all follow the
     * same value.
     */
    public static final String INTENT_EXTRA_TYPE = "type";

    private IhpPullToRefreshListView mNotificationsList;
    private NotificationAdapter mNotificationAdapter;
    private NotificationData mNotificationData;
    private View mBackBtn;

    /**
     * Only one load request is tracked at a time. loadNotifications aborts the previous one before
     * starting another, and finish and onDestroy abort it too.
     */
    private IhpRequestTask mLoadNotificationsTask;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    private void init() {
        // The data is looked up before the adapter is built, so the list opens with whatever this
        // type already holds.
        mNotificationData = IhpApp.getInstance().getDataManager()
                .getUserDataManager().getNotificationDataManager().getNotificationData(getNotificationType());

        setContentView(R.layout.notification_layout);
        mBackBtn = findViewById(R.id.notification_back);
        mBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        String title = getNotificationTitle();
        TextView titleView = (TextView) findViewById(R.id.notification_title);
        titleView.setText(title);

        mNotificationsList = (IhpPullToRefreshListView) findViewById(R.id.notification_list);
        mNotificationsList.setOnItemClickListener(this);
        mNotificationAdapter = new NotificationAdapter();
        // The flag is true only once the data reports no more pages. So an empty list shows the
        // tip row only after loading has ended, and shows nothing while more pages may come.
        mNotificationAdapter.setNotifications(mNotificationData.getData(), !mNotificationData.hasMoreData(), getEmptyTip());
        mNotificationsList.setAdapter(mNotificationAdapter);
        // A pull-down calls reload, which passes loadMore false. Reaching the end calls loadMore,
        // which passes true. hasMoreData is answered from the shared data.
        mNotificationsList.setLoadInterface(new IhpPullToRefreshListView.LoadInterface() {
            @Override
            public boolean hasMoreData() {
                return mNotificationData.hasMoreData();
            }

            @Override
            public void loadMore() {
                loadNotifications(true);
            }

            @Override
            public void reload() {
                loadNotifications(false);
            }
        });
        // Auto load-more starts off and is turned on only in onLoadSuccess, after the first
        // successful load.
        mNotificationsList.setAutoLoadMore(false);
        mNotificationsList.setRefreshingDelay();

        initActionWindow();
    }

    /**
     * Builds the two-entry drop-down menu. Each ActionItem takes its label from a string resource
     * and runs one bulk action.
     */
    private void initActionWindow() {
        DropActionWindowBtn actionWindowBtn = (DropActionWindowBtn) findViewById(R.id.notification_action);
        List<ActionItem> actionItems = new LinkedList<>();
        actionItems.add(new ActionItem() {
            @Override
            public String getText() {
                return NotificationActivity.this.getString(R.string.my_message_mark_read_all);
            }

            @Override
            public void doAction() {
                markReadAll();
            }
        });
        actionItems.add(new ActionItem() {
            @Override
            public String getText() {
                return NotificationActivity.this.getString(R.string.my_message_delete_all);
            }

            @Override
            public void doAction() {
                deleteAll();
            }
        });
        actionWindowBtn.setActionItems(actionItems);
    }

    /**
     * Maps the type to a display title. "thread_follow" uses the "up" string, and any type other
     * than like, comment or thread_follow gets the follow title.
     */
    private String getNotificationTitle() {
        String string;
        switch (getNotificationType()) {
            case "like":
                string = getString(R.string.like);
                break;
            case "comment":
                string = getString(R.string.comment);
                break;
            case "thread_follow":
                string = getString(R.string.up);
                break;
            default:
                string = getString(R.string.follow);
                break;
        }
        return string;
    }

    private String getEmptyTip() {
        // The title is formatted into the empty-message resource. For example, the comment type
        // fills in the comment title.
        return getResources().getString(R.string.my_messages_empty, getNotificationTitle());
    }

    private String getNotificationType() {
        return getIntent().getStringExtra(INTENT_EXTRA_TYPE);
    }

    private boolean isLoginState() {
        // Login is judged only by whether the stored user data holds a token.
        return IhpApp.getInstance().getDataManager().getUserDataManager().getUserData().hasToken();
    }

    /**
     * The same loadMore flag goes to the task and to every onLoadComplete call, so each outcome
     * closes the kind of load the list started.
     */
    private void loadNotifications(final boolean loadMore) {
        // Aborting first keeps at most one tracked request running, for example when a pull-down
        // reload starts during a load-more.
        if (mLoadNotificationsTask != null) {
            mLoadNotificationsTask.abort();
        }
        // Without a token no request is sent. The login screen opens and the list's load is ended
        // as failed at once.
        if (!isLoginState()) {
            startActivity(new Intent(this, LoginActivity.class));
            mNotificationsList.onLoadComplete(false, loadMore);
        } else {
            mLoadNotificationsTask = new GetNotificationsTask(mNotificationData, getNotificationType(), loadMore) {
                @Override
                protected void onLoadSuccess(List<Notification> latestDatas, boolean loadMore) {
                    // The super call runs first. The empty-tip flag is then read from the shared
                    // data, and auto load-more is enabled from this point on.
                    super.onLoadSuccess(latestDatas, loadMore);
                    mNotificationAdapter.setNotifications(latestDatas, !mNotificationData.hasMoreData(), getEmptyTip());
                    mNotificationsList.onLoadComplete(true, loadMore);
                    mNotificationsList.setAutoLoadMore(true);
                    mNotificationData.notifyDataChanged();
                }

                @Override
                protected void onLoadFailed(int code, String message, boolean loadMore) {
                    super.onLoadFailed(code, message, loadMore);
                    mNotificationsList.onLoadComplete(false, loadMore);
                }

                @Override
                protected void onLoginRequired() {
                    super.onLoginRequired();
                    startActivity(new Intent(NotificationActivity.this, LoginActivity.class));
                    mNotificationsList.onLoadComplete(false, loadMore);
                }
            };
            mLoadNotificationsTask.execute();
        }
    }

    @Override
    public void finish() {
        // Aborting here stops the request as soon as the screen closes. onDestroy aborts again for
        // the case where the activity is destroyed without finish.
        super.finish();
        if (mLoadNotificationsTask != null) {
            mLoadNotificationsTask.abort();
        }
    }

    @Override
    protected void onDestroy() {
        if (mLoadNotificationsTask != null) {
            mLoadNotificationsTask.abort();
        }
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter disables the empty-tip row, and the instanceof check also skips any row that
        // is not a NotificationItemView.
        Notification notification = (Notification) mNotificationsList.getRefreshableView().getItemAtPosition(position);
        if (notification != null && view instanceof NotificationItemView) {
            ((NotificationItemView) view).showDetail();
            // Only unread items change state. The request is sent, the item becomes read locally
            // without waiting for a reply, and the unread count drops by one, e.g. 3 becomes 2.
            // The false flag targets this notification alone, unlike the true flag in markReadAll.
            if (!notification.isRead()) {
                new MarkReadNotificationTask(notification, false).execute();
                notification.setIsRead(true);
                mNotificationAdapter.notifyDataSetChanged();

                mNotificationData.setUnreadCount(mNotificationData.getUnreadCount() - 1);
                mNotificationData.notifyDataChanged();
            }
        }
    }

    private void markReadAll() {
        // The analytics event is logged even when the list is empty and nothing else happens.
        staticsReadAllEvent();

        // A single request carries the first notification with the all flag set. Then every loaded
        // item is set read and the count goes to 0.
        Notification firstNotification = mNotificationData.getFirstData();
        if (firstNotification != null) {
            new MarkReadNotificationTask(firstNotification, true).execute();
            for (Notification notification : mNotificationData.getData()) {
                notification.setIsRead(true);
            }
            mNotificationAdapter.notifyDataSetChanged();

            mNotificationData.setUnreadCount(0);
            mNotificationData.notifyDataChanged();
        }
    }

    /**
     * Logs one analytics event per known type. Any other type logs nothing.
     */
    private void staticsReadAllEvent() {
        switch (getNotificationType()){
            case "like":
                MobclickAgent.onEvent(this, "all_read_mark_of_like");
                break;

            case "thread_follow":
                MobclickAgent.onEvent(this, "all_read_mark_of_up");
                break;

            case "comment":
                MobclickAgent.onEvent(this, "all_read_mark_of_comment");
                break;

            case "follow":
                MobclickAgent.onEvent(this, "all_read_mark_of_follow");
                break;
        }
    }

    private void deleteAll() {
        // Uses the same first-item-plus-flag request as markReadAll, then clears the local data at
        // once. Unlike markReadAll, the analytics event is logged only when there was something to
        // delete.
        Notification firstNotification = mNotificationData.getFirstData();
        if (firstNotification != null){
            new DeleteNotificationTask(firstNotification, true).execute();
            mNotificationData.clear();
            mNotificationAdapter.notifyDataSetChanged();
            mNotificationData.notifyDataChanged();

            staticsDeleteAllEvent();
        }
    }

    private void staticsDeleteAllEvent() {
        switch (getNotificationType()){
            case "like":
                MobclickAgent.onEvent(this, "clear_all_like");
                break;

            case "thread_follow":
                MobclickAgent.onEvent(this, "clear_all_up");
                break;

            case "comment":
                MobclickAgent.onEvent(this, "clear_all_comment");
                break;

            case "follow":
                MobclickAgent.onEvent(this, "clear_all_follow");
                break;
        }
    }

}
