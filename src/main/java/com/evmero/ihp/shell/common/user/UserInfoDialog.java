/*
 * Opens no dialog: show serializes the user to JSON and starts UserInfoActivity with it under
 * INTENT_USER_JSON, and shows a debug toast instead when the user is null or serialization throws.
 */
package com.evmero.ihp.shell.common.user;

import android.content.Context;
import android.content.Intent;

import com.evmero.ihp.common.util.ToastUtil;
import com.evmero.ihp.model.IhpUser;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoDialog {
	private Context mContext;
	private IhpUser mUser;
	
	public UserInfoDialog(Context context, IhpUser user) {
		mContext = context;
		mUser = user;
	}
	
	public void show() {
		String userJson = getUserJsonString(mUser);
		if (userJson == null) {
			ToastUtil.debug("user invalid");
		} else {
			Intent intent = new Intent(mContext, UserInfoActivity.class);
			intent.putExtra(UserInfoActivity.INTENT_USER_JSON, userJson);
			mContext.startActivity(intent);
		}
	}
	
	/**
	 * Returns null for a null user or when toJson throws, which show turns into the toast.
	 */
	private String getUserJsonString(IhpUser user) {
		if (user != null) {
			JSONObject object = new JSONObject();
			try {
				mUser.toJson(object);
				return object.toString();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
}
