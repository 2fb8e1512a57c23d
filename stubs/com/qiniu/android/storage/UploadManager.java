// Stand-in for the Qiniu SDK's com.qiniu.android.storage.UploadManager, uploading to this machine:
// put POSTs the file in 4 MB parts to -Dqiniu.upload.url (default Define.IHP_HOST + "/qiniu/upload"), each as
// multipart/form-data with fields token, key, offset, size, the options' params, and file (the part's bytes).
// Acknowledged parts are kept in the Recorder, so a later put of the same file goes on from there.
// Progress, completion and cancellation are reported on the main looper.
package com.qiniu.android.storage;

import android.os.Handler;
import android.os.Looper;

import com.evmero.ihp.base.Define;
import com.qiniu.android.http.ResponseInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public final class UploadManager {
    private static final int PART_SIZE = 4 * 1024 * 1024;
    private final Configuration mConfig;
    private final Handler mMain = new Handler(Looper.getMainLooper());

    public UploadManager(Configuration config) {
        mConfig = config;
    }

    /**
     * This stub checks no arguments. The Qiniu SDK throws IllegalArgumentException for a null
     * completion handler and reports a bad token or missing file through the handler. Here a null
     * handler fails only when the main looper runs the completion.
     */
    public void put(final String filePath, final String key, final String token,
            final UpCompletionHandler completionHandler, UploadOptions options) {
        final UploadOptions opt = options != null ? options : new UploadOptions(null, null, false, null, null);
        final String url = System.getProperty("qiniu.upload.url", Define.IHP_HOST + "/qiniu/upload");
        new Thread(new Runnable() {
            @Override
            public void run() {
                final JSONObject[] res = new JSONObject[1];
                final ResponseInfo info = upload(url, new File(filePath), key, token, opt, res);
                mMain.post(new Runnable() {
                    @Override
                    public void run() {
                        completionHandler.complete(key, info, res[0]);
                    }
                });
            }
        }, "qiniu-upload").start();
    }

    private ResponseInfo upload(String url, File file, String key, String token, UploadOptions opt, JSONObject[] res) {
        if (!file.isFile()) {
            return new ResponseInfo(ResponseInfo.InvalidFile, "no such file: " + file);
        }
        long size = file.length();
        Recorder recorder = mConfig.recorder;
        String recordKey = recorder == null ? null : mConfig.keyGen == null ? key : mConfig.keyGen.gen(key, file);
        long offset = recordKey == null ? 0 : recordedOffset(recorder.get(recordKey), file);
        try {
            // A zero-length file still goes through this loop once. It posts a part with len 0 and
            // then reports 200. The Qiniu SDK instead answers an empty file with an error and
            // uploads nothing.
            do {
                if (opt.cancellationSignal.isCancelled()) {
                    return new ResponseInfo(ResponseInfo.Cancelled, "cancelled by user");
                }
                long len = Math.min(PART_SIZE, size - offset);
                HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                try {
                    if (!sendPart(conn, file, key, token, offset, len, size, opt)) {
                        return new ResponseInfo(ResponseInfo.Cancelled, "cancelled by user");
                    }
                    int status = conn.getResponseCode();
                    String body = read(status < 400 ? conn.getInputStream() : conn.getErrorStream());
                    try {
                        res[0] = body.isEmpty() ? null : new JSONObject(body);
                    } catch (JSONException e) {
                        res[0] = null;
                    }
                    if (status != 200) {
                        if (recordKey != null) {
                            recorder.del(recordKey);
                        }
                        return new ResponseInfo(status, body);
                    }
                } finally {
                    conn.disconnect();
                }
                offset += len;
                if (recordKey != null && offset < size) {
                    recorder.set(recordKey, new JSONObject().put("size", size).put("modify_time", file.lastModified())
                            .put("offset", offset).toString().getBytes("UTF-8"));
                }
            } while (offset < size);
        } catch (IOException e) {
            return new ResponseInfo(ResponseInfo.NetworkError, e.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        if (recordKey != null) {
            recorder.del(recordKey);
        }
        progress(opt, key, 1.0);
        return new ResponseInfo(200, null);
    }

    /** The offset a record holds for this file as it is now, else 0. */
    private static long recordedOffset(byte[] record, File file) {
        if (record == null) {
            return 0;
        }
        try {
            JSONObject json = new JSONObject(new String(record, "UTF-8"));
            long offset = json.getLong("offset");
            return json.getLong("size") == file.length() && json.getLong("modify_time") == file.lastModified()
                    && offset <= file.length() ? offset : 0;
        } catch (Exception e) {
            return 0;
        }
    }

    /** Returns false when cancelled while sending. */
    private boolean sendPart(HttpURLConnection conn, File file, String key, String token, long offset, long len,
            long size, UploadOptions opt) throws IOException {
        String boundary = "----qiniu" + UUID.randomUUID().toString().replace("-", "");
        StringBuilder head = new StringBuilder();
        field(head, boundary, "token", token);
        field(head, boundary, "key", key);
        field(head, boundary, "offset", String.valueOf(offset));
        field(head, boundary, "size", String.valueOf(size));
        for (Map.Entry<String, String> e : opt.params.entrySet()) {
            field(head, boundary, e.getKey(), e.getValue());
        }
        head.append("--").append(boundary).append("\r\nContent-Disposition: form-data; name=\"file\"; filename=\"")
                .append(file.getName()).append("\"\r\nContent-Type: ").append(opt.mimeType).append("\r\n\r\n");
        byte[] headBytes = head.toString().getBytes("UTF-8");
        byte[] tail = ("\r\n--" + boundary + "--\r\n").getBytes("UTF-8");
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(60000);
        conn.setDoOutput(true);
        conn.setRequestMethod("POST");
        conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        conn.setFixedLengthStreamingMode(headBytes.length + len + tail.length);
        OutputStream out = conn.getOutputStream();
        RandomAccessFile in = new RandomAccessFile(file, "r");
        try {
            out.write(headBytes);
            in.seek(offset);
            byte[] buf = new byte[64 * 1024];
            for (long sent = 0; sent < len; ) {
                if (opt.cancellationSignal.isCancelled()) {
                    return false;
                }
                int n = in.read(buf, 0, (int) Math.min(buf.length, len - sent));
                if (n < 0) {
                    throw new IOException("file shrank: " + file);
                }
                out.write(buf, 0, n);
                sent += n;
                if (offset + sent < size) {
                    progress(opt, key, (double) (offset + sent) / size);
                }
            }
            out.write(tail);
            out.flush();
        } finally {
            in.close();
        }
        return true;
    }

    private static void field(StringBuilder sb, String boundary, String name, String value) {
        sb.append("--").append(boundary).append("\r\nContent-Disposition: form-data; name=\"").append(name)
                .append("\"\r\n\r\n").append(value).append("\r\n");
    }

    private void progress(final UploadOptions opt, final String key, final double percent) {
        mMain.post(new Runnable() {
            @Override
            public void run() {
                opt.progressHandler.progress(key, percent);
            }
        });
    }

    private static String read(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }
}
