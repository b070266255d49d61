package com.facebook;

import android.content.Intent;

/**
 * Stand-in for the Facebook login SDK's CallbackManager (a sign-in service). The stand-in's
 * LoginButton answers its callback itself, so no activity result is ever its own.
 */
public interface CallbackManager {

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            // Always false. The SDK's manager returns true for the login results it handles.
            return (requestCode, resultCode, data) -> false;
        }
    }
}
