/*
 * Lists the device's images from MediaStore, lets the user toggle picks in a three-column grid up
 * to a limit, and returns the picked paths. mImages holds the grid's images and mSelected holds
 * the picks in click order. Both the adapter and the done button read these lists, so each change
 * to mSelected is followed by updateDoneButton and notifyDataSetChanged. The optional camera cell
 * sits at position 0 and shifts every image index by one. A photo taken with the camera joins the
 * picks and ends the activity at once.
 */
package com.evmero.ihp.image.multi_image_selector;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evmero.ihp.base.BaseActivity;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Grid of the device's images (newest first, optionally led by a camera cell). Extras in:
 * "show_camera", "max_select_count" (multi-select only). Out: RESULT_OK with
 * "select_result", the ArrayList of picked local file paths.
 */
public class MultiImageSelectorActivity extends BaseActivity {
	public static final String EXTRA_SHOW_CAMERA = "show_camera";
	public static final String EXTRA_SELECT_COUNT = "max_select_count";
	public static final String EXTRA_RESULT = "select_result";

	private final List<String> mImages = new ArrayList<String>();
	private final ArrayList<String> mSelected = new ArrayList<String>();
	private boolean mShowCamera;
	private int mMaxCount;
	private Button mDoneButton;
	private BaseAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mShowCamera = getIntent().getBooleanExtra(EXTRA_SHOW_CAMERA, false);
		// Without this extra, up to 9 images may be picked.
		mMaxCount = getIntent().getIntExtra(EXTRA_SELECT_COUNT, 9);
		// Images are loaded before the adapter is built, so its first getCount already counts
		// them.
		loadImages();

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		mDoneButton = new Button(this);
		mDoneButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishWithResult();
			}
		});
		root.addView(mDoneButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		GridView grid = new GridView(this);
		grid.setNumColumns(3);
		mAdapter = new ImageAdapter();
		grid.setAdapter(mAdapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// With the camera cell shown, position 0 takes a photo and position 3 maps to
				// mImages index 2.
				if (mShowCamera && position == 0) {
					takePhoto();
				} else {
					toggle(mImages.get(mShowCamera ? position - 1 : position));
				}
			}
		});
		// A height of 0 with weight 1 lets the grid fill the space left under the button.
		root.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
		setContentView(root);
		// Sets the initial label with 0 picks and leaves the button disabled until something is
		// picked.
		updateDoneButton();
	}

	private void loadImages() {
		// Sorting by DATE_ADDED descending puts the newest images first; only the DATA column, the
		// file path, is read.
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] {MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
		// query may return null, which leaves the grid empty apart from any camera cell.
		if (cursor == null) {
			return;
		}
		while (cursor.moveToNext()) {
			String path = cursor.getString(0);
			// Rows whose file no longer exists are skipped, so the grid only lists files present
			// on disk.
			if (path != null && new File(path).exists()) {
				mImages.add(path);
			}
		}
		cursor.close();
	}

	private void toggle(String path) {
		// remove returns true when the path was already picked, which unselects it. Otherwise the
		// path is added only while below mMaxCount, so a click on a new image at the limit is
		// ignored.
		if (!mSelected.remove(path) && mSelected.size() < mMaxCount) {
			mSelected.add(path);
		}
		updateDoneButton();
		mAdapter.notifyDataSetChanged();
	}

	private void takePhoto() {
		// The capture app writes the photo to this file in the app's external pictures folder; the
		// current time in ms keeps the name distinct.
		final File photo = new File(getExternalFilesDir(android.os.Environment.DIRECTORY_PICTURES),
				"IMG_" + System.currentTimeMillis() + ".jpg");
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photo));
		// The request code comes from BaseActivity's counter, and the handler is dropped once the
		// result arrives.
		startActivityForResult(intent, new ActivityResultHandler() {
			@Override
			public void onResult(int requestCode, int resultCode, Intent data) {
				if (resultCode == RESULT_OK && photo.exists()) {
					// At the limit the most recent pick is replaced, so the photo is always
					// included: with 9 of 9 picked, the ninth is dropped and the photo becomes the
					// ninth.
					if (mSelected.size() >= mMaxCount) {
						mSelected.remove(mSelected.size() - 1);
					}
					mSelected.add(photo.getPath());
					finishWithResult();
				}
			}
		});
	}

	private void updateDoneButton() {
		// The label shows picks over the limit, for example 2/9.
		mDoneButton.setText("完成(" + mSelected.size() + "/" + mMaxCount + ")");
		mDoneButton.setEnabled(!mSelected.isEmpty());
	}

	private void finishWithResult() {
		Intent data = new Intent();
		// mSelected keeps click order, with a new photo last.
		data.putStringArrayListExtra(EXTRA_RESULT, mSelected);
		setResult(RESULT_OK, data);
		finish();
	}

	private class ImageAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mImages.size() + (mShowCamera ? 1 : 0);
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Each cell is a square a third of the grid's width; before the grid is laid out its
			// width is 0, and so is size.
			int size = parent.getWidth() / 3;
			// The camera cell is built anew on each call and is never reused for an image.
			if (mShowCamera && position == 0) {
				TextView camera = new TextView(MultiImageSelectorActivity.this);
				camera.setText("拍照");
				camera.setGravity(Gravity.CENTER);
				camera.setLayoutParams(new AbsListView.LayoutParams(size, size));
				return camera;
			}
			// A recycled view is reused only when it is an ImageView, which excludes the camera
			// cell.
			ImageView image = convertView instanceof ImageView ? (ImageView) convertView
					: new ImageView(MultiImageSelectorActivity.this);
			image.setLayoutParams(new AbsListView.LayoutParams(size, size));
			image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			String path = mImages.get(mShowCamera ? position - 1 : position);
			boolean selected = mSelected.contains(path);
			// An 8 px padding over a coloured background shows as a border around picked images.
			image.setPadding(selected ? 8 : 0, selected ? 8 : 0, selected ? 8 : 0, selected ? 8 : 0);
			image.setBackgroundColor(selected ? Color.parseColor("#FF3F9FE0") : Color.TRANSPARENT);
			// When size is 0, no image is loaded for this call.
			if (size > 0) {
				Picasso.with(MultiImageSelectorActivity.this).load(new File(path)).resize(size, size).centerCrop().into(image);
			}
			return image;
		}
	}
}
