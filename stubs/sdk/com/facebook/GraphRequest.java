// Stand-in for the Facebook SDK (not the real SDK): a Graph request answered from the account signed in with.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/** The app asks only for "/me"; every request is answered as that, without network. */
public class GraphRequest {

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    private final AccessToken accessToken;
    private final Bundle parameters;
    private final Callback callback;

    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
        this.accessToken = accessToken;
        this.parameters = parameters;
        this.callback = callback;
    }

    /** Answers on the main thread with those of the requested "fields" that the account has. */
    public void executeAsync() {
        Map<String, String> me = new HashMap<>();
        for (String field : parameters.getString("fields").split(",")) {
            if (accessToken.account.containsKey(field)) {
                me.put(field, accessToken.account.getString(field));
            }
        }
        final GraphResponse response = new GraphResponse(new JSONObject(me));
        new Handler(Looper.getMainLooper()).post(() -> callback.onCompleted(response));
    }
}
