/*
 * Downloads a file over HTTP while hashing it, and publishes it at the target path only after its
 * MD5 matches.
 */
package com.evmero.ihp.common.util;

import com.evmero.ihp.libs.utils.MD5Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.DigestInputStream;
import java.security.MessageDigest;

public class NetworkUtil {

	/**
	 * Downloads url to targetPath. The file is kept only when the hex MD5 of its bytes equals
	 * verifyCode; otherwise nothing is left at targetPath.
	 */
	public static boolean download(String url, String targetPath, String verifyCode) {
		File target = new File(targetPath);
		// Bytes go to a .tmp file first, so a partial or rejected download never appears at
		// targetPath.
		File tmp = new File(targetPath + ".tmp");
		target.getParentFile().mkdirs();
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				// Any status other than 200 fails before anything is written.
				return false;
			}
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			// The digest is updated as the loop reads, so no second pass over the file is needed.
			InputStream in = new DigestInputStream(conn.getInputStream(), md5);
			OutputStream out = new FileOutputStream(tmp);
			try {
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
				}
			} finally {
				out.close();
				in.close();
			}
			// The rename runs only when the hash matches; a null verifyCode never matches.
			return MD5Util.toHex(md5.digest()).equalsIgnoreCase(verifyCode) && tmp.renameTo(target);
		} catch (IOException | java.security.NoSuchAlgorithmException e) {
			e.printStackTrace();
			return false;
		} finally {
			// The temp file is removed on every path; after a successful rename it no longer
			// exists, so this does nothing.
			tmp.delete();
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
