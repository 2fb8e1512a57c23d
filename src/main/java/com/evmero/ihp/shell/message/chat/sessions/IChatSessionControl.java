package com.evmero.ihp.shell.message.chat.sessions;

import com.evmero.ihp.model.chat.ChatMessage;

import java.util.List;

/**
 * What a chat screen needs from one chat session: its messages (newest at index 0), sending and
 * polling while the chat is on screen.
 */
public interface IChatSessionControl {

	public interface LoadMessageListener {
		public void onLoadSuccess(boolean isLoadPrevious);

		public void onLoadFailed(boolean isLoadPrevious);
	}

	public interface SendMessageCallback {
		public void onPreSend(ChatMessage message);

		public void onSendSuccess(ChatMessage message);

		public void onSendFailed(ChatMessage message);
	}

	public void sendMessage(String type, String content, SendMessageCallback callback);

	public void resendMessage(ChatMessage message, SendMessageCallback callback);

	public List<ChatMessage> getCurrentMessages();

	public boolean hasMorePreviousMessages();

	public void loadPreviousMessages();

	public void startChating();

	public void stopChating();

	public void addLoadMessageListener(LoadMessageListener listener);

	public void removeLoadMessageListener(LoadMessageListener listener);

	public String getSessionTitle();

	public String getSessionAvatar();
}
