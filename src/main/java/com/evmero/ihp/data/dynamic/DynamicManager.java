/*
 * Owns three DynamicData lists in the tables dynamic, dynamic_essence and dynamic_trade of one
 * SQLiteDatabase, and creates each list lazily on its first get. When a getter creates a list, it
 * registers that list as a synchronizer with each list that already exists, in both directions. So
 * whatever order the getters run in, once all three exist each pair is linked both ways exactly
 * once. preloadData creates all three lists and fills their caches.
 */
package com.evmero.ihp.data.dynamic;

import android.database.sqlite.SQLiteDatabase;

import com.evmero.ihp.data.database.JsonSqliteTable;

public class DynamicManager {
	private DynamicData mDynamicData;
	private DynamicData mEssenceDynamicData;
	private DynamicData mTradeDynamicData;
	
	private SQLiteDatabase mDatabase;
	public DynamicManager(SQLiteDatabase database) {
		mDatabase = database;
	}
	
	/**
	 * The calls run in order, so the dynamic list loads its cache before the other two exist. At
	 * that point it has no links yet.
	 */
	public void preloadData() {
		getDynamicData().loadCache();
		getEssenceDynamicData().loadCache();
		getTradeDynamicData().loadCache();
	}
	
	public DynamicData getDynamicData() {
		if(mDynamicData == null) {
			mDynamicData = new DynamicData(new JsonSqliteTable("dynamic",mDatabase));
			if(mEssenceDynamicData != null) {
				mDynamicData.addDataSynchonizer(mEssenceDynamicData);
				mEssenceDynamicData.addDataSynchonizer(mDynamicData);
			}
			if(mTradeDynamicData != null) {
				mDynamicData.addDataSynchonizer(mTradeDynamicData);
				mTradeDynamicData.addDataSynchonizer(mDynamicData);
			}
		}
		return mDynamicData;
	}
	
	public DynamicData getEssenceDynamicData() {
		if(mEssenceDynamicData == null) {
			mEssenceDynamicData = new DynamicData(new JsonSqliteTable("dynamic_essence",mDatabase));
			if(mDynamicData != null) {
				mDynamicData.addDataSynchonizer(mEssenceDynamicData);
				mEssenceDynamicData.addDataSynchonizer(mDynamicData);
			}
			if(mTradeDynamicData != null) {
				mTradeDynamicData.addDataSynchonizer(mEssenceDynamicData);
				mEssenceDynamicData.addDataSynchonizer(mTradeDynamicData);
			}
		}
		return mEssenceDynamicData;
	}
	
	public DynamicData getTradeDynamicData() {
		if(mTradeDynamicData == null) {
			mTradeDynamicData = new DynamicData(new JsonSqliteTable("dynamic_trade",mDatabase));
			if(mDynamicData != null) {
				mDynamicData.addDataSynchonizer(mTradeDynamicData);
				mTradeDynamicData.addDataSynchonizer(mDynamicData);
			}
			if(mEssenceDynamicData != null) {
				mEssenceDynamicData.addDataSynchonizer(mTradeDynamicData);
				mTradeDynamicData.addDataSynchonizer(mEssenceDynamicData);
			}
		}
		return mTradeDynamicData;
	}
}
