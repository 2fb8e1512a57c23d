package com.evmero.ihp.shell.discover.upload.localvideo;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.evmero.ihp.IhpApp;
import com.evmero.ihp.model.me.video.VideoRecord;
import com.evmero.ihp.shell.discover.upload.localvideo.service.QboxUploader;
import com.evmero.ihp.shell.discover.upload.localvideo.service.UploadQboxVideoService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Keeps the upload requests of {@link VideoRecord}s and hands them to the
 * {@link QboxUploader} of the bound {@link UploadQboxVideoService}.
 */
public class VideoUploadEngine {

	/**
	 * Requests are keyed by record id, one per record. A record with an entry here counts as
	 * uploading; one without counts as paused.
	 */
	private HashMap<String, UploadRequest> mRequests = new HashMap<String, UploadRequest>();
	private QboxUploader mUploader;
	private ServiceConnection mConnection;
	private final List<Runnable> mPending = new ArrayList<Runnable>();

	private static VideoUploadEngine sInstance;

	/**
	 * Created on first use and shared by all callers.
	 */
	public static VideoUploadEngine getInstance() {
		if (sInstance == null) {
			sInstance = new VideoUploadEngine();
		}
		return sInstance;
	}

	/**
	 * Put a new request into the uploading flow.
	 * 
	 * @param request
	 *            a {@link UploadRequest} to upload a {@link VideoRecord}.
	 */
	public void put(final UploadRequest request) {
		if (request != null && request.getRecord() != null) {
			// Ensure there is only one instance of uploading produce for each VideoRecord.
			pauseRequest(request.getRecord());

			mRequests.put(request.getRecord().getId(), request);

			runWithUploader(new Runnable() {

				@Override
				public void run() {
					mUploader.upload(request);
				}
			});
		}
	}

	/**
	 * @param record
	 *            a {@link VideoRecord} cooperated with a {@link UploadRequest}.
	 * @return the {@link UploadRequest} for a {@link VideoRecord}.
	 */
	public UploadRequest getRequest(VideoRecord record) {
		return record == null ? null : mRequests.get(record.getId());
	}

	/**
	 * Pause a {@link VideoRecord} whose uploading request is stored in
	 * {@link VideoUploadEngine}.
	 */
	public void pauseRequest(VideoRecord record) {
		// Pausing drops the request from the map, so getRequest returns null afterwards.
		if (record != null) {
			UploadRequest request = mRequests.remove(record.getId());
			if (request != null)
				request.cancel();
		}
	}

	/**
	 * Remove a {@link VideoRecord} whose uploading request is stored in
	 * {@link VideoUploadEngine} and the local cache record.
	 */
	public void removeRequest(final VideoRecord record) {
		if (record != null) {
			// After pausing, the uploader is also told to delete its stored record for the token
			// key and file path.
			pauseRequest(record);
			runWithUploader(new Runnable() {

				@Override
				public void run() {
					mUploader.delRecorder(record.getToken().getKey(), record.getInfo().getPath());
				}
			});
		}
	}

	/**
	 * True when any record is paused, or is in state 0 without a live request.
	 */
	public boolean neetRecovery(List<VideoRecord> records) {
		if (records != null) {
			for (VideoRecord record : records) {
				if (record.getState() == VideoRecord.STATE_UPLOAD_PAUSED
						|| (record.getState() == VideoRecord.STATE_UPLOADING && getRequest(record) == null)) {
					return true;
				}
			}
		}
		return false;
	}

	public void pauseAllRequests() {
		Iterator<Map.Entry<String, UploadRequest>> iterator = mRequests.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<String, UploadRequest> requestEntry = iterator.next();
			UploadRequest request = requestEntry.getValue();
			request.cancel();
		}
		// Cleared after every request is cancelled, so none remains marked as uploading.
		mRequests.clear();
	}

	/**
	 * The upload service is bound on first need, and the runnable runs once the connection is
	 * made. After a disconnect mUploader is null, so calls wait until the same connection is restored.
	 */
	private void runWithUploader(Runnable runnable) {
		if (runnable != null) {
			if (mUploader == null) {
				mPending.add(runnable);
				if (mConnection != null) {
					return;
				}
				mConnection = new ServiceConnection() {
							@Override
							public void onServiceDisconnected(ComponentName name) {
								mUploader = null;
							}

							@Override
							public void onServiceConnected(ComponentName name, IBinder service) {
								// The service's binder must itself be a QboxUploader for this cast
								// to succeed.
								mUploader = (QboxUploader) service;
								List<Runnable> pending = new ArrayList<Runnable>(mPending);
								mPending.clear();
								for (Runnable pendingRunnable : pending) {
									pendingRunnable.run();
								}
							}
						};
				IhpApp.getInstance().bindService(
						new Intent(IhpApp.getInstance(), UploadQboxVideoService.class), mConnection,
						Context.BIND_AUTO_CREATE);
			} else {
				runnable.run();
			}
		}
	}
}
