/*
 * Holds the LiteHttpClient whose requests it runs. Instances come only from newInstance, which
 * wraps the given client without checking it.
 */
package com.evmero.ihp.libs.http.http.async;

import com.evmero.ihp.libs.http.http.LiteHttpClient;

/** Runs requests of one LiteHttpClient asynchronously. */
public class HttpAsyncExecutor {
	private final LiteHttpClient mClient;

	private HttpAsyncExecutor(LiteHttpClient client) {
		mClient = client;
	}

	public static HttpAsyncExecutor newInstance(LiteHttpClient client) {
		return new HttpAsyncExecutor(client);
	}
}
