/*
 * Lazily creates the latest and hot discover lists, each on its own JSON table in the shared
 * database, and links each list as a synchronizer of the other.
 */
package com.evmero.ihp.data.discover;

import android.database.sqlite.SQLiteDatabase;

import com.evmero.ihp.data.database.JsonSqliteTable;

/**
 * Manager for the whole discover module.
 */
public class DiscoverDataManager {

	private SQLiteDatabase mDatabase;
	private DiscoverListData mLatestData;
	private DiscoverListData mHotData;

	public DiscoverDataManager(SQLiteDatabase database) {
		mDatabase = database;
	}

	/**
	 * Calling both getters creates and links both lists before their caches load.
	 */
	public void preloadData() {
	    getLatestData().loadCache();
	    getHotData().loadCache();
	}
	
	/**
	 * Get the latest discover feed list data
	 */
	public DiscoverListData getLatestData() {
		if (mLatestData == null) {
			JsonSqliteTable sqliteTable = new JsonSqliteTable("discover_latest", mDatabase);
			mLatestData = new DiscoverListData(sqliteTable);

			// Whichever getter runs second does the linking, in both directions, so the pair is
			// linked once no matter which list is created first.
			if (mHotData != null) {
				mLatestData.addDataSynchonizer(mHotData);
				mHotData.addDataSynchonizer(mLatestData);
			}
		}
		return mLatestData;
	}

	/**
	 * Get the hot discover feed list data
	 */
	public DiscoverListData getHotData() {
		if (mHotData == null) {
			JsonSqliteTable sqliteTable = new JsonSqliteTable("discover_hot", mDatabase);
			mHotData = new DiscoverListData(sqliteTable);

			if (mLatestData != null) {
			    mHotData.addDataSynchonizer(mLatestData);
				mLatestData.addDataSynchonizer(mHotData);
			}
		}
		return mHotData;
	}
}
