/*
 * Looks up resources by name rather than by generated id, either in this app's package or in a
 * named one: each getter loads that package's Resources, resolves the name with getIdentifier for
 * a given type, and reads the value only when a positive id comes back, otherwise returning null,
 * 0 or 0f.
 */
package com.evmero.ihp.libs.android;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

/**
 * 资源工具类
 */
public final class ResourcesUtil {
	/**
	 * 资源属性
	 */
	public static final String COLORTYPE = "color"; // 颜色
	public static final String STRINGTYPE = "string";
	public static final String DRAWABLETYPE = "drawable";
	public static final String DIMEMTYPE = "dimen"; // 控件属性

	private ResourcesUtil() {
	}

	/**
	 * 获取本应用的资源
	 */
	public static Resources getPackageManager(Context ct) {
		return getPackageManager(ct, ct.getPackageName());
	}

	/**
	 * 获取指定包的资源
	 * 
	 * @param packageName 管理包名
	 */
	public static Resources getPackageManager(Context ct, String packageName) {
		PackageManager pm = ct.getPackageManager();
		Resources rs;
		try {
			// An unknown package name raises an unchecked RuntimeException wrapping
			// NameNotFoundException, so the by-package getters below can throw for a missing
			// package.
			rs = pm.getResourcesForApplication(packageName);
		} catch (PackageManager.NameNotFoundException e) {
			throw new RuntimeException(e);
		}
		return rs;
	}

	/**
	 * 获取资源字符串
	 * 
	 * @param packageName　管理包名
	 * @param resourceName 资源名称
	 */
	public static String getResourceString(Context ct, String packageName,
			String resourceName) {
		String value = null;
		// A null or empty name returns null without touching the package manager.
		if (resourceName != null && resourceName.length() > 0) {
			Resources rs = getPackageManager(ct, packageName);
			if (rs != null) {
				int resId = rs.getIdentifier(resourceName, STRINGTYPE,
						packageName);
				// getIdentifier returns 0 when no resource of that name and type exists.
				if (resId > 0) {
					value = rs.getString(resId);
				}
			}
		}
		return value;
	}

	/**
	 * 获取资源图片
	 * 
	 * @param packageName　管理包名
	 * @param resourceName 资源名称
	 */
	public static Drawable getResourceDrawable(Context ct, String packageName,
			String resourceName) {
		Drawable dr = null;
		if (resourceName != null && resourceName.length() > 0) {
			Resources rs = getPackageManager(ct, packageName);
			if (rs != null) {
				int resId = rs.getIdentifier(resourceName, DRAWABLETYPE,
						packageName);
				if (resId > 0) {
					dr = rs.getDrawable(resId);
				}
			}
		}
		return dr;
	}

	/**
	 * 获取资源ID
	 * 
	 * @param dType 资源属性
	 */
	public static int getResourceId(Context ct, String packageName,
			String resourceName, String dType) {
		int resourceId = 0;
		if (resourceName != null && resourceName.length() > 0) {
			Resources rs = getPackageManager(ct, packageName);
			if (rs != null) {
				resourceId = rs.getIdentifier(resourceName, dType, packageName);
				// Any non-positive id is normalised to 0, so 0 means not found or empty name.
				if (resourceId <= 0) {
					resourceId = 0;
				}
			}
		}
		return resourceId;
	}

	/**
	 * 获取资源大小
	 */
	public static float getDimensDp(Context ct, String resourceName) {
		return getDimensDp(ct, ct.getPackageName(), resourceName);
	}

	/**
	 * 获取资源大小
	 */
	public static float getDimensDp(Context ct, String packageName,
			String resourceName) {
		float value = 0f;
		if (resourceName != null && resourceName.length() > 0) {
			Resources rs = getPackageManager(ct, packageName);
			if (rs != null) {
				int resId = rs
						.getIdentifier(resourceName, DIMEMTYPE, packageName);
				if (resId > 0) {
					// getDimension returns the dimension converted to pixels for the current
					// display.
					value = rs.getDimension(resId);
				}
			}
		}
		return value;
	}

	/**
	 * 获取资源图片
	 */
	public static Drawable getrResourceDrawable(Context ct, String resourceName) {
		// Resolves the drawable against the calling context's own package.
		return getResourceDrawable(ct, ct.getPackageName(), resourceName);
	}

	/**
	 * 获取资源名
	 * 
	 * @param resourceValue 资源路径 
	 */
	public static String resourceStringName(String resourceValue) {
		// Extracts the part after the first slash of a reference such as "@drawable/icon", giving
		// "icon"; a value without a leading @ or a slash after it gives null.
		String resourceName = null;
		if (resourceValue != null && resourceValue.length() > 0
				&& resourceValue.startsWith("@")) {
			int index = resourceValue.indexOf("/");
			if (index > 0) {
				resourceName = resourceValue.substring(index + 1); 
			}
		}
		return resourceName;
	}

}
