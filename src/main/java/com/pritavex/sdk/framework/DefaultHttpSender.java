package com.pritavex.sdk.framework;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Sends the SDK's HTTP requests over HttpURLConnection: a GET with headers, or a form POST whose
 * answer goes to the request's callback.
 */
class DefaultHttpSender implements HttpSender {

    @Override
    public HttpResponse sendRequest(URL url, Map<String, String> headers, Context context) {
        try {
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            return read(connection);
        } catch (Exception e) {
            SdkLogger.logThrowable("TUHttpSender", "Request failed: " + url, e);
            return null;
        }
    }

    @Override
    public void sendRequestAsync(final UploadRequest<HttpResponse> request, Context context) {
        SdkState.getWorkerExecutor().execute(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    StringBuilder form = new StringBuilder();
                    for (Map.Entry<String, String> parameter : request.getUploadParameters().entrySet()) {
                        if (form.length() > 0) {
                            form.append('&');
                        }
                        form.append(URLEncoder.encode(parameter.getKey(), "UTF-8")).append('=')
                                .append(URLEncoder.encode(parameter.getValue(), "UTF-8"));
                    }
                    connection = (HttpURLConnection) request.getUrl().openConnection();
                    connection.setDoOutput(true);
                    connection.setRequestMethod("POST");
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    OutputStream out = connection.getOutputStream();
                    try {
                        out.write(form.toString().getBytes("UTF-8"));
                    } finally {
                        out.close();
                    }
                    request.getCallback().onSuccess(read(connection));
                } catch (Exception e) {
                    if (connection != null) {
                        connection.disconnect();
                    }
                    request.getCallback().onError(e);
                }
            }
        });
    }

    private static HttpResponse read(HttpURLConnection connection) throws java.io.IOException {
        int code = connection.getResponseCode();
        InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try {
            if (in != null) {
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    body.write(buffer, 0, n);
                }
            }
        } finally {
            if (in != null) {
                in.close();
            }
            connection.disconnect();
        }
        return new ParcelableHttpResponse(code, connection.getHeaderFields(), body.toByteArray());
    }
}
