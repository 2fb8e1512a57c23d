/*
 * Keeps a paged list of chat sessions, 20 per page, backed by a JSON SQLite table, and builds each
 * ChatSession from its stored JSON.
 */
package com.evmero.ihp.data.chat;

import com.evmero.ihp.data.base.IndexSqliteListData;
import com.evmero.ihp.data.database.JsonSqliteTable;
import com.evmero.ihp.model.JsonItem;
import com.evmero.ihp.model.chat.ChatSession;

import org.json.JSONObject;

public class ChatSessionsData extends IndexSqliteListData<ChatSession> {
	
	private static final int PAGE_SIZE = 20;

	public ChatSessionsData(JsonSqliteTable sqliteTable) {
		super(sqliteTable);
	}

	@Override
	public int getPageSize() {
		return PAGE_SIZE;
	}

	@Override
	protected ChatSession createItemFromJson(JSONObject json) {
	    ChatSession session = new ChatSession();
	    session.loadFromJson(json);
		return session;
	}
	
	/**
	 * After the base class handles the changed item, notifyDataChanged runs so anything observing
	 * this list learns of the change.
	 */
	@Override
	public void onDataChange(JsonItem item) {
	    super.onDataChange(item);
	    notifyDataChanged();
	}
}
