/*
 * Image downloader that also serves video_thumb: URIs by registering a VideoThumbDownloader when
 * it is built.
 */
package com.evmero.ihp.image;

import android.content.Context;

public class IhpImageDownloader extends ImageDownloaderDispatch {

	public IhpImageDownloader(Context context) {
		super(context);
		init();
	}
	
	private void init() {
		addImageDownloader(new VideoThumbDownloader());
	}

}
