package com.evmero.ihp.shell.message.summary;

import android.content.Context;

import org.json.JSONObject;

/**
 * One row of the message page: a title, an unread count and the screen it opens.
 */
public interface MessageSummary {

    public String getSummaryText();

    public void showDetail(Context context);

    /**
     * Reads this summary's data from the summaries answer; true when something was read.
     */
    public boolean loadFromJson(JSONObject jsonObject);

    public int getUnreadCount();
}
