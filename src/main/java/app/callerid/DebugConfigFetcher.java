/*
 * Downloads a JSON debug configuration and saves it, or uploads the locally built configuration to
 * the same endpoint. Each call creates its own Volley RequestQueue with a 1 MB disk cache, starts
 * it, and stops it in both the success and the error listener, so the queue lives only for its one
 * request. The caller's DebugCallback gets onStarted just before the request is queued and
 * onFinished after either outcome. A failed request also ends in onFinished, so the callback alone
 * can't tell success from failure.
 */
package app.callerid;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class DebugConfigFetcher {
    private static final String TAG = DebugConfigFetcher.class.getSimpleName();

    /**
     * Package-private and empty; both entry points are static, so no instance is needed.
     */
    DebugConfigFetcher() {
    }

    public static void fetchDebugConfig(final Context context, final DebugCallback debugCallback) {
        final RequestQueue requestQueue = new RequestQueue(
                new DiskBasedCache(context.getCacheDir(), 1024 * 1024), // 1MB cap
                new BasicNetwork(new HurlStack()));
        requestQueue.start();

        JsonObjectRequest getRequest = new JsonObjectRequest(Request.Method.GET, "https://debugconf.example/api/rootObject", null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        UiUtils.log(TAG, "Response: " + response.toString());

                        // The parsed list is untyped; the loop below calls prepare() only on
                        // entries that are DebugConfigItem and leaves any other entry as it is.
                        ArrayList debugConfigParsed = DebugConfigParser.parse(context, response.toString());

                        Iterator it = debugConfigParsed.iterator();
                        while (it.hasNext()) {
                            Object next = it.next();
                            if (next instanceof DebugConfigItem) {
                                ((DebugConfigItem) next).prepare();
                            }
                        }

                        Logger.debug(TAG, "Debug config parsed: " + debugConfigParsed.toString());

                        DebugConfigSaver debugConfigSaver = new DebugConfigSaver(context);
                        // The list is saved only after every item has been prepared, so the saver
                        // sees prepared items.
                        debugConfigSaver.save(null, debugConfigParsed, null);

                        // The queue is stopped before onFinished, so its threads are released even
                        // if the callback throws.
                        requestQueue.stop();
                        debugCallback.onFinished();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Logger.error(TAG, "error=" + error.toString());
                        requestQueue.stop();
                        debugCallback.onFinished();
                    }
                });

        // Volley delivers listener calls through the main thread's queue, so when this runs on the
        // main thread onStarted always comes before onFinished.
        debugCallback.onStarted();

        requestQueue.add(getRequest);
    }

    public static void uploadDebugConfig(final Context context, final DebugCallback debugCallback) {
        final RequestQueue requestQueue = new RequestQueue(
                new DiskBasedCache(context.getCacheDir(), 1024 * 1024), // 1MB cap
                new BasicNetwork(new HurlStack()));
        requestQueue.start();
        JSONObject obj = null;

        // If building the JSON throws, obj stays null and the POST below is still sent, with no
        // JSON body.
        try {
            obj = DebugConfigParser.buildConfigJson(context);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (obj != null) {
            UiUtils.log(TAG, "Obj to send: " + obj.toString());
        }

        // The response body is ignored; success only stops the queue and reports onFinished.
        JsonObjectRequest postRequest = new JsonObjectRequest(Request.Method.POST, "https://debugconf.example/api/rootObject", obj, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                requestQueue.stop();
                debugCallback.onFinished();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.error(TAG, "error=" + error.toString());
                requestQueue.stop();
                debugCallback.onFinished();
            }
        });

        debugCallback.onStarted();
        requestQueue.add(postRequest);
    }

    public interface DebugCallback {
        void onStarted();

        void onFinished();
    }
}
