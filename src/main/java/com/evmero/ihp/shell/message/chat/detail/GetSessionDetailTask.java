/*
 * Fetches the chat session with one other user through an authenticated GET, sending that user's
 * id as the to_uid query parameter. It passes the parsed session to onGetSession, or null when the
 * response has no JSON data.
 */
package com.evmero.ihp.shell.message.chat.detail;

import com.evmero.ihp.base.Define;
import com.evmero.ihp.model.chat.ChatSession;
import com.evmero.ihp.net.AuthedRequestTask;
import com.evmero.ihp.net.IhpRequest;
import com.evmero.ihp.net.SuccessResponse;

import org.json.JSONObject;

public abstract class GetSessionDetailTask extends AuthedRequestTask {
	private static final String KEY_USER_ID = "to_uid";
	private final String API_URL = Define.IHP_HOST + "/api/im/query_session_details";
			
	private String mUserId;
	
	public GetSessionDetailTask(String chatWithId) {
		super();
		mUserId = chatWithId;
	}

	@Override
	public void makeRequest(IhpRequest request) {
		request.setUrl(API_URL);
		request.setMethod(IhpRequest.Method.get);
		
		// add params for self
		request.addUrlParam(KEY_USER_ID, mUserId);
	}

	@Override
	public final void onRequestSuccess(IhpRequest request, SuccessResponse response) {
		JSONObject jdata = response.readJsonData();
		if(jdata == null) {
			// no chat session
			onGetSession(null);
		} else {
			ChatSession session = new ChatSession();
			session.loadFromJson(jdata);
			onGetSession(session);
		}
	}
	
	protected abstract void onGetSession(ChatSession session); 

}
