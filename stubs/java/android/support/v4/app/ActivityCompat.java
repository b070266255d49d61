package android.support.v4.app;

import android.app.Activity;

/** Stand-in for the Android support library's ActivityCompat: asks the framework for the permissions. */
public class ActivityCompat {

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        // This calls the framework directly, which needs API 23. The library also handles older
        // versions.
        activity.requestPermissions(permissions, requestCode);
    }
}
