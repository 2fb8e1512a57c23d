/*
 * Lets the user give a title to a chosen local video and start its upload. onCreate reads the
 * video's metadata from the media store through the intent's URI and rejects missing or oversized
 * videos before building the screen. Confirming fetches an upload token; on success a VideoRecord
 * is stored and queued to the upload engine as an UploadRequest, and the records screen replaces
 * this one. The token task is kept in a field so that a new request, or finishing the activity,
 * aborts it.
 */
package com.evmero.ihp.shell.discover.upload.localvideo;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.evmero.ihp.IhpApp;
import com.evmero.ihp.R;
import com.evmero.ihp.base.BaseActivity;
import com.evmero.ihp.base.IhpLog;
import com.evmero.ihp.common.LengthToastInputFilter;
import com.evmero.ihp.common.SimpleTextWatcher;
import com.evmero.ihp.common.dialog.IhpAlertDialog;
import com.evmero.ihp.common.util.ToastUtil;
import com.evmero.ihp.model.me.video.UploadToken;
import com.evmero.ihp.model.me.video.VideoInfo;
import com.evmero.ihp.model.me.video.VideoRecord;
import com.evmero.ihp.net.FailedResponse;
import com.evmero.ihp.net.IhpRequest;
import com.evmero.ihp.shell.me.login.LoginActivity;

public class UploadLocalVideoActivity extends BaseActivity implements View.OnClickListener{
	private static final String TAG = UploadLocalVideoActivity.class.getName();
	
	private View mCancelBtn;
	private TextView mConfirmBtn;
	private EditText mDescriptionEdit;
	private ImageView mPreview;
	
	private VideoInfo mVideoInfo;
	private Bitmap mThumbnail;
	
	private GetUploadTokenTask mGetUptokenTask;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mVideoInfo = resolveVideoInfo(getIntent().getData());
		// A missing or unreadable URI ends the activity straight away after a toast.
		if(mVideoInfo == null) {
			ToastUtil.release("选取视频无效，请重新选择！");
			finish();
			return;
		}
		
