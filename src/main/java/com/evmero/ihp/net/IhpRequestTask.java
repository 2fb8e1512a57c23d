package com.evmero.ihp.net;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.evmero.ihp.IhpApp;
import com.evmero.ihp.base.IhpLog;
import com.evmero.ihp.common.util.AndroidUtil;
import com.evmero.ihp.libs.utils.MD5Util;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.ResponseHandlerInterface;

import java.util.Map;
import java.util.Set;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * request remote server and parse result as json;
 * */
public abstract class IhpRequestTask implements ResultCode{
	/**
	 * socket ariable max buffer size
	 * */
	private final static int SOCKET_BUFFER_SIZE = 8096;

	/**
	 * min time gap between each progress change
	 * */
	private static final long MIN_PROGRESS_GAP = 10;

	/**
	 * max percentage to update before result done;
	 * */
	private static final int MAX_PROGRESS_BEFORE_FINISH = 98;
	
	/**
	 * http client object used for reuse;
	 * */
	private static AsyncHttpClient mClient;

	/**
	 * cached progress to get rid of same update request;
	 * */
	private int mLastProgress;

	/**
	 * flag for request cancel;
	 * */
	private boolean mAborted;

	/**
	 * flag for request finish;
	 * */
	private boolean mFinished;

	/**
	 * cached time of last progress change;
	 * */
	private long mLastProgressTime;

	/**
	 * request object;
	 * */
	private RequestHandle mRequestHandler;
	private AsynRequestWrapper mRequest;

	/**
	 * handler used to make task run on ui thread;
	 * */
	private Handler mUiHandler;

	/**
	 * Cancels every request on the shared client, including those of other tasks; true lets
	 * requests already running be interrupted.
	 */
	public static void abortAll() {
		if (mClient != null) {
			mClient.cancelAllRequests(true);
		}
	}

	/**
	 * execute request task;
	 * */
	public void execute() {
		// Created on each execute and bound to the main looper, so posted callbacks run on the UI
		// thread whatever thread execute is called from.
		mUiHandler = new Handler(Looper.getMainLooper());
		// Must come before logging and sending, because mRequest is only built here.
		prepareRequest();

		IhpLog.d("ihp net", "request:" + mRequest.toString());

		// Created lazily once and shared by all tasks; 80 and 443 are the ports used for http and
		// https.
		if (mClient == null) {
			mClient = new AsyncHttpClient(80, 443);
		}
		// Reapplied on every execute, so it affects every request on the shared client.
		HttpConnectionParams.setTcpNoDelay(mClient.getHttpClient().getParams(), true);
		HttpConnectionParams.setSocketBufferSize(mClient.getHttpClient().getParams(),
				SOCKET_BUFFER_SIZE);

		ResponseHandlerInterface reponseHandler = createReponseHandler();
		// Any method other than get or post sends nothing and leaves mRequestHandler null.
		if (mRequest.getMethod() == IhpRequest.Method.get) {
			mRequestHandler = mClient.get(null, mRequest.getUrl(), getHeaders(mRequest),
					mRequest.getAsynParames(), reponseHandler);
		} else if (mRequest.getMethod() == IhpRequest.Method.post) {
			mRequestHandler = mClient.post(null, mRequest.getUrl(), getHeaders(mRequest),
					mRequest.getAsynParames(), null, reponseHandler);
		}
	}

	/**
	 * convert request headers to headers used in http client;
	 * */
	private Header[] getHeaders(AsynRequestWrapper request) {
		// Returns null, not an empty array, when the request has no headers.
		Header[] headers = null;
		if (request.getHeaders() != null) {
			Set<Map.Entry<String, Object>> entries = request.getHeaders().entrySet();
			if (entries != null && entries.size() > 0) {
				headers = new Header[entries.size()];
				int i = 0;
				for (Map.Entry<String, Object> entry : entries) {
					// A null header value is sent as an empty string.
					headers[i++] = new BasicHeader(entry.getKey(), entry.getValue() == null ? "" : entry.getValue().toString());
				}
			}
		}
		return headers;
	}

