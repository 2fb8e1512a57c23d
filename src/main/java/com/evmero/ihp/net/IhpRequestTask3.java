package com.evmero.ihp.net;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.evmero.ihp.IhpApp;
import com.evmero.ihp.base.IhpLog;
import com.evmero.ihp.common.util.AndroidUtil;
import com.evmero.ihp.libs.http.http.LiteHttpClient;
import com.evmero.ihp.libs.http.http.async.HttpAsyncExecutor;
import com.evmero.ihp.libs.http.http.data.HttpStatus;
import com.evmero.ihp.libs.http.http.data.NameValuePair;
import com.evmero.ihp.libs.http.http.exception.HttpException;
import com.evmero.ihp.libs.http.http.listener.HttpListener;
import com.evmero.ihp.libs.http.http.request.Request;
import com.evmero.ihp.libs.http.http.response.Response;
import com.evmero.ihp.libs.http.http.response.handler.HttpResponseHandler;
import com.evmero.ihp.libs.utils.MD5Util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * request remote server and parse result as json;
 * */
public abstract class IhpRequestTask3 implements LiteHttpRequestWrapper.ProgressListener, ResultCode{
	/**
	 * min time gap between each progress change
	 * */
	private static final long MIN_PROGRESS_GAP = 10;
	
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
	 *request object;
	 * */
	private LiteHttpRequestWrapper mRequest;
	
	/**
	 * handler used to make task run on ui thread;
	 * */
	private Handler mUiHandler;
	
	/**
	 * execute request task;
	 * */
	public void execute() {
		// Bound to the main looper so posted callbacks run on the UI thread.
		mUiHandler = new Handler(Looper.getMainLooper());
		mRequest = createCommonRequest();
		// Runs after the common headers are set, so the subclass can add to them or replace them.
		makeRequest(mRequest);
		
		IhpLog.d("ihp net", mRequest.getLiteHttpRequest().toString());
		
		mRequest.getLiteHttpRequest().setHttpListener(new HttpListener() {
			@Override
			public void onStart(Request request) throws HttpException {
                // An aborted task reports the abort on the executor's thread; otherwise
                // onRequestBegin is posted to the UI thread.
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
			public void onEnd(Response response) {
			}
		});
		
		// A new executor and client are built for each execute; nothing is shared between tasks.
		HttpAsyncExecutor executor = HttpAsyncExecutor.newInstance(LiteHttpClient
				.newApacheHttpClient(IhpApp.getInstance(), true, false, false, true));
		
		executor.execute(mRequest.getLiteHttpRequest(), new HttpResponseHandler() {
			@Override
			protected void onSuccess(Response response, HttpStatus status,
					NameValuePair[] headers) {
				//response finished;
                mFinished = true;
                // The raw body is logged before the abort check, so it is logged even for aborted
                // tasks.
                IhpLog.d("ihp net", response.getString());
                if (mAborted) {
                    onRequestAborted();
                } else {
                    JSONObject jsonRes;
                    try {
                        jsonRes = new JSONObject(response.getString());
                    } catch (JSONException e) {
                        onRequestFail(mRequest, new FailedResponse(CODE_INVALID_RESPONSE, "response invalid"));
                        return;
                    }

                    // Same rules as the other task: a missing code is invalid, 0 is success,
                    // anything else goes to handleErrorCode. No 100% progress is reported here.
                    int resCode = jsonRes.optInt("code", CODE_NO_RESULT_CODE);
                    String Msg = jsonRes.optString("msg");
                    JSONObject data = jsonRes.optJSONObject("data");
                    if (CODE_NO_RESULT_CODE == resCode) {
                        onRequestFail(mRequest, new FailedResponse(CODE_INVALID_RESPONSE, "response invalid"));
                    } else if (resCode == CODE_SUCCESS) {
                        onRequestSuccess(mRequest, new SuccessResponse(data));
                    } else {
                        handleErrorCode(resCode, Msg);
                    }
                }
			}
			
			@Override
			protected void onFailure(Response response, HttpException e) {
				mFinished = true;
                // Logs the exception message, or the body when there is no exception.
                IhpLog.d("ihp net", e == null ? response.getString() : e.getMessage());
                if (mAborted) {
                    onRequestAborted();
                } else {
                    FailedResponse failedResponse = new FailedResponse(CODE_NETWORK_EXCEPTION,
                            e == null ? "" : e.getMessage());
                    onRequestFail(mRequest, failedResponse);
                }
			}
		});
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
		// Only the first abort before completion has any effect; once onSuccess or onFailure has
		// run it is ignored.
		if (!mAborted && !mFinished) {
			if (mRequest != null) {
				mRequest.abort();
			}
			mAborted = true;
		}
	}
	
	/**
	 * update progress
	 * */
	@Override
	public void updateProgress(final int progress) {
		// Same dedupe and 10 ms throttle as the other task; 100 always passes the time check.
		if (mAborted || progress == mLastProgress) {
			return;
		}

		long currentTime = SystemClock.uptimeMillis();
		if (currentTime - mLastProgressTime >= MIN_PROGRESS_GAP || progress >= 100) {
			mLastProgressTime = currentTime;
			mLastProgress = progress;
            // Posted, so onProgressUpdate always runs on the UI thread; progress is final so the
            // runnable can capture it.
            mUiHandler.post(new Runnable() {
                @Override
                public void run() {
                    onProgressUpdate(progress);
                }
            });
		}
	}
	
	/**
	 * called on progress time change;
	 * */
	public void onProgressUpdate(int progress) {
		
	}
	
	/**
	 * create new request with common parameters;
	 * */
	private LiteHttpRequestWrapper createCommonRequest() {
		LiteHttpRequestWrapper request = new LiteHttpRequestWrapper();
		// Registers this task so multipart upload progress reaches updateProgress.
		request.setUploadProgressListener(this);
		request.addHeader("User-Token", IhpApp.getInstance().getDataManager().getUserDataManager()
				.getUserData().getToken());
		request.addHeader("Device-Id", AndroidUtil.getDevideId(IhpApp.getInstance()));
		request.addHeader("App-Ver", AndroidUtil.getAppVersion(IhpApp.getInstance()));
		request.addHeader("Os", "android");
		request.addHeader("Os-Ver", AndroidUtil.getAndroidVersion());
		int[] screenSize = AndroidUtil.getScreenSize(IhpApp.getInstance());
		// Sizes joined by "*", e.g. {1080, 1920} gives "1080*1920".
		request.addHeader("Screen", screenSize[0] + "*" + screenSize[1]);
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
