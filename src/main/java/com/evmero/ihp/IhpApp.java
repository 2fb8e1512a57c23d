/*
 * Application singleton that other code reaches through getInstance once onCreate has stored it.
 * It keeps two activity references: the main activity, set and cleared by the home screen, which
 * drives isRunning and the message summary service; and the current started activity, which drives
 * isForeGround. The data, chat and third-party managers are created on first request and kept.
 * Startup also installs a crash handler and initializes push, running the sign task three seconds
 * later.
 */
package com.evmero.ihp;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.evmero.ihp.base.BaseActivity;
import com.evmero.ihp.base.CrashHandler;
import com.evmero.ihp.data.DataManager;
import com.evmero.ihp.libs.android.BaseApplication;
import com.evmero.ihp.libs.http.http.LiteHttpClient;
import com.evmero.ihp.libs.http.http.async.HttpAsyncExecutor;
import com.evmero.ihp.net.IhpRequestTask;
import com.evmero.ihp.push_service.JPushSignTask;
import com.evmero.ihp.shell.message.chat.ChatSessionsManager;
import com.evmero.ihp.shell.message.summary.MessageSummaryQueryService;
import com.evmero.ihp.thirdparty.ThirdPartyManager;

public class IhpApp extends BaseApplication {
    private static IhpApp instance;
    private static final String TAG = IhpApp.class.getSimpleName();

    private ThirdPartyManager mThirdPartyManager;
    private DataManager mDataManager;
    private ChatSessionsManager mChatManager;

    private BaseActivity mMainActivity;
    
    private BaseActivity mCurActivity;

    @Override
    public void onCreate() {
        super.onCreate();
        // Until this runs, instance is null and both isRunning and isForeGround return false.
        instance = this;
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler());
        initJPush();
    }

    public static IhpApp getInstance() {
        return instance;
    }

    public static boolean isRunning() {
        return instance != null && instance.mMainActivity != null;
    }
    
    public static boolean isForeGround() {
        return instance != null && instance.getCurActivity() != null;
    }

    public void onActivityStart(BaseActivity activity) {
        mCurActivity = activity;
    }

    public void onActivityStop(BaseActivity activity) {
        // The identity check keeps a newer activity: when A opens B, B is started before A is
        // stopped, and A's stop must not clear B.
        if (mCurActivity == activity) {
            mCurActivity = null;
        }
    }
    
    public void onMainActivityCreate(BaseActivity activity) {
        mMainActivity = activity;
        startService(new Intent(activity, MessageSummaryQueryService.class));
    }

    /**
     * Besides clearing the main reference and stopping the summary service, every pending request
     * task is aborted.
     */
    public void onMainActivityFinish(BaseActivity activity) {
        mMainActivity = null;
        stopService(new Intent(activity, MessageSummaryQueryService.class));
        IhpRequestTask.abortAll();

    }

    public BaseActivity getCurActivity() {
        return this.mCurActivity;
    }

    public ThirdPartyManager getThirdPartyManager() {
        // Created on first call and kept for the life of the process, so all callers share one
        // instance.
        if (mThirdPartyManager == null) {
            mThirdPartyManager = new ThirdPartyManager();
        }
        return mThirdPartyManager;
    }

    public DataManager getDataManager() {
        if (mDataManager == null) {
            mDataManager = new DataManager();
        }
        return mDataManager;
    }
    
    public ChatSessionsManager getChatManager() {
        if (mChatManager == null) {
            mChatManager = new ChatSessionsManager();
        }
        return mChatManager;
    }

    private void initJPush() {
        JPushInterface.setDebugMode(true);
        JPushInterface.init(this);
        Log.d(TAG, "jpush register id " + JPushInterface.getRegistrationID(this));
        
        // The Handler is created on the thread running onCreate, so the sign task is posted back
        // to that thread 3000 ms after push init.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                new JPushSignTask().execute();
            }
        }, 3000);
    }
    
    /**
     * build http async excutor
     */
    public static HttpAsyncExecutor buildHttpAsyncExecutor(Context mContext) {
        // create http client
        LiteHttpClient client = LiteHttpClient.newApacheHttpClient(mContext);

        // Each call builds a new client and a new executor; nothing is cached between calls.
        HttpAsyncExecutor asyncExcutor = HttpAsyncExecutor.newInstance(client);

        return asyncExcutor;
    }

}
