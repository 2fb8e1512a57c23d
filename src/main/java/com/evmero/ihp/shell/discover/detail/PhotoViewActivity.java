/*
 * Shows an array of photos full screen in a ViewPager, one page per photo on a black background.
 * Callers pass the photos and the start index through the static setPendingPhoto before starting
 * the activity. onCreate takes the array, clears the static and builds pages on demand, and
 * tapping any page closes the activity.
 */
package com.evmero.ihp.shell.discover.detail;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.evmero.ihp.base.BaseActivity;
import com.evmero.ihp.model.discover.DiscoverPhoto;

/**
 * Full-screen photos, one DetailPhotoView per page, starting at the handed index. A tap closes it.
 */
public class PhotoViewActivity extends BaseActivity {
    /**
     * Static hand-off set before startActivity; onCreate reads and clears it.
     */
    private static DiscoverPhoto[] sPendingPhotos;
    /**
     * onCreate does not clear this, so it keeps its value until the next setPendingPhoto.
     */
    private static int sPendingIndex;

    public static void setPendingPhoto(int index, DiscoverPhoto... photos) {
        sPendingIndex = index;
        sPendingPhotos = photos;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final DiscoverPhoto[] photos = sPendingPhotos;
        // Clearing here means each hand-off is used once. An onCreate with nothing pending closes
        // the screen at once.
        sPendingPhotos = null;
        if (photos == null || photos.length == 0) {
            finish();
            return;
        }
        // The title feature has to be requested before setContentView, which comes last here.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        ViewPager pager = new ViewPager(this);
        pager.setBackgroundColor(Color.BLACK);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return photos.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Each page's key object is its own view, as instantiateItem returns it.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                DetailPhotoView photoView = new DetailPhotoView(PhotoViewActivity.this);
                photoView.setPhoto(photos[position]);
                photoView.setOnViewTapListener(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                });
                container.addView(photoView);
                return photoView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        // The adapter is set before this call so the index refers to existing pages.
        pager.setCurrentItem(sPendingIndex);
        setContentView(pager);
    }
}
