/*
 * Turns a video_thumb: URI into a stream of a video thumbnail. For any other URI it returns null,
 * so a dispatcher can try the next source.
 */
package com.evmero.ihp.image;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import com.evmero.ihp.IhpApp;
import com.evmero.ihp.common.util.BitmapUtil;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.io.IOException;
import java.io.InputStream;

public class VideoThumbDownloader implements ImageDownloader {
	
	private Bitmap getThumbnailByMediaId(String mediaId) {
		return MediaStore.Video.Thumbnails.getThumbnail(IhpApp.getInstance().getContentResolver(), Long.valueOf(mediaId), 
				MediaStore.Images.Thumbnails.MINI_KIND, null);
	}
	
	private Bitmap getThumbnailByVideoPath(String videoPath) {
		return ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Images.Thumbnails.MINI_KIND);
	}

	@Override
	public InputStream getStream(String imageUri, Object extra) throws IOException {
		InputStream is = null;
		
		if (imageUri.startsWith("video_thumb:")) {
			String mediaIdAndVideoPath = imageUri.substring("video_thumb:".length());
			// The rest of the URI holds a media id and a file path joined by __sep__. For example,
			// video_thumb:42__sep__/sdcard/a.mp4 gives id 42 and path /sdcard/a.mp4. Fewer than
			// two parts yields null.
			String[] mediaIdAndVideoPathArray = mediaIdAndVideoPath.split("__sep__");
			if (mediaIdAndVideoPathArray != null && mediaIdAndVideoPathArray.length >= 2) {
				String mediaId = mediaIdAndVideoPathArray[0];
				String videoPath = mediaIdAndVideoPathArray[1];
				Bitmap mediaIdThumbnail = getThumbnailByMediaId(mediaId);
				// The MediaStore thumbnail for the id is tried first, and the file path is used
				// only when that returns null; both requests use MINI_KIND.
				if (mediaIdThumbnail == null) {
					mediaIdThumbnail = getThumbnailByVideoPath(videoPath);
				}
				if (mediaIdThumbnail != null) {
					is = BitmapUtil.bitmapToInputStream(mediaIdThumbnail);
					mediaIdThumbnail.recycle();
				}
			}
		}
		
		return is;
	}

}
