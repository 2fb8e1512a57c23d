package com.evmero.ihp.shell.message.chat;

import com.evmero.ihp.IhpApp;
import com.evmero.ihp.data.chat.ChatSessionsData;
import com.evmero.ihp.model.IhpUser;
import com.evmero.ihp.model.chat.ChatMessage;
import com.evmero.ihp.model.chat.ChatSession;
import com.evmero.ihp.net.FailedResponse;
import com.evmero.ihp.net.IhpRequest;
import com.evmero.ihp.shell.message.chat.detail.GetSessionDetailTask;
import com.evmero.ihp.shell.message.chat.sessions.ChatSessionControl;
import com.evmero.ihp.shell.message.chat.sessions.IChatSessionControl;
import com.evmero.ihp.shell.message.chat.sessions.LoadChatSessionsTask;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

public class ChatSessionsManager {
	private LinkedList<ChatSessionControl> mSessionControls = new LinkedList<ChatSessionControl>();
	private List<SessionsChangeListener> mSessionChangeListenrs = new LinkedList<ChatSessionsManager.SessionsChangeListener>();
	private static int sNotificationId = 200;

	public interface LoadSessionsCallback {

		public void onLoadSuccess(boolean isAppend);

		public void onLoadFailed(boolean isAppend);

		public void onRequestLogin(boolean isAppend);
	}

	public interface SessionsChangeListener {
		public void onSessionsChange();
	}

	public interface GetSessionControlCallback {
		public void onStartLoadSessionFromServer();

		public void onLoginRequired();

		public void onGetSessionControl(IChatSessionControl sessionControl);
	}
	
	private LoadChatSessionsTask mLoadSessionsTask;

	public ChatSessionsManager() {
		updateSessions(getChatSessionsData().getData());
	}

	public void dispatchMessageReceived(JSONObject messageData) {
		if (messageData == null) {
			return;
		}

		ChatMessage message = new ChatMessage();
		message.loadFromJson(messageData);

		ChatSessionControl sessionControl = null;
		for (ChatSessionControl control : mSessionControls) {
			if (control.dispatchMessageReceived(message, messageData)) {
				sessionControl = control;
				break;
			}
		}

		if (sessionControl == null) {
			// Create new session data
			ChatSession session = new ChatSession();
			session.setSessionInfo(message.getSessionInfo());
			session.setChatWith(message.getFromUser());
			getChatSessionsData().addDataItem(session, 0);
			getChatSessionsData().notifyDataChanged();

			// Create new session control
			sessionControl = new ChatSessionControl(getCurUser(), session);
			mSessionControls.add(sessionControl);
			sessionControl.dispatchMessageReceived(message, messageData);
		}

		fireSessionsChange();
	}

	public void getSessionControlByChatWith(final IhpUser chatWith, final GetSessionControlCallback callback) {
		if (chatWith == null) {
			if (callback != null) {
				callback.onGetSessionControl(null);
			}
			return;
		}

		for (ChatSessionControl control : mSessionControls) {
			if (control.isSessionMatched(chatWith)) {
				if (callback != null) {
					callback.onGetSessionControl(control);
				}
				return;
			}
		}

		if (chatWith.getUserId() == null || chatWith.getUserId().isEmpty()) {
			if (callback != null) {
				callback.onGetSessionControl(null);
			}
			return;
		}

		GetSessionDetailTask getSessionTask = new GetSessionDetailTask(chatWith.getUserId()) {

			@Override
			public void onRequestFail(IhpRequest request, FailedResponse response) {
				if (callback != null) {
					callback.onGetSessionControl(null);
				}
			}

			@Override
			protected void onLoginRequired() {
				if (callback != null) {
					callback.onLoginRequired();
				}
			}

			@Override
			protected void onGetSession(ChatSession session) {
				if (session == null) {
					session = new ChatSession();
					session.setChatWith(chatWith);
				}
				getChatSessionsData().addDataItem(session, 0);

				ChatSessionControl sessionControl = new ChatSessionControl(getCurUser(), session);
				mSessionControls.add(0, sessionControl);

				if (callback != null) {
					callback.onGetSessionControl(sessionControl);
				}
			}

		};
		getSessionTask.execute();
	}

