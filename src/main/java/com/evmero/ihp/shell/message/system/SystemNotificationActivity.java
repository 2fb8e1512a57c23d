/*
 * Shows the system notifications from the shared SystemNotificationData in a pull-to-refresh list
 * and opens a notification's target when it is tapped. Pulls and next-page requests go through
 * loadNotifications, which runs one GetIndexListDataTask at a time against that data. A successful
 * load refreshes the adapter and resets the shared unread count to zero. A tap passes this
 * activity to the notification as its ContentVisitor, and the notification chooses which visit
 * method runs.
 */
package com.evmero.ihp.shell.message.system;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evmero.ihp.IhpApp;
import com.evmero.ihp.R;
import com.evmero.ihp.base.BaseActivity;
import com.evmero.ihp.base.Define;
import com.evmero.ihp.common.WebPageActivity;
import com.evmero.ihp.common.customview.refresh.IhpPullToRefreshListView;
import com.evmero.ihp.common.util.TimeUtil;
import com.evmero.ihp.data.notification.NotificationDataManager;
import com.evmero.ihp.data.notification.SystemNotificationData;
import com.evmero.ihp.model.VersionInfo;
import com.evmero.ihp.model.notification.AerialNotification;
import com.evmero.ihp.model.notification.DynamicNotification;
import com.evmero.ihp.model.notification.SystemNotification;
import com.evmero.ihp.model.notification.WebNotification;
import com.evmero.ihp.net.IhpRequestTask;
import com.evmero.ihp.shell.common.GetIndexListDataTask;
import com.evmero.ihp.shell.discover.detail.DiscoverDetailActivity;
import com.evmero.ihp.shell.dynamic.detail.DynamicDetailActivity;
import com.evmero.ihp.shell.me.login.LoginActivity;
import com.evmero.ihp.upgrade.UpgradeDialog;

import java.util.List;

/**
 * Lists the system notifications (shared SystemNotificationData, GET /api/my_system_message). It
 * reuses the notification screen layout without its action menu; a tap opens what the
 * notification points to.
 */
public class SystemNotificationActivity extends BaseActivity implements
        AdapterView.OnItemClickListener, SystemNotification.ContentVisitor {
    private final String API_URL = Define.IHP_HOST + "/api/my_system_message";

    private IhpPullToRefreshListView mList;
    private NotificationsAdapter mAdapter;
    /**
     * This is the same SystemNotificationData that SystemNotificationSummary reads, so loads and
     * unread resets made here show there too.
     */
    private SystemNotificationData mData;
    /**
     * The load in progress, if any. It is aborted before a new load starts and when the screen
     * closes.
     */
    private IhpRequestTask mLoadTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mData = getDataManager().getSystemNotificationData();

        setContentView(R.layout.notification_layout);
        findViewById(R.id.notification_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.notification_title)).setText(R.string.notification);
        findViewById(R.id.notification_action).setVisibility(View.GONE);

        mList = (IhpPullToRefreshListView) findViewById(R.id.notification_list);
        mAdapter = new NotificationsAdapter();
        mList.setAdapter(mAdapter);
        mList.setOnItemClickListener(this);
        mList.setLoadInterface(new IhpPullToRefreshListView.LoadInterface() {
            @Override
            public boolean hasMoreData() {
                return mData.hasMoreData();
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
        // Automatic loading of more pages stays off until the first load succeeds, and
        // onLoadSuccess turns it on.
        mList.setAutoLoadMore(false);
        mList.setRefreshingDelay();
    }

    private NotificationDataManager getDataManager() {
        return IhpApp.getInstance().getDataManager().getUserDataManager().getNotificationDataManager();
    }

    /**
     * loadMore comes from the list: true for the next page, false for a reload.
     */
    private void loadNotifications(final boolean loadMore) {
        // Only one load runs at a time. A pull during a next-page load aborts that load first.
        if (mLoadTask != null) {
            mLoadTask.abort();
        }
        mLoadTask = new GetIndexListDataTask<SystemNotification>(API_URL, mData, loadMore) {
            @Override
            protected void onLoadSuccess(List<SystemNotification> latestDatas, boolean isLoadMore) {
                // The base handler runs before the adapter is notified.
                super.onLoadSuccess(latestDatas, isLoadMore);
                mAdapter.notifyDataSetChanged();
                mList.onLoadComplete(true, isLoadMore);
                mList.setAutoLoadMore(true);
                // The list has been seen, so nothing is unread any more.
                if (mData.getUnreadCount() != 0) {
                    // Only a nonzero count is reset and announced, so repeated loads do not notify
                    // the manager's observers again.
                    mData.setUnreadCount(0);
                    getDataManager().notifyDataChanged();
                }
            }

            @Override
            protected void onLoadFailed(int errorCode, String message, boolean isLoadMore) {
                super.onLoadFailed(errorCode, message, isLoadMore);
                // The rows are left as they were; only the loading state ends.
                mList.onLoadComplete(false, isLoadMore);
            }

            @Override
            protected void onLoginRequired() {
                super.onLoginRequired();
                // The base handler runs first, then the login screen opens on top of this list.
                startActivity(new Intent(SystemNotificationActivity.this, LoginActivity.class));
            }
        };
        mLoadTask.execute();
    }

    /**
     * Aborting in finish stops the load as soon as the screen starts closing, before onDestroy.
     * onDestroy aborts again for activities destroyed without finish.
     */
    @Override
    public void finish() {
        super.finish();
        if (mLoadTask != null) {
            mLoadTask.abort();
        }
    }

    @Override
    protected void onDestroy() {
        if (mLoadTask != null) {
            mLoadTask.abort();
        }
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The item is looked up through the list view, and any row that is not a
        // SystemNotification is ignored.
        Object item = mList.getRefreshableView().getItemAtPosition(position);
        if (item instanceof SystemNotification) {
            ((SystemNotification) item).visitContent(this);
        }
    }

    @Override
    public void visitAerial(AerialNotification notification) {
        Intent intent = new Intent(this, DiscoverDetailActivity.class);
        // The detail screens get their ids under plain string keys: aerial_id here and dynamic_id
        // below.
        intent.putExtra("aerial_id", notification.getAerialId());
        startActivity(intent);
    }

    @Override
    public void visitDynamic(DynamicNotification notification) {
        Intent intent = new Intent(this, DynamicDetailActivity.class);
        intent.putExtra("dynamic_id", notification.getDynamicId());
        startActivity(intent);
    }

    @Override
    public void visitWeb(WebNotification notification) {
        Intent intent = new Intent(this, WebPageActivity.class);
        // The web page opens with the notification's URL and title.
        intent.putExtra(WebPageActivity.INTENT_URL, notification.getUrl());
        intent.putExtra(WebPageActivity.INTENT_TITLE, notification.getTitle());
        startActivity(intent);
    }

    @Override
    public void visitUpgrade(VersionInfo versionInfo) {
        // An upgrade notification opens a dialog on this screen instead of starting an activity.
        new UpgradeDialog(this, versionInfo).show();
    }

    private class NotificationsAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mData.getData().size();
        }

        @Override
        public Object getItem(int position) {
            return mData.getData().get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are positions.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(
                        android.R.layout.simple_list_item_2, parent, false);
            }
            // Each row shows the notification text over its time relative to now, as formatted by
            // TimeUtil.getTimeFromNow.
            SystemNotification notification = mData.getData().get(position);
            ((TextView) convertView.findViewById(android.R.id.text1)).setText(notification.getText());
            ((TextView) convertView.findViewById(android.R.id.text2)).setText(
                    TimeUtil.getTimeFromNow(notification.getTime()));
            return convertView;
        }
    }
}
