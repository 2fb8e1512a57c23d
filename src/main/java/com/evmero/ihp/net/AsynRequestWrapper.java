/*
 * Collects the parts of an HTTP request for the loopj async client: URL, method, headers and
 * parameters. URL parameters, form data and multipart streams all go into one IhpRequestParams
 * instance, which later builds the body. A caller that sends the request reads everything back
 * through the getters. It registers an abort action with setAbortable, which abort then runs.
 */
package com.evmero.ihp.net;

import android.util.Pair;

import com.loopj.android.http.RequestParams;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AsynRequestWrapper implements IhpRequest {

	private String mUrl;
	/**
	 * GET unless setMethod changes it.
	 */
	private Method mMethod = Method.get;
	private HashMap<String, Object> mHeaders = new HashMap<String, Object>();
	/**
	 * IhpRequestParams rather than plain RequestParams, so that added streams are encoded by its
	 * own multipart entity.
	 */
	private RequestParams mRequest = new IhpRequestParams();

	/**
	 * Supplied through setAbortable by whoever starts the request; until then abort has nothing to
	 * run.
	 */
	private Runnable mAbortable;

	@Override
	public void setUrl(String value) {
		mUrl = value;
	}

	@Override
	public void setMethod(Method method) {
		mMethod = method;
	}

	@Override
	public void addHeader(String key, String value) {
		mHeaders.put(key, value);
	}

	@Override
	public void addUrlParam(String key, String value) {
		// Shares the same parameter set as the form data, so a key set by both ways keeps the
		// later value.
		mRequest.put(key, value);
	}

	@Override
	public void setInputStreamEntity(InputStream is) {

	}

	@Override
	public void setJsonEntity(JSONObject json) {

	}

	@Override
	public void setFormDataEntity(Pair<String, Object>... formDatas) {
		for (Pair<String, Object> data : formDatas) {
			mRequest.put(data.first, data.second);
		}
	}

	@Override
	public void setFormDataEntity(HashMap<String, Object> formDatas) {
		for (Map.Entry<String, Object> formData : formDatas.entrySet()) {
			mRequest.put(formData.getKey(), formData.getValue());
		}
	}

	@Override
	public void setMultiPartEntity(String streamKey, String mimeType,
			String fileName, InputStream inputStream,
			Pair<String, Object>... formDatas) {
		for (Pair<String, Object> data : formDatas) {
			mRequest.put(data.first, data.second);
		}
		// Added after the form fields. The final true asks the library to close the stream once it
		// has been sent.
		mRequest.put(streamKey, inputStream, fileName, mimeType, true);
	}

	@Override
	public void abort() {
		// Runs the action at most once; clearing it makes any later abort a no-op.
		if (mAbortable != null) {
			mAbortable.run();
			mAbortable = null;
		}
	}

	public String getUrl() {
		return mUrl;
	}

	public Method getMethod() {
		return mMethod;
	}

	/**
	 * Returns the live map, so changes by the caller alter this request's headers.
	 */
	public HashMap<String, Object> getHeaders() {
		return mHeaders;
	}

	public RequestParams getAsynParames() {
		return mRequest;
	}

	public void setAbortable(Runnable abortable) {
		mAbortable = abortable;
	}

	@Override
	public String toString() {
		return "\turl = " + mUrl + "\n\tmethod = " + mMethod + "\n\theaders = "
				+ mHeaders + "\n\tparams = " + mRequest.toString();
	}
}
