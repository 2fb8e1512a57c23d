/*
 * Carries one VideoRecord to VideoUploadEngine together with optional progress and result
 * listeners and a cancel flag. The listeners stay null until set. cancel only raises the flag,
 * which is read back through isCanceld; nothing here stops work by itself.
 */
package com.evmero.ihp.shell.discover.upload.localvideo;

import com.evmero.ihp.model.me.video.VideoRecord;

public class UploadRequest {
	private VideoRecord mRecord;
	private ProgressListener mProgressListener;
	private ResultListener mResultListener;
	private boolean mCanceled;
	
	public UploadRequest(VideoRecord record) {
		this.mRecord = record;
	}
	
	public VideoRecord getRecord() {
		return mRecord;
	}
	
	public void cancel() {
		mCanceled = true;
	}
	
	public boolean isCanceld() {
		return mCanceled;
	}
	
	public void setProgressListener(ProgressListener mProgressListener) {
		this.mProgressListener = mProgressListener;
	}
	
	public void setResultListener(ResultListener mResultListener) {
		this.mResultListener = mResultListener;
	}
	
	public ProgressListener getProgressListener() {
		return mProgressListener;
	}
	
	public ResultListener getResultListener() {
		return mResultListener;
	}
	
	/**
	 * Progress is passed as a double, along with the record it belongs to.
	 */
	public interface ProgressListener {
		public void onProgressUpdate(VideoRecord record, double progress);
	}
	
	public interface ResultListener {
		public void onResult(VideoRecord record);
	}
}