	/**
	 * request common header and set aborter;
	 * */
	private void prepareRequest() {
		mRequest = createCommonRequest();
		// Runs after the common headers are added, so the subclass can add params and headers or
		// replace them.
		makeRequest(mRequest);
		// Cancels without interrupting. If abort comes before the handle is assigned, nothing is
		// cancelled here, but mAborted is still set and later callbacks honour it.
		mRequest.setAbortable(new Runnable() {
			@Override
			public void run() {
				if (mRequestHandler != null) {
					mRequestHandler.cancel(false);
				}
			}
		});
	}

	/**
	 * response handler, receive and handle network response;
	 * */
	private ResponseHandlerInterface createReponseHandler() {
		return new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, String response) {
				// Marked finished first, so an abort() arriving from now on does nothing.
				mFinished = true;
				if (mAborted) {
					onRequestAborted();
				} else {
					super.onSuccess(statusCode, headers, response);
					JSONObject jsonRes;
					// here, response json format is illegal;
					try {
						jsonRes = new JSONObject(response);
					} catch (JSONException e) {
						// A body that is not a JSON object is reported as CODE_INVALID_RESPONSE,
						// not as a network error.
						onRequestFail(mRequest, new FailedResponse(
								CODE_INVALID_RESPONSE, "response invalid"));
						return;
					}
					handleSuccessJsonResponse(statusCode, headers, jsonRes);
				}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				mFinished = true;
				if (mAborted) {
					onRequestAborted();
				} else {
					super.onSuccess(statusCode, headers, response);
					handleSuccessJsonResponse(statusCode, headers, response);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString,
					Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				handleFailureStringReponse(statusCode, headers, responseString, throwable);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable,
					JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				// A missing error body becomes an empty string, so both failure overloads reach
				// the same handler.
				handleFailureStringReponse(statusCode, headers, errorResponse == null ? "" : errorResponse.toString(), throwable);
			}

			@Override
			public void onStart() {
				super.onStart();
				// onRequestAborted runs on the library's callback thread, while onRequestBegin is
				// posted to the UI thread.
				if (mAborted) {
					onRequestAborted();
				} else {
					mUiHandler.post(new Runnable() {
						@Override
						public void run() {
							onRequestBegin(mRequest);
						}
					});
				}
			}

			@Override
			public void onProgress(long bytesWritten, long totalSize) {
				super.onProgress(bytesWritten, totalSize);
				// Percent of bytes sent, e.g. 4500 of 5000 gives 90. An unknown total (0 or less)
				// gives 0.
				int progress = totalSize > 0 ? (int) (100 * bytesWritten / totalSize) : 0;
				// Capped at 98, e.g. 4990 of 5000 gives 99 and becomes 98, so 100 is only reported
				// once the server returns CODE_SUCCESS.
				if (progress > MAX_PROGRESS_BEFORE_FINISH) {
					progress = MAX_PROGRESS_BEFORE_FINISH;
				}
				updateProgress(progress);
			}

			@Override
			public void onCancel() {
				super.onCancel();
				// A library cancel is always reported as an abort, never as a failure.
				onRequestAborted();
			}
		};
	}

	/**
	 * handle success response json data;
	 * */
	private void handleSuccessJsonResponse(int statusCode, Header[] headers,
			JSONObject response) {
		// A missing "code" gives CODE_NO_RESULT_CODE (-2), which is treated as an invalid
		// response, as is a server that actually sends -2.
		int resCode = response.optInt("code", CODE_NO_RESULT_CODE);
		String Msg = response.optString("msg");
		JSONObject data = response.optJSONObject("data");
		if (CODE_NO_RESULT_CODE == resCode) {
			onRequestFail(mRequest, new FailedResponse(CODE_INVALID_RESPONSE,
					"response invalid"));
		} else if (resCode == CODE_SUCCESS) {
			updateProgress(100);// report completion before delivering the result;
			onRequestSuccess(mRequest, new SuccessResponse(data));
		} else {
			// Every other code, including the token and login codes, goes through the overridable
			// handleErrorCode.
			handleErrorCode(resCode, Msg);
		}
	}

	/**
	 * handle failure response;
	 * */
	private void handleFailureStringReponse(int statusCode, Header[] headers,
			String responseString, Throwable throwable) {
		// Failures also mark the task finished, so a later abort() is ignored.
		mFinished = true;
		if (mAborted) {
			onRequestAborted();
		} else {
			StringBuilder sb = new StringBuilder();
			sb.append("response fail:").append(mRequest.getUrl()).append("\n");
			sb.append("statusCode:").append(statusCode);
			if (responseString != null) {
				sb.append("\n").append(responseString);
			}
			if (throwable != null) {
				sb.append("\n").append(throwable.toString());
			}
			IhpLog.d("ihp net", sb.toString());
			// Always CODE_NETWORK_EXCEPTION whatever the HTTP status; the message is the
			// throwable's text, or empty.
			FailedResponse failedResponse = new FailedResponse(CODE_NETWORK_EXCEPTION,
					throwable == null ? "" : throwable.toString());
			onRequestFail(mRequest, failedResponse);
		}
	}

	/**
	 * handle error code returned from server, usually caused by wrong or out of date
	 * request parameter;
	 * */
	protected void handleErrorCode(int errCode, String Msg) {
		FailedResponse failedResponse = new FailedResponse(errCode, Msg);
		onRequestFail(mRequest, failedResponse);
	}

	/**
	 * calculate parameter signature according to input data string
	 * */
	public String signature(String data) {
		// MD5 of token, data and device id joined by "-", e.g. token "t", data "a=1", device "d"
		// hash "t-a=1-d".
		String signature = MD5Util.MD5(IhpApp.getInstance().getDataManager().getUserDataManager()
				.getUserData().getToken()
				+ "-"
				+ data
				+ "-"
				+ AndroidUtil.getDevideId(IhpApp.getInstance()));
		return signature;
	}
	
	/**
	 * cancel this task, try to no call any of callbacks after cancel is called;
	 * */
	public void abort() {
		// Only the first abort before completion has any effect.
		if (!mAborted && !mFinished) {
			if (mRequest != null) {
				mRequest.abort();
			}
			// Set after the cancel request, and every later callback checks it before reporting.
			mAborted = true;
		}
	}

	/**
	 * update progress
	 * */
	public void updateProgress(int progress) {
		// Repeats are dropped. mLastProgress starts at 0, so an initial report of 0 is never
		// delivered.
		if (mAborted || progress == mLastProgress) {
			return;
		}

		long currentTime = SystemClock.uptimeMillis();
		// Updates within 10 ms of the last accepted one are dropped, except at 100 or more, so
		// completion is never lost.
		if (currentTime - mLastProgressTime >= MIN_PROGRESS_GAP || progress >= 100) {
			mLastProgressTime = currentTime;
			mLastProgress = progress;
			// Called on the caller's thread; it is not posted to the UI handler.
			onProgressUpdate(progress);
		}
	}

	public void onProgressUpdate(int progress) {

	}

	/**
	 * create new request with common parameters;
	 * */
	private AsynRequestWrapper createCommonRequest() {
		// Built fresh for each execute, so token, device id and network type are read at send
		// time.
		AsynRequestWrapper request = new AsynRequestWrapper();
		request.addHeader("User-Token", IhpApp.getInstance().getDataManager().getUserDataManager()
				.getUserData().getToken());
		request.addHeader("Device-Id", AndroidUtil.getDevideId(IhpApp.getInstance()));
		request.addHeader("App-Ver", AndroidUtil.getAppVersion(IhpApp.getInstance()));
		request.addHeader("Os", "android");
		request.addHeader("Os-Ver", AndroidUtil.getAndroidVersion());
		int[] screenSize = AndroidUtil.getScreenSize(IhpApp.getInstance());
		// First and second sizes joined by "x", e.g. {1080, 1920} gives "1080x1920".
		request.addHeader("Screen", screenSize[0] + "x" + screenSize[1]);
		request.addHeader("Network", AndroidUtil.getNetworkType(IhpApp.getInstance()));
		request.addHeader("Channel", AndroidUtil.getChannel(IhpApp.getInstance()));

		return request;
	}

	/**
	 * make real request, add params or headers;
	 * */
	public abstract void makeRequest(IhpRequest request);

	/**
	 * called before network request started;
	 * */
	public void onRequestBegin(IhpRequest request) {

	}

	/**
	 * called when request sucessfully finished, uaually parse response data and feed back
	 * to user;
	 * */
	public abstract void onRequestSuccess(IhpRequest request, SuccessResponse response);

	/**
	 * called when request finished by cancel;
	 * */
	public void onRequestAborted() {

	}
	
	/**
	 * called when some error happens during transferring;
	 * */
	public abstract void onRequestFail(IhpRequest request, FailedResponse response);
}
