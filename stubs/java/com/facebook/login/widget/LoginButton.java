package com.facebook.login.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.login.LoginResult;

import java.util.List;

import org.json.JSONObject;

/**
 * Stand-in for the Facebook login SDK's LoginButton (a sign-in service). No Facebook account is
 * reached: a click signs in the profile (JSON: id, name, email, gender) that a test or run handed
 * to signInNext beforehand, once; with none, the callback's onCancel runs.
 */
public class LoginButton extends Button {
    private static JSONObject nextProfile;

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static void signInNext(JSONObject profile) {
        nextProfile = profile;
    }

    /**
     * The permissions are ignored. The SDK's button asks for them at sign-in.
     */
    public void setReadPermissions(List<String> permissions) {
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        setOnClickListener(v -> {
            JSONObject profile = nextProfile;
            nextProfile = null;
            if (profile == null) {
                callback.onCancel();
            } else {
                callback.onSuccess(new LoginResult(profile));
            }
        });
    }
}
