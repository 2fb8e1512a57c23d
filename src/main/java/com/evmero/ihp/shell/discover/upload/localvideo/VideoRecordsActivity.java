/*
 * Lists the local video upload records kept by the user's data manager and serves as the rows'
 * controller for upload, pause and remove. Each start triggers a refresh that fetches the records'
 * server state; server records are matched to local ones by task id, copied in, and any that are
 * then finished are removed. The adapter reads the shared records list on every call, and the
 * activity observes that data so any change re-renders the list. An upload first fetches a token,
 * then registers a request with the upload engine, and the rows read that request to draw the
 * running state.
 */
package com.evmero.ihp.shell.discover.upload.localvideo;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evmero.ihp.IhpApp;
import com.evmero.ihp.R;
import com.evmero.ihp.base.BaseActivity;
import com.evmero.ihp.common.customview.IhpPullToRefreshExpandListView;
import com.evmero.ihp.common.customview.expandlistview.KExpandListAdapter;
import com.evmero.ihp.common.customview.expandlistview.KExpandView;
import com.evmero.ihp.common.customview.refresh.IhpPullToRefreshListView;
import com.evmero.ihp.data.base.DataObserver;
import com.evmero.ihp.data.base.VariableData;
import com.evmero.ihp.data.me.VideoRecordsData;
import com.evmero.ihp.model.me.video.UploadToken;
import com.evmero.ihp.model.me.video.VideoRecord;
import com.evmero.ihp.net.FailedResponse;
import com.evmero.ihp.net.IhpRequest;
import com.evmero.ihp.shell.me.login.LoginActivity;

import java.util.List;

public class VideoRecordsActivity extends BaseActivity implements VideoRecordItemView.RecordController, DataObserver {

	private IhpPullToRefreshExpandListView mRecordsList;
	private VideoRecordAdapter mAdapter;

