/*
 * Requests an upload token for a local video by posting its file name, size, duration, title and
 * resolution. When an earlier token is given, its key and task id are also sent, and the reply is
 * loaded into that same token object instead of a new one. Subclasses receive the result through
 * onGetToken or handle errors in onRequestFail.
 */
package com.evmero.ihp.shell.discover.upload.localvideo;

import android.util.Pair;

import com.evmero.ihp.base.Define;
import com.evmero.ihp.model.me.video.UploadToken;
import com.evmero.ihp.model.me.video.VideoInfo;
import com.evmero.ihp.net.AuthedRequestTask;
import com.evmero.ihp.net.FailedResponse;
import com.evmero.ihp.net.IhpRequest;
import com.evmero.ihp.net.SuccessResponse;

import org.json.JSONObject;

/**
 * get the video upload token
 *
 */
public abstract class GetUploadTokenTask extends AuthedRequestTask{

	private final String API_URL = Define.IHP_HOST +
			"/api/qbox/query_uptoken";
	
	private VideoInfo mVideoInfo;
	private UploadToken mOldToken;
	private String mTitle;

	public GetUploadTokenTask(VideoInfo videoInfo, UploadToken oldToken, String title) {
		this.mVideoInfo = videoInfo;
		this.mOldToken = oldToken;
		this.mTitle = title;
	}
	
	@Override
	public void makeRequest(IhpRequest request) {
		request.setMethod(IhpRequest.Method.post);
		request.setUrl(API_URL);
		
		// Without an old token the two old fields are sent as empty strings rather than left out.
		request.setFormDataEntity(
			new Pair<String, Object>(KEY_FILE_NAME, mVideoInfo.getFileName()),
			new Pair<String, Object>(KEY_FILE_SIZE, mVideoInfo.getSize()),
			new Pair<String, Object>(KEY_DURATION, mVideoInfo.getDuration()),
			new Pair<String, Object>(KEY_TITLE, mTitle),
			new Pair<String, Object>(KEY_RESOLUTION, getResolution(mVideoInfo.getWidth(), mVideoInfo.getHeight())),
			new Pair<String, Object>(KEY_OLD_KEY, mOldToken == null ? "" : mOldToken.getKey()),
			new Pair<String, Object>(KEY_OLD_TASK_ID, mOldToken == null ? "" : mOldToken.getTaskId())
		);
	}
	
	/**
	 * Joins the two sides with an x, e.g. 1280 and 720 give 1280x720.
	 */
	private String getResolution(int width, int height) {
		return width + "x" + height;
	}

	@Override
	public final void onRequestSuccess(IhpRequest request,
			SuccessResponse response) {
		JSONObject data = response.readJsonData();
		// Missing JSON data is reported through onRequestFail with code -1, and onGetToken is
		// skipped.
		if(data == null) {
			onRequestFail(request, new FailedResponse(-1, "invalid data"));
			return;
		}
		
		UploadToken token;
		// Reusing the old token means the caller's existing object is updated in place by
		// loadFromJson.
		if(mOldToken == null) {
			token = new UploadToken();
		} else {
			token = mOldToken;
		}
		
		token.loadFromJson(data);
		
		onGetToken(token);
	}
	
	/**
	 * get token succeed
	 * @param token
	 */
	protected void onGetToken(UploadToken token) {
		
	}

	@Override
	public void onRequestFail(IhpRequest request, FailedResponse response) {
	}
	
	private static final String KEY_FILE_NAME = "filename";
	private static final String KEY_FILE_SIZE = "filesize";
	private static final String KEY_DURATION = "duration";
	private static final String KEY_TITLE = "title";
	private static final String KEY_RESOLUTION = "resolution";
	private static final String KEY_OLD_KEY = "oldkey";
	private static final String KEY_OLD_TASK_ID = "old_taskid";
}
