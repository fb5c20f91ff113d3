/*
 * Queues one GET request while the object is built and reports to the listener. Success calls
 * onResult and failure onJsonFailure, each followed by onRequestDone.
 */
package network;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

/** Sends a Volley GET on construction and hands the body or the error to the listener. */
public class VolleyGetStringRequest {
    /**
     * One queue shared by all requests, created on first use from the application context so it
     * does not hold on to an activity.
     */
    private static RequestQueue queue;

    public VolleyGetStringRequest(Context context, OnAsyncTaskResult listener, String from, String url) {
        synchronized (VolleyGetStringRequest.class) {
            if (queue == null) {
                queue = Volley.newRequestQueue(context.getApplicationContext());
            }
        }
        queue.add(new StringRequest(Request.Method.GET, url, body -> {
            listener.onResult(body, from);
            listener.onRequestDone();
        }, error -> {
            // Code 0 stands for an error without an HTTP response, such as a timeout or no
            // connection.
            listener.onJsonFailure(error.networkResponse != null ? error.networkResponse.statusCode : 0, from,
                    String.valueOf(error.getMessage()));
            listener.onRequestDone();
        }));
    }
}
