/*
 * Lazily builds one shared AsyncHttpClient for HTTP port 80 and HTTPS port 443. It returns the
 * same instance on every call, and synchronized keeps concurrent first calls from creating two.
 */
package com.evmero.ihp.net;

import com.loopj.android.http.AsyncHttpClient;

public class HttpClientCreator {
	
	private static AsyncHttpClient sClient;
	
	public synchronized static AsyncHttpClient create() {
		if (sClient == null) {
			sClient = new AsyncHttpClient(80, 443);
		}
		return sClient;
	}
}
