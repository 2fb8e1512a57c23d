/*
 * Contract for saving, loading and clearing a persistent copy of data.
 */
package com.evmero.ihp.data.base;

public interface ICachable {
	void saveCacheData();
	void loadCache();
	void clearCache();
}
