/*
 * Lazily created singleton that configures the global Universal Image Loader once, with a disk
 * cache, an LRU memory cache and the app's downloader. It then loads images through ImageDisplayer
 * objects. Both caches are keyed by the image URL, so cacheBitmap and getCachedBitmap read and
 * write the same entries the loader uses.
 */
package com.evmero.ihp.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.evmero.ihp.IhpApp;
import com.evmero.ihp.cache.AppPath;
import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LRULimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.io.IOException;

public class IhpImageLoader {
	
	private static IhpImageLoader sInstance;
	
	public static IhpImageLoader getInstance() {
		if (sInstance == null) {
			sInstance = new IhpImageLoader();
		}
		return sInstance;
	}
	
	private static final String IMAGE_URL_TAG = "_url";
	/**
	 * The memory limit is 3 * 1024 * 1024 = 3,145,728 bytes; the disk limit below is 30 * 1024 *
	 * 1024 = 31,457,280 bytes.
	 */
	private static final int MAX_MEMORY_CACHE = 3 * 1024 * 1024;
	private static final long MAX_FILE_CACHE = 30 * 1024 * 1024;
	private DisplayImageOptions mOptions;
	private DiskCache mDiskCache;
	
	
	private IhpImageLoader() {
		FileNameGenerator fileNameGenerator = new HashCodeFileNameGenerator();
		try {
			// If the size-limited LRU disk cache cannot be opened, the loader falls back to an
			// unbounded cache over the same directory plus a reserve directory.
			mDiskCache = new LruDiscCache(AppPath.getImageCacheDir(IhpApp.getInstance()), 
					fileNameGenerator, MAX_FILE_CACHE);
		} catch (IOException e) {
			e.printStackTrace();
			mDiskCache = new UnlimitedDiscCache(AppPath.getImageCacheDir(IhpApp.getInstance()), 
					AppPath.getImageCacheReverseDir(IhpApp.getInstance()), 
					fileNameGenerator);
		}
		ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(
				IhpApp.getInstance()).diskCache(mDiskCache).memoryCache(
						new LRULimitedMemoryCache(MAX_MEMORY_CACHE)).imageDownloader(
								new IhpImageDownloader(IhpApp.getInstance())).build();
		// Initialises the library-wide ImageLoader, so each later ImageLoader.getInstance() call
		// in this class depends on this constructor having run.
		ImageLoader.getInstance().init(configuration);
		mOptions = new DisplayImageOptions.Builder()
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.considerExifParams(true)
			.build();
	}

	public void display(ImageView imageView, String imageUrl) {
		// Null or empty URLs are ignored silently here, whereas the ImageDisplayer overload
		// reports them as a loading failure.
		if (imageUrl == null || imageUrl.length() <= 0) {
			return;
		}
		display(new ImageDisplayer(imageView), imageUrl);
	}
	
	public void cacheBitmap(Bitmap bitmap, String imageUrl) {
		ImageLoader.getInstance().getMemoryCache().put(imageUrl, bitmap);
		try {
			ImageLoader.getInstance().getDiskCache().save(imageUrl, bitmap);
		} catch (IOException e) {
			e.printStackTrace();
			//the bitmap is still kept in the memory cache
		}
	}

	public void display(ImageDisplayer displayer, String imageUrl) {
		if (imageUrl == null || imageUrl.length() <= 0) {
			displayer.onLoadingFailed(imageUrl, displayer.getWrappedView(), null);
			return;
		}
		displayer.setUrl(imageUrl);
		// After it has been given the URL, the displayer is passed both as the display target and
		// as the loading listener.
		ImageLoader.getInstance().displayImage(imageUrl, displayer, mOptions, displayer);
		displayer.onLoadFinishIfNoDelay();
	}
	
	public void cancel(ImageView imageView) {
		ImageLoader.getInstance().cancelDisplayTask(imageView);
	}
	
	public Bitmap getCachedBitmap(String imageUrl) {
		Bitmap bitmap = ImageLoader.getInstance().getMemoryCache().get(imageUrl);
		if (bitmap == null) {
			File file = ImageLoader.getInstance().getDiskCache().get(imageUrl);
			// A disk hit is decoded from its file on each call and is not put back into the memory
			// cache.
			bitmap = file == null ? null : BitmapFactory.decodeFile(file.getAbsolutePath());
		}
		return bitmap;
	}
	
	public static void destroy() {
		// Only drops the singleton reference, so the next getInstance builds a new instance.
		sInstance = null;
	}
	
}
