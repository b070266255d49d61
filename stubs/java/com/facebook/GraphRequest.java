package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Facebook login SDK's GraphRequest (a sign-in service): the me-request answers,
 * on the main thread, the fields asked for of the profile that the stand-in LoginButton signed in.
 */
public class GraphRequest {
    private final JSONObject profile;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private GraphRequest(JSONObject profile, GraphJSONObjectCallback callback) {
        this.profile = profile;
        this.callback = callback;
    }

    /** accessToken: the signed-in profile, as LoginResult gives it. */
    public static GraphRequest newMeRequest(JSONObject accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        final JSONObject answer = new JSONObject();
        String fields = parameters.getString("fields");
        try {
            // With no fields parameter the answer is empty. The Graph API gives id and name by
            // default.
            for (String field : fields == null ? new String[0] : fields.split(",")) {
                if (profile.has(field.trim())) {
                    answer.put(field.trim(), profile.get(field.trim()));
                }
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        new Handler(Looper.getMainLooper()).post(() -> callback.onCompleted(answer, new GraphResponse()));
    }
}
