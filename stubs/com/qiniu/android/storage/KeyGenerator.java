// Stand-in for the Qiniu SDK's com.qiniu.android.storage.KeyGenerator: names an upload's resume record.
package com.qiniu.android.storage;

import java.io.File;

public interface KeyGenerator {
    String gen(String key, File file);
}
