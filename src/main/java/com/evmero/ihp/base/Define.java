package com.evmero.ihp.base;

public final class Define {
	/** Server base URL without a trailing slash; set with -Dihp.host=..., reassigned at runtime by ChangeServerClickListener. */
	public static String IHP_HOST = System.getProperty("ihp.host", "http://localhost:8080");

	/** Vibration pattern for a chat message: alternating off/on durations in ms. */
	public static final long[] CHAT_VIBRATE = {0, 200, 100, 200};
}
