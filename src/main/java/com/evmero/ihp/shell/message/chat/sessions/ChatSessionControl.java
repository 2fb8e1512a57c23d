package com.evmero.ihp.shell.message.chat.sessions;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.evmero.ihp.IhpApp;
import com.evmero.ihp.SplashActivity;
import com.evmero.ihp.base.Define;
import com.evmero.ihp.common.NotificationHelper;
import com.evmero.ihp.common.util.AndroidUtil;
import com.evmero.ihp.common.util.TextUtil;
import com.evmero.ihp.model.IhpUser;
import com.evmero.ihp.model.chat.ChatMessage;
import com.evmero.ihp.model.chat.ChatSession;
import com.evmero.ihp.model.chat.SessionInfo;
import com.evmero.ihp.net.FailedResponse;
import com.evmero.ihp.net.IhpRequest;
import com.evmero.ihp.net.IhpRequestTask;
import com.evmero.ihp.shell.message.chat.detail.ChatDetailActivity;
import com.evmero.ihp.shell.message.chat.detail.SendChatMessageTask;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Controls one chat session. While chatting, a pending MESSAGE_PULL_NEW in mHandler both drives
 * polling every 5000 ms and serves as the "session is on screen" flag.
 */
public class ChatSessionControl implements IChatSessionControl {
	private static final int MESSAGE_PULL_NEW_INTERVAL = 5000;
	private static final int MESSAGE_PULL_NEW = 1;
	
	private IhpUser mCurUser;
	private ChatSession mSession;
	
	private ChatMessagesListData mMessagesData;
	private List<LoadMessageListener> mLoadMessageListeners = new LinkedList<LoadMessageListener>();
	
	private IhpRequestTask mLoadLatestMessagesTask;
	private IhpRequestTask mLoadPreviousMessagesTask;
	private Handler mHandler;
	private int mAndroidNotificationId;
	
	public ChatSessionControl(IhpUser curUser, ChatSession session) {
		mCurUser = curUser;
		mSession = session;
		mMessagesData = new ChatMessagesListData();
	}
	
	public ChatSession getSession() {
		return mSession;
	}
	
	public void setSession(ChatSession session) {
		if(session != null) {
			mSession = session;
		}
	}
	
	/**
	 * Returns true whenever the message belongs to this session, even if it is dropped as old or
	 * duplicate. It returns false otherwise, so the caller can route the message elsewhere.
	 */
	public boolean dispatchMessageReceived(ChatMessage message, JSONObject messageJObj) {
		if(message != null && message.getSessionInfo() != null) {
			if(mSession.getSessionInfo() == null) {
				// first message, before user could send message, the session is empty 
				if(isSessionMatched(message.getFromUser())) {
					// matched session
					mSession.setSessionInfo(message.getSessionInfo());
				} else {
					// not matched session
					return false;
				}
			} else if(! isSessionMatched(message.getSessionInfo())) {
				// session not matched
				return false;
			}
			
			// old message, if the message is older than the first one, do not dispatch it
			boolean isNew = mMessagesData.getFirstData() == null
					|| message.getTime() > mMessagesData.getFirstData().getTime();
			// The list is newest first, so a message not newer than the newest confirmed one is
			// ignored. The interceptDataAdd check also drops duplicates by id.
			if(isNew && ! mMessagesData.interceptDataAdd(messageJObj, message)) {
				mSession.setLatestMessage(message);
				onReceiveNewMessage(message);
				// While chatting, a pull is started right away, in addition to the delayed one
				// already queued.
				if(mHandler != null && mHandler.hasMessages(MESSAGE_PULL_NEW)) {
					mHandler.sendEmptyMessage(MESSAGE_PULL_NEW);
				}
			}
			return true;
		}
		return false;
	}
	
	private void onReceiveNewMessage(ChatMessage message) {
		boolean isChating = false;
		// No pull is queued while a load request is running, so a message arriving then counts as
		// unread.
		if(mHandler != null && mHandler.hasMessages(MESSAGE_PULL_NEW)) {
			isChating = true;
		}
		if(! isChating) {
			// add the un read count for every new message if the session is not displays
			mSession.setUnreadCount(mSession.getUnreadCount() + 1);
		}
		
		IhpApp app = IhpApp.getInstance();
		// The unread count above changes regardless of this setting. Only the vibration or
		// notification depends on it.
		if(app.getDataManager().getGlobalData().isReceivePush()) {
			if(isChating) {
				// vibrate
				AndroidUtil.vibrate(app, Define.CHAT_VIBRATE);
			} else {
				// Android notification
				sendAndroidNotification(message);
			}
		}
	}

