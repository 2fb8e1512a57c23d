/*
 * Binds a tab button view to the indicator interface, driving its underline and label when those
 * child views exist and falling back to the base behavior otherwise.
 */
package com.evmero.ihp.shell.common;

import android.view.View;
import android.widget.TextView;

import com.evmero.ihp.R;
import com.evmero.ihp.framework.shell.ViewWrapper;

public class TabBtnWrapper extends ViewWrapper {
    public TabBtnWrapper(View v) {
        super(v);
    }

    @Override
    public void setSelected(boolean selected) {
        View underline = getView().findViewById(R.id.tab_underline);
        if (underline != null) {
            // INVISIBLE rather than GONE keeps the underline's space, so the button's layout does
            // not shift when selection changes.
            underline.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
        }
        super.setSelected(selected);
    }

    @Override
    public void setText(int textId) {
        View text = getView().findViewById(R.id.tab_text);
        if (text != null && text instanceof TextView) {
            ((TextView) text).setText(textId);
        } else {
            super.setText(textId);
        }
    }
}
