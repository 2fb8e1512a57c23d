/*
 * Lets the user write a text post with up to nine images and publish it, either as a new post or
 * as an edit of a DynamicItem handed over through setPendingDynamic before launch. Picks from
 * MultiImageSelectorActivity each become a ReleaseDynamicImageItem inserted before the grid's last
 * child. That item uploads itself and reports back through mImageStateListener. The release button
 * is recomputed after text changes, image adds, upload successes and removals, and is enabled only
 * when the text is non-empty and every image item has finished. Release sends the text and the
 * finished image ids through a ReleaseDynamicTask and closes with RESULT_OK on success.
 */
package com.evmero.ihp.shell.dynamic.release;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.evmero.ihp.IhpApp;
import com.evmero.ihp.R;
import com.evmero.ihp.base.BaseActivity;
import com.evmero.ihp.common.LengthToastInputFilter;
import com.evmero.ihp.common.SimpleTextWatcher;
import com.evmero.ihp.common.customview.AdjustSizeLayout;
import com.evmero.ihp.common.util.ToastUtil;
import com.evmero.ihp.image.multi_image_selector.MultiImageSelectorActivity;
import com.evmero.ihp.model.discover.DiscoverPhoto;
import com.evmero.ihp.model.dynamic.DynamicItem;
import com.evmero.ihp.net.FailedResponse;
import com.evmero.ihp.net.IhpRequest;
import com.evmero.ihp.net.SuccessResponse;
import com.evmero.ihp.shell.me.login.LoginActivity;
import com.evmero.ihp.statistics.StatisticsHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.LinkedList;
import java.util.List;

