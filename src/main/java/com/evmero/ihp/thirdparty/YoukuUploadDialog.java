/*
 * A full-screen picker that lists the user's uploaded Youku videos in a pull-to-refresh grid, lets
 * the user select one, and passes it to UploadVideoActivity. Pages load in AsyncTasks: a reload
 * replaces mVideos, and a load-more appends to it. mLoadTask holds only the latest task, and
 * starting a new one cancels the previous. mVideoList keeps the last fetched page, which drives
 * the next page number and hasMoreData. When the activity returns RESULT_OK, the dialog shows a
 * toast, dismisses itself and runs the success listener.
 */
package com.evmero.ihp.thirdparty;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evmero.ihp.R;
import com.evmero.ihp.base.BaseActivity;
import com.evmero.ihp.common.customview.AdjustSizeLayout;
import com.evmero.ihp.common.customview.refresh.IhpPullToRefreshGridListView;
import com.evmero.ihp.common.customview.refresh.IhpPullToRefreshListView;
import com.evmero.ihp.common.dialog.FullScreenDialog;
import com.evmero.ihp.common.util.ToastUtil;
import com.evmero.ihp.image.IhpImageLoader;
import com.evmero.ihp.libs.third.youku.YoukuHelper;
import com.evmero.ihp.libs.third.youku.YoukuVideo;
import com.evmero.ihp.libs.third.youku.YoukuViedeoList;
import com.evmero.ihp.shell.discover.upload.UploadVideoActivity;

import java.util.LinkedList;
import java.util.List;

