/*
 * Robolectric tests of push handling: the messaging service that posts notifications and saves the
 * push token, the message screen, and the OK action broadcast. The message screen reports a
 * message as read with X13 and sends the member's answer with X14. Answers are checked as fields
 * recorded by the test server. Each message screen ends by relaunching the app through
 * FirstActivity, which awaitRelaunch watches for.
 */
package il.co.tallano.bubbles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.google.firebase.messaging.RemoteMessage;

import il.co.tallano.bubbles.Classes.ApiConstant;
import il.co.tallano.bubbles.Classes.CommonSharedPreference;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private Application app;
    private NotificationManager notifications;

    @Before
    public void setUp() {
        App.server();
        app = RuntimeEnvironment.getApplication();
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * A fresh service per call, created through Robolectric so its creation lifecycle has run.
     */
    private static MyFirebaseMessagingService service() {
        return Robolectric.setupService(MyFirebaseMessagingService.class);
    }

    /**
     * Builds the intent a notification would use to open the message screen, with the id, body
     * text and response behavior as extras.
     */
    private static Intent message(String id, String behavior) {
        return new Intent(RuntimeEnvironment.getApplication(), NotificationActivity.class)
                .putExtra("messageID", id).putExtra("message", "Wash " + id).putExtra("messageResponseBehavior", behavior);
    }

    /** Waits for the message screen to relaunch the app through its launcher. */
    private void awaitRelaunch() {
        App.await(() -> {
            // Each poll consumes one started intent, so intents started before the relaunch are
            // skipped over.
            Intent next = shadowOf(app).getNextStartedActivity();
            return next != null && FirstActivity.class.getName().equals(next.getComponent().getClassName());
        });
    }

    @Test
    public void pushMessagePostsANotificationThatOpensTheMessage() {
        Map<String, String> data = new HashMap<>();
        data.put("message", "Your car is ready");
        data.put("messageID", "501");
        data.put("messageResponseBehavior", "YESNONEEDED");
        // The same map is reused and only id and behavior change, so both notifications share one
        // body text.
        service().onMessageReceived(new RemoteMessage(data));
        data.put("messageID", "502");
        data.put("messageResponseBehavior", "NEWS");
        service().onMessageReceived(new RemoteMessage(data));

        assertEquals(2, shadowOf(notifications).getAllNotifications().size());
        Set<String> opened = new HashSet<>();
        for (Notification notification : shadowOf(notifications).getAllNotifications()) {
            assertEquals("12", notification.getChannelId());
            assertEquals("הודעת מועדון", notification.extras.getString(Notification.EXTRA_TITLE));
            assertEquals("Your car is ready", notification.extras.getString(Notification.EXTRA_TEXT));
            // The test takes the last intent saved in the content PendingIntent as the one that
            // opens the message.
            Intent[] opens = shadowOf(notification.contentIntent).getSavedIntents();
            Intent open = opens[opens.length - 1];
            assertEquals(NotificationActivity.class.getName(), open.getComponent().getClassName());
            // YESNONEEDED passes through unchanged, while NEWS arrives at the message screen as
            // Other.
            String behavior = open.getStringExtra("messageID").equals("501") ? "YESNONEEDED" : "Other";
            assertEquals(behavior, open.getStringExtra("messageResponseBehavior"));
            opened.add(open.getStringExtra("messageID"));
        }
        assertEquals(Set.of("501", "502"), opened);
    }

    @Test
    public void newTokenIsSavedAndSentAndResentOnPermissions() {
        service().onNewToken("push-new");
        assertEquals("push-new", CommonSharedPreference.getFireBaseTokenPref(app));
        // The new token goes out in the background as an ios_firebase request.
        App.awaitSent("ios_firebase", "FireBaseToken", "push-new");

        Activity reg = App.launch();
        // A granted storage result for this request code makes the registration screen send the
        // saved token again, so the server ends up with exactly two matching requests.
        reg.onRequestPermissionsResult(2909, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        App.await(() -> App.server().received("ios_firebase").stream()
                .filter(sent -> "push-new".equals(sent.get("FireBaseToken"))).count() == 2);
    }

    @Test
    public void messageScreenSendsTheAnswers() {
        Activity confirm = App.start(message("601", "CONFIRMNEEDED"));
        // Opening a message reports it with X13 before any answer is given.
        App.awaitSent("X13", "NotificationID", "601");
        assertEquals("Wash 601", App.text(confirm, R.id.lbl_body));
        // CONFIRMNEEDED shows only OK; YESNONEEDED adds cancel; DATANEEDED also shows the text
        // field whose contents go out as NotificationData.
        assertFalse(App.shown(confirm, R.id.btn_cancel));
        assertFalse(App.shown(confirm, R.id.txt_return_data));
        confirm.findViewById(R.id.btn_ok).performClick();
        App.awaitSent("X14", "NotificationID", "601");
        App.await(() -> App.shown(confirm, R.id.lbl_comment));
        awaitRelaunch();

        Activity yesNo = App.start(message("602", "YESNONEEDED"));
        assertFalse(App.shown(yesNo, R.id.txt_return_data));
        yesNo.findViewById(R.id.btn_cancel).performClick();
        App.awaitSent("X14", "NotificationID", "602");
        // Cancel sends the answer with NotificationKey FALSE; OK below sends TRUE.
        assertTrue(App.sent("X14", "NotificationKey", "FALSE"));
        awaitRelaunch();

        Activity data = App.start(message("603", "DATANEEDED"));
        assertTrue(App.shown(data, R.id.txt_return_data));
        App.type(data, R.id.txt_return_data, "at 10:00");
        data.findViewById(R.id.btn_ok).performClick();
        App.awaitSent("X14", "NotificationData", "at 10:00");
        assertTrue(App.sent("X14", "NotificationKey", "TRUE"));
        awaitRelaunch();
    }

    @Test
    public void plainMessageShowsWithOk() {
        Activity plain = App.start(message("604", "Other"));
        App.awaitSent("X13", "NotificationID", "604");
        assertFalse(App.shown(plain, R.id.btn_cancel));
        assertFalse(App.shown(plain, R.id.txt_return_data));
        plain.findViewById(R.id.btn_ok).performClick();
        awaitRelaunch();
        // A plain message is acknowledged with X13 only, and OK sends no X14 answer.
        assertFalse(App.sent("X14", "NotificationID", "604"));
    }

    @Test
    public void okActionCancelsTheNotificationAndConfirmsIt() {
        // Posted under id 0 so that the cancel done by the broadcast can be observed.
        notifications.notify(0, new Notification.Builder(app, "12").setSmallIcon(R.mipmap.ic_launcher).build());
        // The OK action carries the message id as a string extra; handling it cancels the posted
        // notification and reports the id with X13.
        app.sendBroadcast(new Intent(ApiConstant.OK_ACTION).putExtra("id", "701").putExtra("type", "received"));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(notifications).getNotification(0));
        App.awaitSent("X13", "NotificationID", "701");
    }
}
