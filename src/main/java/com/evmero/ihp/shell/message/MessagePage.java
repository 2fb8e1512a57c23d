/*
 * Shows the message tab as a pull-to-refresh list of fixed summary rows, with a badge holding the
 * total unread count. The summaries are rebuilt when the page is attached and on each login
 * change. They are refreshed from the server through GetMessageSummariesTask when the page comes
 * to the foreground or the user pulls to refresh. Observers registered on attach re-sum the badge
 * and redraw rows when notification or chat data changes. The observers are removed on detach.
 * When logged out, tapping a row opens login and the badge shows 0.
 */
package com.evmero.ihp.shell.message;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evmero.ihp.IhpApp;
import com.evmero.ihp.R;
import com.evmero.ihp.common.customview.refresh.IhpPullToRefreshListView;
import com.evmero.ihp.data.base.DataObserver;
import com.evmero.ihp.data.base.VariableData;
import com.evmero.ihp.data.me.UserData;
import com.evmero.ihp.data.me.UserStateListener;
import com.evmero.ihp.framework.shell.BasePage;
import com.evmero.ihp.net.FailedResponse;
import com.evmero.ihp.net.IhpRequest;
import com.evmero.ihp.net.IhpRequestTask;
import com.evmero.ihp.shell.me.login.LoginActivity;
import com.evmero.ihp.shell.message.chat.ChatSummary;
import com.evmero.ihp.shell.message.notification.NotificationSummary;
import com.evmero.ihp.shell.message.summary.GetMessageSummariesTask;
import com.evmero.ihp.shell.message.summary.MessageSummary;
import com.evmero.ihp.shell.message.system.SystemNotificationSummary;
import com.umeng.analytics.MobclickAgent;

import java.util.LinkedList;
import java.util.List;

public class MessagePage extends BasePage implements DataObserver, UserStateListener {
    public static final String PAGE_TAG = "message";

    /**
     * Holds the rows in display order. The adapter reads this list and GetMessageSummariesTask is
     * handed the same instance, so both work on one list.
     */
    private List<MessageSummary> mMessageSummaries = new LinkedList<MessageSummary>();
    private IhpPullToRefreshListView mSummaryList;
    private SummaryAdapter mSummaryAdapter;
    /**
     * Kept so that a new load can abort the one still running, leaving at most one summaries
     * request live from this page.
     */
    private IhpRequestTask mLoadSummariesTask;

