/*
 * A fixed row in the message list that opens the local video upload records screen and logs an
 * analytics event when tapped. It takes nothing from the server: loadFromJson returns false and
 * the unread count is 0, so this row adds nothing to the page's badge total.
 */
package com.evmero.ihp.shell.message;

import android.content.Context;
import android.content.Intent;

import com.evmero.ihp.IhpApp;
import com.evmero.ihp.R;
import com.evmero.ihp.shell.discover.upload.localvideo.VideoRecordsActivity;
import com.evmero.ihp.shell.message.summary.MessageSummary;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

public class VideoRecordSummary implements MessageSummary {

    @Override
    public String getSummaryText() {
        return IhpApp.getInstance().getString(R.string.video_upload_list);
    }

    /*
     * (non-Javadoc)
     * @see com.evmero.ihp.shell.message.summary.MessageSummary#showDetail(android.content.
     * Context)
     */
    @Override
    public void showDetail(Context context) {
        // The screen is started before the analytics event is sent, and the context the caller
        // passes must be able to start activities.
        context.startActivity(new Intent(context, VideoRecordsActivity.class));
        MobclickAgent.onEvent(context, "click_upload_queue");
    }

    /*
     * (non-Javadoc)
     * @see com.evmero.ihp.shell.message.summary.MessageSummary#loadFromJson(org.json.
     * JSONObject)
     */
    @Override
    public boolean loadFromJson(JSONObject jsonObject) {
        // This returns false for any JSON and leaves no state behind, so server summary data never
        // changes this row.
        return false;
    }

    /*
     * (non-Javadoc)
     * @see com.evmero.ihp.shell.message.summary.MessageSummary#getUnreadCount()
     */
    @Override
    public int getUnreadCount() {
        // This is a constant 0, so the row never shows an unread count.
        return 0;
    }

}
