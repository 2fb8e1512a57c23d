/*
 * Adapts a notification list for the ListView using two row kinds: one NotificationItemView per
 * notification, or a single disabled empty-tip row. setNotifications replaces the list, the tip
 * text and the show-empty flag together, then refreshes the list. Every row is a notification when
 * the list has entries. Otherwise only the tip row may appear.
 */
package com.evmero.ihp.shell.message.notification;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evmero.ihp.R;
import com.evmero.ihp.model.notification.Notification;

import java.util.List;

public class NotificationAdapter extends BaseAdapter {

    private final static int TYPE_NOTIFICATION_ITEM = 0;
    private final static int TYPE_EMPTY_TIP = 1;
    private final static int TYPE_COUNT = 2;

    private List<Notification> mNotifications;
    private boolean mShowEmptyIfNeed;
    private String mEmptyTip;

    public void setNotifications(List<Notification> notifications, boolean showEmptyIfNeed, String emptyTip) {
        mNotifications = notifications;
        mEmptyTip = emptyTip;
        mShowEmptyIfNeed = showEmptyIfNeed;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Examples: 5 items give 5 rows. A null or empty list gives 1 tip row when the flag is
        // true, and 0 rows when it is false.
        return mNotifications != null && !mNotifications.isEmpty() ? mNotifications.size() : mShowEmptyIfNeed ? 1 : 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns null only when no list has been set.
        return mNotifications == null ? null : mNotifications.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return TYPE_COUNT;
    }

    @Override
    public int getItemViewType(int position) {
        // The type depends on the whole list, not on the position, so any single adapter state
        // yields only one kind of row.
        return mNotifications != null && !mNotifications.isEmpty() ? TYPE_NOTIFICATION_ITEM : TYPE_EMPTY_TIP;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    /**
     * Only notification rows are enabled, so the tip row never reaches the activity's onItemClick.
     */
    @Override
    public boolean isEnabled(int position) {
        return getItemViewType(position) == TYPE_NOTIFICATION_ITEM;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getItemViewType(position) == TYPE_NOTIFICATION_ITEM ?
                getNotificationItemView(position, convertView, parent) :
                getEmptyView(convertView, parent);
    }

    private View getNotificationItemView(int position, View convertView, ViewGroup parent) {
        NotificationItemView notificationItemView;
        // A recycled view always comes from the same view type, so the cast matches the row kind.
        if (convertView == null) {
            notificationItemView = new NotificationItemView(parent.getContext());
        } else {
            notificationItemView = (NotificationItemView) convertView;
        }
        Notification notification = mNotifications.get(position);
        notificationItemView.setNotification(notification);
        return notificationItemView;
    }

    private View getEmptyView(View convertView, ViewGroup parent) {
        // The tip text is set only when the view is first inflated. A recycled tip view keeps the
        // text it was given then.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.message_empty_layout, parent, false);
            TextView emptyTip = (TextView) convertView.findViewById(R.id.message_empty_text);
            emptyTip.setText(mEmptyTip);
        }
        return convertView;
    }

}
