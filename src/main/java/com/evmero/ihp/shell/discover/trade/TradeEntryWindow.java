/*
 * Shows a small popup holding one trade-entry image that, when tapped, opens WebPageActivity with
 * the configured trade URL, a title and a flag asking for the token to be appended. Showing is
 * gated by the trade config's visibility flag, and each show arms a 5-second auto-dismiss message
 * on the window's own handler. dismiss removes any pending message, and handleMessage routes that
 * message back to dismiss. The trade config is looked up again on every show and every tap.
 */
package com.evmero.ihp.shell.discover.trade;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.evmero.ihp.IhpApp;
import com.evmero.ihp.R;
import com.evmero.ihp.common.WebPageActivity;
import com.evmero.ihp.model.config.TradeConfig;

public class TradeEntryWindow extends PopupWindow implements Handler.Callback {
    /**
     * Milliseconds a shown window stays up before the handler closes it; 5000 ms is 5 s.
     */
    private static final int SHOW_DURATION = 5000;

    private static final int MSG_DISMISS = 1;

    private Context mContext;
    private Handler mHandler;

    private ImageView mEntryBtn;

    public TradeEntryWindow(Context context) {
        super(context);
        mContext = context;
        init();
    }

    private void init() {
        // The handler uses the constructing thread's looper with this window as callback, so the
        // delayed dismiss message lands in handleMessage.
        mHandler = new Handler(this);
        mEntryBtn = new ImageView(mContext);
        mEntryBtn.setImageResource(R.drawable.trade_entry);
        setContentView(mEntryBtn);
        // A transparent background (colour 0) is set so only the image shows.
        setBackgroundDrawable(new ColorDrawable(0));
        setWidth(LayoutParams.WRAP_CONTENT);
        setHeight(LayoutParams.WRAP_CONTENT);
        mEntryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startTrade();
            }
        });

    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        // When the config hides trade, the call does nothing: no timer is armed and nothing is
        // shown.
        if (getTradeConfig().isTradeVisible()) {
            // Restart the auto-dismiss timer
            if (isShowing()) {
                mHandler.removeMessages(MSG_DISMISS);
            }
            // Every call re-arms the timer, so a window shown at 0 s and again at 3 s closes at 8
            // s.
            mHandler.sendEmptyMessageDelayed(MSG_DISMISS, SHOW_DURATION);
            super.showAtLocation(parent, gravity, x, y);
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Removing the message after dismissing stops a stale timer from closing a later show
        // early.
        mHandler.removeMessages(MSG_DISMISS);
    }

    private void startTrade() {
        Intent intent = new Intent(mContext, WebPageActivity.class);
        intent.putExtra("title", mContext.getResources().getString(R.string.trade_platform));
        intent.putExtra("url", getTradeConfig().getTradeUrl());
        intent.putExtra("append_token", true);
        mContext.startActivity(intent);
    }

    private TradeConfig getTradeConfig() {
        // Read through the app-wide singleton on each call rather than cached, so show and tap see
        // the current config.
        return IhpApp.getInstance().getDataManager().getConfigData().getData().getTradeConfig();
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Only MSG_DISMISS is consumed; any other message returns false and is left to the
        // handler's own handling.
        boolean handled = true;
        switch (msg.what) {
            case MSG_DISMISS:
                dismiss();
                break;

            default:
                handled = false;
                break;
        }
        return handled;
    }

}
