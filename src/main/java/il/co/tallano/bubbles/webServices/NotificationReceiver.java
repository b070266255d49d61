/*
 * Handles the OK action from a notification. It removes notification 0 and reports receipt of the
 * message, with the intent's id and type extras, through PushMszReceivedAsync. Other actions are
 * ignored.
 */
package il.co.tallano.bubbles.webServices;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import il.co.tallano.bubbles.Classes.ApiConstant;
import il.co.tallano.bubbles.Models.NotificationBean;

public class NotificationReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        NotificationBean bean = new NotificationBean();

        bean.setId(intent.getStringExtra("id"));
        bean.setType(intent.getStringExtra("type"));

        NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (action.equals(ApiConstant.OK_ACTION)){
            // Notification ID 0 is cancelled whatever id extra the intent carries.
            notificationManager.cancel(0);
            new PushMszReceivedAsync(bean).execute();
        }
    }
}
