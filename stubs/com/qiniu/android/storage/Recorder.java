// Stand-in for the Qiniu SDK's com.qiniu.android.storage.Recorder: where resume records are kept.
package com.qiniu.android.storage;

public interface Recorder {
    void set(String key, byte[] data);

    byte[] get(String key);

    void del(String key);
}
