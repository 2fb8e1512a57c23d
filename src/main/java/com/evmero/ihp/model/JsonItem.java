/*
 * Base for JSON-backed models: subclasses call onChange to pass themselves to each registered
 * listener, in registration order, and must supply a primary key value.
 */
package com.evmero.ihp.model;

import java.util.LinkedList;
import java.util.List;

public abstract class JsonItem implements IJsonAble{
    public static interface DataChangeListener {
        public void onDataChange(JsonItem who);
    }
    
    private List<DataChangeListener> mDataChangeListers = new LinkedList<DataChangeListener>();
    
    /**
     * Adding or removing listeners inside a callback makes this iteration throw
     * ConcurrentModificationException.
     */
    public void onChange() {
        for (DataChangeListener listener : mDataChangeListers) {
            listener.onDataChange(this);
        }
    }
    
    public void addDataChangeListener(DataChangeListener listener) {
        mDataChangeListers.add(listener);
    }
    
    public void removeDataChangeListener(DataChangeListener listener) {
        mDataChangeListers.remove(listener);
    }
    
    public abstract String getPrimaryValue();
    
    public String getOrderValue() {
        return null;
    }
    
}
