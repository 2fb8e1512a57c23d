/*
 * Parses an HTTP response body as JSON into an ApiResult and reports problems as toasts. The
 * framework's onSuccess deserializes with Gson into mTypeOf, defaulting to ApiResult<Object>. It
 * passes the result to isResultException and calls the subclass's onSuccess(ApiResult) only when
 * that returns false. A JSON syntax error or a null result goes to onFailure, which shows the
 * network-lost toast for net or server exceptions and the unknown-error toast otherwise.
 */
package com.evmero.ihp.libs.http;

import android.content.Context;
import android.widget.Toast;

import com.evmero.ihp.R;
import com.evmero.ihp.libs.http.http.data.HttpStatus;
import com.evmero.ihp.libs.http.http.data.NameValuePair;
import com.evmero.ihp.libs.http.http.exception.HttpClientException;
import com.evmero.ihp.libs.http.http.exception.HttpClientException.ClientException;
import com.evmero.ihp.libs.http.http.exception.HttpException;
import com.evmero.ihp.libs.http.http.exception.HttpNetException;
import com.evmero.ihp.libs.http.http.exception.HttpServerException;
import com.evmero.ihp.libs.http.http.response.Response;
import com.evmero.ihp.libs.http.http.response.handler.HttpResponseHandler;
import com.evmero.ihp.libs.utils.GsonUtil;
import com.evmero.ihp.libs.utils.StringUtil;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public abstract class ApiResultHandler<T> extends HttpResponseHandler {
  private static final String TAG = ApiResultHandler.class.getSimpleName();
  protected abstract void onSuccess(ApiResult<T> result);
  private Context mContext;
  private Type mTypeOf;

  public ApiResultHandler(Context context) {
    mContext = context;
  }

  protected ApiResultHandler(Context context, Type typeOf) {
    mContext = context;
    mTypeOf = typeOf;
  }

  @SuppressWarnings("unchecked")
  @Override
  protected void onSuccess(Response res, HttpStatus httpStatus, NameValuePair[] headers) {
    // With the one-argument constructor the target is ApiResult<Object>. The cast to ApiResult<T>
    // is not checked at runtime, so a T other than Object can fail later, where the data is used.
    if (null == mTypeOf) {
      mTypeOf = new TypeToken<ApiResult<Object>>() {
      }.getType();
    }
    Gson gson = GsonUtil.createGson();
    ApiResult<T> result = null;
    try {
      result = (ApiResult<T>) gson.fromJson(res.getString(), mTypeOf);
      // When isResultException returns true it has already handled the response, and the subclass
      // callback is skipped.
      if (!isResultException(res, result)) {
        onSuccess(result);
      }
    } catch (JsonSyntaxException e) {
      onFailure(res, new HttpClientException(ClientException.OtherException));
    }

  }

  @Override
  protected void onFailure(Response res, HttpException exception) {
    if (exception instanceof HttpNetException ||
        (exception instanceof HttpServerException)) {
      Toast.makeText(mContext, R.string.public_msg_network_lost, Toast.LENGTH_LONG).show();
    } else {
      Toast.makeText(mContext, R.string.public_msg_unknown_error, Toast.LENGTH_LONG).show();
    }
  }

  /**
   * Falls back to the generic unknown-error message when StringUtil reports the text empty.
   */
  protected void showException(String exception) {
    if (StringUtil.isEmptyString(exception)) {
      Toast.makeText(mContext, R.string.public_msg_unknown_error, Toast.LENGTH_LONG).show();
    } else {
      Toast.makeText(mContext, exception, Toast.LENGTH_LONG).show();
    }
  }

  protected boolean isResultException(Response res, ApiResult result) {
    // Gson returns null for an empty body, so that case is reported as a client error instead of
    // reaching onSuccess.
    if (result == null) {
      onFailure(res, new HttpClientException(ClientException.OtherException));
      return true;
    }
    return false;
  }

}
