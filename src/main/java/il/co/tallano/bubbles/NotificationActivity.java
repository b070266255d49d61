/*
 * Shows a pushed club message from the launching intent's extras and lets the user answer it.
 * onCreate builds a NotificationBean from the extras, sends a "received" acknowledgement as soon
 * as a message ID is read, then picks a layout by the bean's type. showDialog binds OK and Cancel
 * to send a TRUE or FALSE status through NotificationUpdateAsync, while showSimpleDialog's OK only
 * leaves the screen. goToLoginActivity hides both buttons, shows the comment label and restarts
 * the app's launch activity on a background thread after a delay.
 */
package il.co.tallano.bubbles;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import il.co.tallano.bubbles.Classes.CommonSharedPreference;
import il.co.tallano.bubbles.Models.NotificationBean;
import il.co.tallano.bubbles.webServices.NetworkCheck;
import il.co.tallano.bubbles.webServices.NotificationUpdateAsync;
import il.co.tallano.bubbles.webServices.PushMszReceivedAsync;

public class NotificationActivity extends AppCompatActivity {
    private TextView lblTitle;
    private TextView lblBody;
    private EditText txtReturnData;
    private Button btnOk;
    private Button btnCancel;
    private TextView lblComment;
    /**
     * Static, so it is shared by every instance; when true, goToLoginActivity also backs out of
     * and finishes this activity at once, before the delayed relaunch.
     */
    public static boolean isAppActive = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shiran);
        lblTitle = findViewById(R.id.lbl_title);
        lblBody = findViewById(R.id.lbl_body);
        txtReturnData = findViewById(R.id.txt_return_data);
        btnOk = findViewById(R.id.btn_ok);
        btnCancel = findViewById(R.id.btn_cancel);
        lblComment = findViewById(R.id.lbl_comment);

        // With no extras, no listeners are bound and the layout is shown as inflated.
        if (getIntent().getExtras() != null) {
            NotificationBean notificationBean = new NotificationBean();
            // Each key is matched on its own, so the order the Bundle returns keys in does not
            // change the bean. A key that matches none of the three names is ignored.
            for (String key : getIntent().getExtras().keySet()) {
                Object value = getIntent().getExtras().get(key);
                if (value != null) {
                    if (key.equalsIgnoreCase("messageResponseBehavior")) {
                        notificationBean.setType(value.toString());
                    }
                    if (key.equalsIgnoreCase("messageID")) {
                        notificationBean.setId(value.toString());
                        // The acknowledgement uses a separate bean so the "received" type does not
                        // overwrite the response type on the bean that is shown.
                        NotificationBean receivedBean = new NotificationBean();
                        receivedBean.setType("received");
                        receivedBean.setId(value.toString());
                        new PushMszReceivedAsync(receivedBean).execute();
                    }
                    if (key.equalsIgnoreCase("message")) {
                        notificationBean.setTitle(value.toString());
                    }
                }
            }

            // Only these three types, compared ignoring case, get answer buttons; any other type,
            // for example "INFO", falls to the simple dialog with a single OK.
            if (notificationBean.getType().equalsIgnoreCase("CONFIRMNEEDED")) {
                showDialog(notificationBean);
            } else if (notificationBean.getType().equalsIgnoreCase("DATANEEDED")) {
                showDialog(notificationBean);
            } else if (notificationBean.getType().equalsIgnoreCase("YESNONEEDED")) {
                showDialog(notificationBean);
            } else {
                showSimpleDialog(notificationBean);
            }
        }
    }

    private void showDialog(final NotificationBean bean) {
        if (bean.getType().equalsIgnoreCase("DATANEEDED")) {
            txtReturnData.setVisibility(View.VISIBLE);
        } else if (bean.getType().equalsIgnoreCase("YESNONEEDED")) {
            txtReturnData.setVisibility(View.GONE);
        } else if (bean.getType().equalsIgnoreCase("CONFIRMNEEDED")) {
            txtReturnData.setVisibility(View.GONE);
            // A confirmation has only OK, so its Cancel listener below is bound but cannot be
            // reached.
            btnCancel.setVisibility(View.GONE);
        }
        lblTitle.setText("הודעת מועדון");
        lblBody.setText(bean.getTitle());
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only DATANEEDED sends the typed text; the other two types send an empty data
                // string.
                if (bean.getType().equalsIgnoreCase("DATANEEDED")) {
                    bean.setData(txtReturnData.getText().toString());
                } else if (bean.getType().equalsIgnoreCase("YESNONEEDED")) {
                    bean.setData("");
                } else if (bean.getType().equalsIgnoreCase("CONFIRMNEEDED")) {
                    bean.setData("");
                }
                bean.setStatus("TRUE");
                // When the connectivity check fails, nothing is sent, the stored notification is
                // kept and the buttons stay visible, so the user can press again.
                if (NetworkCheck.connectivityCheck(NotificationActivity.this)) {

                    // The stored notification preference is cleared before the update task starts.
                    CommonSharedPreference.setNotificationPref(NotificationActivity.this, null);
                    new NotificationUpdateAsync(NotificationActivity.this, bean).execute();
                }
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bean.getType().equalsIgnoreCase("DATANEEDED")) {
                    bean.setData(txtReturnData.getText().toString());
                } else if (bean.getType().equalsIgnoreCase("YESNONEEDED")) {
                    bean.setData("");
                }
                // Cancel sends the same fields as OK but with status "FALSE".
                bean.setStatus("FALSE");
                if (NetworkCheck.connectivityCheck(NotificationActivity.this)) {

                    CommonSharedPreference.setNotificationPref(NotificationActivity.this, null);
                    new NotificationUpdateAsync(NotificationActivity.this, bean).execute();
                }
            }
        });
    }

    /**
     * The title label is not set here, so it keeps the text from the layout.
     */
    private void showSimpleDialog(final NotificationBean bean) {
        btnCancel.setVisibility(View.GONE);
        txtReturnData.setVisibility(View.GONE);
        lblBody.setText(bean.getTitle());
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToLoginActivity(0);
            }
        });
    }

    public void finishDialog() {
        // 3000 ms, so the app is relaunched about three seconds after this call.
        goToLoginActivity(3000);
    }

    private void goToLoginActivity(final long mili) {
        hideButton();
        if (isAppActive) {
            onBackPressed();
            finish();
        }
        // Relaunches the app's launcher activity after the given delay
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(mili);
                    // Runs on the worker thread after the sleep; an interrupted sleep skips the
                    // relaunch and the finish below.
                    Intent dialogIntent = getPackageManager()
                            .getLaunchIntentForPackage(getPackageName());
                    // SINGLE_TOP reuses the launch activity if it is already at the top of the
                    // task instead of stacking a new copy.
                    dialogIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(dialogIntent);
                    NotificationActivity.this.finish();

                }
                catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Removing both buttons blocks a second answer while the relaunch is pending; the comment
     * label takes their place.
     */
    private void hideButton() {
        btnCancel.setVisibility(View.GONE);
        btnOk.setVisibility(View.GONE);
        lblComment.setVisibility(View.VISIBLE);
    }
}
