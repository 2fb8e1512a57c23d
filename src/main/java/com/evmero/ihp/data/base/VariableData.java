/*
 * Keeps a lazily created list of observers and calls each one, in the order added, with this
 * object when notifyDataChanged runs.
 */
package com.evmero.ihp.data.base;

import java.util.LinkedList;
import java.util.List;

public class VariableData {
	private List<DataObserver> mDataObservers;

	public void notifyDataChanged() {
		if (mDataObservers != null) {
			for (DataObserver dataObserver : mDataObservers) {
				dataObserver.onDataChange(this);
			}
		}
	}

	public void addDataObserver(DataObserver dataObserver) {
		if (mDataObservers == null) {
			mDataObservers = new LinkedList<DataObserver>();
		}
		// Null and already registered observers are ignored, so each observer is notified once per
		// call.
		if (dataObserver != null && !mDataObservers.contains(dataObserver)) {
			mDataObservers.add(dataObserver);
		}
	};

	public void removeDataObserver(DataObserver dataObserver) {
		if (mDataObservers != null && dataObserver != null && mDataObservers.contains(dataObserver)) {
			mDataObservers.remove(dataObserver);
		}
	}
}
