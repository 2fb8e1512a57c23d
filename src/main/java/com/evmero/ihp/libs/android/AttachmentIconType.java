/*
 * Picks an icon drawable for a file name: getType reduces the name to its lowercased last
 * extension and maps known extensions to a short category, then getAttachment looks up the
 * drawable named by the prefix plus that result in the app's own package, falling back to the
 * drawable named by the prefix alone.
 */
package com.evmero.ihp.libs.android;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.evmero.ihp.libs.utils.StringUtil;

/**
 * 根据文件名称获取文件图标
 */
@SuppressWarnings("deprecation")
public final class AttachmentIconType {
	/**
	 * Prefix of every icon drawable name; the bare prefix is also the fallback icon name.
	 */
	public static final String ATTACHMENT_RESNAME = "attachment_";
	private static final String[] TEXT = { ".h", ".htm", ".html", ".conf",
			".cpp", ".c", ".rc", ".xml", ".xml", ".prop", ".sh", ".java",
			".txt", ".log", ".js" };
	private static final String[] JEPG = { ".bmp", ".jpeg", ".jpg", ".png"};
	private static final String[] MOV = { ".mpeg", ".mpg", ".mpg4", ".asf",
			".avi", ".3gp", ".mp4", ".mov", ".m4v", ".m4u", ".wav", ".wma",
			".rmvb", ".wmv", ".mpe" };
	private static final String[] MP3 = { ".m3u", ".m4a", ".m4b", ".m4p",
			".mp2", ".mp3", ".mpga", ".ogg" };
	private static final String[] WORD = { ".docx", ".doc", ".wps", ".wpsx" };
	private static final String[] PPT= { ".ppt",  ".pptx", ".pps"};
	private static final String[] EXCLE= { ".xls",  ".xlsx", ".et"};
	private static final String[] ZIP= { ".rar",  ".gtar", ".gz",".tar",".tgz",".zip" ,".z"};

	/**
	 * 获取文件类型
	 */
	private static String getType(String fileName) {
		// Returns an empty string for a null or empty name or a name without a dot, and returns an
		// unmapped extension with its dot, e.g. "notes.md" gives ".md".
		String type = "";
		if (!StringUtil.isEmptyString(fileName)) {
			int lStart = fileName.lastIndexOf(".");
			if (lStart >= 0) {
				// Takes everything from the last dot, so "Photo.Backup.JPG" gives ".jpg", which
				// then maps to "jpeg".
				type = fileName.substring(lStart, fileName.length())
						.toLowerCase();
			}
			if (!StringUtil.isEmptyString(fileName)) { 
				if (isType(TEXT, type)) {
					type = "text";
				} else if (isType(JEPG, type)) {
					type = "jpeg";
				} else if (isType(MOV, type)) {
					type = "mov";
				} else if (isType(MP3, type)) {
					type = "mp3";
				} else if(isType(PPT,type)){
					type ="pptx";
				} else if(isType(EXCLE,type)){
					type ="xls";
				}else if(isType(ZIP,type)){
					type ="zip";
				}else if(isType(WORD,type)){
					type ="doc";
				}else if (".gif".equals(type)) {
					type = "gif";
				} else if (".pdf".equals(type)) {
					type = "pdf";
				} else if (".rar".equals(type)) {
					type = "rar";
				} 
			}
		}
		return type;
	}

	/**
	 * 文件是否是指定包含在指定格式
	 * @param examTypes 指定的集合
	 * @param type      目标格式
	 * @return true 在其目标集合中
	 */
	private static boolean isType(String[] examTypes, String type) {
		boolean isTextType = false;
		// Exact, case-sensitive comparison, so the extension must already be lowercased.
		for (String textType : examTypes) {
			if (textType.equals(type)) {
				isTextType = true;
				break;
			}
		}
		return isTextType;
	}

	/**
	 * 获取文件类型的图标
	 * @param fileName 文件名
	 */
	public static Drawable getAttachment(Context ct, String fileName) {
		String type = getType(fileName);
		// For "a.pdf" this looks up a drawable named attachment_pdf.
		Drawable iconDrawable = ResourcesUtil.getrResourceDrawable(ct,
				ATTACHMENT_RESNAME + type); 
		if (iconDrawable == null) {
			iconDrawable = ResourcesUtil.getrResourceDrawable(ct,
					ATTACHMENT_RESNAME); 
		}
		return iconDrawable;
	}
	

}
