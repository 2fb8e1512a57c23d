/*
 * Callback that receives the VariableData whose notifyDataChanged was called.
 */
package com.evmero.ihp.data.base;

public interface DataObserver {
	void onDataChange(VariableData data);
}
