package com.pritavex.sdk.framework;

import java.net.URL;

/**
 * Pairs a URL with the callback that receives its result.
 */
class UrlCallback<T>
{
	/**
	 * Both fields are fixed at construction. Neither is checked for null.
	 */
	private final URL url;
	private final ResultCallback<T> callback;

	protected UrlCallback(URL url, ResultCallback<T> callback)
	{
		this.url = url;
		this.callback = callback;
	}

	protected URL getUrl()
	{
		return url;
	}

	protected ResultCallback<T> getCallback()
	{
		return callback;
	}
}