		// Size is compared in bytes and duration in seconds, as resolveVideoInfo stores them. When
		// the size is over, its message wins even if the duration is over too. init is skipped, so
		// no views exist and the activity closes once the alert is dismissed.
		if(mVideoInfo.getSize() > 629145600 ||
				mVideoInfo.getDuration() > 600) {
			IhpAlertDialog alertDialog = new IhpAlertDialog(this, 
					mVideoInfo.getSize() > 629145600 ? 
					R.string.upload_local_video_size_limit : R.string.upload_local_video_duration_limit);
			alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				public void onDismiss(DialogInterface dialog) {
					finish();
				}
			});
			alertDialog.show();
			return;
		}
		
		init();
	}

	private void init() {
		setContentView(R.layout.upload_video_layout);
		mPreview = (ImageView)findViewById(R.id.upload_video_preview);
		mThumbnail = getThumbnail(mVideoInfo);
		mPreview.setImageBitmap(mThumbnail);
		
		mDescriptionEdit = (EditText)findViewById(R.id.upload_video_description_edit);
		// Titles are limited through LengthToastInputFilter with a limit of 25 and a tip string.
		mDescriptionEdit.setFilters(new InputFilter[]{
				new LengthToastInputFilter(this, 25, 
						getResources().getString(R.string.video_title_length_tip))
		});
		mDescriptionEdit.addTextChangedListener(new SimpleTextWatcher(){
			@Override
			public void afterTextChanged(Editable s) {
				// The confirm button is enabled only while the title is non-empty; the initial
				// state is set at the end of init.
				mConfirmBtn.setEnabled(s.length() > 0);
			}
		});
		
		mCancelBtn = findViewById(R.id.title_bar_cancel);
		mCancelBtn.setOnClickListener(this);
		mConfirmBtn = (TextView)findViewById(R.id.title_bar_confirm);
		mConfirmBtn.setText(R.string.confirm);
		mConfirmBtn.setOnClickListener(this);
		mConfirmBtn.setEnabled(mDescriptionEdit.length() > 0);
	}
	
	private void fetchUploadToken() {
		if(mVideoInfo == null || mDescriptionEdit.getText().length() <= 0) {
			ToastUtil.debug("invalid video info or description!");
			return;
		}
		
		// Any earlier token request is aborted first, even if the user then turns out not to be
		// logged in.
		if(mGetUptokenTask != null) {
			mGetUptokenTask.abort();
		}
		
		// Without a stored user token the login screen opens and no request is made.
		if(!IhpApp.getInstance().
				getDataManager().getUserDataManager().getUserData().hasToken()) {
			startActivity(new Intent(this, LoginActivity.class));
			return;
		}

		mGetUptokenTask = new GetUploadTokenTask(mVideoInfo, null, mDescriptionEdit.getText().toString()) {
			
			@Override
			public void onRequestBegin(IhpRequest request) {
				super.onRequestBegin(request);
				showProgress(true);
			}
			
			// If the server demands login, the login screen opens and the progress is hidden, and
			// the upload does not continue.
			@Override
			protected void onLoginRequired() {
				startActivity(new Intent(UploadLocalVideoActivity.this, LoginActivity.class));
				dismissProgress();
			}

			@Override
			protected void onGetToken(UploadToken uploadToken) {
				super.onGetToken(uploadToken);
				dismissProgress();
				
				// The title is read again from the edit box at this point, not taken from the
				// value sent with the request.
				upload(uploadToken, mVideoInfo, mDescriptionEdit.getText().toString());
			}

			@Override
			public void onRequestFail(IhpRequest request,
					FailedResponse response) {
				super.onRequestFail(request, response);
				dismissProgress();
				ToastUtil.release(R.string.upload_failed);
			}
		};
		mGetUptokenTask.execute();
	}
	
	/**
	 * record the upload and hand it to the upload engine
	 * @param token
	 * @param videoInfo
	 * @param description
	 */
	private void upload(UploadToken token, VideoInfo videoInfo, String description) {
		if(token == null || videoInfo == null || description == null) {
			ToastUtil.debug("invalid parameters");
			return;
		}
		
		// This start time is what NotifyVideoUploadedTask later subtracts to report the upload
		// duration.
		long uploadTime = System.currentTimeMillis();
		VideoRecord record = new VideoRecord.Builder().    
				setId(token.getTaskId()).
				setStartTime(uploadTime).
				setInfo(mVideoInfo).
				setTitle(description).
				setToken(token).
				build();
		// A null record from the builder stops here, before anything is stored or queued.
		if(record == null) {
			ToastUtil.debug("invalid parameters");
			return;
		}
		
		// The record is added to the user's video records data before the request is handed to
		// VideoUploadEngine.
		IhpApp.getInstance().
			getDataManager().getUserDataManager().getVideoRecordsData().
			addItem(record);
		UploadRequest request = new UploadRequest(record);
		VideoUploadEngine.getInstance().put(request);
		
		startActivity(new Intent(this, VideoRecordsActivity.class));
		finish();
	}
	
	private Bitmap getThumbnail(VideoInfo videoInfo) {
		// Tries the media store's mini thumbnail first, then builds one from the file path; the
		// result can still be null.
		Bitmap bitmap = MediaStore.Video.Thumbnails.getThumbnail(
				getContentResolver(),
				videoInfo.getMediaId(),
				MediaStore.Video.Thumbnails.MINI_KIND, null);
		if(bitmap == null) {
			bitmap = ThumbnailUtils.createVideoThumbnail(videoInfo.getPath(), MediaStore.Video.Thumbnails.MINI_KIND);	
		}
		return bitmap;
	}
	
	private VideoInfo resolveVideoInfo(Uri uri) {
		if(uri == null) {
			return null;
		}
		
		Cursor cursor;
		String[] projection = new String[] {
			MediaStore.Video.Media._ID,
			MediaStore.Video.Media.DISPLAY_NAME,
			MediaStore.Video.Media.DATA,
			MediaStore.Video.VideoColumns.WIDTH,
		    MediaStore.Video.VideoColumns.HEIGHT,
		    MediaStore.Video.VideoColumns.DURATION,
		    MediaStore.Video.VideoColumns.SIZE
		};
		
		try {
			cursor = getContentResolver().query(
				uri, projection, null, null, null
			);
			
			if (cursor == null) {
			    return null;
			}
		} catch (Exception e) {
			IhpLog.e(TAG, "invalid local video", e);
			return null;
		}
		
		// An empty result closes the cursor and returns null.
		if(!cursor.moveToFirst()) {
		    cursor.close();
		    return null;
		}
		
		// Size is clamped to Integer.MAX_VALUE before the int cast so large files do not wrap to a
		// negative number; duration, given in milliseconds, is divided into whole seconds, e.g.
		// 125400 becomes 125.
		VideoInfo videoInfo = new VideoInfo.Builder().
				setFileName(cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DISPLAY_NAME))).
				setPath(cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA))).
				setWidth(cursor.getInt(cursor.getColumnIndex(MediaStore.Video.VideoColumns.WIDTH))).
				setHeight(cursor.getInt(cursor.getColumnIndex(MediaStore.Video.VideoColumns.HEIGHT))).
				setSize((int)Math.min(cursor.getLong(cursor.getColumnIndex(MediaStore.Video.VideoColumns.SIZE)), Integer.MAX_VALUE)).
				setDuration(
						cursor.getInt(
							cursor.getColumnIndex(
								MediaStore.Video.VideoColumns.DURATION)) / 1000).
				setMediaId(cursor.getInt(cursor.getColumnIndex(MediaStore.Video.Media._ID))).
				build();
		cursor.close();
		return videoInfo;
	}

	public void onClick(View v) {
		if(v == mCancelBtn) {
			finish();
		} else if(v == mConfirmBtn) {
			fetchUploadToken();
		}
	}
	
	@Override
	public void finish() {
		super.finish();
		
		if(mGetUptokenTask != null) {
			mGetUptokenTask.abort();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// The thumbnail is null when init never ran, so this check also covers rejected videos.
		if(mThumbnail != null) {
			mThumbnail.recycle();
		}
	}
}
