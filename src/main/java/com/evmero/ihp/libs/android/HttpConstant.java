/*
 * Holds three fixed user-facing Chinese messages for network outcomes; the class cannot be
 * instantiated.
 */
package com.evmero.ihp.libs.android;

/**
 * 网络常量类
 */
public final class HttpConstant {
	public static final String NETERROR = "网络连接断开";
	public static final String SUCCESS = "操作成功";
	public static final String VALUEERROR = "网络信息解析失败";

	private HttpConstant() {
	}
}
