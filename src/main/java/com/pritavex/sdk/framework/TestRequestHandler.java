package com.pritavex.sdk.framework;

import android.content.Context;

import java.net.URL;

/**
 * Interface for sending a request to a URL and getting the response.
 */
interface TestRequestHandler
{
	HttpResponse sendRequest(URL url);

	/**
	 * Takes the URL and its result receiver together in one UrlCallback.
	 */
	void execute(UrlCallback<HttpResponse> callback, Context context);
}
