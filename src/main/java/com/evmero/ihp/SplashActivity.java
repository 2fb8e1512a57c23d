/*
 * Entry screen that forwards straight to the target activity when the main screen already exists,
 * or else shows a splash image and forwards only once two separate conditions are both met: a
 * 2-second timer and a background cache load. The image comes from the highest-priority splash
 * config valid now, with a bundled drawable as fallback. Every launch also fetches online config
 * and downloads any splash image whose file is missing, for later launches. The forwarded intent
 * copies action, data, type and extras from the launching intent.
 */
package com.evmero.ihp;

import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;

import com.evmero.ihp.base.BaseActivity;
import com.evmero.ihp.cache.AppPath;
import com.evmero.ihp.common.util.NetworkUtil;
import com.evmero.ihp.common.util.ToastUtil;
import com.evmero.ihp.launch.LoadOnlineConfigTask;
import com.evmero.ihp.libs.android.FileUtil;
import com.evmero.ihp.model.config.OnlineConfig;
import com.evmero.ihp.model.config.SplashConfig;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.List;

public class SplashActivity extends BaseActivity {
    private static final int SPLASH_TIME = 2000;//2s

    public static final String INTENT_START_ACTION = "start_action";
    public static final String INTENT_START_ACTIVITY_NAME = "start_activity_name";
    /**
     * A PendingIntent made by this app, which NotificationHelper adds. Its creator cannot be faked,
     * so only an intent that carries one is forwarded to the activity it names.
     */
    public static final String INTENT_START_PROOF = "start_proof";

    private Handler mHandler;

