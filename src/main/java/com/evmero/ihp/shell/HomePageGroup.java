/*
 * Builds the home screen: a content area for the pages and a bottom bar with one indicator button
 * per page. The constructor inflates the layout and then adds five pages in order. Each add
 * creates that page's bottom button and attaches its content view hidden. Switching pages hides
 * the old view and shows the new one, so every page stays attached and only visibility changes.
 */
package com.evmero.ihp.shell;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evmero.ihp.R;
import com.evmero.ihp.framework.shell.BasePage;
import com.evmero.ihp.framework.shell.PageGroup;
import com.evmero.ihp.framework.shell.ViewWrapper;
import com.evmero.ihp.shell.discover.DiscoverPage;
import com.evmero.ihp.shell.dynamic.DynamicPage;
import com.evmero.ihp.shell.info.InfoPage;
import com.evmero.ihp.shell.me.MePage;
import com.evmero.ihp.shell.message.MessagePage;

public class HomePageGroup extends PageGroup {
    private static final String PAGE_TAG = "home";

    private ViewGroup mContentContainer;
    private LinearLayout mBottomSwitch;

    public HomePageGroup(Context context) {
        super(context);
        init();
    }

    @Override
    public String getTag() {
        return PAGE_TAG;
    }

    private void init() {
        setContentView(R.layout.home_page);
        mContentContainer = (ViewGroup) findViewById(R.id.home_content_container);
        mBottomSwitch = (LinearLayout) findViewById(R.id.home_bottom_switch);

        // Pages are added in the order their bottom buttons should appear, since each add appends
        // a button to the bar.
        addPage(new DiscoverPage(getContext()));
        addPage(new DynamicPage(getContext()));
        addPage(new InfoPage(getContext()));
        addPage(new MessagePage(getContext()));
        addPage(new MePage(getContext()));
    }

    @Override
    protected void onPageAdded(BasePage page) {
        View indicatorBtn = LayoutInflater.from(getContext()).inflate(R.layout.home_bottom_item, mBottomSwitch, false);
        // Zero width with weight 1 makes the bar split its width evenly, so with five pages each
        // button gets a fifth.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
        mBottomSwitch.addView(indicatorBtn, params);
        setPageIndicatorBtn(new BottomIndicatorWrapper(indicatorBtn), page);

        mContentContainer.addView(page.getContentView());
        page.getContentView().setVisibility(View.GONE);

        // The base class is called last, after the button is bound and the content view is
        // attached and hidden.
        super.onPageAdded(page);
    }

    @Override
    protected void onCurPageChanged(BasePage oldPage, BasePage newPage) {
        super.onCurPageChanged(oldPage, newPage);
        // oldPage is null when no page was current before, such as on the first switch.
        if (oldPage != null) {
            oldPage.getContentView().setVisibility(View.GONE);
        }

        newPage.getContentView().bringToFront();
        newPage.getContentView().setVisibility(View.VISIBLE);
    }

    private static class BottomIndicatorWrapper extends ViewWrapper {
        public BottomIndicatorWrapper(View v) {
            super(v);
        }

        @Override
        public void setImage(int imageId) {
            ((ImageView) getView().findViewById(R.id.bottom_item_image)).setImageResource(imageId);
        }

        @Override
        public void setText(int textId) {
            ((TextView) getView().findViewById(R.id.bottom_item_text)).setText(textId);
        }

        @Override
        public void setMessagesCount(int count) {
            View messageTipsView = getView().findViewById(R.id.bottom_item_message_tip);
            // Only the tip's visibility depends on count; the number itself is not shown, so 1 and
            // 99 look the same.
            messageTipsView.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        }
    }
}
