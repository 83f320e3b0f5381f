/*
 * Fetches a URL over HttpURLConnection and wraps its status, headers and body in a
 * ParcelableHttpResponse, or returns null when anything fails. sendRequest gives a blocking
 * result: from the main thread it runs fetch inside a DownloadTask and waits for it, and from any
 * other thread it calls fetch directly. execute is asynchronous: fetch runs on the inherited
 * executor, and the result goes to the callback, through a main-looper Handler when the caller was
 * on the main thread.
 */
package com.pritavex.sdk.framework;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

class DownloaderImpl extends RequestBase implements TestRequestHandler {
    private static final String logTag = "TUDownloaderImpl";

    @Override
    public HttpResponse sendRequest(URL url) {
        // On the main thread the download runs in an AsyncTask
        if (UtilityFunctions.isMainThread()) {
            return downloadWithTask(url);
        } else {
            return fetch(url);
        }
    }

    @Override
    public void execute(final UrlCallback<HttpResponse> urlCallback,
                        Context context) {

        // The thread is checked before the work is handed off, because inside run() the check
        // would test the worker thread rather than the caller.
        final boolean isMainThread = UtilityFunctions.isMainThread();
        executor.execute(new Runnable() {

            public void run() {
                HttpResponse httpResponse = fetch(urlCallback.getUrl());

                // If the caller was on the main thread, deliver the result there
                if (isMainThread) {
                    // The response is placed in a Bundle under "RESULT" and posted to the main
                    // looper, where a ResultHandler built from the caller's callback receives it.
                    // A null response goes into the Bundle unchanged.
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("RESULT", httpResponse);
                    Message msg = new Message();
                    msg.setData(bundle);
                    ResultHandler<HttpResponse> handler = new ResultHandler<HttpResponse>(
                            urlCallback.getCallback());
                    Handler threadHandler = new Handler(Looper.getMainLooper(),
                            handler);
                    threadHandler.sendMessage(msg);
                } else {
                    // Off the main thread, the callback runs on the executor's worker thread, and
                    // a null response becomes onError with createRequestError().
                    if (httpResponse != null) {
                        urlCallback.getCallback().onSuccess(httpResponse);
                    } else {
                        urlCallback.getCallback().onError(createRequestError());
                    }
                }
            }

        });
    }

    private HttpResponse downloadWithTask(URL url) {
        DownloadTask getHttpRequestTask = new DownloadTask(url);
        // get() blocks the calling thread until doInBackground returns. Both catch paths log the
        // exception and leave result as null.
        getHttpRequestTask.execute();
        HttpResponse result = null;
        try {
            result = getHttpRequestTask.get();
        } catch (InterruptedException | ExecutionException e1) {
            Logger.log(LogLevel.WARNING.minCode, logTag, e1.getMessage(), e1);
        } catch (Exception e) {
            Logger.log(LogLevel.WARNING.minCode, logTag, e.getMessage(), e);
        }

        // Return result
        return result;
    }
    
    private HttpResponse fetch(URL urlString) {
        
        // Escape early if url is null
        if (urlString == null) {
            return null;
        }

        HttpURLConnection urlConnection = null;
        try {

          // Open connection
            URLConnection checkUrlConnection = urlString.openConnection();
            // Non-HTTP schemes such as file: URLs give a URLConnection that is not an
            // HttpURLConnection, so null is returned before any request is made.
            if (checkUrlConnection instanceof HttpURLConnection) {
                urlConnection = (HttpURLConnection) checkUrlConnection;
            } else {
                return null;
            }

            // Get information back from connection
            int responseCode = urlConnection.getResponseCode();
            Map<String, List<String>> headerFields = urlConnection.getHeaderFields();
            int contentLength = urlConnection.getContentLength();

            // If we get a 400 or 500 error from the response code use the error stream
            // instead of the get input stream
            InputStream is;
            // A status of 404 becomes "404", which starts with "4", so the body is read from the
            // error stream, because getInputStream throws for such codes.
            if (isErrorStatus(responseCode)) {
                is = urlConnection.getErrorStream();
            } else {
                is = urlConnection.getInputStream();
            }

            // Save to a byte array
            byte[] content = HexEncoder.readStream(is, contentLength);
            // The stream is closed before the response is built, and the finally block still
            // disconnects after this return and after the catch path.
            is.close();

            // Create response to pass back
            return new ParcelableHttpResponse(responseCode, headerFields, content);
            
        } catch (Exception ex) {
            // Any exception is logged at debug level and falls through to the null return below.
            Logger.log(LogLevel.DEBUG.maxCode, logTag, "Exception: " + ex.getMessage(), ex);
        } finally {

            // Clean up
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return null;
    }

    private boolean isErrorStatus(int status) {
        String statusStr = String.valueOf(status);
        return statusStr.startsWith("4") || statusStr.startsWith("5");
    }

    /**
     * Runs fetch on the AsyncTask background thread for downloadWithTask, and the result comes
     * back to that method through get().
     */
    class DownloadTask extends AsyncTask<Void, Void, HttpResponse> {
        URL url;

        DownloadTask(URL url) {
            this.url = url;
        }

        @Override
        protected HttpResponse doInBackground(Void... nothing) {
            return fetch(url);
        }
    }

}