public class ReleaseDynamicActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = ReleaseDynamicActivity.class.getSimpleName();
    /**
     * Counts images only; the grid holds one extra child at its end, so the grid is full at
     * MAX_IMAGE_COUNT + 1 = 10 children.
     */
    private static final int MAX_IMAGE_COUNT = 9;

    /**
     * Request code that matches the image selector's reply in onActivityResult.
     */
    private static final int REQUEST_IMAGE = 2048;

    private TextView mReleaseBtn;
    private TextView mCancelBtn;
    private EditText mDynamicEdit;
    private View mAppendImageBtn;
    private AdjustSizeLayout mAddImageBtn;
    private ViewGroup mImageGrid;
    private ReleaseDynamicTask mReleaseDynamicTask;
    private DynamicItem mDynamicItem;
    private View mAppendTagBtn;
    /**
     * Shared by every image item this screen creates, so each upload success or removal
     * re-evaluates the release button.
     */
    private final ReleaseDynamicImageItem.UploadStateListener mImageStateListener =
            new ReleaseDynamicImageItem.UploadStateListener() {
        @Override
        public void onUploadSuccess(String imageId) {
            updateReleaseBtnState();
        }

        @Override
        public void onUploadAbort() {
            updateReleaseBtnState();
            // Runs after the item has left the grid, so the count no longer includes it; at 9
            // children or fewer (at most 8 images plus the trailing child) there is room again,
            // and the trailing add child is shown.
            if (mImageGrid.getChildCount() <= MAX_IMAGE_COUNT) {
                mImageGrid.getChildAt(mImageGrid.getChildCount() - 1).setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Static handoff slot: callers set it before starting this activity, and onCreate takes and
     * clears it, so a later launch without a new call opens in create mode.
     */
    private static DynamicItem sPendingDynamic;

    public static void setPendingDynamic(DynamicItem dynamic) {
        sPendingDynamic = dynamic;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mDynamicItem = sPendingDynamic;
        // Clearing here keeps the item from carrying over into the next instance.
        sPendingDynamic = null;

        init();
    }

    private void init() {

        setContentView(R.layout.release_dynamic_layout);

        mReleaseBtn = (TextView) findViewById(R.id.title_bar_confirm);
        mReleaseBtn.setText(R.string.release);
        mReleaseBtn.setOnClickListener(this);
        // Starts disabled; only updateReleaseBtnState turns it on.
        mReleaseBtn.setEnabled(false);

        mCancelBtn = (TextView) findViewById(R.id.title_bar_cancel);
        mCancelBtn.setOnClickListener(this);

        mAppendImageBtn = findViewById(R.id.release_dynamic_append_image);
        mAppendImageBtn.setOnClickListener(this);

        mAppendTagBtn = findViewById(R.id.release_dynamic_append_tag);
        mAppendTagBtn.setOnClickListener(this);

        mDynamicEdit = (EditText) findViewById(R.id.dynamic_edit);
        // The only filter on the text field is a LengthToastInputFilter given 10000 and the length
        // tip string.
        mDynamicEdit.setFilters(new InputFilter[]{
                new LengthToastInputFilter(
                        this,
                        10000,
                        getResources().getString(R.string.dynamic_length_tip))
        });
        // Every text change, including tags inserted by appendTag, re-checks whether release is
        // allowed.
        mDynamicEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                updateReleaseBtnState();
            }
        });

        mImageGrid = (ViewGroup) findViewById(R.id.release_dynamic_image_grid);
        mAddImageBtn = (AdjustSizeLayout) findViewById(R.id.release_dynamic_image_add);
        // Uses the same 1.33 proportion as each image item's thumbnail container, so the add tile
        // matches the image tiles.
        mAddImageBtn.setContentProportion(1.33f);
        mAddImageBtn.setOnClickListener(this);

        // Edit mode: prefill the text and the already uploaded images.
        if (mDynamicItem != null) {
            loadDyanamicItem(mDynamicItem);
        }

    }

    private void release() {
        // Without a token the user is sent to login and nothing is posted; release has to be
        // tapped again afterwards.
        if (!IhpApp.getInstance().getDataManager().getUserDataManager().getUserData().hasToken()) {
            startActivity(new Intent(ReleaseDynamicActivity.this, LoginActivity.class));
        } else {
            // Only one release request runs at a time: a pending one is aborted before a new one
            // starts.
            if (mReleaseDynamicTask != null) {
                mReleaseDynamicTask.abort();
            }

            // A null id makes the task post a new thread, while the edited item's id switches it
            // to modify mode.
            mReleaseDynamicTask = new ReleaseDynamicTask(
                    mDynamicEdit.getText().toString(),
                    getImageIds(),
                    mDynamicItem == null ? null : mDynamicItem.getId()
            ) {
                @Override
                protected void onLoginRequired() {
                    // The progress shown in onRequestBegin must be dismissed before leaving for
                    // login.
                    ReleaseDynamicActivity.this.dismissProgress();
                    ReleaseDynamicActivity.this.startActivity(new Intent(ReleaseDynamicActivity.this, LoginActivity.class));
                }

                @Override
                public void onRequestBegin(IhpRequest request) {
                    super.onRequestBegin(request);
                    ReleaseDynamicActivity.this.showProgress(false);
                }

                @Override
                public void onRequestSuccess(IhpRequest request, SuccessResponse response) {
                    MobclickAgent.onEvent(
                            ReleaseDynamicActivity.this,
                            "click_publish_on_topic_done",
                            StatisticsHelper.createResultMap(true)
                    );
                    ReleaseDynamicActivity.this.dismissProgress();
                    ToastUtil.release(mDynamicItem == null ? R.string.upload_success : R.string.modify_success);
                    // RESULT_OK tells the caller the post went through; finish also dismisses
                    // progress and aborts the task reference.
                    ReleaseDynamicActivity.this.setResult(RESULT_OK);
                    ReleaseDynamicActivity.this.finish();
                }

                @Override
                public void onRequestFail(IhpRequest request, FailedResponse response) {
                    MobclickAgent.onEvent(
                            ReleaseDynamicActivity.this,
                            "click_publish_on_topic_done",
                            StatisticsHelper.createResultMap(false)
                    );
                    ReleaseDynamicActivity.this.dismissProgress();

                    // On failure the screen stays open with its text and images, so the user can
                    // tap release again.
                    ToastUtil.release(mDynamicItem == null ? R.string.upload_failed : R.string.modify_failed);
                }
            };

            mReleaseDynamicTask.execute();
        }
    }

    private void loadDyanamicItem(DynamicItem dynamicItem) {
        mDynamicEdit.setText(dynamicItem.getDescription());
        // Places the cursor after the prefilled text.
        mDynamicEdit.setSelection(mDynamicEdit.getText().length());

        for (DiscoverPhoto image : dynamicItem.getImages()) {
            // Existing images get items marked finished by setImage, so no upload runs for them
            // and their ids go straight into getImageIds.
            ReleaseDynamicImageItem imageItem = new ReleaseDynamicImageItem(this);
            imageItem.setUpdateStateListener(mImageStateListener);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Inserting at count - 1 keeps the add child last.
            mImageGrid.addView(imageItem, mImageGrid.getChildCount() - 1, params);

            // The last child is the add button; hide it once the grid is full
            if (mImageGrid.getChildCount() > MAX_IMAGE_COUNT) {
                mImageGrid.getChildAt(mImageGrid.getChildCount() - 1).setVisibility(View.GONE);
            }

            imageItem.setImage(image.getId(), image.getThumbUrl());
        }

        updateReleaseBtnState();
    }

    /**
     * Collects ids in grid order, skipping the add child and any image whose upload has not
     * finished; the release button is enabled only when all are finished, so all ids are normally
     * included.
     */
    private List<String> getImageIds() {
        List<String> imageIds = new LinkedList<>();

        int count = mImageGrid.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = mImageGrid.getChildAt(i);
            if (child instanceof ReleaseDynamicImageItem) {
                ReleaseDynamicImageItem imageItem = (ReleaseDynamicImageItem) child;
                if (imageItem.isUploadFinished()) {
                    imageIds.add(imageItem.getImageId());
                }
            }
        }

        return imageIds;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_IMAGE) {
            if (resultCode == RESULT_OK) {
                // Each selected path is added and uploaded in turn; a null list adds nothing.
                List<String> paths = data.getStringArrayListExtra("select_result");
                if (paths != null) {
                    for (String index : paths) {
                        addImage(index);
                    }
                }
            }
        }
    }

    private void addImage(String path) {
        ReleaseDynamicImageItem imageItem = new ReleaseDynamicImageItem(this);
        imageItem.setUpdateStateListener(mImageStateListener);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mImageGrid.addView(imageItem, mImageGrid.getChildCount() - 1, params);

        // Example: with 8 images the grid has 9 children, and adding a ninth makes 10 > 9, so the
        // trailing add child is hidden.
        if (mImageGrid.getChildCount() > MAX_IMAGE_COUNT) {
            mImageGrid.getChildAt(mImageGrid.getChildCount() - 1).setVisibility(View.GONE);
        }

        imageItem.uploadImage(path);

        // The new item is unfinished, so this disables release until its upload succeeds.
        updateReleaseBtnState();
    }

    private void selectImage() {
        // Opens the selector only while the grid has at most 9 children, that is at most eight
        // images.
        if (mImageGrid.getChildCount() <= MAX_IMAGE_COUNT) {
            Intent intent = new Intent(ReleaseDynamicActivity.this, MultiImageSelectorActivity.class);

            intent.putExtra("show_camera", true);
            // The grid also holds the add button, hence the + 1
            int max = MAX_IMAGE_COUNT - mImageGrid.getChildCount() + 1;
            // Example: 3 images give 4 children, so max = 9 - 4 + 1 = 6, which lets the total
            // reach exactly nine.
            intent.putExtra("max_select_count", max);
            intent.putExtra("select_count_mode", 1);

            startActivityForResult(intent, REQUEST_IMAGE);
        }
    }

    private void appendTag() {
        new SelectTagDialog(this, new SelectTagDialog.OnSelecteListener() {
            @Override
            public void onTagSelected(String tag) {
                // Prepends the tag wrapped in '#' at position 0 whatever the cursor position; the
                // text watcher then updates the button.
                mDynamicEdit.getText().insert(0, "#" + tag + "#");
            }
        }).show();
    }

    private void updateReleaseBtnState() {
        // Empty text blocks release even when every image is done.
        if (mDynamicEdit.getText().length() == 0) {
            mReleaseBtn.setEnabled(false);
            return;
        }

        boolean imagesReady = true;
        int count = mImageGrid.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = mImageGrid.getChildAt(i);
            if (child instanceof ReleaseDynamicImageItem) {
                ReleaseDynamicImageItem imageItem = (ReleaseDynamicImageItem) child;
                // One unfinished or failed image is enough to disable release; items filled by
                // setImage count as finished.
                if (!imageItem.isUploadFinished()) {
                    imagesReady = false;
                    break;
                }
            }
        }

        mReleaseBtn.setEnabled(imagesReady);
    }

    @Override
    public void finish() {
        // Aborting here stops a release that is still in flight when the screen closes by cancel
        // or on success.
        if (mReleaseDynamicTask != null) {
            mReleaseDynamicTask.abort();
        }
        dismissProgress();
        super.finish();
    }

    @Override
    public void onClick(View v) {
        if (v == mReleaseBtn) {
            release();
        } else if (v == mCancelBtn) {
            finish();
        } else if (v == mAddImageBtn || v == mAppendImageBtn) {
            selectImage();
        } else if (v == mAppendTagBtn) {
            appendTag();
        }
    }
}
