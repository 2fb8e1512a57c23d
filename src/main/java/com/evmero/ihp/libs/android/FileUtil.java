/*
 * Reads and writes whole text files through streams and closes each stream it reads or writes,
 * even on failure.
 */
package com.evmero.ihp.libs.android;

import com.evmero.ihp.libs.utils.StringUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

public class FileUtil {

	public static void writeDataToFile(String data, String filePath, String charset, boolean append) throws IOException {
		// With append false an existing file is truncated; charset names the text encoding.
		Writer writer = new OutputStreamWriter(new FileOutputStream(filePath, append), charset);
		try {
			writer.write(data);
		} finally {
			writer.close();
		}
	}

	public static String readFileData(String filePath, String charset) throws IOException {
		// The whole file is held in memory before it is decoded.
		return new String(readAll(new FileInputStream(filePath)), charset);
	}

	/** Reads the whole stream as UTF-8 and closes it. */
	public static String readFileData(InputStream in) throws IOException {
		return new String(readAll(in), "UTF-8");
	}

	/** False for a null or empty path. */
	public static boolean checkFileExists(String path) {
		return StringUtil.isNotEmptyString(path) && new File(path).exists();
	}

	public static boolean createDir(String path) {
		// mkdirs returns false when the folder already exists, as well as when it cannot be
		// created.
		return new File(path).mkdirs();
	}

	private static byte[] readAll(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			return out.toByteArray();
		} finally {
			// This closes the caller's stream too, even when a read fails.
			in.close();
		}
	}
}
