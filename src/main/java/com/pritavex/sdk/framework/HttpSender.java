/*
 * Defines HTTP sending: a blocking call returning a response, or an asynchronous upload request.
 */
package com.pritavex.sdk.framework;

import android.content.Context;

import java.net.URL;
import java.util.Map;

interface HttpSender {
  HttpResponse sendRequest(URL url, Map<String, String> headers, Context context);
  void sendRequestAsync(UploadRequest<HttpResponse> request, Context context);
}
