/*
 * Draws one notification row. The item layout is inflated once when the view is built.
 * setNotification then binds the operator avatar, the name, the message and a relative time. All
 * text is colored by read state, and emphasis in the message is highlighted only while the
 * notification is unread. showDetail, which the activity calls on tap, opens a screen chosen by
 * the last bound notification's type and extra type.
 */
package com.evmero.ihp.shell.message.notification;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evmero.ihp.R;
import com.evmero.ihp.common.util.TextUtil;
import com.evmero.ihp.common.util.TimeUtil;
import com.evmero.ihp.model.notification.Notification;
import com.evmero.ihp.shell.common.user.UserAvatarView;
import com.evmero.ihp.shell.common.user.UserInfoActivity;
import com.evmero.ihp.shell.discover.detail.DiscoverDetailActivity;
import com.evmero.ihp.shell.dynamic.detail.DynamicDetailActivity;

public class NotificationItemView extends FrameLayout {

    /**
     * The last bound notification, which showDetail reads. The adapter binds each view in getView
     * before it is shown, so a tapped row always has one.
     */
    private Notification mNotification;


    private UserAvatarView mOperatorAvatar;
    private TextView mOperatorNameText;
    private TextView mMessageText;
    private TextView mTimeText;


    public NotificationItemView(Context context) {
        super(context);
        init();
    }

    public NotificationItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NotificationItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * All three constructors call this, so however the view is created, the layout is inflated
     * into this FrameLayout and the child views are looked up once.
     */
    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.my_notification_message_item, this);
        mOperatorAvatar = (UserAvatarView) findViewById(R.id.notification_operator_avatar);
        mOperatorNameText = (TextView) findViewById(R.id.notification_operator_name);
        mMessageText = (TextView) findViewById(R.id.notification_message);
        mTimeText = (TextView) findViewById(R.id.notification_time);
    }

    public void setNotification(Notification notification) {
        mNotification = notification;
        mOperatorAvatar.setUser(notification.getOperator());
        // One color is used for the name, the message and the time: the read color for read items
        // and the content color for unread ones.
        final int textColor = getContext().getResources().getColor(notification.isRead() ?
                R.color.read_text_color :
                R.color.content_text_color);

        // A null operator shows an empty name here. showDetail does nothing for "follow" without
        // an operator.
        mOperatorNameText.setText(notification.getOperator() == null ?
                "" : notification.getOperator().getName());
        mOperatorNameText.setTextColor(textColor);

        // After the activity marks an item read and refreshes the adapter, the row rebinds here
        // and switches from highlighted to cleared emphasis.
        if (mNotification.isRead()){
            mMessageText.setText(TextUtil.clearEmphsize(mNotification.getMessage()));
        } else {
            mMessageText.setText(TextUtil.highlightEmphasize(mNotification.getMessage()));
        }
        mMessageText.setTextColor(textColor);

        // The relative time is computed when the row is bound, so it changes only when the row is
        // bound again.
        mTimeText.setText(TimeUtil.getTimeFromNow(mNotification.getTime()));
        mTimeText.setTextColor(textColor);
    }

    /**
     * The type comes from the notification itself, not the activity's extra. "follow" opens the
     * operator's profile. The three content types open a discover detail for "publish" and a
     * dynamic detail for "thread". Any other type or extra type does nothing.
     */
    public void showDetail() {
        switch (mNotification.getType()) {
            case "follow":
                if (mNotification.getOperator() != null) {
                    showFollowDetail(mNotification.getOperator().getUserId());
                }
                break;

            case "like":
            case "comment":
            case "thread_follow":
                if ("publish".equals(mNotification.getExtraType())) {
                    showAerialDetail(mNotification.getExtraId());
                } else if ("thread".equals(mNotification.getExtraType())){
                    showDynamicDetail(mNotification.getExtraId());
                }
                break;
        }
    }

    /**
     * Each of these helpers starts its target activity from this view's context, passing one id
     * string under its own extra key.
     */
    private void showAerialDetail(String aerialId) {
        Intent intent = new Intent(getContext(), DiscoverDetailActivity.class);
        intent.putExtra("aerial_id", aerialId);
        getContext().startActivity(intent);
    }

    private void showDynamicDetail(String dynamicId){
        Intent intent = new Intent(getContext(), DynamicDetailActivity.class);
        intent.putExtra("dynamic_id", dynamicId);
        getContext().startActivity(intent);
    }

    private void showFollowDetail(String followerId){
        Intent intent = new Intent(getContext(), UserInfoActivity.class);
        intent.putExtra("user_id", followerId);
        getContext().startActivity(intent);
    }
}
