/*
 * Holds one process-wide mutable static flag, initially false.
 */
package com.evmero.ihp.libs.android;

/**
 * 广播接收者变量
 */
public final class BroadcastReceiverValue {
	public static boolean has_bind_conversationShowAddActivity_broadcastReceiver = false;
}
