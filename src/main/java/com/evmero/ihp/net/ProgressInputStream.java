/*
 * Counts the bytes read through the bulk read method and reports the percentage read to a
 * ProgressListener after each call.
 */
package com.evmero.ihp.net;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public class ProgressInputStream extends FilterInputStream {

    private ProgressListener mProgressListener;
    private long mTotalSize;
    private long mReadSize;

    protected ProgressInputStream(InputStream in, ProgressListener progressListener) {
        super(in);
        try {
            // If available() throws, the total stays 0 and no progress is reported.
            mTotalSize = in.available();
        } catch (IOException e) {
            e.printStackTrace();
        }
        mProgressListener = progressListener;
    }

    public int read(byte[] buffer, int byteOffset, int byteCount) throws IOException {
        int size = super.read(buffer, byteOffset, byteCount);
        // end of stream returns -1 and must not reduce the read count
        if (size > 0) {
            mReadSize += size;
        }
        if (mProgressListener != null && mTotalSize > 0) {
            // For example, 50 bytes read of 200 gives 25.
            mProgressListener.onProgressUpdate((int) (mReadSize * 100 / mTotalSize));
        }
        return size;
    }
}
