/*
 * Carries the error code and message of a failed request, set once in the constructor.
 */
package com.evmero.ihp.net;

public class FailedResponse {

	private int mCode;
	private String mFailMessage;
	
	public FailedResponse(int code, String message) {
		mCode = code;
		mFailMessage = message;
	}

	public int getCode() {
		return mCode;
	}

	public String getMessage() {
		return mFailMessage;
	}
}
