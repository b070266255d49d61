package com.facebook.login;

import org.json.JSONObject;

/** Stand-in for the Facebook login SDK's LoginResult (a sign-in service): the signed-in profile stands as its access token. */
public class LoginResult {
    private final JSONObject profile;

    public LoginResult(JSONObject profile) {
        this.profile = profile;
    }

    public JSONObject getAccessToken() {
        // Gives the profile JSON. The SDK gives an AccessToken.
        return profile;
    }
}
