package com.evmero.ihp.shell.message.chat.sessions;

import com.evmero.ihp.base.Define;
import com.evmero.ihp.model.chat.ChatMessage;
import com.evmero.ihp.net.IhpRequest;
import com.evmero.ihp.shell.common.GetIndexListDataTask;

/**
 * Loads the messages of one session: older ones (loadPrevious) or the ones newer than the newest
 * confirmed message.
 */
public class LoadSessionMessagesTask extends GetIndexListDataTask<ChatMessage> {
	private static final String KEY_SESSION_ID = "session_id";

	private String mSessionId;

	public LoadSessionMessagesTask(ChatMessagesListData data, String sessionId, boolean loadMore,
			boolean loadPrevious) {
		super(Define.IHP_HOST + "/api/im/query_session_messages", data, loadMore, loadPrevious);
		mSessionId = sessionId;
	}

	@Override
	public void makeRequest(IhpRequest request) {
		super.makeRequest(request);
		request.addUrlParam(KEY_SESSION_ID, mSessionId);
	}
}
