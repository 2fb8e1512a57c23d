package com.evmero.ihp.shell.message.chat.detail;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.evmero.ihp.IhpApp;
import com.evmero.ihp.R;
import com.evmero.ihp.base.BaseActivity;
import com.evmero.ihp.common.SimpleTextWatcher;
import com.evmero.ihp.common.customview.refresh.IhpPullUpToLoadMoreListView;
import com.evmero.ihp.common.util.ToastUtil;
import com.evmero.ihp.model.IhpUser;
import com.evmero.ihp.model.chat.ChatMessage;
import com.evmero.ihp.model.chat.ChatSession;
import com.evmero.ihp.net.FailedResponse;
import com.evmero.ihp.net.IhpRequest;
import com.evmero.ihp.net.IhpRequestTask;
import com.evmero.ihp.shell.common.user.GetUserInfoTask;
import com.evmero.ihp.shell.me.login.LoginActivity;
import com.evmero.ihp.shell.message.chat.ChatSessionsManager;
import com.evmero.ihp.shell.message.chat.sessions.IChatSessionControl;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatDetailActivity extends BaseActivity implements View.OnClickListener,
		IChatSessionControl.LoadMessageListener, IChatSessionControl.SendMessageCallback {
	public static final String INTENT_CHAT_USER_JSON = "chat_with";
	public static final String INTENT_CHAT_USER_ID = "chat_with_id";
	public static final String INTENT_SESSION_JSON = "session";

	private IhpPullUpToLoadMoreListView mMessagesListView;
	private ChatMessagesAdapter mMessageAdapter;
	private IChatSessionControl mSessionControl;
	private View mBackBtn;
	private EditText mSendMessageEdit;
	private View mSendMessageBtn;
	private IhpRequestTask mLoadChatWithTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initViews();
		initSessionWithIntent(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		initSessionWithIntent(intent);
	}

	private void initSessionWithIntent(Intent intent) {
		ChatSession session = resolveSessionByIntent(intent);
		if (session != null) {
			IhpApp.getInstance().getChatManager().getSessionControlBySession(session, createGetSessionControlCallback());
			return;
		}
		
		IhpUser chatWith = resolveChatWithByIntent(intent);
		if (chatWith != null) {
			IhpApp.getInstance().getChatManager().getSessionControlByChatWith(chatWith, createGetSessionControlCallback());
			return;
		}
		
		String chatWithId = intent.getStringExtra(INTENT_CHAT_USER_ID);
		if (chatWithId != null && !chatWithId.isEmpty()) {
			loadSessionByChatWithId(chatWithId);
			return;
		}
		
		// Can't load session fail
		ToastUtil.debug("Failed to load session");
		finish();
	}
	
	private ChatSessionsManager.GetSessionControlCallback createGetSessionControlCallback() {
		return new ChatSessionsManager.GetSessionControlCallback() {
			
			@Override
			public void onStartLoadSessionFromServer() {
				showProgress(true);
			}
			
			@Override
			public void onLoginRequired() {
				dismissProgress();
				startActivity(new Intent(ChatDetailActivity.this, LoginActivity.class));
			}
			
			@Override
			public void onGetSessionControl(IChatSessionControl sessionControl) {
				dismissProgress();
				
				if (mSessionControl != null && mSessionControl != sessionControl) {
					mSessionControl.removeLoadMessageListener(ChatDetailActivity.this);
					mSessionControl.stopChating();
				}
				mSessionControl = sessionControl;
				if (mSessionControl != null) {
					mSessionControl.addLoadMessageListener(ChatDetailActivity.this);
					mSessionControl.startChating();
					initSession();
				} else {
					finish();
				}
			}
		};
	}

	private void loadSessionByChatWithId(String chatWithId) {
		if (mLoadChatWithTask != null) {
			mLoadChatWithTask.abort();
		}
		
		mLoadChatWithTask = new GetUserInfoTask(chatWithId) {
			@Override
			public void onRequestBegin(IhpRequest request) {
				super.onRequestBegin(request);
				ChatDetailActivity.this.showProgress(true);
			}
			
			@Override
			protected void onGetUser(IhpUser user) {
				super.onGetUser(user);
				ChatDetailActivity.this.dismissProgress();
				
				IhpApp.getInstance().getChatManager().getSessionControlByChatWith(user,
						createGetSessionControlCallback());
			}
			
			@Override
			public void onRequestFail(IhpRequest request, FailedResponse response) {
				super.onRequestFail(request, response);
				ChatDetailActivity.this.dismissProgress();
				
				ChatDetailActivity.this.finish();
			}
		};
		mLoadChatWithTask.execute();
	}

	private ChatSession resolveSessionByIntent(Intent intent) {
		ChatSession session = null;
		String sessionStr = intent.getStringExtra(INTENT_SESSION_JSON);
		if (sessionStr != null && sessionStr.length() > 0) {
			try {
				JSONObject sessionJson = new JSONObject(sessionStr);
				session = new ChatSession();
				session.loadFromJson(sessionJson);
			} catch (JSONException e) {
				session = null;
				e.printStackTrace();
			}
		}

		return session;
	}

	private IhpUser resolveChatWithByIntent(Intent intent) {
		IhpUser user = null;
		String chatWithStr = intent.getStringExtra(INTENT_CHAT_USER_JSON);
		if (chatWithStr != null && chatWithStr.length() > 0) {
			JSONObject chatWithJson;
			try {
				chatWithJson = new JSONObject(chatWithStr);
				user = new IhpUser();
				user.loadFromJson(chatWithJson);
			} catch (JSONException e) {
				user = null;
			}
		}

		return user;
	}

	private void initViews() {
		setContentView(R.layout.chat_detail_layout);

		mBackBtn = findViewById(R.id.title_bar_back);
		mBackBtn.setOnClickListener(this);

		mSendMessageEdit = (EditText) findViewById(R.id.chat_message_edit);
		mSendMessageEdit.addTextChangedListener(new SimpleTextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				mSendMessageBtn.setEnabled(s.length() > 0);
			}
		});
		mSendMessageBtn = findViewById(R.id.chat_message_send);
		mSendMessageBtn.setOnClickListener(this);

		mMessagesListView = (IhpPullUpToLoadMoreListView) findViewById(R.id.chat_message_list);

		mMessageAdapter = new ChatMessagesAdapter(new ChatMessageView.ResendListener() {

			@Override
			public void resendMessage(ChatMessage message) {
				if (mSessionControl != null) {
					mSessionControl.resendMessage(message, ChatDetailActivity.this);
				}
			}
		});
		mMessagesListView.setAdapter(mMessageAdapter);
	}

	private void initSession() {
		if (mSessionControl == null) {
			return;
		}
		TextView titleTxt = (TextView) findViewById(R.id.title_bar_text);
		titleTxt.setText(mSessionControl.getSessionTitle());

		mMessagesListView.setLoadInterface(new IhpPullUpToLoadMoreListView.LoadInterface() {

			@Override
			public void loadMore() {
				if (mSessionControl != null) {
					mSessionControl.loadPreviousMessages();
				} else {
					mMessagesListView.onLoadComplete(false);
				}
			}

			@Override
			public boolean hasMoreData() {
				return mSessionControl != null && mSessionControl.hasMorePreviousMessages();
			}
		});
		mMessageAdapter.setMessages(mSessionControl.getCurrentMessages());
	}

	@Override
	protected void onStart() {
		super.onStart();

		if (mSessionControl != null) {
			mSessionControl.addLoadMessageListener(this);
			mSessionControl.startChating();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();

		if (mSessionControl != null) {
			mSessionControl.removeLoadMessageListener(this);
			mSessionControl.stopChating();
		}
	}
	
	@Override
	public void finish() {
		super.finish();
		if (mLoadChatWithTask != null) {
			mLoadChatWithTask.abort();
		}
	}

	private void sendMessage() {
		if (mSessionControl == null) {
			return;
		}
		mSessionControl.sendMessage("text", mSendMessageEdit.getText().toString(), this);
		mSendMessageEdit.setText("");
	}

	@Override
	public void onClick(View v) {
		if (v == mBackBtn) {
			finish();
		} else if (v == mSendMessageBtn) {
			sendMessage();
		}
	}

	@Override
	public void onPreSend(ChatMessage message) {
		message.setIsSending(true);
		mMessageAdapter.setMessages(mSessionControl.getCurrentMessages());
	}

	@Override
	public void onSendSuccess(ChatMessage message) {
		message.setIsSending(false);
		mMessageAdapter.setMessages(mSessionControl.getCurrentMessages());
	}

	@Override
	public void onSendFailed(ChatMessage message) {
		message.setIsSending(false);
		mMessageAdapter.setMessages(mSessionControl.getCurrentMessages());
	}

	@Override
	public void onLoadSuccess(boolean isLoadPrevious) {
		mMessageAdapter.setMessages(mSessionControl.getCurrentMessages());
		
		if (isLoadPrevious) {
			mMessagesListView.onLoadComplete(true);
		}
	}

	@Override
	public void onLoadFailed(boolean isLoadPrevious) {
		if (isLoadPrevious) {
			mMessagesListView.onLoadComplete(false);
		}
	}

	private class ChatMessagesAdapter extends BaseAdapter {
		private static final int TYPE_SEND = 0;
		private static final int TYPE_RECEIVE = 1;
		private static final int TYPE_COUNT = 2;
		private static final int MESSAGE_SERIES_INTERVAL = 60 * 3 * 1000;

		private List<ChatMessage> mMessages;
		private ChatMessageView.ResendListener mMessageResendListener;

		public ChatMessagesAdapter(ChatMessageView.ResendListener messageResendListener) {
			super();
			mMessageResendListener = messageResendListener;
		}

		public void setMessages(List<ChatMessage> messages) {
			mMessages = messages;
			if (mMessages != null && !mMessages.isEmpty()) {
				mMessages.get(mMessages.size() - 1).setForceShowTime(true);
			}
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return mMessages == null ? 0 : mMessages.size();
		}

		@Override
		public Object getItem(int position) {
			return mMessages.get(mMessages.size() - 1 - position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {
			return TYPE_COUNT;
		}

		@Override
		public int getItemViewType(int position) {
			boolean isMySelf = IhpApp.getInstance().getDataManager().getUserDataManager().getUserData()
					.isMySelf(mMessages.get(mMessages.size() - 1 - position).getFromUser());
			return isMySelf ? TYPE_SEND : TYPE_RECEIVE;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ChatMessageView messageView;

			if (convertView == null) {
				messageView = new ChatMessageView(parent.getContext(), getItemViewType(position) == TYPE_SEND,
						mMessageResendListener);
			} else {
				messageView = (ChatMessageView) convertView;
			}

			ChatMessage message = mMessages.get(mMessages.size() - 1 - position);
			// A message close in time to the previous one belongs to the same series
			boolean inSeries = !message.isForceShowTime() && position > 0
					&& message.getTime() - mMessages.get(mMessages.size() - position).getTime() < MESSAGE_SERIES_INTERVAL;
			messageView.setMessage(message, inSeries);

			return messageView;
		}

	}
}
