/*
 * Opens the app's writable SQLite database once and hands it to lazily created data managers,
 * whose cached data is loaded during construction. The database-backed managers share that one
 * connection, while config and global JSON data come from file paths given by AppPath. Each getter
 * creates its object on the first call and returns the same instance afterwards.
 */
package com.evmero.ihp.data;

import android.database.sqlite.SQLiteDatabase;

import com.evmero.ihp.IhpApp;
import com.evmero.ihp.cache.AppPath;
import com.evmero.ihp.data.database.IhpDatabaseHelper;
import com.evmero.ihp.data.discover.DiscoverDataManager;
import com.evmero.ihp.data.dynamic.DynamicManager;
import com.evmero.ihp.data.dynamic.SearchHistoryData;
import com.evmero.ihp.data.global.ConfigData;
import com.evmero.ihp.data.global.GlobalData;
import com.evmero.ihp.data.global.GlobalJsonData;
import com.evmero.ihp.data.info.InfoDataManager;
import com.evmero.ihp.data.me.UserDataManager;

public class DataManager {
    
    /**
     * Shared by every database-backed manager. It must be set before any getter that passes it
     * runs, and init ensures this by opening it before preloadData.
     */
    private SQLiteDatabase mDatabase;
    
    private DiscoverDataManager mDiscoverDataManager;
    private InfoDataManager mInfoDataManager;
    private UserDataManager mUserDataManager;
    private DynamicManager mDynamicManager;
    private ConfigData mConfigData;
    private SearchHistoryData mSearchHistoryData;
    private GlobalData mGlobalData;
    private GlobalJsonData mGlobalJsonData;
    
    public DataManager() {
        init();
    }
    
    private void init() {
        IhpDatabaseHelper helper = new IhpDatabaseHelper(IhpApp.getInstance());
        mDatabase = helper.getWritableDatabase();
        
        preloadData();
    }
    
    /**
     * Calling the getters here creates every manager and cache except GlobalData, and loads them
     * in this order. An exception from any of them propagates out of the constructor.
     */
    private void preloadData() {
        getUserDataManager().preloadData();
        getDiscoverDataManager().preloadData();
        getInfoDataManager().preloadData();
        getDynamicManager().preloadData();
        getConfigData().loadCache();
        getSearchHistoryData().loadCache();
        getGlobalJsonData().loadCache();
    }
    
    public DiscoverDataManager getDiscoverDataManager() {
        if (mDiscoverDataManager == null) {
            mDiscoverDataManager = new DiscoverDataManager(mDatabase);
        }
        
        return mDiscoverDataManager;
    }
    
    public InfoDataManager getInfoDataManager() {
        if (mInfoDataManager == null) {
            mInfoDataManager = new InfoDataManager(mDatabase);
        }
        return mInfoDataManager;
    }
    
    public UserDataManager getUserDataManager() {
        if (mUserDataManager == null) {
            mUserDataManager = new UserDataManager(mDatabase);
        }
        return mUserDataManager;
    }
    
    public DynamicManager getDynamicManager() {
        if (mDynamicManager == null) {
            mDynamicManager = new DynamicManager(mDatabase);
        }
        return mDynamicManager;
    }
    
    /**
     * Built from the application context rather than the database or a path, and not loaded during
     * preloadData.
     */
    public GlobalData getGlobalData() {
        if (mGlobalData == null) {
            mGlobalData = new GlobalData(IhpApp.getInstance());
        }
        return mGlobalData;
    }
    
    public ConfigData getConfigData() {
        if (mConfigData == null) {
            mConfigData = new ConfigData(
                    AppPath.getConfigDataPath(IhpApp.getInstance()));
        }
        return mConfigData;
    }
    
    public SearchHistoryData getSearchHistoryData() {
        if (mSearchHistoryData == null) {
            // Unlike the other database-backed objects, this one also receives the name
            // "search_history".
            mSearchHistoryData = new SearchHistoryData(mDatabase, "search_history");
        }
        return mSearchHistoryData;
    }
    
    public GlobalJsonData getGlobalJsonData() {
        if (mGlobalJsonData == null) {
            mGlobalJsonData = new GlobalJsonData(
                    AppPath.getGlobalJsonDataPath(IhpApp.getInstance()));
        }
        return mGlobalJsonData;
    }

}
