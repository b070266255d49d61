/*
 * Shows an indeterminate horizontal progress bar that the user cannot cancel, pinned to the bottom
 * of the screen with a transparent background and no dimming, and hides it on request. showDialog
 * first calls dismissDialog, so a dialog still showing is closed before the field is pointed at a
 * new one built from the constructor's Context.
 */
package dialog;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.Window;

/**
 * this class is used to show progress dialog.
 *
 */
public class CustomProgressDialog {

    /**
     * Replaced on every showDialog call, once the one before is dismissed, and set back to null
     * after a dismiss.
     */
    private ProgressDialog progressDialog;
    private Context context;

    public CustomProgressDialog(Context context) {
        this.context = context;
    }

    public void showDialog() {
            dismissDialog();
            progressDialog = new ProgressDialog(context);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setIndeterminate(true);
            progressDialog.setTitle(null);
            progressDialog.setProgressNumberFormat(null);
            progressDialog.setProgressPercentFormat(null);
            // The back key and outside touches cannot close it, so dismissDialog is the way it
            // goes away.
            progressDialog.setCancelable(false);


        Window window = progressDialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            // A dim amount of 0 leaves the screen behind the bar at full brightness.
            window.setDimAmount(0);
            window.setBackgroundDrawable (new ColorDrawable(Color.TRANSPARENT));
        }
        progressDialog.show();
    }

    public void dismissDialog() {
        // A dialog that exists but is not showing is neither dismissed nor cleared here, so the
        // field keeps its reference.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
}
