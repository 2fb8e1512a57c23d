/*
 * Sorts a file name into DOC, IMAGE or MULTIPLY by its lowercased last extension, using the same
 * extraction as the icon lookup but coarser groups; unknown extensions come back unchanged.
 */
package com.evmero.ihp.libs.android;

import com.evmero.ihp.libs.utils.StringUtil;

/**
 * 获取文件类型
 */
public class FileTypeUtil {
	private static final String[] IMAGE = { ".bmp", ".jpeg", ".jpg", ".png",
			".gif" }; // 图片
	private static final String[] DOC = { ".h", ".htm", ".html", ".conf",
			".cpp", ".c", ".rc", ".xml", ".xml", ".prop", ".sh", ".java",
			".txt", ".log", ".xls", ".xlsx", ".et", ".js", ".docx", ".doc",
			".wps", ".wpsx", ".ppt", ".pptx", ".pps", ".pdf" }; // 文档

	/**
	 * Groups audio, video and archive extensions together.
	 */
	private static final String[] MULTIPLY = { ".mpeg", ".mpg", ".mpg4",
			".asf", ".avi", ".3gp", ".mp4", ".mov", ".m4v", ".m4u", ".wav",
			".wma", ".rmvb", ".wmv", ".mpe", ".m3u", ".m4a", ".m4b", ".m4p",
			".mp2", ".mp3", ".mpga", ".ogg", ".rar", ".gtar", ".gz", ".tar",
			".tgz", ".zip", ".z" }; // 其它格式

	/**
	 * 判定文件是否是目标格式
	 */
	private static boolean isType(String[] examTypes, String type) {
		boolean isTextType = false;
		// Exact, case-sensitive match; callers pass an already lowercased extension.
		for (String textType : examTypes) {
			if (textType.equals(type)) {
				isTextType = true;
				break;
			}
		}
		return isTextType;
	}

	/**
	 * 获取文件格式
	 * 
	 * @param fileName 目标文件名
	 */
	public static String getType(String fileName) {
		// Stays empty for a null or empty name or one without a dot.
		String type = "";
		if (!StringUtil.isEmptyString(fileName)) {
			int lStart = fileName.lastIndexOf(".");
			if (lStart >= 0) {
				// Only the last dot counts: "backup.tar.GZ" gives ".gz", which is in MULTIPLY, and
				// "Report.PDF" gives ".pdf", which is in DOC.
				type = fileName.substring(lStart, fileName.length())
						.toLowerCase();
			}
			if (!StringUtil.isEmptyString(fileName)) {
				if (isType(DOC, type)) {// 文本
					type = "DOC";
				} else if (isType(IMAGE, type)) { // 图片
					type = "IMAGE";
				} else if (isType(MULTIPLY, type)) {
					type = "MULTIPLY";
				}
			}
		}
		return type;
	}
}