	/**
	 * The load in flight, kept so that a newer refresh or finish() can abort it.
	 */
	private GetServerRecordsTask mLoadServerRecordsTask;
	/**
	 * Set in onStart so the refresh that follows counts as automatic: reload passes byUser false,
	 * then clears the flag, so later pulls count as user refreshes.
	 */
	private boolean mAutoRefresh;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_upload_record_layout);
		init();
	}

	private void init() {
		((TextView) findViewById(R.id.title_bar_text)).setText(R.string.video_upload_list);
		findViewById(R.id.title_bar_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mRecordsList = (IhpPullToRefreshExpandListView) findViewById(R.id.video_upload_record_list);
		mRecordsList.getRefreshableView().setDividerHeight(0);
		mRecordsList.setLoadingMoreVisible(false);
		// Paging is off: hasMoreData always returns false and loadMore does nothing.
		mRecordsList.setLoadInterface(new IhpPullToRefreshListView.LoadInterface() {

			@Override
			public void reload() {
				loadServerRecords(!mAutoRefresh);
				mAutoRefresh = false;
			}

			@Override
			public boolean hasMoreData() {
				return false;
			}

			@Override
			public void loadMore() {

			}
		});

		mAdapter = new VideoRecordAdapter(this);
		mRecordsList.setAdapter(mAdapter);

		View emptyView = LayoutInflater.from(this).inflate(R.layout.message_empty_layout, null);
		((TextView) emptyView.findViewById(R.id.message_empty_text)).setText(R.string.upload_local_video_empty);
		mRecordsList.setEmptyView(emptyView);

		// Removed again in finish() and onDestroy(), so the data no longer holds this activity after it closes.
		getVideoRecordData().addDataObserver(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Rebinding the rows on each start redraws any engine changes made while the screen was
		// hidden.
		mAdapter.notifyDataSetChanged();
		mAutoRefresh = true;
		mRecordsList.setRefreshingDelay();
	}

	@Override
	protected void onDestroy() {
		getVideoRecordData().removeDataObserver(this);
		super.onDestroy();
	}

	private VideoRecordsData getVideoRecordData() {
		return IhpApp.getInstance().getDataManager().getUserDataManager().getVideoRecordsData();
	}

	/**
	 * load data of video records from server.
	 */
	private void loadServerRecords(final boolean byUser) {
		// Any running load is aborted first so only the newest response touches the list. Without
		// a user token only a refresh the user asked for opens the login screen instead.
		if (mLoadServerRecordsTask != null) {
			mLoadServerRecordsTask.abort();
		}
		if (!IhpApp.getInstance().getDataManager().getUserDataManager().getUserData().hasToken()) {
			if (byUser)
				startActivity(new Intent(this, LoginActivity.class));
			mRecordsList.onLoadComplete(true, false);
		} else {
			// The task gets the current local records, and each of its outcomes (login required,
			// success, failure) completes the list's loading.
			mLoadServerRecordsTask = new GetServerRecordsTask(getVideoRecordData().getItems()) {
				@Override
				protected void onLoginRequired() {
					if (byUser)
						startActivity(new Intent(VideoRecordsActivity.this, LoginActivity.class));
					mRecordsList.onLoadComplete(true, false);
				}

				@Override
				protected void onGetServerRecords(List<GetServerRecordsTask.ServerVideoRecord> recordServerStates) {
					super.onGetServerRecords(recordServerStates);
					compareLocalAndServerRecords(recordServerStates);
					mRecordsList.onLoadComplete(true, false);
				}

				@Override
				public void onRequestFail(IhpRequest request, FailedResponse response) {
					super.onRequestFail(request, response);
					mRecordsList.onLoadComplete(false, false);
				}
			};
			mLoadServerRecordsTask.execute();
		}
	}

	private void compareLocalAndServerRecords(List<GetServerRecordsTask.ServerVideoRecord> serverRecords) {
		// Each server record takes the first local record with the same task id; server records
		// with no local match are skipped. A finished match goes through remove(), so its engine
		// request goes too.
		if (serverRecords != null) {
			for (GetServerRecordsTask.ServerVideoRecord serverRecord : serverRecords) {
				VideoRecord matchedLocalVideo = null;
				for (VideoRecord localRecord : getVideoRecordData().getItems()) {
					if (localRecord.getToken().getTaskId().equals(serverRecord.getTaskId())) {
						matchedLocalVideo = localRecord;
						break;
					}
				}
				if (matchedLocalVideo != null) {
					serverRecord.updateLocalRecord(matchedLocalVideo);
					if (matchedLocalVideo.getState() == VideoRecord.STATE_FINISHED) {
						remove(matchedLocalVideo);
					}
				}
			}
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void finish() {
		super.finish();
		// Aborting here keeps a late response from updating a closing screen.
		if (mLoadServerRecordsTask != null)
			mLoadServerRecordsTask.abort();
		getVideoRecordData().removeDataObserver(this);
	}

	@Override
	public void remove(final VideoRecord record) {
		if (record != null) {
			// Drops and cancels the engine request and asks the uploader to delete its recorder
			// entry for the token key and path. The record then leaves the shared data. Only
			// unfinished records send a NotifyVideoUploadedTask with false, so records removed
			// after finishing send nothing.
			VideoUploadEngine.getInstance().removeRequest(record);
			IhpApp.getInstance().getDataManager().getUserDataManager().getVideoRecordsData().removeItem(record);
			if (record.getState() != VideoRecord.STATE_FINISHED) {
				new NotifyVideoUploadedTask(record, false).execute();
			}
			mAdapter.notifyDataSetChanged();
		}
	}

	private void doRemove(VideoRecord record) {

	}

	@Override
	public void pause(VideoRecord record) {
		// Only cancels and drops the engine's request; the record's state is not changed here, so
		// rows fall back to the paused look because the request is gone.
		VideoUploadEngine.getInstance().pauseRequest(record);
	}

	@Override
	public void upload(final VideoRecord record, final boolean restart) {
		if (record != null) {
			// A fresh token is fetched before every upload, passing the record's current token.
			// When login is required, the login screen opens whether or not the user started the
			// action.
			new GetUploadTokenTask(record.getInfo(), record.getToken(), record.getTitle()) {

				@Override
				protected void onLoginRequired() {
					startActivity(new Intent(VideoRecordsActivity.this, LoginActivity.class));
				}

				@Override
				protected void onGetToken(UploadToken token) {
					super.onGetToken(token);
					record.setToken(token);
					// With restart the old request is removed first, so the lookup below finds
					// none and a new request starts; otherwise an existing request is kept and put
					// is skipped.
					if (restart) {
						VideoUploadEngine.getInstance().removeRequest(record);
					}
					UploadRequest request = VideoUploadEngine.getInstance().getRequest(record);
					if (request == null) {
						request = new UploadRequest(record);
						VideoUploadEngine.getInstance().put(request);
					}

				}
			}.execute();
		}
	}

	@Override
	public void onDataChange(VariableData data) {
		mAdapter.notifyDataSetChanged();
	}

	private class VideoRecordAdapter extends KExpandListAdapter {

		public VideoRecordAdapter(Context context) {
			super(context);
		}

		@Override
		public int getCount() {
			// Count and items come live from the shared data, so removals show without copying the
			// list; item ids are just positions.
			return getVideoRecordData().getItems().size();
		}

		@Override
		public Object getItem(int position) {
			return getVideoRecordData().getItems().get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		protected KExpandView getExpandView(int position, KExpandView convertView, ViewGroup parent) {
			final VideoRecordItemView recordItemView;
			if (convertView == null) {
				// New rows get a white background; every row, new or recycled, is bound to the
				// record at this position and given this activity as controller.
				recordItemView = new VideoRecordItemView(parent.getContext());
				recordItemView.setBackgroundColor(Color.WHITE);
			} else {
				recordItemView = (VideoRecordItemView) convertView;
			}
			recordItemView.setVideoRecord(getVideoRecordData().getItems().get(position));
			recordItemView.setRemoveRecordCallback(VideoRecordsActivity.this);
			return recordItemView;
		}
	}
}
