/*
 * An image button that opens and closes an ActionWindow below itself and uses its own rotation as
 * the open or closed state: 0 degrees means closed and 90 means open. A click asks for the
 * opposite of the current state. The window's dismiss listener asks for closed, so when the window
 * closes any other way the button still turns back. Action items are passed straight through to
 * the window.
 */
package com.evmero.ihp.shell.common.action_window;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.PopupWindow;

import com.evmero.ihp.R;
import com.evmero.ihp.common.customview.alpha.AlphaImageView;

import java.util.List;

public class DropActionWindowBtn extends AlphaImageView {
    private ActionWindow mActionWindow;

    public DropActionWindowBtn(Context context) {
        super(context);
        init();
    }

    public DropActionWindowBtn(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DropActionWindowBtn(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setImageResource(R.drawable.action_collapsed);

        mActionWindow = new ActionWindow(getContext());
        mActionWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                updateWindowState(false);
            }
        });
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A rotation of 0 means closed, so the click opens the window; any other angle
                // asks to close it.
                updateWindowState(getRotation() == 0);
            }
        });
    }

    public void setActionItems(List<ActionItem> actionItems) {
        mActionWindow.setActionItems(actionItems);
    }

    private void updateWindowState(boolean showWindow) {
        // If the window is showing, closing only dismisses it. The dismiss listener then calls
        // back with false, and because isShowing is now false that second call goes on to the
        // rotate-back step.
        if (!showWindow && mActionWindow.isShowing()) {
            mActionWindow.dismiss();
            return;
        }

        if (showWindow) {
            mActionWindow.showAsDropDown(this);
        }

        // The button turns from its current angle to 90 or 0 over 500 ms; if it is already at that
        // angle, nothing animates and clickability is left alone.
        float toRotate = showWindow ? 90 : 0;
        clearAnimation();
        if (toRotate != getRotation()) {
            ValueAnimator animator = ValueAnimator.ofFloat(getRotation(), toRotate);
            animator.setDuration(500);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    setRotation((Float) animation.getAnimatedValue());
                    if (animation.getAnimatedFraction() == 1) {
                        setClickable(true);
                    }
                }
            });
            animator.start();
            // Clicks are blocked until the animation reaches its last frame (fraction 1), so a tap
            // during the turn cannot read a half-turned angle as the state.
            setClickable(false);
        }
    }
}
