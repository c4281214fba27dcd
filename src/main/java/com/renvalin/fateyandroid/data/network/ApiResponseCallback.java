/*
 * Reports a call's outcome: parsed result, thrown failure, or server error code and message.
 */
package com.renvalin.fateyandroid.data.network;

public interface ApiResponseCallback<T> {
  void onSuccess(T response);
  void onError(Throwable e);
  void onErrorFromServer(int errCode, String message);
}
