/*
 * Handles Firebase Cloud Messaging events for the app. A new registration token is saved and
 * posted to the server, and each data message becomes a notification that opens
 * NotificationActivity. onMessageReceived turns the payload into JSON and keeps the response
 * behavior only when it is one of three accepted values, otherwise "Other". It then passes the
 * message, its ID and that behavior to sendNotification, which is public static so other code can
 * post the same notification. Each message takes a new notyID from the current time, used both as
 * notification ID and PendingIntent request code. A missing key or JSON error is caught and
 * logged, and no notification is shown.
 */
package il.co.tallano.bubbles;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import il.co.tallano.bubbles.Classes.CommonSharedPreference;
import il.co.tallano.bubbles.Models.RegistrationModel;
import il.co.tallano.bubbles.webServices.FireBaseServiceAsync;

import java.util.Map;

import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Used for the API 26+ channel and the builder; creating a channel again with the same ID
     * leaves its existing settings unchanged.
     */
    private static final String CHANNEL_ID = "12";
    private static final String CHANNEL_NAME = "Noty";

    /**
     * Static and overwritten by every incoming message; sendNotification reads whatever value was
     * set last.
     */
    private static int notyID = 0;

    public MyFirebaseMessagingService() {
    }

    @Override
    public void onNewToken(String s) {
        // The new token is saved here and, again, inside sendRegistrationToServer before it is
        // posted.
        super.onNewToken(s);
        CommonSharedPreference.setFireBaseTokenPref(MyFirebaseMessagingService.this, s);
        sendRegistrationToServer(s);
    }

    /**
     * Resets the Android-ID preference to "cancel", saves the token, and posts a RegistrationModel
     * with its Firebase token set via FireBaseServiceAsync.
     */
    private void sendRegistrationToServer(String token) {
        CommonSharedPreference.setAndroidIdPref(this, "cancel");
        CommonSharedPreference.setFireBaseTokenPref(this, token);
        RegistrationModel registrationModel = new RegistrationModel();
        registrationModel.setFirebasetoken(token);
        new FireBaseServiceAsync(registrationModel).execute();
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.e("JSON_OBJECT1", remoteMessage.toString());

        // unique id used for the notification
        notyID = (int) System.currentTimeMillis();

        // The int cast above keeps the low 32 bits of the millisecond time, so the ID may be
        // negative; messages in different milliseconds get different IDs until the value wraps.
        try {
            Map<String, String> data = remoteMessage.getData();

            Log.e("JSON_OBJECT2", data.toString());
            // getString throws when "message" or "messageID" is missing, which lands in the catch
            // below with nothing posted.
            JSONObject json = new JSONObject(data);

            Log.e("JSON_OBJECT3", json.toString());

            if (json.has("messageResponseBehavior")) {
                String messageResponseBehavior = json.getString("messageResponseBehavior");
                // Matching ignores case but the value is passed on as received, e.g.
                // "confirmneeded" stays lowercase, while "INFO" becomes "Other".
                if (messageResponseBehavior.equalsIgnoreCase("DATANEEDED")
                        || messageResponseBehavior.equalsIgnoreCase("CONFIRMNEEDED")
                        || messageResponseBehavior.equalsIgnoreCase("YESNONEEDED"))
                    sendNotification(this, "הודעת מועדון", json.getString("message"), "comment", json.getString("messageID"), messageResponseBehavior);
                else
                    sendNotification(this, "הודעת מועדון", json.getString("message"), "comment", json.getString("messageID"), "Other");
            } else {
                sendNotification(this, "הודעת מועדון", json.getString("message"), "comment", json.getString("messageID"), "Other");
            }

            Log.e("JSON_OBJECT", json.toString());

        } catch (Exception e) {
            Log.e("exception", e.toString());
        }
    }

    /**
     * Builds an intent carrying the behavior, message ID and text to NotificationActivity and
     * posts a high-priority notification with the default sound; nothing is posted when no
     * NotificationManager is available.
     */
    public static void sendNotification(Context context, String title, String message, String messageType, String messageID, String messageResponseBehavior) {
        Intent resultIntent = new Intent(context.getApplicationContext(), NotificationActivity.class);
        resultIntent.putExtra("messageResponseBehavior", messageResponseBehavior);
        resultIntent.putExtra("messageID", messageID);
        resultIntent.putExtra("message", message);
        // CLEAR_TOP makes an existing NotificationActivity instance and the activities above it
        // give way to this launch rather than stacking a new copy on top.
        resultIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);

        if (notificationManager == null)
            return;

        // Create the channel object with described importance -- API Level 26
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // IMPORTANCE_HIGH governs API 26+ through the channel, while the builder's
            // PRIORITY_MAX governs older versions.
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel mChannel = new NotificationChannel(
                    CHANNEL_ID, CHANNEL_NAME, importance);
            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            notificationManager.createNotificationChannel(mChannel);
        }

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(title)
                .setSound(defaultSoundUri)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setContentText(message);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addNextIntent(resultIntent);
        // Distinct request codes keep each notification's extras separate; with a repeated code,
        // FLAG_UPDATE_CURRENT would overwrite the extras of the earlier pending intent.
        PendingIntent resultPendingIntent =
                stackBuilder.getPendingIntent(notyID, PendingIntent.FLAG_UPDATE_CURRENT); // one per notification
        mBuilder.setContentIntent(resultPendingIntent);

        // Gets an instance of the NotificationManager service
        NotificationManagerCompat mNotifyMgr =
                NotificationManagerCompat.from(context);
        // Builds the notification and issues it.
        mNotifyMgr.notify(notyID, mBuilder.build());
    }
}
