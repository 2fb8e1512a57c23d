/*
 * Stores chat messages for many sessions in one SQLite table, one row per message keyed by msg_id,
 * holding the session id, the time and the whole message as JSON text. The constructor and
 * setSqlTable create the current table if it is missing before any read or write. addMessage
 * writes rows, and get reads them back newest first and rebuilds each ChatMessage from its JSON.
 * To batch writes, call beginEdit, then addMessage as often as needed, then setEditSuccessful, and
 * last endEdit, which commits only if setEditSuccessful ran.
 */
package com.evmero.ihp.data.chat;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.evmero.ihp.data.database.SqlUtil;
import com.evmero.ihp.model.chat.ChatMessage;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatMessagesData {

	private static final String KEY_SESSION_ID = "session_id";
	private static final String KEY_MSG_ID = "msg_id";
	private static final String KEY_MSG_TIME = "mesg_time";
	private static final String KEY_MSG_JSON = "msg_json";

	private String mTableName;
	private SQLiteDatabase mDatabase;

	public ChatMessagesData(SQLiteDatabase database, String sqlTableName) {
		this.mDatabase = database;
		this.mTableName = sqlTableName;
		createTableIfNeed();
	}

	/**
	 * A new name creates that table if it is missing. The same name returns early and changes
	 * nothing.
	 */
	public void setSqlTable(String sqlTableName) {
		if (mTableName.equals(sqlTableName))
			return;
		mTableName = sqlTableName;
		createTableIfNeed();
	}

	public String getTableName() {
		return mTableName;
	}

	/**
	 * Returns null, not an empty list, when sessionId is null or empty or no row matches. With
	 * messageBegin at time 1000 and limit 20, it reads the 20 newest rows whose mesg_time is below
	 * 1000, so messages with exactly that time are left out. A limit of zero or less reads every
	 * row.
	 */
	public List<ChatMessage> get(String sessionId, ChatMessage messageBegin, int limit) {
		List<ChatMessage> result = null;
		if (sessionId != null && !sessionId.isEmpty()) {
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT * FROM ").append(mTableName);
			sb.append(" WHERE ").append(KEY_SESSION_ID).append("=?");
			if (messageBegin != null) {
				sb.append(" AND ").append(KEY_MSG_TIME).append("<")
						.append(messageBegin.getTime());
			}
			sb.append(" ORDER BY ").append(KEY_MSG_TIME).append(" DESC");
			if (limit > 0) {
				sb.append(" LIMIT ").append(limit);
			}
			Cursor cursor = mDatabase.rawQuery(sb.toString(), new String[] { sessionId });
			try {
				if (cursor.moveToFirst()) {
					result = new LinkedList<ChatMessage>();
					int indexJson = cursor.getColumnIndex(KEY_MSG_JSON);
					do {
						String jsonString = cursor.getString(indexJson);
						try {
							JSONObject json = new JSONObject(jsonString);
							ChatMessage message = new ChatMessage();
							message.loadFromJson(json);
							result.add(message);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} while (cursor.moveToNext());
				}
			} finally {
				cursor.close();
			}
		}
		return result;
	}

	public void beginEdit() {
		mDatabase.beginTransaction();
	}

	public void endEdit() {
		mDatabase.endTransaction();
	}

	public void setEditSuccessful() {
		mDatabase.setTransactionSuccessful();
	}

	public boolean addMessage(ChatMessage message, JSONObject messageJson) {
		boolean result = false;
		ContentValues valueSet = new ContentValues();
		valueSet.put(KEY_MSG_ID, message.getMessageId());
		valueSet.put(KEY_SESSION_ID, message.getSessionInfo().getSessionId());
		valueSet.put(KEY_MSG_TIME, message.getTime());
		// With no prepared JSON, the message serializes itself. If that throws, the fields already
		// written are still stored.
		if (messageJson == null) {
			messageJson = new JSONObject();
			try {
				message.toJson(messageJson);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		valueSet.put(KEY_MSG_JSON, messageJson.toString());
		// Returns true unless the insert throws SQLException. A duplicate msg_id breaks the
		// primary key, so with CONFLICT_NONE the insert fails, the existing row is kept and false
		// is returned.
		try {
			mDatabase.insertWithOnConflict(mTableName, null, valueSet, SQLiteDatabase.CONFLICT_NONE);
			result = true;
		} catch (SQLException e) {
		}
		return result;
	}

	private void createTableIfNeed() {
		SqlUtil.SqlCreateBuilder builder = new SqlUtil.SqlCreateBuilder();
		builder.setTableName(mTableName);
		builder.addPrimaryColumn(KEY_MSG_ID, "TEXT", null);
		builder.addColumn(KEY_SESSION_ID, "TEXT");
		builder.addColumn(KEY_MSG_TIME, "INTEGER");
		builder.addColumn(KEY_MSG_JSON, "TEXT");
		mDatabase.execSQL(builder.build());
	}
}
