/*
 * Shows one video upload record as a list row (thumbnail, title, relative start time, state
 * widgets and progress bar) and sends the user's taps to a RecordController. setVideoRecord moves
 * the data-change listener from the previous record to the new one, so a recycled row follows only
 * the record it now shows. The record's change callbacks then redraw the progress and, when
 * needed, the state widgets. In the uploading state, whether the upload engine holds a request for
 * the record decides between the running look (pause button) and the paused look (recover button).
 * Each action goes through the controller and is followed by an immediate redraw.
 */
package com.evmero.ihp.shell.discover.upload.localvideo;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evmero.ihp.IhpApp;
import com.evmero.ihp.R;
import com.evmero.ihp.common.customview.expandlistview.KExpandView;
import com.evmero.ihp.common.util.TimeUtil;
import com.evmero.ihp.common.util.ToastUtil;
import com.evmero.ihp.image.IhpImageLoader;
import com.evmero.ihp.image.ImageDisplayerWithDefault;
import com.evmero.ihp.model.JsonItem;
import com.evmero.ihp.model.me.video.VideoRecord;

public class VideoRecordItemView extends KExpandView implements View.OnClickListener, View.OnLongClickListener,
		JsonItem.DataChangeListener {

	private ImageView mThumbnail;
	private ImageView mThumbnailState;
	private TextView mTitle;
	private TextView mStartTime;
	private TextView mStateText;
	private ProgressBar mProgress;
	private TextView mOperatorBtn;
	private View mDeleteBtn;

	/**
	 * The record bound now; null until setVideoRecord is given one, and every update method does
	 * nothing while it is null.
	 */
	private VideoRecord mRecord;

	/**
	 * When this is null, upload and pause only redraw the state and delete does nothing.
	 */
	private RecordController mRecordController;

	/**
	 * The state that was last drawn. onDataChange rebuilds the state widgets only when the
	 * record's state differs from it, or when in state 0 the engine's request has come or gone;
	 * progress is redrawn on every change.
	 */
	private int mLastRecordState;

	/**
	 * Whether the engine held a request when state 0 was last drawn.
	 */
	private boolean mLastHasRequest;

	public VideoRecordItemView(Context context) {
		super(context);
		init();
	}

	public VideoRecordItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public VideoRecordItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		// Inflates the row layout with this view as parent, so the widgets found below are
		// children of this expand view; each constructor runs this exactly once.
		LayoutInflater.from(getContext()).inflate(R.layout.uploading_video_item_layout, this);
		mThumbnail = (ImageView) findViewById(R.id.uploading_video_thumb);
		mThumbnailState = (ImageView) findViewById(R.id.uploading_video_thumb_state);
		mTitle = (TextView) findViewById(R.id.uploading_video_title);
		mStartTime = (TextView) findViewById(R.id.uploading_video_start_time);
		mStateText = (TextView) findViewById(R.id.uploading_video_tip);
		mProgress = (ProgressBar) findViewById(R.id.uploading_video_progress);
		mOperatorBtn = (TextView) findViewById(R.id.upload_video_operator);
		mOperatorBtn.setOnClickListener(this);
		mDeleteBtn = findViewById(R.id.uploading_video_delete);
		mDeleteBtn.setOnClickListener(this);

		// A tap on the row body can resume a stalled upload (see onClick), and a long press
		// expands the row.
		setOnClickListener(this);
		setOnLongClickListener(this);
	}

	public void setVideoRecord(VideoRecord record) {
		// Adapters reuse rows, so the previous record must stop notifying this view or it would
		// keep redrawing a row that now shows another record.
		if (mRecord != null) {
			mRecord.removeDataChangeListener(this);
		}
		mRecord = record;
		if (record != null) {
			mRecord.addDataChangeListener(this);

			// Seeds the last drawn state so that a later change only rebuilds the widgets if the
			// state has really moved.
			mLastRecordState = record.getState();

			// The thumbnail key joins the media id and the file path with a fixed separator; the
			// default drawable stays until the loader displays the image.
			String recordThumbUri = "video_thumb:" + record.getInfo().getMediaId()
					+ "__sep__" + record.getInfo().getPath();
			IhpImageLoader.getInstance().display(
					new ImageDisplayerWithDefault(mThumbnail, R.drawable.aerial_default_thumb), recordThumbUri);

			mTitle.setText(record.getTitle());
			updateUploadState();
			updateUploadProgress();
		}
	}

	@Override
	public void setExpandable(boolean expandable) {
		super.setExpandable(expandable);
		// The swipe_back part is shown only while the row can expand, so states that turn
		// expanding off also hide it.
		findViewById(R.id.swipe_back).setVisibility(expandable ? View.VISIBLE : View.GONE);
	}

	public void setRemoveRecordCallback(RecordController callback) {
		mRecordController = callback;
	}

	private void updateUploadState() {
		if (mRecord != null) {
			// The start time is in milliseconds and the formatter is given seconds, e.g.
			// 1500000000000 becomes 1500000000.
			mStartTime.setText(TimeUtil.getTimeFromNow(mRecord.getStartTime() / 1000));
			// States with no case here leave every widget as it was last drawn.
			switch (mRecord.getState()) {
			case VideoRecord.STATE_UPLOADING:
				// uploading only while the engine still holds a request, otherwise shown as paused
				mLastHasRequest = VideoUploadEngine.getInstance().getRequest(mRecord) != null;
				if (mLastHasRequest) {
					mStateText.setVisibility(View.GONE);
					mProgress.setVisibility(View.VISIBLE);
					mOperatorBtn.setText(R.string.pause);
					mOperatorBtn.setVisibility(View.VISIBLE);
					mDeleteBtn.setVisibility(View.VISIBLE);
					mThumbnailState.setImageResource(R.drawable.uploading);
					setExpandable(true);
				} else {
					mStateText.setVisibility(View.GONE);
					mProgress.setVisibility(View.VISIBLE);
					mOperatorBtn.setText(R.string.recover);
					mOperatorBtn.setVisibility(View.VISIBLE);
					mDeleteBtn.setVisibility(View.VISIBLE);
					mThumbnailState.setImageResource(R.drawable.upload_pause);
					setExpandable(true);
				}
				break;
			case VideoRecord.STATE_UPLOAD_PAUSED:
				mStateText.setVisibility(View.GONE);
				mProgress.setVisibility(View.VISIBLE);
				mOperatorBtn.setText(R.string.recover);
				mOperatorBtn.setVisibility(View.VISIBLE);
				mDeleteBtn.setVisibility(View.VISIBLE);
				mThumbnailState.setImageResource(R.drawable.upload_pause);
				setExpandable(true);
				break;
			case VideoRecord.STATE_UPLOAD_FAILED:
				mStateText.setText(R.string.local_video_upload_failed);
				mStateText.setVisibility(View.VISIBLE);
				mProgress.setVisibility(View.GONE);
				mOperatorBtn.setText(R.string.retry);
				mOperatorBtn.setVisibility(View.VISIBLE);
				mDeleteBtn.setVisibility(View.VISIBLE);
				mThumbnailState.setImageResource(R.drawable.upload_failed);
				setExpandable(true);
				break;
			// While transcoding no button is offered and the row cannot expand, so the record
			// cannot be deleted from here in this state.
			case VideoRecord.STATE_TRANSCODING:
				mStateText.setText(R.string.local_video_transcoding);
				mStateText.setVisibility(View.VISIBLE);
				mProgress.setVisibility(View.GONE);
				mOperatorBtn.setVisibility(View.GONE);
				mDeleteBtn.setVisibility(View.GONE);
				mThumbnailState.setImageResource(R.drawable.transcoding);
				setExpandable(false);
				break;
			// After a transcode failure only delete is offered, since the operator switch in
			// onClick has no case for this state.
			case VideoRecord.STATE_TRANSCODE_FAILED:
				mStateText.setText(R.string.local_video_transcode_failed);
				mStateText.setVisibility(View.VISIBLE);
				mProgress.setVisibility(View.GONE);
				mOperatorBtn.setVisibility(View.GONE);
				mDeleteBtn.setVisibility(View.VISIBLE);
				mThumbnailState.setImageResource(R.drawable.upload_failed);
				setExpandable(true);
				break;
			}
		}
	}

	private void updateUploadProgress() {
		if (mRecord != null) {
			// Progress is a fraction scaled to the bar's maximum, e.g. 0.42 with a max of 100
			// gives 42, truncated toward zero.
			mProgress.setProgress((int) (mRecord.getProgress() * mProgress.getMax()));
		}
	}

	/**
	 * When restart is true, the controller drops the existing request so the upload begins again.
	 * The state is redrawn at once, and again from onDataChange once the engine holds the request.
	 */
	private void upload(boolean restart) {
		if (mRecordController != null) {
			mRecordController.upload(mRecord, restart);
		}
		updateUploadState();
	}

	private void pause() {
		if (mRecordController != null) {
			mRecordController.pause(mRecord);
		}
		updateUploadState();
	}

	private void cancel() {
		if (mRecordController != null) {
			// If the user's setting asks for a reminder, removal waits for the dialog's confirm
			// button; otherwise it happens at once.
			if (IhpApp.getInstance().getDataManager().getGlobalData().isRemindDeleteVideoRecord()) {
				final DeleteVideoRecordDialog deleteConfirmDialog = new DeleteVideoRecordDialog(getContext());
				deleteConfirmDialog.setConfirmBtn(R.string.confirm, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mRecordController.remove(mRecord);
						updateUploadState();
						deleteConfirmDialog.dismiss();
					}
				});
				deleteConfirmDialog.show();
			} else {
				mRecordController.remove(mRecord);
				updateUploadState();
			}
		}
	}

	/**
	 * Asks the media store for a mini thumbnail by media id and, if it gets none, builds one from
	 * the file path; the result can still be null.
	 */
	private Bitmap getThumbnail(VideoRecord record) {
		Bitmap thumbnail = MediaStore.Video.Thumbnails.getThumbnail(getContext().getContentResolver(), record.getInfo()
				.getMediaId(), MediaStore.Video.Thumbnails.MINI_KIND, null);
		if (thumbnail == null) {
			thumbnail = ThumbnailUtils.createVideoThumbnail(record.getInfo().getPath(),
					MediaStore.Video.Thumbnails.MINI_KIND);
		}
		return thumbnail;
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Dropping the listener on detach stops the record from holding this view; setVideoRecord
		// adds it again when the row is bound anew.
		if (mRecord != null) {
			mRecord.removeDataChangeListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		if (v == mDeleteBtn) {
			cancel();
		} else if (v == mOperatorBtn) {
			// The action matches the button's label: pause while a request runs, resume when
			// paused or stalled, and a full restart after an upload failure.
			switch (mRecord.getState()) {
			case VideoRecord.STATE_UPLOADING:
				if (VideoUploadEngine.getInstance().getRequest(mRecord) != null) {
					pause();
				} else {
					upload(false);
				}
				break;
			case VideoRecord.STATE_UPLOAD_PAUSED:
				upload(false);
				break;
			case VideoRecord.STATE_UPLOAD_FAILED:
				upload(true);
				break;
			}
		} else if (v == this) {
			// A tap on the row body only resumes uploads that are paused or marked uploading with
			// no engine request; other states are left alone.
			if (mRecord.getState() == VideoRecord.STATE_UPLOAD_PAUSED
					|| (mRecord.getState() == VideoRecord.STATE_UPLOADING
							&& VideoUploadEngine.getInstance().getRequest(mRecord) == null)) {
				upload(false);
			}
		}
		// Every click collapses the row, delete included.
		hide();
	}

	@Override
	public void onDataChange(JsonItem item) {
		if (mRecord != null) {
			updateUploadProgress();
			// Example: a row drawn while uploading with a request, whose engine request then goes
			// away while its state stays uploading. mLastHasRequest no longer matches, so the
			// widgets switch to the recover look.
			if (mLastRecordState != mRecord.getState()
					|| (mRecord.getState() == VideoRecord.STATE_UPLOADING
							&& mLastHasRequest != (VideoUploadEngine.getInstance().getRequest(mRecord) != null))) {
				ToastUtil.debug(mRecord.getState() + "");
				updateUploadState();
				mLastRecordState = mRecord.getState();
			}
		}
	}

	@Override
	public boolean onLongClick(View v) {
		// Returning true consumes the long press so it is not also delivered as a click.
		expand(true);
		return true;
	}

	/**
	 * Implemented by the hosting screen; restart asks for the upload to begin again rather than
	 * resume.
	 */
	public interface RecordController {

		public void upload(VideoRecord record, boolean restart);

		public void pause(VideoRecord record);

		public void remove(VideoRecord record);

	}
}
