package com.evmero.ihp.common.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class BitmapUtil {
	private static final int MAX_DECODE_PIXELS = 2048 * 2048;

	/** Decodes the image scaled down by powers of two until width * height is at most limit; null if it cannot be decoded. */
	public static Bitmap createFitBitmap(Context context, Uri uri, int limit) {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			decode(context.getContentResolver().openInputStream(uri), options);
			options.inSampleSize = sampleSize(options, limit);
			options.inJustDecodeBounds = false;
			return decode(context.getContentResolver().openInputStream(uri), options);
		} catch (FileNotFoundException e) {
			return null;
		}
	}

	/** The image as JPEG of at most maxBytes; null if it cannot be decoded. */
	public static InputStream getCompressedImageStream(Context context, Uri uri, long maxBytes) throws FileNotFoundException {
		return compress(createFitBitmap(context, uri, MAX_DECODE_PIXELS), maxBytes);
	}

	/** The image file as JPEG of at most maxBytes; null if it cannot be decoded. */
	public static InputStream getCompressedImageStream(String filePath, int maxBytes) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, options);
		options.inSampleSize = sampleSize(options, MAX_DECODE_PIXELS);
		options.inJustDecodeBounds = false;
		return compress(BitmapFactory.decodeFile(filePath, options), maxBytes);
	}

	/** The bitmap as PNG bytes, copied so the bitmap may be recycled afterwards. */
	public static InputStream bitmapToInputStream(Bitmap bitmap) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		return new ByteArrayInputStream(out.toByteArray());
	}

	/** Lowers the JPEG quality, then halves the size, until the encoding fits in maxBytes. */
	private static InputStream compress(Bitmap bitmap, long maxBytes) {
		if (bitmap == null) {
			return null;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int quality = 90;
		while (true) {
			out.reset();
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
			if (out.size() <= maxBytes || bitmap.getWidth() < 2 || bitmap.getHeight() < 2) {
				break;
			}
			if (quality > 50) {
				quality -= 10;
			} else {
				bitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() / 2, bitmap.getHeight() / 2, true);
			}
		}
		return new ByteArrayInputStream(out.toByteArray());
	}

	private static int sampleSize(BitmapFactory.Options options, int maxPixels) {
		int sample = 1;
		while ((long) (options.outWidth / sample) * (options.outHeight / sample) > maxPixels) {
			sample *= 2;
		}
		return sample;
	}

	private static Bitmap decode(InputStream in, BitmapFactory.Options options) {
		try {
			return BitmapFactory.decodeStream(in, null, options);
		} finally {
			try {
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
