/*
 * Builds cache subdirectory paths by appending a name and a trailing separator to getCacheDir, and
 * initDir creates three of them through FileUtil.
 */
package com.evmero.ihp.libs.android;

import java.io.File;

/**
 * 缓存目录
 */
public final class CacheDirUtil {
	private CacheDirUtil() {
	}
	/**
	 * 获取临时目录
	 */
	public static String getTmpPath() {
		return getCacheDir() + File.separator + "tmp" + File.separator;
	}

	private static String getCacheDir() {
		// With an empty base, every path starts at the separator, e.g. "/tmp/".
		return "";
	}

	/**
	 * 获取下载目录
	 */
	public static String getDownPath() {
		return getCacheDir() + File.separator + "down" + File.separator;
	}

	/**
	 * 获取头像目录
	 */
	public static String getHeadPath() {
		return getCacheDir() + File.separator + "head" + File.separator;
	}

	/**
	 * 获取日志目录
	 */
	public static String getLogPath() {
		return getCacheDir() + File.separator + "log" + File.separator;
	}

	/**
	 * 创建临时、下载和头像目录
	 */
	public static void initDir() {
		// The log path is not created here.
		FileUtil.createDir(getTmpPath());
		FileUtil.createDir(getDownPath());
		FileUtil.createDir(getHeadPath());
	}
}
