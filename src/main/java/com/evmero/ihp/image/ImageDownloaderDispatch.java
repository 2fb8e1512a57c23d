/*
 * Downloader that handles the base downloader's other-source URIs by asking each registered
 * ImageDownloader in insertion order. It returns the first non-null stream it gets.
 */
package com.evmero.ihp.image;

import android.content.Context;

import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedList;
import java.util.List;

public class ImageDownloaderDispatch extends BaseImageDownloader {
	
	private List<ImageDownloader> mImageDownloaders;

	public ImageDownloaderDispatch(Context context) {
		super(context);
	}
	
	@Override
	protected InputStream getStreamFromOtherSource(String imageUri,
			Object extra) throws IOException {
		// A null stream means that downloader does not handle the URI. If none returns a stream,
		// the base class's own handling decides the result.
		if (mImageDownloaders != null) {
			for (ImageDownloader downloader : mImageDownloaders) {
				InputStream is = downloader.getStream(imageUri, extra);
				if (is != null) {
					return is;
				}
			}
		}
		return super.getStreamFromOtherSource(imageUri, extra);
	}
	
	public void addImageDownloader(ImageDownloader downloader) {
		if (downloader != null) {
			if (mImageDownloaders == null) {
				mImageDownloaders = new LinkedList<ImageDownloader>();
			}
			mImageDownloaders.add(downloader);
		}
	}

}
