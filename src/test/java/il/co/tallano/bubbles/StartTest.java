package il.co.tallano.bubbles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import il.co.tallano.bubbles.Classes.ApiConstant;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() {
        App.server();
    }

    @Test
    public void newMemberIsSentToRegistration() {
        assertTrue(App.launch() instanceof RegActivity);
        // The screen that sent the member on is destroyed; its 20-second wait then passes by.
        Robolectric.buildActivity(FirstActivity.class).setup().destroy();
        // Advancing the main looper's clock runs every task posted with a delay of up to 20
        // seconds; the test fails only if one of them throws.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
    }

    @Test
    public void memberSeesThePortalWithTheToken() {
        App.loggedIn("0501000001", "1234", "tok-start");
        Activity screen = App.launch();
        assertTrue(screen instanceof FirstActivity);
        assertEquals(ApiConstant.LOGIN_APP_API + "?token=tok-start", App.loaded(screen));
    }

    @Test
    public void offlineShowsTheButtonThatRestarts() {
        App.loggedIn("0501000001", "1234", "tok-start");
        App.offline();
        Activity screen = App.launch();
        assertTrue(App.shown(screen, R.id.btn_no_internt));
        assertNull(App.loaded(screen));

        screen.findViewById(R.id.btn_no_internt).performClick();
        assertTrue(screen.isFinishing());
        // The click finishes this screen and starts a new FirstActivity. The shadow application
        // gives the next queued start intent and removes it from the queue.
        Intent restart = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(FirstActivity.class.getName(), restart.getComponent().getClassName());

        // Back, with no page loaded.
        screen.onBackPressed();
    }
}
