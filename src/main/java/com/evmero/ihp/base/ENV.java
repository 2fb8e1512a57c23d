package com.evmero.ihp.base;

public class ENV {
	/** Hidden debug switch, turned on by TraceClickListener. */
	public static boolean USER_DEBUG = false;
}