    /**
     * Both flags are set on the main thread, one from the handler and one from onPostExecute, and
     * checkFinishSplash forwards when the later of the two arrives.
     */
    private boolean mAnimationFinish;
    private boolean mCacheLoadFinish;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getIntent().getBooleanExtra("wake_app", false)) {
            MobclickAgent.onEvent(this, "push_message_wakeup_app");
        }

        // Started on every launch, including the immediate-forward path, so new splash images are
        // downloaded in the background for later launches.
        new LoadSplashConfigTask().execute();

        if (IhpApp.isRunning()) {
            startTargetActivityAndFinish();
        } else {
            Drawable splashImage = getDownloadedDrawable();
            if (splashImage == null) {
                splashImage = getResources().getDrawable(R.drawable.default_splash_image);
            }
            getWindow().setBackgroundDrawable(splashImage);

            mHandler = new Handler();
            mHandler.postDelayed(mFinishAnimationRunnable, SPLASH_TIME);

            loadCache();
        }
    }

    private static class LoadSplashConfigTask extends LoadOnlineConfigTask {
        @Override
        protected void onLoadConfigSuccess(OnlineConfig config) {
            super.onLoadConfigSuccess(config);
            // Files are named by image id, so an image already on disk is not fetched again; the
            // verify code is passed along to the download.
            for (SplashConfig splashConfig : config.getSplashConfigs()) {
                String filePath = getDownloadedPath(splashConfig.getImageId());
                if (!FileUtil.checkFileExists(filePath)) {
                    downloadSplashBg(splashConfig.getImageUrl(), filePath,
                            splashConfig.getVerfyCode());
                }
            }
        }

        private void downloadSplashBg(String url, String targetPath, String verifyCode) {
            new AsyncTask<String, Void, Boolean>() {
                @Override
                protected Boolean doInBackground(String... params) {
                    // The parameters arrive in the order given to execute below: url, target path,
                    // verify code.
                    return NetworkUtil.download(params[0], params[1], params[2]);
                }

                @Override
                protected void onPostExecute(Boolean aBoolean) {
                    super.onPostExecute(aBoolean);
                    if (aBoolean) {
                        ToastUtil.debug("下载背景图成功");
                    }
                }
            }.execute(url, targetPath, verifyCode);
        }

    }

    private List<SplashConfig> getSplashConfig() {
        // The cached copy is loaded first; the online fetch started in onCreate is asynchronous
        // and is not awaited here.
        IhpApp.getInstance().getDataManager().getConfigData().loadCache();
        return IhpApp.getInstance().getDataManager().getConfigData().getData().getSplashConfigs();
    }

    private static String getDownloadedPath(String imageId) {
        return AppPath.getSplashImageFold(IhpApp.getInstance())
                + File.separator + imageId + ".jpg";
    }
    

    private Drawable getDownloadedDrawable() {
        Drawable drawable = null;
        SplashConfig splashConfig = selectSplashConfig(getSplashConfig());
        if (splashConfig != null) {
            // A config whose image was never downloaded or does not decode yields null, and
            // onCreate then uses the default image.
            Bitmap bitmap = BitmapFactory.decodeFile(getDownloadedPath(splashConfig.getImageId()));
            if (bitmap != null) {
                drawable = new BitmapDrawable(bitmap);
            }
        }
        return drawable;
    }

    private SplashConfig selectSplashConfig(List<SplashConfig> splashConfigs) {
        SplashConfig targetSplashConfig = null;
        if (splashConfigs != null) {
            // Valid times are compared in seconds. Example: at 1000 s, configs A (500 to 1500,
            // priority 2) and B (900 to 2000, priority 5) both qualify and B wins; with equal
            // priority the earlier one stays, since the test is strictly greater.
            long curTime = System.currentTimeMillis() / 1000;
            for (SplashConfig splashConfig : splashConfigs) {
                if (splashConfig.getValidStartTime() <= curTime
                        && splashConfig.getValidEndTime() >= curTime
                        && (targetSplashConfig == null || splashConfig.getPriority() > targetSplashConfig.getPriority())) {
                    targetSplashConfig = splashConfig;
                }
            }
        }
        return targetSplashConfig;
    }

    private Runnable mFinishAnimationRunnable = new Runnable() {
        @Override
        public void run() {
            onAnimationFinish();
        }
    };

    private void startTargetActivityAndFinish() {
        String startAction = getIntent().getStringExtra(INTENT_START_ACTION);
        String startAcitivityName = getIntent().getStringExtra(INTENT_START_ACTIVITY_NAME);
        Intent startIntent = new Intent();
        PendingIntent startProof = getIntent().getParcelableExtra(INTENT_START_PROOF);
        // A named activity is used only when a proof is present and its target package is this
        // app; with no name, no proof or another package, HomeActivity opens instead. setClassName
        // looks the name up within this app's package.
        if (startAcitivityName != null && startProof != null
                && getPackageName().equals(startProof.getTargetPackage())) {
            startIntent.setClassName(this, startAcitivityName);
        } else {
            startIntent.setClass(SplashActivity.this, HomeActivity.class);
        }
        if (startAction != null) {
            startIntent.setAction(startAction);
        }

        // Data, type and all extras are copied, so the target receives the same payload, start
        // keys included.
        startIntent.setDataAndType(getIntent().getData(), getIntent().getType());
        if (getIntent().getExtras() != null) {
            startIntent.putExtras(getIntent().getExtras());
        }

        startActivity(startIntent);
        finish();
    }

    private void onLoadCacheFinish() {
        mCacheLoadFinish = true;
        checkFinishSplash();
    }

    private void onAnimationFinish() {
        mAnimationFinish = true;
        checkFinishSplash();
    }

    private void checkFinishSplash() {
        if (mAnimationFinish && mCacheLoadFinish) {
            startTargetActivityAndFinish();
        }
    }

    private void loadCache() {
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                // check to load many cache here
                IhpApp.getInstance().getDataManager();
                // Calling getDataManager here creates the manager on the background thread if it
                // does not exist yet.
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                onLoadCacheFinish();
            }
        }.execute();

    }

    @Override
    public void finish() {
        super.finish();

        // mHandler is null on the immediate-forward path; removing the callback means a timer
        // still pending when the splash closes cannot later start the target activity.
        if (mHandler != null) {
            mHandler.removeCallbacks(mFinishAnimationRunnable);
        }
    }

   
}
