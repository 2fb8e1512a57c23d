/*
 * Posts an outgoing chat message and merges the server's reply back into the same ChatMessage
 * object. The constructor copies the current user from the app's data manager into a new IhpUser.
 * makeRequest builds form fields from the message. onRequestSuccess copies the server's time, id
 * and any session info onto the caller's instance before calling onSendSunccess.
 */
package com.evmero.ihp.shell.message.chat.detail;

import com.evmero.ihp.IhpApp;
import com.evmero.ihp.base.Define;
import com.evmero.ihp.model.IhpUser;
import com.evmero.ihp.model.chat.ChatMessage;
import com.evmero.ihp.net.FailedResponse;
import com.evmero.ihp.net.IhpRequest;
import com.evmero.ihp.net.IhpRequestTask;
import com.evmero.ihp.net.SuccessResponse;

import java.util.HashMap;

import org.json.JSONObject;

public abstract class SendChatMessageTask extends IhpRequestTask {
	private static final String KEY_TO_UID = "to_uid";
	private static final String KEY_SESSION_ID = "session_id";
	private static final String KEY_MSG_TYPE = "msg_type";
	private static final String KEY_MSG_CONTENT = "msg_content";
	private static final String KEY_SIGNATURE = "signature";
	
	private final String API_URL = Define.IHP_HOST + "/api/im/send_message";
			
	private IhpUser mFromUser;
	private String mToUserId;
	private ChatMessage mMessageToSend;
	
	public SendChatMessageTask(String userId, ChatMessage message) {
		super();
		mToUserId = userId;
		mMessageToSend = message;
		mFromUser = new IhpUser();
		mFromUser.set(IhpApp.getInstance().getDataManager().getUserDataManager().getUserData().getUser());
	}

	@Override
	public void makeRequest(IhpRequest request) {
		request.setUrl(API_URL);
		request.setMethod(IhpRequest.Method.post);
		
		// add params for self
		HashMap<String, Object> params = new HashMap<String, Object>();
		// to_uid and session_id are sent only when they are non-empty, so a message can be
		// addressed by recipient, by an existing session, or by both.
		if(mToUserId != null && mToUserId.length() > 0) {
			params.put(KEY_TO_UID, mToUserId);
		}
		if(mMessageToSend.getSessionInfo() != null &&
				mMessageToSend.getSessionInfo().getSessionId() != null &&
				mMessageToSend.getSessionInfo().getSessionId().length() > 0) {
			params.put(KEY_SESSION_ID, mMessageToSend.getSessionInfo().getSessionId());
		}
		params.put(KEY_MSG_TYPE, mMessageToSend.getType());
		params.put(KEY_MSG_CONTENT, mMessageToSend.getContent());
		// The signature is computed from the message content alone.
		params.put(KEY_SIGNATURE, signature(mMessageToSend.getContent()));
		request.setFormDataEntity(params);
	}

	@Override
	public final void onRequestSuccess(IhpRequest request, SuccessResponse response) {
		JSONObject jdata = response.readJsonData();
		if(jdata == null) {
			// A success response without JSON data goes down the failure path with
			// CODE_INVALID_RESPONSE, so onSendSunccess only receives a message after the server's
			// data has been applied.
			onRequestFail(request, new FailedResponse(CODE_INVALID_RESPONSE, "response should be json data"));
		} else {
			ChatMessage sendedMessage = new ChatMessage();
			sendedMessage.loadFromJson(jdata);
			// The caller's message is updated in place, so anything already holding that object
			// sees the server's time and id.
			mMessageToSend.setTime(sendedMessage.getTime());
			mMessageToSend.setMessageId(sendedMessage.getMessageId());
			
			if(sendedMessage.getSessionInfo() != null) {
				// has session info and set it
				mMessageToSend.setSessionInfo(sendedMessage.getSessionInfo());
			}
			
			onSendSunccess(mMessageToSend);
		}
	}
	
	protected abstract void onSendSunccess(ChatMessage messageToSend); 

}
