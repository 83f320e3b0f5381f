package com.pritavex.sdk.framework;

/**
 * Callback interface receiving either a result or an exception.
 */
interface ResultCallback<T>
{
	/**
	 * Receives the value when the operation completes. Failures go to onError instead.
	 */
	void onSuccess(T result);
	void onError(Exception e);
}
