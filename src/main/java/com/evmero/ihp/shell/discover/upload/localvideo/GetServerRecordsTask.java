/*
 * Sends the task ids of local upload records to the server and turns the reply into
 * ServerVideoRecord entries. makeRequest joins the ids into one form field, and onRequestSuccess
 * parses the reply's list array and passes the entries to onGetServerRecords, which callers
 * override along with onRequestFail. Each entry can then copy its server status onto a local
 * VideoRecord through updateLocalRecord.
 */
package com.evmero.ihp.shell.discover.upload.localvideo;

import android.util.Pair;

import com.evmero.ihp.base.Define;
import com.evmero.ihp.model.me.video.VideoRecord;
import com.evmero.ihp.net.AuthedRequestTask;
import com.evmero.ihp.net.FailedResponse;
import com.evmero.ihp.net.IhpRequest;
import com.evmero.ihp.net.SuccessResponse;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * request the server states of the given video upload records
 *
 */
public abstract class GetServerRecordsTask extends AuthedRequestTask{

	private final String API_URL = Define.IHP_HOST +
			"/api/qbox/query_pending_videos";
	
	private List<VideoRecord> mLocalRecords;
	
	public GetServerRecordsTask(List<VideoRecord> localRecords) {
		this.mLocalRecords = localRecords;
	}
	
	
	@Override
	public void makeRequest(IhpRequest request) {
		request.setUrl(API_URL);
		request.setMethod(IhpRequest.Method.post);
		
		// With null records no task list field is sent, and an empty list sends an empty string;
		// ids are joined with the separator, e.g. ids a, b and c give a-b-c.
		if(mLocalRecords != null) {
			StringBuilder recordsId = new StringBuilder();
			int size = mLocalRecords.size();
			for(int i = 0; i < size; i++) {
				if(i != 0) {
					recordsId.append(TASK_LIST_SEPERATOR);
				}
				recordsId.append(mLocalRecords.get(i).getToken().getTaskId());
			}
			
			request.setFormDataEntity(new Pair<String, Object>(KEY_TASK_LIST, recordsId.toString()));
		}
	}

	@Override
	public final void onRequestSuccess(IhpRequest request, SuccessResponse response) {
		JSONObject data = response.readJsonData();
		// A reply without JSON data is routed to onRequestFail with CODE_INVALID_RESPONSE, so
		// onGetServerRecords is not called.
		if (data == null) {
			onRequestFail(request, new FailedResponse(CODE_INVALID_RESPONSE, "invalid response"));
			return;
		}
		
		List<ServerVideoRecord> serverRecords = new LinkedList<GetServerRecordsTask.ServerVideoRecord>();
		
		JSONArray list = data.optJSONArray("list");
		// A missing list yields an empty result list, and array entries that are not objects are
		// skipped.
		if(list != null) {
			JSONObject state;
			int size = list.length();
			for(int i = 0; i < size; i++) {
				state = list.optJSONObject(i);
				if(state != null) {
					serverRecords.add(new ServerVideoRecord(state));
				}
			}
		}
		
		onGetServerRecords(serverRecords);
	}

	@Override
	public void onRequestFail(IhpRequest request, FailedResponse response) {
		
	}
	
	protected void onGetServerRecords(List<ServerVideoRecord> recordServerStates) {
		
	}
	
	
	private static final String KEY_TASK_LIST = "task_list";
	private static final String TASK_LIST_SEPERATOR = "-";

	/**
	 * video record status on server
	 *
	 */
	public static class ServerVideoRecord {
		private static final String KEY_TASK_ID = "task_id";
		private static final String KEY_STATUS = "status";
		
		private String mTaskId;
		private String mState;
		
		/**
		 * optString yields an empty string when a key is absent, so neither field is null.
		 */
		private ServerVideoRecord(JSONObject jsonState) {
			this.mTaskId = jsonState.optString(KEY_TASK_ID);
			this.mState = jsonState.optString(KEY_STATUS);
		}
		
		public String getTaskId() {
			return mTaskId;
		}
		
		/**
		 * Maps the server status string to a local state; an unknown or empty status leaves the
		 * record's state untouched.
		 */
		public void updateLocalRecord(VideoRecord localRecord) {
			if(STATUS_UPLOAD_FAILED.equals(mState)) {
				localRecord.setState(VideoRecord.STATE_UPLOAD_FAILED);
			} else if(STATUS_TRANSCODING.equals(mState)) {
				localRecord.setState(VideoRecord.STATE_TRANSCODING);
			} else if(STATUS_TRANSCODE_FAILED.equals(mState)) {
				localRecord.setState(VideoRecord.STATE_TRANSCODE_FAILED);
			} else if(STATUS_FINISH.equals(mState)) {
				localRecord.setState(VideoRecord.STATE_FINISHED);
			}
		}
		
		private static final String STATUS_UPLOAD_FAILED = "UPLOAD_FAIL";
		private static final String STATUS_TRANSCODING = "TC_ING";
		private static final String STATUS_TRANSCODE_FAILED = "TC_FAIL";
		private static final String STATUS_FINISH = "FINISH";
	}
}
