/*
 * Lazily creates three InfoListData lists, for experience, news and evaluation, each in its own
 * table of one SQLiteDatabase. preloadData creates all three and loads their caches. Unlike the
 * dynamic lists, these lists are never registered with each other.
 */
package com.evmero.ihp.data.info;

import android.database.sqlite.SQLiteDatabase;

import com.evmero.ihp.data.database.JsonSqliteTable;

public class InfoDataManager {
	private InfoListData mExperienceData;
	private InfoListData mNewsData;
	private InfoListData mEvaluationsData;
	
	private SQLiteDatabase mDatabase;
	public InfoDataManager(SQLiteDatabase database) {
		mDatabase = database;
	}
	
	public void preloadData() {
		getExperienceData().loadCache();
		getNewsData().loadCache();
		getEvaluationData().loadCache();
	}
	
	public InfoListData getExperienceData() {
		// Repeated calls return the same instance, so each table object is built only once.
		if(mExperienceData == null) {
			JsonSqliteTable table = new JsonSqliteTable("info_experience", mDatabase);
			mExperienceData = new InfoListData(table);
		}
		return mExperienceData;
	}
	
	public InfoListData getNewsData() {
		if(mNewsData == null) {
			JsonSqliteTable table = new JsonSqliteTable("info_news",mDatabase);
			mNewsData = new InfoListData(table);
			
		}
		return mNewsData;
	}
	
	public InfoListData getEvaluationData() {
		if(mEvaluationsData == null) {
			JsonSqliteTable table = new JsonSqliteTable("info_evaluation",mDatabase);
			mEvaluationsData = new InfoListData(table);
		}
		return mEvaluationsData;
	}
}