public class YoukuUploadDialog extends FullScreenDialog implements
		View.OnClickListener {

	/**
	 * Backing list for the adapter. It is only changed in onPostExecute, on the UI thread.
	 */
	private List<YoukuVideo> mVideos = new LinkedList<YoukuVideo>();
	private IhpPullToRefreshGridListView mVideoGrid;
	private View mEmptyTips;
	private View mChooseVideoTips;
	private View mCancelBtn;
	private TextView mUploadBtn;
	private VideoAdapter mVideoAdapter;
	private YoukuHelper mYoukuHelper;
	/**
	 * Written in doInBackground and read afterwards in onPostExecute. A failed fetch leaves the
	 * previous page here.
	 */
	private YoukuViedeoList mVideoList;
	private AsyncTask<Void, Void, Boolean> mLoadTask;
	private YoukuVideo mSelectedVideo;
	private Runnable mUploadSuccessListener;
	private View mLogoutBtn;
	private BaseActivity mActivity;

	public YoukuUploadDialog(BaseActivity activity, YoukuHelper helper) {
		super(activity);
		mActivity = activity;
		mYoukuHelper = helper;
		init();
	}

	public void setUploadSuccessListener(Runnable r) {
		mUploadSuccessListener = r;
	}

	private void init() {
		this.setContentView(R.layout.choose_video_layout);
		mCancelBtn = findViewById(R.id.title_bar_cancel);
		mCancelBtn.setOnClickListener(this);

		mUploadBtn = (TextView) findViewById(R.id.title_bar_confirm);
		mUploadBtn.setText(R.string.upload);
		mUploadBtn.setOnClickListener(this);
		// Upload stays disabled until the adapter's click handler selects a video.
		mUploadBtn.setEnabled(false);

		mLogoutBtn = findViewById(R.id.youku_logout);
		mLogoutBtn.setOnClickListener(this);

		mVideoGrid = (IhpPullToRefreshGridListView) findViewById(R.id.youku_videos_grid);
		int padding = getContext().getResources().getDimensionPixelSize(
				R.dimen.page_padding_middle);
		// Pads only left and right, so the grid content lines up with the page margins.
		mVideoGrid.getRefreshableView().setPadding(padding, 0, padding, 0);
		View header = LayoutInflater.from(getContext()).inflate(
				R.layout.youku_upload_grid_header,
				mVideoGrid.getRefreshableView(), false);
		mVideoGrid.getRefreshableView().addHeaderView(header);
		mChooseVideoTips = header.findViewById(R.id.choose_video_tip);
		mEmptyTips = header.findViewById(R.id.empty_video_tips_layout);
		mVideoAdapter = new VideoAdapter();
		mVideoGrid.setAdapter(mVideoAdapter);

		mVideoGrid.setLoadInterface(new IhpPullToRefreshListView.LoadInterface() {

			@Override
			public boolean hasMoreData() {
				// Returns true before the first page arrives, so loading can start. After that it
				// compares the total with the loaded count: a total of 25 with 20 loaded gives
				// true, and 20 of 20 gives false.
				return mVideoList == null
						|| mVideoList.getTotal() > mVideos.size();
			}

			@Override
			public void loadMore() {
				loadMoreVideos();
			}

			@Override
			public void reload() {
				reloadVideos();
			}
		});
	}

	private void loadMoreVideos() {

		// Cancelling with interrupt means the old task's onPostExecute never runs, so a stale page
		// cannot be appended after a newer request.
		if (mLoadTask != null) {
			mLoadTask.cancel(true);
		}
		mLoadTask = new AsyncTask<Void, Void, Boolean>() {

			@Override
			protected Boolean doInBackground(Void... params) {
				return loadVideos(true);
			}

			@Override
			protected void onPostExecute(Boolean result) {
				if (result) {
					addVideos(mVideoList.getVideos());
				}
				// The second argument tells the grid this was a load-more (true) rather than a
				// reload (false).
				mVideoGrid.onLoadComplete(result, true);
			}
		};
		mLoadTask.execute();
	}

	private void reloadVideos() {
		// Shows the loading footer before the request starts. addVideos later hides it if the list
		// comes back empty.
		mVideoGrid.setLoadingMoreVisible(true);
		if (mLoadTask != null) {
			mLoadTask.cancel(true);
		}
		mLoadTask = new AsyncTask<Void, Void, Boolean>() {

			@Override
			protected Boolean doInBackground(Void... params) {
				return loadVideos(false);
			}

			@Override
			protected void onPostExecute(Boolean result) {
				if (result) {
					setVideos(mVideoList.getVideos());
				}
				mVideoGrid.onLoadComplete(result, false);
			}
		};
		mLoadTask.execute();
	}

	private void logout() {
		YoukuLogoutConfirmDialog dialog = new YoukuLogoutConfirmDialog(
				mActivity, new Runnable() {

					@Override
					public void run() {
						// Dismissing first also cancels any running fetch, and then the session is
						// logged out.
						YoukuUploadDialog.this.dismiss();
						mYoukuHelper.logout();
					}
				});
		dialog.show();
	}

	/**
	 * Clearing first means an empty reload still updates the tips and footer through addVideos.
	 */
	private void setVideos(List<YoukuVideo> videos) {
		mVideos.clear();
		addVideos(videos);
	}

	private void addVideos(List<YoukuVideo> videos) {
		// The adapter is notified only when something was added, but the tips and footer below are
		// updated every time, including for null or empty pages.
		if (videos != null && videos.size() > 0) {
			mVideos.addAll(videos);
			mVideoAdapter.notifyDataSetChanged();
		}
		boolean hasVideo = mVideos.size() > 0;
		mEmptyTips.setVisibility(hasVideo ? View.GONE : View.VISIBLE);
		mChooseVideoTips.setVisibility(hasVideo ? View.VISIBLE : View.GONE);

		mVideoGrid.setLoadingMoreVisible(hasVideo);
	}

	private boolean loadVideos(boolean loadmore) {
		boolean result = true;
		// A load-more sends the page value from the previous response unchanged, without adding
		// one. A reload always asks for page 1.
		int page = mVideoList == null ? 1 : mVideoList.getPage();
		try {
			// Any exception turns into false and leaves the previous mVideoList in place.
			mVideoList = mYoukuHelper.getUploadedVideos(loadmore ? page : 1);
		} catch (Exception e) {
			result = false;
		}
		return result;
	}

	/**
	 * Does nothing without a selection, though the button is disabled in that state anyway.
	 */
	private void upload() {
		if (mSelectedVideo == null) {
			return;
		}
		Intent intent = new Intent(mActivity, UploadVideoActivity.class);
		intent.putExtra("duration", mSelectedVideo.getDuration());
		// The play URL is the embed prefix followed by the selected video's id.
		intent.putExtra("play_url",
				"http://player.youku.com/embed/" + mSelectedVideo.getId());
		intent.putExtra("thumbnail_path", mSelectedVideo.getThumbnail());
		intent.putExtra("pub_title", mSelectedVideo.getTitle());

		mActivity.startActivityForResult(intent,
				new BaseActivity.ActivityResultHandler() {

					@Override
					public void onResult(int requestCode, int resultCode,
							Intent data) {
						// Only RESULT_OK closes the dialog. Any other result leaves it open with
						// the same selection.
						if (resultCode == Activity.RESULT_OK) {
							ToastUtil.release(R.string.upload_success);
							YoukuUploadDialog.this.dismiss();
							if (mUploadSuccessListener != null) {
								mUploadSuccessListener.run();
							}
						}
					}
				});
	}

	@Override
	public void dismiss() {
		super.dismiss();
		if (mLoadTask != null) {
			mLoadTask.cancel(false);
		}
	}

	@Override
	public void onClick(View v) {
		// Views are compared by identity, because all three buttons share this listener.
		if (v == mCancelBtn) {
			this.dismiss();
		} else if (v == mUploadBtn) {
			upload();
		} else if (v == mLogoutBtn) {
			logout();
		}
	}

	private class VideoAdapter extends BaseAdapter implements View.OnClickListener {

		@Override
		public int getCount() {
			return mVideos == null ? 0 : mVideos.size();
		}

		@Override
		public Object getItem(int position) {
			return mVideos == null ? null : mVideos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Convert views are recycled, so every field below is reset on each call.
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(
						R.layout.youku_video_grid_item, parent, false);
			}
			AdjustSizeLayout container = (AdjustSizeLayout) convertView
					.findViewById(R.id.youku_video_item_container);
			// 16 / 9f is float division, about 1.78. Plain 16 / 9 would be integer 1.
			container.setContentProportion(16 / 9f);
			container.setOnClickListener(this);
			// The position stored here is read back by onClick to find the tapped video.
			container.setTag(position);
			YoukuVideo video = mVideos.get(position);
			// Selection is matched by id rather than by reference, so it survives a reload that
			// returns new video objects.
			container.setSelected(mSelectedVideo != null
					&& mSelectedVideo.getId().equals(video.getId()));
			ImageView thumb = (ImageView) container
					.findViewById(R.id.youku_video_item_thumb);
			// The placeholder is set before the loader runs, so a recycled cell never briefly
			// shows another video's thumbnail.
			thumb.setImageResource(R.drawable.aerial_default_thumb);
			IhpImageLoader.getInstance().display(thumb, video.getThumbnail());
			TextView title = (TextView) convertView
					.findViewById(R.id.youku_video_item_title);
			title.setText(video.getTitle());
			TextView time = (TextView) convertView
					.findViewById(R.id.youku_video_item_time);
			time.setText(video.getPublished());
			return convertView;
		}

		@Override
		public void onClick(View v) {
			// The tag was stored as an int and boxed to an Integer, so the cast holds.
			Integer pos = (Integer) v.getTag();
			YoukuVideo video = mVideos.get(pos);
			// Tapping the selected video again deselects it
			if (mSelectedVideo != null
					&& mSelectedVideo.getId().equals(video.getId())) {
				mSelectedVideo = null;
			} else {
				mSelectedVideo = video;
			}
			mUploadBtn.setEnabled(mSelectedVideo != null);
			// Redraws every cell so the old highlight clears and the new one shows.
			notifyDataSetChanged();
		}

	}

}
