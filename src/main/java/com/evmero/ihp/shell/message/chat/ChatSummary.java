package com.evmero.ihp.shell.message.chat;

import android.content.Context;
import android.content.Intent;

import com.evmero.ihp.IhpApp;
import com.evmero.ihp.R;
import com.evmero.ihp.shell.message.chat.sessions.ChatSessionListActivity;
import com.evmero.ihp.shell.message.summary.MessageSummary;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

public class ChatSummary implements MessageSummary {

	@Override
	public int getUnreadCount() {
		return IhpApp.getInstance().getChatManager().getUnreadMessagesCount();
	}

	@Override
	public String getSummaryText() {
		return IhpApp.getInstance().getString(R.string.private_chat);
	}

	@Override
	public void showDetail(Context context) {
		context.startActivity(new Intent(context, ChatSessionListActivity.class));
		MobclickAgent.onEvent(context, "click_chat");
	}

	@Override
	public boolean loadFromJson(JSONObject jsonObj) {
		return false;
	}

}
