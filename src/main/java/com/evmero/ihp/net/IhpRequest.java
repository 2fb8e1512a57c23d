/*
 * Declares how callers build a request independent of the HTTP library: URL, GET or POST, headers,
 * URL parameters and one of several body kinds. abort cancels a request once it has been started.
 */
package com.evmero.ihp.net;

import android.util.Pair;

import java.io.InputStream;
import java.util.HashMap;

import org.json.JSONObject;

public interface IhpRequest {
	
	public enum Method {
		get, post;
	}
	
	public void setUrl(String value);
	
	public void setMethod(Method method);
	
	public void addHeader(String key, String value);
	
	public void addUrlParam(String key, String value);
	
	public void setInputStreamEntity(InputStream is);
	
	public void setJsonEntity(JSONObject json);
	
	/**
	 * Form fields as name/value pairs; each pair's value may be any object the implementation can
	 * encode.
	 */
	public void setFormDataEntity(Pair<String, Object>... formDatas);
	
	public void setFormDataEntity(HashMap<String, Object> formDatas);
	
	/**
	 * Sends one stream under streamKey with the given MIME type and file name, together with any
	 * extra form fields.
	 */
	public void setMultiPartEntity(String streamKey, String mimeType, String fileName, InputStream is, Pair<String, Object>... formDatas);
	
	public void abort();
}
