/*
 * Page that holds an ordered list of child pages and tracks one current page. Adding or removing a
 * child attaches or detaches it. Switching pages runs through onCurPageChanged, which records the
 * new page and, only while the group is foreground, backgrounds the old page and foregrounds the
 * new one. The group's own foreground and background hooks pass on to the current page, and events
 * fan out to the children in list order.
 */
package com.evmero.ihp.framework.shell;

import android.content.Context;
import android.view.View;

import java.util.LinkedList;
import java.util.List;

/**
 * <p>
 * Page群组抽象类
 * </p>
 * 
 */
public abstract class PageGroup extends BasePage {

	private List<BasePage> mPages;
	private BasePage mCurPage;

	public PageGroup(Context context) {
		super(context);
		mPages = new LinkedList<BasePage>();
	}

	/**
	 * 添加Page.
	 * 
	 * @param page
	 *            要添加的Page
	 */
	public void addPage(BasePage page) {
		if (null != page && !mPages.contains(page)) {
			mPages.add(page);
			onPageAdded(page);
		}
	}

	/**
	 * 移除Page.
	 * 
	 * @param page
	 *            要移除的Page
	 */
	public void removePage(BasePage page) {
		if (null != page && mPages.contains(page)) {
			mPages.remove(page);
			onPageRemoved(page);
		}
	}

	/**
	 * 切换当前Page
	 * 
	 * @param index
	 */
	public void switchToPage(int index) {
		if (index >= 0 && index < mPages.size()) {
			switchToPage(mPages.get(index));
		}
	}

	/**
	 * 切换当前的page
	 * 
	 * @param tag
	 */
	public void switchToPage(String tag) {
		// The loop does not stop on a match, so if two pages share a tag, each is switched to in
		// turn and the last one ends up current.
		for (BasePage page : mPages) {
			if (page.getTag().equals(tag)) {
				switchToPage(page);
			}
		}
	}

	/**
	 * 切换当前Page
	 * 
	 * @param page
	 *            目标page
	 */
	public void switchToPage(BasePage page) {
		// mCurPage is assigned only inside onCurPageChanged, so an override of it must call super
		// or the switch is not recorded.
		if (null != page && page != mCurPage && mPages.contains(page)) {
			onCurPageChanged(mCurPage, page);
		}
	}

	public BasePage getCurrentPage() {
		return mCurPage;
	}

	/**
	 * Returns the backing list itself; a page added through it skips onPageAdded and is never
	 * attached.
	 */
	public List<BasePage> getPages() {
		return mPages;
	}

	public int getPageIndex(BasePage page) {
		if (page == null) {
			return -1;
		}
		return mPages.indexOf(page);
	}

	protected void setPageIndicatorBtn(ViewWrapper indicator, final BasePage page) {
		indicator.getView().setTag(page.getTag());
		indicator.getView().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String pageTag = (String) v.getTag();
				switchToPage(pageTag);
			}
		});
		if (page.getTitleId() > 0) {
			indicator.setText(page.getTitleId());
		}
		if (page.getImageIconId() > 0) {
			indicator.setImage(page.getImageIconId());
		}
		page.setIndicator(indicator);
	}

	protected void onCurPageChanged(BasePage oldPage, BasePage newPage) {
		if (null == newPage) {
			return;
		}
		mCurPage = newPage;
		// While the group is in the background, the new page is only recorded; it is foregrounded
		// later, when the group's onForeground calls setForeground on the current page.
		if (isForeground()) {
			if (null != oldPage) {
				oldPage.setBackground();
			}
			newPage.setForeground();
		}
	}

	protected void onPageAdded(BasePage page) {
		page.attach();
	}

	protected void onPageRemoved(BasePage page) {
		page.dettach();
	}

	@Override
	protected void onDettached() {
		super.onDettached();
		if (mPages != null) {
			for (BasePage page : mPages) {
				page.dettach();
			}
		}
	}

	@Override
	public void onForeground() {
		super.onForeground();
		BasePage curPage = getCurrentPage();
		if (null != curPage) {
			curPage.setForeground();
		}
	}

	@Override
	public void onBackground() {
		super.onBackground();
		BasePage curPage = getCurrentPage();
		if (null != curPage) {
			curPage.setBackground();
		}
	}

	@Override
	public boolean dispatchEvent(int eventId, boolean forToggle) {
		if (mPages != null) {
			boolean consumed = false;
			for (BasePage page : mPages) {
				if (page.dispatchEvent(eventId, forToggle)) {
					consumed = true;
					// For a toggle, the first child that consumes the event ends the walk;
					// otherwise every child receives it. For example, with three children where
					// the second consumes, a toggle never reaches the third, while a non-toggle
					// does; both return true.
					if (forToggle) {
						return true;
					}
				}
			}
			return consumed;
		}
		return false;
	}

}
