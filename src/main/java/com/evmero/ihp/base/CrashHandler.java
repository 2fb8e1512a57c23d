/*
 * Logs every uncaught exception with its thread name, then passes it on to the handler that was
 * the default when this object was built.
 */
package com.evmero.ihp.base;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private final Thread.UncaughtExceptionHandler mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();

	@Override
	public void uncaughtException(Thread t, Throwable e) {
		IhpLog.e("CrashHandler", "uncaught exception in " + t.getName(), e);
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(t, e);
		}
	}
}
