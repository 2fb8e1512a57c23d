/*
 * Wraps one Apache HttpClient. Instances come only from newApacheHttpClient, which creates a new
 * DefaultHttpClient on each call.
 */
package com.evmero.ihp.libs.http.http;

import android.content.Context;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;

/** An HTTP client backed by Apache HttpClient. */
@SuppressWarnings("deprecation")
public class LiteHttpClient {
	private final HttpClient mClient;

	private LiteHttpClient(HttpClient client) {
		mClient = client;
	}

	public static LiteHttpClient newApacheHttpClient(Context context) {
		return new LiteHttpClient(new DefaultHttpClient());
	}
}
