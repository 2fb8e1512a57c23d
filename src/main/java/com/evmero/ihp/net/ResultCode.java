/*
 * Negative codes mark failures detected locally by the request tasks, and 0 in a response's code
 * field means success.
 */
package com.evmero.ihp.net;

public interface ResultCode {
	int CODE_SUCCESS = 0;
	int CODE_NETWORK_EXCEPTION = -1;
	int CODE_NO_RESULT_CODE = -2;
	int CODE_INVALID_RESPONSE = -3;
	int CODE_INVALID_TOKEN = 101;
	int CODE_EXPIRED_TOKEN = 102;
	int CODE_NOT_LOGIN = 105;
	int CODE_ACCOUNT_DUPLICATED = 107;
	int CODE_REQUEST_TOO_FREQUENT = 106;
	int CODE_ACCOUNT_NOT_EXIST = 109;
	int CODE_PASSWORD_NOT_MATCH = 108;
}
