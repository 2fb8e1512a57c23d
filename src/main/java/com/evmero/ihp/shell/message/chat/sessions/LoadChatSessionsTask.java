package com.evmero.ihp.shell.message.chat.sessions;

import com.evmero.ihp.base.Define;
import com.evmero.ihp.data.chat.ChatSessionsData;
import com.evmero.ihp.model.chat.ChatSession;
import com.evmero.ihp.shell.common.GetIndexListDataTask;

/**
 * Loads the user's chat sessions page by page into ChatSessionsData.
 */
public class LoadChatSessionsTask extends GetIndexListDataTask<ChatSession> {

	public LoadChatSessionsTask(ChatSessionsData data, boolean isAppend) {
		super(Define.IHP_HOST + "/api/im/query_sessions", data, isAppend);
	}
}
