// Stand-in for the Qiniu SDK's com.qiniu.android.http.ResponseInfo: the outcome of an upload.
package com.qiniu.android.http;

public final class ResponseInfo {
    public static final int NetworkError = -1;
    public static final int Cancelled = -2;
    public static final int InvalidFile = -3;

    public final int statusCode;
    public final String error;

    public ResponseInfo(int statusCode, String error) {
        this.statusCode = statusCode;
        this.error = error;
    }

    public boolean isOK() {
        // Only status and error count here, while the SDK's isOK also needs a request id.
        return statusCode == 200 && error == null;
    }

    public boolean isCancelled() {
        return statusCode == Cancelled;
    }

    @Override
    public String toString() {
        return "{ResponseInfo: status " + statusCode + ", error " + error + "}";
    }
}
