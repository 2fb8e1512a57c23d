/*
 * Base for a screen page that owns a content view, an optional indicator view and two guarded
 * lifecycle flags. Callers drive it through attach/dettach and setForeground/setBackground. Each
 * pair fires its protected hook only on an actual state change, so repeated calls do nothing.
 * Subclasses override the hooks, getTag and dispatchEvent, and the default foreground hooks mirror
 * the state onto the indicator's selected flag.
 */
package com.evmero.ihp.framework.shell;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

public abstract class BasePage {

	private Context mContext;
	private ViewWrapper mIndicator;
	private View mView;
	private boolean mIsForeGround;
	/**
	 * Set to true after the first onForeground returns and never cleared. So isForeGroundBefore is
	 * false during the very first onForeground and true during every later one.
	 */
	private boolean mIsForeGroundBefore;
	private boolean mAttached;
	
	public BasePage(Context context) {
		mContext = context;
	}
	
	/**
	 * 设置page对应的真实view
	 * @see #setContentView(int)
	 * @param view
	 */
	public final void setContentView(View view) {
		mView = view;
	}
	
	/**
	 * 设置page对应的真实view
	 * @see #setContentView(View)
	 * @param layoutResId
	 */
	public final void setContentView(int layoutResId) {
		// With a null root the inflated view has no parent, and the root element's layout_
		// attributes are not turned into LayoutParams.
		mView = LayoutInflater.from(mContext).inflate(layoutResId, null);
	}
	
	/**
	 * 获取page对应的view 
	 * @see #setContentView(View)
	 * @return
	 */
	public final View getContentView() {
		return mView;
	}
	
	public final View findViewById(int id) {
		// Requires a content view to have been set first, since mView is dereferenced without a
		// check.
		return mView.findViewById(id);
	}
	
	/**
	 * 标识page的名称的标识
	 * @return
	 */
	public abstract String getTag();
	
	/**
	 * 标识page名称字符串的资源id
	 * @return
	 */
	public int getTitleId() {
		return 0;
	}
	
	/**
	 * 标识page缩略图的资源id
	 * @return
	 */
	public int getImageIconId() {
		return 0;
	}
	
	public final Context getContext() {
		return mContext;
	}
	
	public final void setIndicator(ViewWrapper view) {
		mIndicator = view;
	}
	
	public final ViewWrapper getIndicator() {
		return mIndicator;
	}
	
	/**
	 * 设置为前台
	 * @link #onForeground
	 */
	public final void setForeground() {
		if (!mIsForeGround) {
			mIsForeGround = true;
			onForeground();
			mIsForeGroundBefore = true;
		}
	}
	
	protected final boolean isForeGroundBefore() {
		return mIsForeGroundBefore;
	}
	
	/**
	 * 设置为后台
	 * @link #onBackground
	 */
	public final void setBackground() {
		if (mIsForeGround) {
			mIsForeGround = false;
			onBackground();
		}
	}
	
	public final void attach() {
		if (!mAttached) {
			mAttached = true;
			onAttached();
		}
	}
	
	public final void dettach() {
		if (mAttached) {
			mAttached = false;
			onDettached();
		}
	}
	
	protected void onAttached() {
		
	}
	
	protected void onDettached() {
		
	}
	/**
	 * 当前page成功被用户见到高光，
	 * 比如当当前page状态为隐藏时，打开主窗口则认为切换到了前台。
	 * 或者切换标签成功，使此page变为可见，也叫设置为前台。
	 * 可用来做可见状态初始化数据刷新，页面初始化动画、保持最新状态等操作。
	 */
	protected void onForeground() {
		if (mIndicator != null) {
			mIndicator.setSelected(true);
		}
	}
	
	/**
	 * 当前page从前台退到了后台，即变为不可见。
	 * 对应于 onForeground
	 */
	protected void onBackground() {
		if (mIndicator != null) {
			mIndicator.setSelected(false);
		}
	}
	
	public boolean isForeground() {
		return mIsForeGround;
	}
	
	public boolean dispatchEvent(int eventId, boolean forToggle) {
		return false;
	}

}
