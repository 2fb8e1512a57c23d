/*
 * Hosts manual trials of third-party logins on a test screen: onCreate builds the Weibo, QQ and
 * WeChat helpers before wiring the views, and onClick sends each tapped view id to one of them.
 * The Youku helper is created lazily on the first Youku tap and then reused, both on the UI thread
 * and inside the background thread that lists uploaded videos. The static watermarkBitmap does not
 * touch activity state; it composes a copy of a bitmap with an optional translucent image and
 * wrapped text.
 */
package com.evmero.ihp;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.Log;
import android.view.View;

import com.evmero.ihp.base.BaseActivity;
import com.evmero.ihp.libs.third.LoginListener;
import com.evmero.ihp.libs.third.QQHelper;
import com.evmero.ihp.libs.third.UserInfo;
import com.evmero.ihp.libs.third.WechatHelper;
import com.evmero.ihp.libs.third.WeiboHelper;
import com.evmero.ihp.libs.third.youku.YoukuHelper;

/**
 * 主要用来做一些临时试验
 */
public class DemoTestActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = DemoTestActivity.class.getSimpleName();
    private View wxLoginV;
    private View sharePyqV;
    private View shareWxV;
    private View shareWbV;
    private View shareQQV;
    private View shareQQkV;
    private View youkuDemoV;
    private View qqLoginV;

    private QQHelper mQQHelper;
    private WechatHelper mWechatHelper;
    private WeiboHelper mWeiboHelper;
    /**
     * Stays null until getmYoukuHelper first runs, which happens only when the Youku view is
     * tapped.
     */
    private YoukuHelper mYoukuHelper;
    
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.demo_test);
    
        initVeibo(savedInstanceState);
        initQQ();
        mWechatHelper = new WechatHelper(this);

        initView();
    }

    private void initQQ() {
        mQQHelper = new QQHelper(this);
    }

    /**
     * An existing helper is kept, so calling this again does not replace it; the saved state is
     * only logged, not read.
     */
    private void initVeibo(final Bundle savedInstanceState) {
        if (mWeiboHelper == null) {
            mWeiboHelper = new WeiboHelper(this);
        }
        if (savedInstanceState != null) {
            Log.d(TAG, "weibo create intent");
        }
    }

    /**
     * Every view found here gets this activity as its click listener, but onClick acts only on the
     * Youku, WeChat login and QQ login ids; taps on the share views reach the default branch.
     */
    private void initView() {

        youkuDemoV = findViewById(R.id.youku_demo);
        qqLoginV = findViewById(R.id.login_qq);
        wxLoginV = findViewById(R.id.login_wx);
        shareWxV = findViewById(R.id.share_wx);
        sharePyqV = findViewById(R.id.share_pyq);
        shareWbV = findViewById(R.id.share_wb);
        shareQQV = findViewById(R.id.share_qq);
        shareQQkV = findViewById(R.id.share_qqk);

        youkuDemoV.setOnClickListener(this);
        qqLoginV.setOnClickListener(this);
        wxLoginV.setOnClickListener(this);
        shareWxV.setOnClickListener(this);
        sharePyqV.setOnClickListener(this);
        shareWbV.setOnClickListener(this);
        shareQQV.setOnClickListener(this);
        shareQQkV.setOnClickListener(this);
    }
    
    private Bitmap getTestBitmap() {
        return BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_launcher);
    }
    
    /**
     * Creates the helper on the first call and returns the same instance afterwards, so login
     * state is kept between taps.
     */
    private YoukuHelper getmYoukuHelper() {
        if (mYoukuHelper == null) {
            mYoukuHelper = new YoukuHelper(DemoTestActivity.this);
        }
        return mYoukuHelper;
    }

  
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.youku_demo:
            // When already logged in, page 1 of uploaded videos is fetched on a new thread, off
            // the UI thread, and the break skips the login call below.
            if (getmYoukuHelper().isLogined()) {
                Log.d(TAG, "youku is logined");
                
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        getmYoukuHelper().getUploadedVideos(1);
                    }
                })
                .start();
                
                break;
            }
            
            // Not logged in yet: login starts here and the success callback only logs.
            getmYoukuHelper().login(new LoginListener() {
                @Override
                public void success(UserInfo userInfo) {
                    Log.d(TAG, "login success");
                  
                }

                @Override
                public void failed() {
                   
                }
            });
            
            break;
        case R.id.login_wx:
            mWechatHelper.loginWx(new LoginListener() {
                @Override
                public void success(UserInfo userInfo) {
                }

                @Override
                public void failed() {
                    
                }
            });
            break;
        // This case has no break of its own and continues into default, which just breaks.
        case R.id.login_qq:
            mQQHelper.login(new LoginListener() {
                @Override
                public void success(UserInfo userInfo) {
                    Log.d(TAG, "login qq success");
                }

                @Override
                public void failed() {
                    Log.d(TAG, "login qq falied");
                }
             });
        default:
            break;
    }
    }

    /**
     * 给bitmap添加水印
     */
    @SuppressWarnings("deprecation")
    public static Bitmap watermarkBitmap(Bitmap src, Bitmap watermark,
            String title) {
        // A null source returns null with no drawing; a null watermark or null title only skips
        // that layer.
        if (src == null) {
            return null;
        }
        int w = src.getWidth();
        int h = src.getHeight();
        // The result is a new ARGB_8888 bitmap of the source's size with the source drawn at the
        // origin, so the source bitmap itself is not drawn on.
        Bitmap newb = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);//创建一个新的和SRC长度宽度一样的位图
        Canvas cv = new Canvas(newb);
        cv.drawBitmap(src, 0, 0, null);//在 0，0坐标开始画入src
        Paint paint = new Paint();
        // 加入图片
        if (watermark != null) {
            int ww = watermark.getWidth();
            int wh = watermark.getHeight();
            // Alpha 50 of 255 makes the watermark mostly transparent; its top-left lands at (w -
            // ww + 5, h - wh + 5), so a 200x100 source with a 40x20 mark gives (165, 85).
            paint.setAlpha(50);
            cv.drawBitmap(watermark, w - ww + 5, h - wh + 5, paint);// 在src的右下角画入水印
        }
        // 加入文字
        if (title != null) {
            Typeface font = Typeface.create("宋体", Typeface.BOLD);
            TextPaint textPaint = new TextPaint();
            textPaint.setColor(Color.RED);
            textPaint.setTypeface(font);
            textPaint.setTextSize(22);
            // 这里是自动换行的
            StaticLayout layout = new StaticLayout(title, textPaint, w,
                    Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, true);
            layout.draw(cv);
        }

        cv.save(Canvas.ALL_SAVE_FLAG);// 保存
        cv.restore();
        return newb;
    }

   

    @Override
    protected void onNewIntent(Intent intent) {
        // The superclass receives the intent only once the Weibo helper exists, and onCreate
        // always creates it.
        Log.d(TAG, "demo activity new intent");
        if (mWeiboHelper != null) {
            super.onNewIntent(intent);
        }
    }

}
