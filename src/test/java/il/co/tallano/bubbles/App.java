package il.co.tallano.bubbles;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import clubserver.ClubServer;

import il.co.tallano.bubbles.Classes.CommonSharedPreference;
import il.co.tallano.bubbles.Models.LoginModel;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Runs the app as Android would: the server stand-in, the launcher, the screens it hands on to. */
public class App {
    /**
     * Made once, on the first call, and then kept for every later test in the same class loader.
     */
    private static ClubServer server;

    /** The server stand-in on 127.0.0.1, with the app's settings pointed at it. */
    public static synchronized ClubServer server() {
        if (server == null) {
            try {
                server = new ClubServer();
            } catch (IOException e) {
                // Rethrown unchecked so callers need no throws clause.
                throw new UncheckedIOException(e);
            }
            // Only done when the server is first made; later calls return it as it is.
            server.pointAppHere();
        }
        return server;
    }

    /** Starts the manifest's launcher activity through the launcher intent. */
    public static Activity launch() {
        Application app = RuntimeEnvironment.getApplication();
        return start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    /** Starts the activity that the intent names, and follows the screens it hands on to as it finishes. */
    @SuppressWarnings("unchecked")
    public static Activity start(Intent intent) {
        try {
            // The intent must name a component whose class is on the test classpath; otherwise the
            // test fails with an AssertionError.
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            // setup() runs the activity through create, start and resume before any screens it
            // hands on to are followed.
            return follow(Robolectric.buildActivity(type, intent).setup().get());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Follows only a finishing activity, and only while another start is queued. An activity that
     * starts a screen but stays open is returned as it is.
     */
    public static Activity follow(Activity activity) {
        Intent next;
        // getNextStartedActivity removes the intent it returns, so each queued start is followed
        // once.
        while (activity.isFinishing() && (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            activity = start(next);
        }
        return activity;
    }

    /** Follows the screens that the app hands on to until one of this type shows. */
    public static Activity awaitScreen(Activity activity, Class<? extends Activity> type) {
        Activity[] screen = {activity};
        // The array lets the lambda replace the current screen on each round of the wait.
        await(() -> type.isInstance(screen[0] = follow(screen[0])));
        return screen[0];
    }

    /** Runs the main thread's work until the app's background work makes the condition true. */
    public static void await(BooleanSupplier condition) {
        // The limit is 20 seconds of wall-clock time, not time on the paused main looper.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting");
            }
            // Background threads post their results to the main looper; idling runs them so the
            // condition can change. The sleep gives those threads time to run.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Saves the login that a member who has logged in has: phone, code and the portal's token. */
    public static void loggedIn(String phone, String code, String token) {
        LoginModel login = new LoginModel();
        login.setUser_code(phone);
        login.setPassword(code);
        login.setToken(token);
        CommonSharedPreference.setLoginSharedPref(RuntimeEnvironment.getApplication(), login);
    }

    public static void offline() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Removes every network, so for the rest of this test the app sees no connection.
        shadowOf(cm).clearAllNetworks();
    }

    public static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static String error(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getError().toString();
    }

    /** Clicks the first button inside the view with this id. */
    public static void clickIn(Activity activity, int id) {
        // Only direct children are searched; a button nested deeper is not found.
        ViewGroup group = activity.findViewById(id);
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i) instanceof Button) {
                group.getChildAt(i).performClick();
                return;
            }
        }
        fail("no button");
    }

    /** The last URL the screen's WebView was asked to load. */
    public static String loaded(Activity activity) {
        return shadowOf((WebView) activity.findViewById(R.id.webview)).getLastLoadedUrl();
    }

    /** Calls the portal page's JSInterface as the page's script would: on the WebView's bridge thread, which has a looper. */
    public static void js(Activity activity, String method, String... args) {
        Object bridge = shadowOf((WebView) activity.findViewById(R.id.webview)).getJavascriptInterface("JSInterface");
        // The first public method with this name is called, and overloads are not told apart.
        for (Method m : bridge.getClass().getMethods()) {
            if (m.getName().equals(method)) {
                Throwable[] failure = {null};
                Thread thread = new Thread(() -> {
                    // Gives this thread a looper, so a Handler made inside the interface method
                    // does not throw.
                    Looper.prepare();
                    try {
                        m.setAccessible(true);
                        // The arguments must match the method's parameters; a wrong count or type
                        // is caught and rethrown as an AssertionError.
                        m.invoke(bridge, (Object[]) args);
                    } catch (Throwable e) {
                        failure[0] = e;
                    }
                }, "JavaBridge");
                thread.start();
                try {
                    // Joining makes the call synchronous; the main looper is then idled so the
                    // work the method posted runs before the test goes on.
                    thread.join();
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
                if (failure[0] != null) {
                    throw new AssertionError(failure[0]);
                }
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        fail("no " + method);
    }

    /** Whether the server stand-in was sent a request of this kind whose field had this value. */
    public static boolean sent(String kind, String field, String value) {
        for (Map<String, String> fields : server().received(kind)) {
            // The call is on value, so a request without the field simply does not match.
            if (value.equals(fields.get(field))) {
                return true;
            }
        }
        return false;
    }

    public static void awaitSent(String kind, String field, String value) {
        await(() -> sent(kind, field, value));
    }

    public static boolean shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }
}
