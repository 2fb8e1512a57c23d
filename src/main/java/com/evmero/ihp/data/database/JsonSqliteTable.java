/*
 * Wraps one SQLite table with three text columns: an id primary key, an optional order key and a
 * JSON string. Writes turn a JSONObject into text and reads parse it back, so callers deal only in
 * JSONObject. The constructor creates the table if it is absent, and clear drops and rebuilds it,
 * so the table exists between calls.
 */
package com.evmero.ihp.data.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A table that store json objects.
 */
public class JsonSqliteTable {

	private static final String PRIMARY_KEY = "id";
	private static final String JSON_KEY = "json";
	private static final String ORDER_KEY = "orderkey";

	private SQLiteDatabase mDatabase;
	private String mTableName;

	public JsonSqliteTable(String tableName, SQLiteDatabase database) {
		mTableName = tableName;
		mDatabase = database;
		createTable();
	}

	public String getTableName() {
		return mTableName;
	}

	/**
	 * Insert a json object into the sql table without an order value.
	 */
	public boolean insert(String id, JSONObject json) {
		return insert(id, null, json);
	}

	/**
	 * Insert a json object into the sql table, with an optional order value.
	 */
	public boolean insert(String id, String order, JSONObject json) {
		// Returns false when the insert throws SQLException, as it does for an id that is already
		// present. With no order value, the orderkey column stays NULL.
		boolean result = false;
		ContentValues values = new ContentValues();
		values.put(PRIMARY_KEY, id);
		values.put(JSON_KEY, json.toString());
		if (order != null) {
			values.put(ORDER_KEY, order);
		}
		try {
			mDatabase.insertWithOnConflict(mTableName, null, values, SQLiteDatabase.CONFLICT_NONE);
			result = true;
		} catch (SQLException e) {
		}
		return result;
	}

	/**
	 * Delete the json by ID
	 */
	public void delete(String id) {
		mDatabase.delete(mTableName, PRIMARY_KEY + "=?", new String[] { id });
	}

	/**
	 * REPLACE deletes any row with this id and inserts a new one holding only id and json, so any
	 * earlier order key becomes NULL.
	 */
	public void replace(String id, JSONObject json) {
		ContentValues values = new ContentValues();
		values.put(PRIMARY_KEY, id);
		values.put(JSON_KEY, json.toString());
		mDatabase.replace(mTableName, null, values);
	}

	/**
	 * Unlike replace, this keeps the row's order key. It does nothing when no row has this id.
	 */
	public void update(String id, JSONObject json) {
		ContentValues values = new ContentValues();
		values.put(PRIMARY_KEY, id);
		values.put(JSON_KEY, json.toString());
		mDatabase.update(mTableName, values, PRIMARY_KEY + "=?", new String[] { id });
	}

	public SQLiteDatabase getDatabase() {
		return mDatabase;
	}

	/**
	 * Delete all item in this sql table
	 */
	public void clear() {
		// Dropping and recreating empties the table and resets it to the schema in createTable.
		mDatabase.execSQL("DROP TABLE " + mTableName);
		createTable();
	}

	/**
	 * Get all item stored in this sql table
	 */
	public List<JSONObject> readAll(boolean ordered, boolean desc) {
		List<JSONObject> jsons = new LinkedList<JSONObject>();

		String orderBy = null;
		// The order key is TEXT, so rows sort as strings: "10" comes before "9". Rows with no
		// order key are NULL and come first in ascending order.
		if (ordered) {
			orderBy = ORDER_KEY;
			if (desc) {
				orderBy += " DESC";
			}
		}
		Cursor cursor = mDatabase.query(mTableName, null, null, null, null, null, orderBy);
		if (cursor.moveToNext()) {
			int jsonColumnIndex = cursor.getColumnIndex(JSON_KEY);
			do {
				String jsonString = cursor.getString(jsonColumnIndex);
				try {
					JSONObject json = new JSONObject(jsonString);
					jsons.add(json);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} while (cursor.moveToNext());
		}
		cursor.close();
		return jsons;
	}

	/**
	 * Create table in sqlite if it doesn't exist
	 */
	private void createTable() {
		SqlUtil.SqlCreateBuilder builder = new SqlUtil.SqlCreateBuilder();
		builder.setTableName(mTableName);
		builder.addPrimaryColumn(PRIMARY_KEY, "TEXT", null);
		builder.addColumn(ORDER_KEY, "TEXT");
		builder.addColumn(JSON_KEY, "TEXT");
		mDatabase.execSQL(builder.build());
	}

}
