/*
 * List row showing one user's avatar and name. Each constructor inflates the row layout into this
 * frame and installs a click listener; setUser binds a user to the avatar and the name text. A
 * click opens a UserInfoDialog for the bound user.
 */
package com.evmero.ihp.shell.common.search;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evmero.ihp.R;
import com.evmero.ihp.common.util.TextUtil;
import com.evmero.ihp.model.IhpUser;
import com.evmero.ihp.shell.common.user.UserAvatarView;
import com.evmero.ihp.shell.common.user.UserInfoDialog;

public class UserSearchItemView extends FrameLayout {

    private UserAvatarView mAvatar;
    private TextView mName;
    private IhpUser mUser;
    
    public UserSearchItemView(Context context) {
        super(context);
        init();
    }

    public UserSearchItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public UserSearchItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // Inflating with this as the root attaches the layout's views directly to the frame.
        LayoutInflater.from(getContext()).inflate(R.layout.user_search_item_view, this);
        mAvatar = (UserAvatarView) findViewById(R.id.user_search_item_avatar);
        mName = (TextView) findViewById(R.id.user_search_item_name);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showDetail();
            }
        });
    }

    public void setUser(IhpUser user) {
        mUser = user;
        mAvatar.setUser(user, 3);
        // The name text is the user's search name after passing through
        // TextUtil.highlightEmphasize.
        mName.setText(TextUtil.highlightEmphasize(user.getNameSearch()));
    }
    
    private void showDetail() {
        // A click before setUser has run shows nothing.
        if (mUser != null) {
            new UserInfoDialog(getContext(), mUser).show();
        }
    }

}
