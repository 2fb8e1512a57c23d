/*
 * Defines integer codes 1 to 5 for picture kinds; the Serializable class carries only static
 * constants.
 */
package com.evmero.ihp.libs.android;

import java.io.Serializable;

/**
 * 图片类型常量
 */
public class Picture implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * 低分辨率
	 */
	public final static int PIC_LOW = 1;

	public final static int PIC_MIDDLE = 2;

	public final static int PIC_HIGH = 3;

	public final static int FILE_PIC = 4;

	public final static int PIC_URL = 5;

}
