/*
 * Keeps up to five search strings in a one-column SQLite table whose primary key is the text
 * itself, and mirrors the table in an in-memory list. The constructor creates the table and
 * loadCache rebuilds the list. addSearchContent deletes at most one row, inserts the new text and
 * then reloads the list.
 */
package com.evmero.ihp.data.dynamic;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evmero.ihp.data.database.SqlUtil;

import java.util.LinkedList;
import java.util.List;

public class SearchHistoryData {
	private static final String KEY_CONTENT = "content";
	
	private static final int MAX_HISTORY = 5;
	
	private SQLiteDatabase mDataBase;
	private String mTableName;
	private List<String> mSearchHistory;
	
	public SearchHistoryData(SQLiteDatabase database,String tableName) {
		mDataBase = database;
		mTableName = tableName;
		mSearchHistory = new LinkedList<String>();
		
		createTable();
	}
	
	private void createTable() {
		SqlUtil.SqlCreateBuilder builder = new SqlUtil.SqlCreateBuilder();
		builder.setTableName(mTableName);
		builder.addPrimaryColumn(KEY_CONTENT,"TEXT",null);
		
		mDataBase.execSQL(builder.build());
	}
	
	public void loadCache() {
		mSearchHistory.clear();
		Cursor cursor = mDataBase.query(mTableName, 
				null, null, null, null, null, null);
		if (cursor.moveToFirst()) {
			int contentIndex = cursor.getColumnIndex(KEY_CONTENT);
			do {
				String content = cursor.getString(contentIndex);
				// Inserting at index 0 reverses the cursor order, so the row the cursor returns
				// last comes first in the list.
				mSearchHistory.add(0,content);
			} while (cursor.moveToNext());
		}
		cursor.close();
	}
	
	/**
	 * Returns the live list, which loadCache clears and refills.
	 */
	public List<String> getSearchHistory() {
		return mSearchHistory;
	}
	
	public void addSearchContent(String content) {
		if(content == null || content.isEmpty()) {
			return;
		}
		Cursor c = mDataBase.query(mTableName,
				null, null, null, null, null, null);
		String remove = null;
		int count = c.getCount();
		if (c.moveToFirst()) {
			do {
				String str = c.getString(c.getColumnIndex(KEY_CONTENT));
				// Once five rows exist, the first row read is marked for removal. A later row
				// equal to the new text replaces that mark and stops the scan, so at most one row
				// is deleted. Example: with rows a,b,c,d,e, adding x deletes a, while adding c
				// deletes c and keeps a.
				if(remove == null && count >= MAX_HISTORY) {
					remove = str;
				} else if(str.equals(content)) {
					remove = str;
					break;
				}
			} while (c.moveToNext());
		}
		c.close();
		if(remove != null) {
			mDataBase.delete(mTableName, KEY_CONTENT + "=?", new String[]{remove});
		}
		
		ContentValues value = new ContentValues();
		value.put(KEY_CONTENT, content);
		mDataBase.insert(mTableName, null, value);
		loadCache();
	}
}
