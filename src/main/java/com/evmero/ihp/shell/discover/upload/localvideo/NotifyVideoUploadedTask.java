/*
 * Tells the server how an upload ended by posting the record's task id, a result code of 0 for
 * success or 1 for failure, and the elapsed upload time in seconds. Success is only logged, and
 * failure is ignored.
 */
package com.evmero.ihp.shell.discover.upload.localvideo;

import android.util.Pair;

import com.evmero.ihp.base.Define;
import com.evmero.ihp.base.IhpLog;
import com.evmero.ihp.model.me.video.VideoRecord;
import com.evmero.ihp.net.FailedResponse;
import com.evmero.ihp.net.IhpRequest;
import com.evmero.ihp.net.IhpRequestTask;
import com.evmero.ihp.net.SuccessResponse;

/**
 * notify the server the video upload result when finish video upload
 *
 */
public class NotifyVideoUploadedTask extends IhpRequestTask{

	private final String API_URL = Define.IHP_HOST + "/api/qbox/upload_notify_from_app";
	
	private VideoRecord mRecord;
	private int mResult;
	
	/**
	 * Converts the boolean into the code posted as the result field.
	 */
	public NotifyVideoUploadedTask(VideoRecord record, boolean success) {
		this.mRecord = record;
		this.mResult = success ? RESULT_SUCCESS : RESULT_FAIL;
	}
	
	@Override
	public void makeRequest(IhpRequest request) {
		request.setUrl(API_URL);
		request.setMethod(IhpRequest.Method.post);
		
		request.setFormDataEntity(
			new Pair<String, Object>(KEY_TASK_ID, mRecord.getToken().getTaskId()),
			new Pair<String, Object>(KEY_RESULT, mResult),
			new Pair<String, Object>(KEY_UP_TIME, getUploadDuration(mRecord))
		);
	}
	
	/**
	 * Seconds since the record's start time, truncated by integer division: a start 90500 ms ago
	 * gives 90. A null record gives 0.
	 */
	private int getUploadDuration(VideoRecord record) {
		return record == null ? 0 : (int)((System.currentTimeMillis() - record.getStartTime()) / 1000);
	}

	@Override
	public void onRequestSuccess(IhpRequest request, SuccessResponse response) {
		// The logged time is computed again here, so it can be later than the value that was sent.
		IhpLog.d("success to notify video upload result:" + 
				mResult + ", taskId:" + mRecord.getToken().getTaskId() + 
				", within time:" + getUploadDuration(mRecord));
	}

	@Override
	public void onRequestFail(IhpRequest request, FailedResponse response) {
		
	}

	private static final int RESULT_SUCCESS = 0;
	private static final int RESULT_FAIL = 1;
	
	private static final String KEY_TASK_ID = "task_id";
	private static final String KEY_RESULT = "result";
	private static final String KEY_UP_TIME = "uptime";
}
