/*
 * Wraps a lite-http Request so callers can build it through the IhpRequest calls: setters for URL,
 * method, headers and URL params, plus one of several ways to set the body. The constructor points
 * the request at Define.IHP_HOST and gives it a StringParser, so the response body is read as
 * text. The request task gets the inner Request through the package-private getter, attaches its
 * listener and runs it. Only the multipart body reports upload progress, and it does so through
 * the ProgressListener set on this wrapper.
 */
package com.evmero.ihp.net;

import android.util.Pair;

import com.evmero.ihp.base.Define;
import com.evmero.ihp.libs.http.http.data.NameValuePair;
import com.evmero.ihp.libs.http.http.parser.StringParser;
import com.evmero.ihp.libs.http.http.request.Request;
import com.evmero.ihp.libs.http.http.request.content.IhpMultipartBody;
import com.evmero.ihp.libs.http.http.request.content.InputStreamBody;
import com.evmero.ihp.libs.http.http.request.content.JsonBody;
import com.evmero.ihp.libs.http.http.request.content.UrlEncodedFormBody;
import com.evmero.ihp.libs.http.http.request.param.HttpMethod;

import java.io.InputStream;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

/**
 * wraper for lite http request
 * */
public class LiteHttpRequestWrapper implements IhpRequest {
	/**
	 * Every setter writes into this one Request; the wrapper keeps no state of its own apart from
	 * the progress listener.
	 */
	private Request mLiteHttpRequest;
	/**
	 * Receives progress only from the multipart body built in setMultiPartEntity; while it is
	 * null, progress is not forwarded.
	 */
	private ProgressListener mUploadProgressListener;
	
	public LiteHttpRequestWrapper() {
		mLiteHttpRequest = new Request(Define.IHP_HOST);
		mLiteHttpRequest.setDataParser(new StringParser());
	}
	
	/**
	 * set uel of request;
	 * */
	public void setUrl(String url) {
		mLiteHttpRequest.setUrl(url);
	}
	
	/**
	 * set method of requet;
	 * */
	public void setMethod(Method method) {
		// Get is the starting value, so any Method constant other than get or post ends up as Get.
		HttpMethod liteHttpMethod = HttpMethod.Get;
		switch (method) {
		case get:
			liteHttpMethod = HttpMethod.Get;
			break;
		case post:
			liteHttpMethod = HttpMethod.Post;
			break;
		default:
			break;
		}
		mLiteHttpRequest.setMethod(liteHttpMethod);
	}
	
	/**
	 * add one header to request;
	 * */
	public void addHeader(String key, String value) {
		mLiteHttpRequest.addHeader(key, value);
	}

	/**
	 * add one param to url;
	 * */
	public void addUrlParam(String name, String value) {
		mLiteHttpRequest.addUrlParam(name, value);
	}
	
	/**
	 * set a stream data to request;
	 * */
	public void setInputStreamEntity(InputStream instream) {
		// A null stream is ignored, and this call then sets no body.
		if (instream != null) {
			mLiteHttpRequest.setHttpBody(new InputStreamBody(instream));
		}
	}

	/**
	 * set json string data for request;
	 * */
	public void setJsonEntity(JSONObject jsonData) {
		if (jsonData != null) {
			mLiteHttpRequest.setHttpBody(new JsonBody(jsonData.toString()));
		}
	}
	
	/**
	 * add several form data to request
	 * */
	public void setFormDataEntity(Pair<String, Object>... formDatas) {
		// A null array is skipped. Values pass through String.valueOf, so Pair("age", 3) gives
		// age=3 and Pair("x", null) gives x=null.
		if (formDatas != null) {
			List<NameValuePair> nameValuePairs = new LinkedList<NameValuePair>();
			NameValuePair nameValuePair;
			for (Pair<String, Object> formData : formDatas) {
				nameValuePair = new NameValuePair(formData.first, String.valueOf(formData.second));
				nameValuePairs.add(nameValuePair);
			}
			mLiteHttpRequest.setHttpBody(new UrlEncodedFormBody(nameValuePairs));
		}
	}
	
	public void setFormDataEntity(HashMap<String, Object> formDatas) {
		if (formDatas != null) {
			List<NameValuePair> nameValuePairs = new LinkedList<NameValuePair>();
			NameValuePair nameValuePair;
			// HashMap iteration order is unspecified, so the order of fields in the encoded form
			// can vary between calls.
			for (String key : formDatas.keySet()) {
				nameValuePair = new NameValuePair(key, String.valueOf(formDatas.get(key)));
				nameValuePairs.add(nameValuePair);
			}
			mLiteHttpRequest.setHttpBody(new UrlEncodedFormBody(nameValuePairs));
		}
	}
	
	/**
	 * here, multi part form is supported;
	 * do form-data entity;
	 * */
	public void setMultiPartEntity(String streamKey, String streamContentType, String streamfile,
			InputStream instream, Pair<String, Object>... formDatas) {
		// With no stream, the body is a plain form. With a stream and a null array, the body is
		// the raw stream. An empty varargs array is not null, so a stream with zero fields still
		// becomes multipart.
		if (instream == null) {
			setFormDataEntity(formDatas);
		} else if (formDatas == null) {
			setInputStreamEntity(instream);
		} else {
			IhpMultipartBody multipartBody = new IhpMultipartBody() {
				@Override
				public void updateProgress(int progress) {
					super.updateProgress(progress);
					if (mUploadProgressListener != null) {
						mUploadProgressListener.updateProgress(progress);
					}
				}
			};
			// Form fields are added before the file part.
			for (Pair<String, Object> formData : formDatas) {
				multipartBody.addFormData(formData.first, String.valueOf(formData.second));
			}
			multipartBody.addInputStream(streamKey, instream, streamfile, streamContentType);
			mLiteHttpRequest.setHttpBody(multipartBody);
		}
	}

	@Override
	public void abort() {
		mLiteHttpRequest.abort();
	}
	
	Request getLiteHttpRequest() {
		return mLiteHttpRequest;
	}
	
	public void setUploadProgressListener(ProgressListener uploadProgressListener) {
		mUploadProgressListener = uploadProgressListener;
	}
	
	/**
	 * Not the top-level ProgressListener: that one has onProgressUpdate, while this one has
	 * updateProgress.
	 */
	public interface ProgressListener {
		public void updateProgress(int progress);
	}
}