	public void getSessionControlBySession(ChatSession session, GetSessionControlCallback callback) {
		ChatSessionControl sessionControl;
		for (ChatSessionControl control : mSessionControls) {
			if (control.isSessionMatched(session.getSessionInfo()) || control.isSessionMatched(session.getChatWith())) {
				sessionControl = control;
				if (sessionControl.getSession().getSessionInfo() == null) {
					sessionControl.getSession().setSessionInfo(session.getSessionInfo());
				}
				if (callback != null) {
					callback.onGetSessionControl(sessionControl);
				}
				return;
			}
		}

		sessionControl = new ChatSessionControl(getCurUser(), session);
		mSessionControls.add(sessionControl);
		if (callback != null) {
			callback.onGetSessionControl(sessionControl);
		}
	}

	public int getUnreadMessagesCount() {
		int unreadCount = 0;
		for (ChatSessionControl control : mSessionControls) {
			unreadCount += control.getUnreadMessagesCount();
		}
		return unreadCount;
	}

	public void addLoadSessionsListener(SessionsChangeListener listener) {
		mSessionChangeListenrs.add(listener);
	}

	public void removeLoadSessionsListener(SessionsChangeListener listener) {
		mSessionChangeListenrs.remove(listener);
	}

	public boolean hasMoreChatSessions() {
		return getChatSessionsData().hasMoreData();
	}

	public void loadChatSessions(final boolean isAppend, final LoadSessionsCallback callback) {
		if (mLoadSessionsTask != null) {
			mLoadSessionsTask.abort();
		}
		// Load from server;
		mLoadSessionsTask = new LoadChatSessionsTask(getChatSessionsData(), isAppend) {
			@Override
			protected void onLoadSuccess(List<ChatSession> latestDatas, boolean loadPrevious) {
				super.onLoadSuccess(latestDatas, loadPrevious);
				updateSessions(latestDatas);

				if (callback != null) {
					callback.onLoadSuccess(loadPrevious);
				}
			}

			@Override
			protected void onLoadFailed(int errCode, String errMsg, boolean loadPrevious) {
				super.onLoadFailed(errCode, errMsg, loadPrevious);
				if (callback != null) {
					callback.onLoadFailed(loadPrevious);
				}
			}

			@Override
			protected void onLoginRequired() {
				super.onLoginRequired();
				if (callback != null) {
					callback.onRequestLogin(isAppend);
				}
			}

			@Override
			public void onRequestAborted() {
				super.onRequestAborted();
				if (callback != null) {
					callback.onLoadFailed(isAppend);
				}
			}

		};
		mLoadSessionsTask.execute();
	}

	private void updateSessions(List<ChatSession> sessions) {
		List<ChatSessionControl> lateControls = new LinkedList<ChatSessionControl>();
		ChatSessionControl matchedControl;
		for (ChatSession session : sessions) {
			matchedControl = null;
			for (ChatSessionControl sessionControl : mSessionControls) {
				if (sessionControl.isSessionMatched(session.getSessionInfo())
						|| sessionControl.isSessionMatched(session.getChatWith())) {
					matchedControl = sessionControl;
					break;
				}
			}

			if (matchedControl != null) {
				matchedControl.setSession(session);
				lateControls.add(matchedControl);
				mSessionControls.remove(matchedControl);
			} else {
				lateControls.add(new ChatSessionControl(getCurUser(), session));
			}
		}

		for (ChatSessionControl sessionControl : mSessionControls) {
			if (sessionControl.getSession() == null) {
				lateControls.add(sessionControl);
			}
		}

		mSessionControls.clear();
		mSessionControls.addAll(lateControls);

		fireSessionsChange();
	}
	
	private void fireSessionsChange() {
		for (SessionsChangeListener listener : mSessionChangeListenrs) {
			listener.onSessionsChange();
		}
	}

	private ChatSessionsData getChatSessionsData() {
		return IhpApp.getInstance().getDataManager().getUserDataManager().getChatSessionsData();
	}

	public List<ChatSession> getChatSessions() {
		return getChatSessionsData().getData();
	}

	private IhpUser getCurUser() {
		return IhpApp.getInstance().getDataManager().getUserDataManager().getUserData().getUser();
	}

	public int generateNotificationId() {
		if (sNotificationId > 210) {
			sNotificationId = 200;
		}

		return sNotificationId++;
	}
}
