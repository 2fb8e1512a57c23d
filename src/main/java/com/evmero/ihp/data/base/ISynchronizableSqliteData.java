/*
 * Receives an edited item so that matching local entries can copy its data.
 */
package com.evmero.ihp.data.base;

import com.evmero.ihp.model.JsonItem;

public interface ISynchronizableSqliteData {
	void synchronize(JsonItem synchronizeItem);
}
