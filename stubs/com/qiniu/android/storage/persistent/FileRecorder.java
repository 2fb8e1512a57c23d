// Stand-in for the Qiniu SDK's com.qiniu.android.storage.persistent.FileRecorder: one file per record, named by the key's SHA-1.
package com.qiniu.android.storage.persistent;

import com.qiniu.android.storage.Recorder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.security.MessageDigest;

public final class FileRecorder implements Recorder {
    private final File mDir;

    public FileRecorder(String directory) throws IOException {
        mDir = new File(directory);
        if (!mDir.isDirectory() && !mDir.mkdirs()) {
            throw new IOException("mkdir failed: " + directory);
        }
    }

    @Override
    public void set(String key, byte[] data) {
        try {
            FileOutputStream out = new FileOutputStream(file(key));
            try {
                out.write(data);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public byte[] get(String key) {
        File f = file(key);
        // Records never expire in this stub. The Qiniu SDK's FileRecorder deletes a record file
        // once it is old enough and answers null.
        if (!f.isFile()) {
            return null;
        }
        try {
            RandomAccessFile in = new RandomAccessFile(f, "r");
            try {
                byte[] data = new byte[(int) in.length()];
                in.readFully(data);
                return data;
            } finally {
                in.close();
            }
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    public void del(String key) {
        file(key).delete();
    }

    private File file(String key) {
        try {
            StringBuilder name = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(key.getBytes("UTF-8"))) {
                name.append(String.format("%02x", b));
            }
            return new File(mDir, name.toString());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