    public MessagePage(Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
        setContentView(R.layout.my_message_page);

        this.mSummaryList = (IhpPullToRefreshListView) findViewById(R.id.message_summary_list);

        this.mSummaryAdapter = new SummaryAdapter();
        this.mSummaryList.setAdapter(mSummaryAdapter);
        this.mSummaryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row is looked up through the inner list view's getItemAtPosition, and
                // showDetail skips a null result.
                MessageSummary summary = (MessageSummary) mSummaryList.getRefreshableView().getItemAtPosition(position);
                showDetail(summary);
            }
        });
        // Only pull-to-refresh is used: loadMore is empty and hasMoreData returns false, so no
        // further page is ever requested.
        this.mSummaryList.setAutoLoadMore(false);
        this.mSummaryList.getRefreshableView().setFooterDividersEnabled(true);
        mSummaryList.setLoadInterface(new IhpPullToRefreshListView.LoadInterface() {

            @Override
            public void reload() {
                loadMessageSummaries();
            }

            @Override
            public void loadMore() {
            }

            @Override
            public boolean hasMoreData() {
                return false;
            }
        });
    }

    private void showDetail(MessageSummary summary) {
        // Login is checked before the summary, so a logged-out tap opens login for every row,
        // including the video upload entry.
        if (!isLoginState()) {
            requestLogin();
        } else if (summary != null) {
            summary.showDetail(getContext());
        }
    }

    private boolean isLoginState() {
        return IhpApp.getInstance().getDataManager().getUserDataManager().getUserData().hasToken();
    }

    private void requestLogin() {
        getContext().startActivity(new Intent(getContext(), LoginActivity.class));
    }

    private void initSummaries() {
        // Clearing first keeps repeated calls from duplicating rows. The strings like, comment,
        // thread_follow and follow are passed as the type of each notification summary.
        this.mMessageSummaries.clear();
        this.mMessageSummaries.add(new NotificationSummary(getContext().getString(
                R.string.like), "like"));
        this.mMessageSummaries.add(new NotificationSummary(getContext().getString(
                R.string.comment), "comment"));
        this.mMessageSummaries
                .add(new NotificationSummary(getContext().getString(R.string.up),
                        "thread_follow"));
        this.mMessageSummaries.add(new NotificationSummary(getContext().getString(
                R.string.follow), "follow"));
        this.mMessageSummaries.add(new SystemNotificationSummary(getContext().getString(
                R.string.notification)));
        this.mMessageSummaries.add(new VideoRecordSummary());
        this.mMessageSummaries.add(new ChatSummary());

        // The adapter is notified here because the list was replaced in place.
        mSummaryAdapter.notifyDataSetChanged();
    }

    private void loadMessageSummaries() {
        // Aborting the earlier task keeps an older reply from landing after a newer request has
        // started.
        if (mLoadSummariesTask != null) {
            mLoadSummariesTask.abort();
        }
        if (!isLoginState()) {
            // When logged out, the refresh indicator is closed at once with true as its first
            // argument, the same as on success.
            this.mSummaryList.onLoadComplete(true, false);
        } else {
            mLoadSummariesTask = new GetMessageSummariesTask(mMessageSummaries) {
                @Override
                protected void onUpdateSuccess(List<MessageSummary> summaries) {
                    // The base handler runs first, then the rows and the unread badge are
                    // refreshed from mMessageSummaries.
                    super.onUpdateSuccess(summaries);
                    mSummaryAdapter.notifyDataSetChanged();
                    mSummaryList.onLoadComplete(true, false);
                    updateUnreadCounts();
                }

                @Override
                public void onRequestFail(IhpRequest request, FailedResponse response) {
                    super.onRequestFail(request, response);
                    // A failure closes the indicator with false as its first argument, unlike the
                    // success and login-required paths.
                    mSummaryList.onLoadComplete(false, false);
                }

                @Override
                protected void onLoginRequired() {
                    super.onLoginRequired();
                    mSummaryList.onLoadComplete(true, false);
                }
            };
            mLoadSummariesTask.execute();
        }
    }

    @Override
    protected void onAttached() {
        super.onAttached();
        // These three registrations are undone one by one in onDettached, so the page only reacts
        // to changes while it is attached.
        IhpApp.getInstance().getDataManager().getUserDataManager().getNotificationDataManager()
                .addDataObserver(this);
        IhpApp.getInstance().getDataManager().getUserDataManager().getChatSessionsData()
                .addDataObserver(this);
        IhpApp.getInstance().getDataManager().getUserDataManager().getUserData()
                .addUserStateListener(this);
        // The summaries are rebuilt before the badge is summed, so the count reads the new list.
        initSummaries();
        updateUnreadCounts();
    }

    @Override
    protected void onDettached() {
        super.onDettached();
        IhpApp.getInstance().getDataManager().getUserDataManager().getNotificationDataManager()
                .removeDataObserver(this);
        IhpApp.getInstance().getDataManager().getUserDataManager().getChatSessionsData()
                .removeDataObserver(this);
        IhpApp.getInstance().getDataManager().getUserDataManager().getUserData()
                .removeUserStateListener(this);
    }

    @Override
    protected void onForeground() {
        super.onForeground();

        MobclickAgent.onEvent(getContext(), "click_message");

        // The badge is updated first from the counts already held; a fresh load then runs only
        // when logged in.
        updateUnreadCounts();

        if (isLoginState()) {
            loadMessageSummaries();
        }
    }

    private void updateUnreadCounts() {
        if (!isLoginState()) {
            // When logged out, the badge is forced to 0 without reading any summary.
            getIndicator().setMessagesCount(0);
        } else {
            int count = 0;
            // For example, like 3, comment 2 and all other summaries at 0 give a badge of 5.
            for (MessageSummary summary : mMessageSummaries) {
                count += summary.getUnreadCount();
            }
            getIndicator().setMessagesCount(count);
        }
    }

    private class SummaryAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mMessageSummaries.size();
        }

        @Override
        public Object getItem(int position) {
            return mMessageSummaries.get(position);
        }

        @Override
        public long getItemId(int position) {
            // A row's id is its position, so ids follow the fixed summary order.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.message_summary, parent, false);
            }
            TextView summaryName = (TextView) convertView.findViewById(R.id.summary_name);
            TextView unreadCount = (TextView) convertView.findViewById(R.id.summary_unread_count);

            MessageSummary summary = mMessageSummaries.get(position);

            summaryName.setText(summary.getSummaryText());
            // A count of 42 shows "42", while 100 or more shows the dots string; String.valueOf
            // takes either value through its Object overload.
            if (summary.getUnreadCount() > 0) {
                unreadCount.setVisibility(View.VISIBLE);
                unreadCount.setText(String.valueOf(summary.getUnreadCount() < 100 ? summary
                        .getUnreadCount() : "···"));
            } else {
                unreadCount.setVisibility(View.GONE);
            }
            return convertView;
        }

    }

    @Override
    public int getImageIconId() {
        return R.drawable.home_message_selector;
    }

    @Override
    public int getTitleId() {
        return R.string.my_messages;
    }

    @Override
    public String getTag() {
        return PAGE_TAG;
    }

    @Override
    public void onDataChange(VariableData data) {
        updateUnreadCounts();
        mSummaryAdapter.notifyDataSetChanged();
    }

    @Override
    public void onLoginStateChange(boolean isLogin) {
        // A login or logout replaces the summary objects and recomputes the badge, which becomes 0
        // when logged out.
        initSummaries();
        updateUnreadCounts();
    }

    @Override
    public void onUserInfoChange(UserData userData) {
    }
}