	private void sendAndroidNotification(ChatMessage message) {
		JSONObject sessionJson = new JSONObject();
		try {
			// If this throws, the notification still goes out with whatever sessionJson holds.
			mSession.toJson(sessionJson);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Intent broadcastIntent = new Intent(IhpApp.getInstance(), SplashActivity.class);
		broadcastIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		broadcastIntent.putExtra("start_activity_name", ChatDetailActivity.class.getName());
		broadcastIntent.putExtra("session", sessionJson.toString());
		
		NotificationHelper.send(IhpApp.getInstance(), generateNotificationId(), 
				message.getFromUser().getName(), TextUtil.clearUrl(message.getContent()), 
				Define.CHAT_VIBRATE, broadcastIntent);
	}

	private int generateNotificationId() {
		// Zero means not yet assigned. The id is obtained once and then reused, so every
		// notification of this session shares one id.
		if(mAndroidNotificationId == 0) {
			mAndroidNotificationId = IhpApp.getInstance()
					.getChatManager().generateNotificationId();
		}
		return mAndroidNotificationId;
	}

	public boolean isSessionMatched(IhpUser chatWith) {
		// A null on either side gives false. Otherwise chatWith.getUserId() must be non-null.
		return (chatWith == null || mSession.getChatWith() == null) ? false
				: chatWith.getUserId().equals(mSession.getChatWith().getUserId());
	}
	
	public boolean isSessionMatched(SessionInfo sessionInfo) {
		return (sessionInfo == null || mSession.getSessionInfo() == null) ? false
				: sessionInfo.getSessionId().equals(mSession.getSessionInfo().getSessionId());
	}
	
	public int getUnreadMessagesCount() {
		// A read latest message forces zero, whatever the stored count.
		return (mSession.getLatestMessage() != null && 
				mSession.getLatestMessage().isRead()) ? 0 : mSession.getUnreadCount();
	}

	@Override
	public void sendMessage(String type, String content, final SendMessageCallback callback) {
		final ChatMessage messageToSend = new ChatMessage();
		messageToSend.setFromUser(mCurUser);
		messageToSend.setType(type);
		messageToSend.setContent(content);
		// Local time in milliseconds, replaced by the server time when the send succeeds.
		messageToSend.setTime(System.currentTimeMillis());
		messageToSend.setIsLocal(true);
		if(mSession.getSessionInfo() != null) {
			messageToSend.setSessionInfo(mSession.getSessionInfo());
		}
		// Inserted as newest and marked local. It stays local until a loaded copy with the same id
		// arrives through interceptDataAdd.
		mMessagesData.addDataItem(messageToSend, 0);
		if(callback != null) {
			callback.onPreSend(messageToSend);
		}
		
		doSend(messageToSend, callback);
	}
	
	@Override
	public void resendMessage(final ChatMessage messageToSend,
			final SendMessageCallback callback) {
		if(callback != null) {
			callback.onPreSend(messageToSend);
		}
		
		// An already-sent message reports success without another request.
		if(messageToSend.isSendSuccess()) {
			if(callback != null) {
				callback.onSendSuccess(messageToSend);
			}
		} else {
			doSend(messageToSend, callback);
		}
	}
	
	private void doSend(final ChatMessage messageToSend, final SendMessageCallback callback) {
		// Requires mSession.getChatWith() to be non-null.
		SendChatMessageTask task = new SendChatMessageTask(mSession.getChatWith().getUserId(), messageToSend) {
			@Override
			protected void onSendSunccess(ChatMessage message) {
				if(mSession != null) {
					mSession.setLatestMessage(message);
				}
				if(callback != null) {
					// The callback receives the same object the task updated with the server id
					// and time.
					callback.onSendSuccess(messageToSend);
				}
			}
			
			@Override
			public void onRequestFail(IhpRequest request, FailedResponse response) {
				if(callback != null) {
					callback.onSendFailed(messageToSend);
				}
			}
		};
		task.execute();
	}
	
	@Override
	public List<ChatMessage> getCurrentMessages() {
		return mMessagesData.getData();
	}

	@Override
	public boolean hasMorePreviousMessages() {
		// Without session info there is no history to page through.
		return mSession.getSessionInfo() == null 
				? false : mMessagesData.hasMoreData();
	}

	@Override
	public void loadPreviousMessages() {
		// Only one previous-page load runs at a time; a new call aborts the pending one.
		if(mLoadPreviousMessagesTask != null) {
			mLoadPreviousMessagesTask.abort();
		}
		
		if(mSession.getSessionInfo() != null) {
			mLoadPreviousMessagesTask = new LoadSessionMessagesTask(mMessagesData, 
					mSession.getSessionInfo().getSessionId(),
					true, true) {
				@Override
				protected void onLoadSuccess(List<ChatMessage> datas,
						boolean loadedMore) {
					super.onLoadSuccess(datas, loadedMore);
					for(LoadMessageListener listener : mLoadMessageListeners) {
						listener.onLoadSuccess(true);
					}
				}
				@Override
				protected void onLoadFailed(int code, String msg, boolean loadedMore) {
					super.onLoadFailed(code, msg, loadedMore);
					for(LoadMessageListener listener : mLoadMessageListeners) {
						listener.onLoadFailed(true);
					}
				}
			};
			mLoadPreviousMessagesTask.execute();
		}
	}

	@Override
	public void startChating() {
		// The Handler binds to the calling thread's Looper, so startChating must run on a thread
		// that has one.
		if(mHandler == null) {
			mHandler = new Handler(new Handler.Callback() {
				@Override
				public boolean handleMessage(Message msg) {
					if(msg.what == MESSAGE_PULL_NEW) {
						pullNewMessages();
						return true;
					}
					return false;
				}
			});
		}
		
		// The first pull happens immediately. Each later one is queued after the previous load
		// finishes.
		mHandler.sendEmptyMessage(MESSAGE_PULL_NEW);
		setSessionMessagesRead();
	}

	@Override
	public void stopChating() {
		if(mHandler != null) {
			// Removing the queued pull ends polling and makes the session count as not being
			// chatted in.
			mHandler.removeMessages(MESSAGE_PULL_NEW);
		}
		setSessionMessagesRead();
	}
	
	private void setSessionMessagesRead() {
		if(mSession != null) {
			if(mSession.getLatestMessage() != null) {
				mSession.getLatestMessage().setIsRead(true);
			}
			mSession.setUnreadCount(0);
		}
	}

	private void pullNewMessages() {
		if(mLoadLatestMessagesTask != null) {
			mLoadLatestMessagesTask.abort();
		}
		
		// With no session yet, no request is made and the check is retried after 5000 ms.
		if(mSession.getSessionInfo() == null) {
			// the session not started
			mHandler.sendEmptyMessageDelayed(MESSAGE_PULL_NEW, MESSAGE_PULL_NEW_INTERVAL);
		} else {
			mLoadLatestMessagesTask = new LoadSessionMessagesTask(mMessagesData, 
					mSession.getSessionInfo().getSessionId(),
					true, false) {
				@Override
				protected void onLoadSuccess(List<ChatMessage> datas,
						boolean loadMoreData) {
					super.onLoadSuccess(datas, loadMoreData);
					if(mHandler != null) {
						mHandler.sendEmptyMessageDelayed(MESSAGE_PULL_NEW, MESSAGE_PULL_NEW_INTERVAL);
					}
					if (! datas.isEmpty()) {
						// Index 0 of the loaded data is taken as the newest message. Only a
						// message newer than the session's latest triggers an unread count or
						// alert.
						ChatMessage message = datas.get(0);
						if(mSession.getLatestMessage() == null 
								|| mSession.getLatestMessage().getTime() < message.getTime()) {
							onReceiveNewMessage(message);
						}
						// The latest message is replaced even when it is not newer.
						mSession.setLatestMessage(message);
					}
					for(LoadMessageListener listener : mLoadMessageListeners) {
						listener.onLoadSuccess(false);
					}
				}
				@Override
				protected void onLoadFailed(int code, String msg, boolean loadMoreData) {
					super.onLoadFailed(code, msg, loadMoreData);
					for(LoadMessageListener listener : mLoadMessageListeners) {
						listener.onLoadFailed(false);
					}
					mHandler.sendEmptyMessageDelayed(MESSAGE_PULL_NEW, MESSAGE_PULL_NEW_INTERVAL);
				}
			};
			mLoadLatestMessagesTask.execute();
		}
	}

	@Override
	public void addLoadMessageListener(LoadMessageListener listener) {
		mLoadMessageListeners.add(listener);
	}

	@Override
	public void removeLoadMessageListener(LoadMessageListener listener) {
		mLoadMessageListeners.remove(listener);
	}

	@Override
	public String getSessionTitle() {
		return mSession != null && mSession.getChatWith() != null 
				? mSession.getChatWith().getName() : null;
	}
	
	@Override
	public String getSessionAvatar() {
		return mSession != null && mSession.getChatWith() != null 
				? mSession.getChatWith().getAvatarUrl() : null;
	}
}
