/*
 * Owns the per-user data sets backed by one SQLite database, creating each lazily on first request
 * and reusing it afterwards. Fixed-name tables serve aerials, dynamics and notifications, while
 * video records, chat sessions and chat messages use tables named after the current user id and
 * switch tables when that id changes. A login state listener attached to the user data clears the
 * fixed-name sets on logout and re-points video records on login.
 */
package com.evmero.ihp.data.me;

import android.database.sqlite.SQLiteDatabase;

import com.evmero.ihp.IhpApp;
import com.evmero.ihp.cache.AppPath;
import com.evmero.ihp.data.chat.ChatMessagesData;
import com.evmero.ihp.data.chat.ChatSessionsData;
import com.evmero.ihp.data.database.JsonSqliteTable;
import com.evmero.ihp.data.discover.DiscoverListData;
import com.evmero.ihp.data.dynamic.DynamicData;
import com.evmero.ihp.data.notification.NotificationDataManager;

public class UserDataManager {
    private UserData mUserData;
    private MyAerialsData mMyAerialsData;
    private DiscoverListData mFollowAerialsData;
    private MyDynamicsData mMyDynamicsData;
    private DynamicData mFollowDynamicsData;
    private NotificationDataManager mNotificationDataManager;
    private SQLiteDatabase mDatabase;
    private VideoRecordsData mVideoRecordsData;
    private ChatSessionsData mChatSessionsData;
    private ChatMessagesData mChatMessagesData;

    public UserDataManager(SQLiteDatabase sqLiteDatabase) {
        this.mDatabase = sqLiteDatabase;
    }

    public void preloadData() {
        // User data is loaded first because the video records table name is built from the cached
        // user id; moving it later would open the table named with whatever id was held before
        // loading.
        getUserData().loadCache();
        getAerialsData().loadCache();
        getFollowAerialsData().loadCache();
        getDynamicsData().loadCache();
        getFollowDynamicsData().loadCache();
        getNotificationDataManager().loadCache();
        getVideoRecordsData().loadCache();
    }

    public UserData getUserData() {
        if (mUserData == null) {
            mUserData = new UserData(AppPath.getUserDataPath(IhpApp.getInstance()));
            // Registered only when the user data is first created, so each manager adds exactly
            // one listener.
            mUserData.addUserStateListener(new UserStateListener() {
                @Override
                public void onLoginStateChange(boolean isLogin) {
                    if (!isLogin) {
                        // Each set is cleared and then notified so observers redraw with empty
                        // lists; the notification manager gets only its clear call, and the system
                        // notification list is not touched.
                        getAerialsData().clear();
                        getAerialsData().notifyDataChanged();
                        getFollowAerialsData().clear();
                        getFollowAerialsData().notifyDataChanged();
                        getDynamicsData().clear();
                        getDynamicsData().notifyDataChanged();
                        getFollowDynamicsData().clear();
                        getFollowDynamicsData().notifyDataChanged();
                        getNotificationDataManager().clear();
                    }else{
                        // change the table.
                        getVideoRecordsData();
                    }
                }

                @Override
                public void onUserInfoChange(UserData userData) {

                }
            });
        }
        return mUserData;
    }

    public MyAerialsData getAerialsData() {
        if (mMyAerialsData == null) {
            // These table names do not depend on the user, which is why the logout handler empties
            // these sets.
            mMyAerialsData = new MyAerialsData(new JsonSqliteTable("uploaded_works", mDatabase));
        }
        return mMyAerialsData;
    }

    public DiscoverListData getFollowAerialsData() {
        if (mFollowAerialsData == null) {
            mFollowAerialsData = new DiscoverListData(new JsonSqliteTable("follow_aerials", mDatabase));
        }
        return mFollowAerialsData;
    }

    public MyDynamicsData getDynamicsData() {
        if (mMyDynamicsData == null) {
            mMyDynamicsData = new MyDynamicsData(new JsonSqliteTable("my_dynamics", mDatabase));
        }
        return mMyDynamicsData;
    }

    public DynamicData getFollowDynamicsData() {
        if (mFollowDynamicsData == null) {
            mFollowDynamicsData = new DynamicData(new JsonSqliteTable("follow_dynamics", mDatabase));
        }
        return mFollowDynamicsData;
    }

    public NotificationDataManager getNotificationDataManager() {
        if (mNotificationDataManager == null) {
            mNotificationDataManager = new NotificationDataManager(mDatabase);
        }
        return mNotificationDataManager;
    }

    public VideoRecordsData getVideoRecordsData(){
        // The name follows the current id on every call, e.g. id 42 gives video_records_42; a null
        // id gives video_records_null through string concatenation.
        String name = "video_records_" + getUserData().getUserId();
        if(mVideoRecordsData == null){
            mVideoRecordsData = new VideoRecordsData(new JsonSqliteTable(name, mDatabase));
        }else{
            // An existing instance keeps its identity and only has its table swapped, so code
            // holding the old reference follows the new user.
            if(!mVideoRecordsData.getJsonSqliteTable().getTableName().equals(name)) {
                mVideoRecordsData.setJsonSqliteTable(new JsonSqliteTable(name, mDatabase));
            }
        }
        return mVideoRecordsData;
    }

    public ChatSessionsData getChatSessionsData(){
        String name = "chat_sessions_" + getUserData().getUserId();
        if(mChatSessionsData == null){
            mChatSessionsData = new ChatSessionsData(new JsonSqliteTable(name, mDatabase));
            // The cache is loaded here when the instance is first created. After a later table
            // swap here, setJsonSqliteTable reloads it.
            mChatSessionsData.loadCache();
        }else{
            if(!mChatSessionsData.getJsonSqliteTable().getTableName().equals(name)) {
                mChatSessionsData.setJsonSqliteTable(new JsonSqliteTable(name, mDatabase));
            }
        }
        return mChatSessionsData;
    }

    public ChatMessagesData getChatMessagesData(){
        // Chat messages take the database and a bare table name rather than a JsonSqliteTable, and
        // switch tables by name through setSqlTable.
        String name = "chat_messages_" + getUserData().getUserId();
        if(mChatMessagesData == null){
            mChatMessagesData = new ChatMessagesData(mDatabase, name);
        }else{
            if(!mChatMessagesData.getTableName().equals(name)){
                mChatMessagesData.setSqlTable(name);
            }
        }
        return mChatMessagesData;
    }

}
