/*
 * Shows one chat message in a sent or received layout, chosen once in the constructor. The click
 * handlers are wired in init, but they act only after setMessage has stored a message, because
 * both read mMessage. Tapping the avatar of a received message opens a user info dialog. Tapping
 * the failed marker on a sent message passes the message to the resend listener.
 */
package com.evmero.ihp.shell.message.chat.detail;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evmero.ihp.R;
import com.evmero.ihp.common.util.TimeUtil;
import com.evmero.ihp.model.chat.ChatMessage;
import com.evmero.ihp.shell.common.user.UserAvatarView;
import com.evmero.ihp.shell.common.user.UserInfoDialog;

public class ChatMessageView extends FrameLayout {
	/**
	 * True selects the sent layout, and it also decides whether the avatar click and the resend
	 * action are active.
	 */
	private boolean mSendOrReceive;
	private TextView mTime;
	private UserAvatarView mUserAvatar;
	private ChatMessageContentView mContent;
	private View mFailBtn;
	private ProgressBar mSendingProgress;
	
	private ChatMessage mMessage;
	private ResendListener mResendListener;
	
	public ChatMessageView(Context context, boolean sendOrReceive, 
			ResendListener resendListener) {
		super(context);
		mSendOrReceive = sendOrReceive;
		mResendListener = resendListener;
		init();
	}

	private void init() {
		// Passing this as the root attaches the inflated views to this frame, which is why the
		// findViewById calls below can find them.
		LayoutInflater.from(getContext()).inflate(mSendOrReceive 
				? R.layout.chat_message_send_item
				: R.layout.chat_message_receive_item, this);
		
		mTime = (TextView) findViewById(R.id.chat_message_time);
		
		mUserAvatar = (UserAvatarView) findViewById(R.id.chat_message_user_avatar);
		if(! mSendOrReceive) {
			mUserAvatar.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					showOtherUserInfo();
				}
			});
		}
		
		mContent = (ChatMessageContentView) findViewById(R.id.chat_message_content);
		
		// The failed marker and the progress bar may be missing from a layout, so each use of them
		// checks for null.
		mFailBtn = findViewById(R.id.chat_message_send_failed);
		if(mFailBtn != null) {
			mFailBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					resendMessage();
				}
			});
		}
		
		mSendingProgress = (ProgressBar) findViewById(R.id.chat_message_sending_progress);
	}
	
	private void resendMessage() {
		if(mSendOrReceive && mResendListener != null) {
			mResendListener.resendMessage(mMessage);
		}
	}
	
	public void setMessage(ChatMessage message, boolean hideMessageTime) {
		mMessage = message;
		mUserAvatar.setUser(message.getFromUser());
		
		if(hideMessageTime) {
			mTime.setVisibility(GONE);
		} else {
			mTime.setVisibility(VISIBLE);
			mTime.setText(TimeUtil.getMinute(message.getTime() / 1000));
		}
		
		// Only the "text" type shows its content; any other type, including null, shows the
		// unsupported placeholder with false.
		if("text".equals(message.getType())) {
			mContent.setText(message.getContent(), true);
		} else {
			mContent.setText(getContext().getString(R.string.chat_message_unsupported), false);
		}
		
		// While a message is sending, the spinner shows and the failed marker hides; after that,
		// the marker shows only if the send did not succeed.
		if(message.isSending()) {
			if(mSendingProgress != null) {
				mSendingProgress.setVisibility(VISIBLE);
			}
			if(mFailBtn != null) {
				mFailBtn.setVisibility(GONE);
			}
		} else {
			if(mSendingProgress != null) {
				mSendingProgress.setVisibility(GONE);
			}
			if(mFailBtn != null) {
				mFailBtn.setVisibility(message.isSendSuccess() ? GONE : VISIBLE);
			}
		}
	}
	
	private void showOtherUserInfo() {
		if(mMessage != null && mMessage.getFromUser() != null) {
			new UserInfoDialog(getContext(), mMessage.getFromUser()).show();
		}
	}

	public interface ResendListener {
		public void resendMessage(ChatMessage message);
	}
}
