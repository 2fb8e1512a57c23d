/*
 * Holds a paged list of chat messages, 20 per page, built from JSON and kept free of repeated
 * message ids.
 */
package com.evmero.ihp.shell.message.chat.sessions;

import com.evmero.ihp.data.base.IndexListData;
import com.evmero.ihp.model.chat.ChatMessage;

import org.json.JSONObject;

public class ChatMessagesListData extends IndexListData<ChatMessage> {
	private static final int PAGE_SIZE = 20;
	
	@Override
	public boolean interceptDataAdd(JSONObject jData, ChatMessage addedItem) {
		// An incoming item whose id matches an existing one is dropped by returning true. If the
		// existing entry was a local copy, it is first marked as not local.
		for(ChatMessage message : mItems) {
			if(message.getMessageId() != null && addedItem.getMessageId() != null &&
					message.getMessageId().equals(addedItem.getMessageId())) {
				if(message.isLocal()) {
					// this is loaded message of the sending message, update it
					message.setIsLocal(false);
					message.setMessageId(addedItem.getMessageId());
				}
				return true;
			}
		}
		return super.interceptDataAdd(jData, addedItem);
	}
	
	@Override
	public ChatMessage getFirstData() {
		for(ChatMessage message : mItems) {
			if(message.isSendSuccess() && !message.isLocal()) {
				return message;
			}
		}
		return null;
	}
	
	@Override
	public ChatMessage getLastData() {
		// Uses the same filter as getFirstData but scans from the end of the list.
		for(int i = mItems.size() - 1; i >= 0; i--) {
			ChatMessage message = mItems.get(i);
			if(message.isSendSuccess() && !message.isLocal()) {
				return message;
			}
		}
		return null;
	}

	@Override
	public int getPageSize() {
		return PAGE_SIZE;
	}

	@Override
	protected ChatMessage createItemFromJson(JSONObject jdata) {
		ChatMessage message = new ChatMessage();
		message.loadFromJson(jdata);
		return message;
	}
}
