/*
 * Handles errors for requests that need a logged-in user. The three token or login error codes log
 * the stored user out and then call onLoginRequired, while any other code goes to IhpRequestTask's
 * handling.
 */
package com.evmero.ihp.net;

import com.evmero.ihp.IhpApp;

public abstract class AuthedRequestTask extends IhpRequestTask {

	protected void handleErrorCode(int code, String message) {
		switch (code) {
		case CODE_INVALID_TOKEN:
		case CODE_EXPIRED_TOKEN:
		case CODE_NOT_LOGIN: {
			// Logs out before the callback, so onLoginRequired already sees a logged-out user.
			IhpApp.getInstance().getDataManager().getUserDataManager()
					.getUserData().logout();
			onLoginRequired();
			break;
		}
		default: {
			super.handleErrorCode(code, message);
			break;
		}
		}

	}

	protected abstract void onLoginRequired();
}
