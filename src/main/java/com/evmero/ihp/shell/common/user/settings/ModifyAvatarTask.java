/*
 * Uploads a bitmap as a JPEG multipart form to the image upload endpoint with imgType set to
 * avatar. The org_url from the response becomes the user's avatar URL, which is saved to the cache
 * and announced to listeners. Subclasses receive the result through onModifySuccess or
 * onModifyFailed.
 */
package com.evmero.ihp.shell.common.user.settings;

import android.graphics.Bitmap;
import android.util.Pair;

import com.evmero.ihp.IhpApp;
import com.evmero.ihp.base.Define;
import com.evmero.ihp.data.me.UserData;
import com.evmero.ihp.libs.android.BitmapUtil;
import com.evmero.ihp.net.AuthedRequestTask;
import com.evmero.ihp.net.FailedResponse;
import com.evmero.ihp.net.IhpRequest;
import com.evmero.ihp.net.SuccessResponse;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONObject;

public abstract class ModifyAvatarTask extends AuthedRequestTask {
	private Bitmap mAvatar;
	/**
	 * Opened in makeRequest and kept here so that either callback can close it once the upload has
	 * finished.
	 */
	private InputStream mInputStream;

	public ModifyAvatarTask(Bitmap avatar) {
		mAvatar = avatar;
	}

	@Override
	public void makeRequest(IhpRequest request) {
		request.setUrl(Define.IHP_HOST + "/api/imghandler/upload");
		request.setMethod(IhpRequest.Method.post);
		// The stream is made when the request is built, not in the constructor, so the bitmap is
		// converted only when the task actually runs.
		mInputStream = BitmapUtil.getInputStreamFromBitmap(mAvatar);
		request.setMultiPartEntity("picture", "image/jpeg", "avatar.jpg",
				mInputStream, new Pair<String, Object>("imgType", "avatar"));
	}

	@Override
	public void onRequestSuccess(IhpRequest request, SuccessResponse response) {
		closeStream();
		JSONObject data = response.readJsonData();
		if (data == null) {
			onModifyFailed("response invalid");
			return;
		}
		// org.json's optString returns an empty string for a missing key, so the length check is
		// what rejects a response without org_url.
		String newUrl = data.optString("org_url");
		if (newUrl == null || newUrl.length() == 0) {
			onModifyFailed("respose invalid");
			return;
		}
		UserData userData = IhpApp.getInstance().getDataManager()
				.getUserDataManager().getUserData();
		// The user data is updated before onModifySuccess, so listeners and the subclass both see
		// the new URL.
		userData.setAvatarUrl(newUrl);
		userData.saveCacheData();
		userData.notifyDataChanged();
		onModifySuccess(newUrl);
	}

	@Override
	public void onRequestFail(IhpRequest request, FailedResponse response) {
		closeStream();
		onModifyFailed(response.getMessage());
	}

	private void closeStream() {
		if (mInputStream != null) {
			try {
				mInputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	protected abstract void onModifySuccess(String newAvatarUrl);

	protected abstract void onModifyFailed(String message);

}
