package il.co.tallano.bubbles;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start, as the README gives it: the server stand-in on 127.0.0.1, the launcher activity
 * through the launcher intent under Robolectric, and what that first screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        App.server();
        Activity screen = App.launch();
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        print(screen.getWindow().getDecorView());
    }

    private static void print(View view) {
        if (!view.isShown()) {
            return;
        }
        // WebView is itself a ViewGroup, so it is tested first and its children are never walked.
        // The shadow gives null when nothing was loaded.
        if (view instanceof WebView) {
            System.out.println("  WebView: " + shadowOf((WebView) view).getLastLoadedUrl());
        } else if (view instanceof TextView) {
            TextView text = (TextView) view;
            // Empty text prints the hint in parentheses, or "(null)" when there is no hint.
            // Compound buttons skip this and print their box and text.
            String shown = text.getText().length() > 0 ? text.getText().toString() : "(" + text.getHint() + ")";
            if (view instanceof CompoundButton) {
                shown = (((CompoundButton) view).isChecked() ? "[x] " : "[ ] ") + text.getText();
            }
            System.out.println("  " + view.getClass().getSimpleName() + ": " + shown);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
