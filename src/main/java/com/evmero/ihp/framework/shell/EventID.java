/*
 * Integer event ids for dispatchEvent; ID_SHOW_NOTIFICATIONS is the only one.
 */
package com.evmero.ihp.framework.shell;

public interface EventID {
	public static final int ID_SHOW_NOTIFICATIONS = 0;
}
