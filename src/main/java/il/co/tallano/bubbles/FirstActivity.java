/*
 * Runs the app's main screen as a WebView that loads the login page with the stored token, or
 * sends the user to RegActivity when no login is saved. Page scripts reach native code through the
 * JSInterface bridge. Through it the page can log out, open Facebook or the dialer, start
 * CarNumberActivity, save the token and last branch, and show or hide a loading dialog. Two
 * loading indicators share state. The bottom progress bar is created in onCreate and removed by
 * the first page commit, finish or error, or after 20 seconds. The CustomProgressDialog is only
 * shown once that bar is gone. The car-number result reloads the page with branch fields saved
 * earlier by carNumber, and back presses are routed by the current URL.
 */
package il.co.tallano.bubbles;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

import dialog.CustomProgressDialog;

import il.co.tallano.bubbles.Classes.ApiConstant;
import il.co.tallano.bubbles.Classes.CommonSharedPreference;
import il.co.tallano.bubbles.Classes.MoreUtils;
import il.co.tallano.bubbles.Models.LoginModel;
import il.co.tallano.bubbles.webServices.LogoutAsync;
import il.co.tallano.bubbles.webServices.NetworkCheck;

public class FirstActivity extends AppCompatActivity implements
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    private static final GoogleApiClient client = null;

    private WebView webView;

    /**
     * Request code that onActivityResult uses to recognise results coming back from
     * CarNumberActivity.
     */
    private final int CAR_NUMBER_ACTIVITY_REQUEST_CODE = 987;
    /**
     * Filled by the page's carNumber call and encoded into the subscription URL when
     * CarNumberActivity returns.
     */
    private String lastBranchPosNumber, lastBranchName;
    /**
     * Static, unlike the two fields above, so it is held per process rather than per activity
     * instance.
     */
    static String lastBranchID;

    /**
     * Bottom progress bar for the first load; every dismissal also sets it to null, so a null
     * check tells later code (startDialog included) whether the bar is still active.
     */
    private ProgressDialog progressDialog;
    /**
     * Cleared only by callLogout; once it is false, the 20-second timeout in onCreate no longer
     * touches the progress bar.
     */
    private boolean logoutFlag = true;

    private Button btnNoInternet;

    /**
     * Per-page loading dialog, created by startDialog and cleared to null by every dismissal path.
     */
    private CustomProgressDialog dialog;
    /**
     * Counts startDialog calls so that a pending 8-second timeout only dismisses the dialog when
     * no newer start has happened since.
     */
    private static int dialogID = 0;

    @SuppressWarnings("deprecation")
    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Marks the app as in the foreground for NotificationActivity; onDestroy sets it back to
        // false.
        NotificationActivity.isAppActive = true;
        setContentView(R.layout.activity_first);

        btnNoInternet = findViewById(R.id.btn_no_internt);

        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);

        // Progress dialog
        if (progressDialog == null && logoutFlag) {
            // On a fresh instance the field is null and logoutFlag is true, so the bar is always
            // built here; indeterminate horizontal style with null title and number/percent
            // formats leaves only the moving bar.
            progressDialog = new ProgressDialog(FirstActivity.this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setIndeterminate(true);
            progressDialog.setTitle(null);
            progressDialog.setProgressNumberFormat(null);
            progressDialog.setProgressPercentFormat(null);
            progressDialog.setCancelable(false);
            Window window = progressDialog.getWindow();
            if (window != null) {
                window.setGravity(Gravity.BOTTOM); // to make the progress bar show on the bottom
                // Zero dim and a transparent background keep the page behind the bar fully
                // visible.
                window.setDimAmount(0);
                window.setBackgroundDrawable(
                        new ColorDrawable(android.graphics.Color.TRANSPARENT));
            }
            progressDialog.show();

            // Fallback: if no page callback has dismissed the bar within 20000 ms, this runnable
            // does and reveals the WebView; it does nothing once the bar is null or logout has
            // started.
            if (logoutFlag)
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (progressDialog != null && logoutFlag && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                            progressDialog = null;
                            webView.setVisibility(View.VISIBLE);
                        }
                    }
                }, 20000);
        }

        // Location permission is requested on API 23 and above with request code 1, the code
        // checked in onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    1);
        }

        //check if user is already logged in
        if (CommonSharedPreference.getLoginSharedPref(FirstActivity.this) == null) { //user is not logged in. So we switch him to reg screen
            // No stored login: finishAffinity closes this task's activities, RegActivity starts,
            // and the early return skips all WebView setup for this instance.
            Intent intent = new Intent(getApplication(), RegActivity.class);
            finishAffinity();
            startActivity(intent);
            progressDialog.dismiss();
            progressDialog = null;
            return;
        }

        webView = findViewById(R.id.webview);
        webView.setWebViewClient(new MyWebViewClient());
        // Kept invisible until a page commits or finishes, so during loading only the bottom bar
        // shows.
        webView.setVisibility(View.INVISIBLE);

        // Offline: the progress bar is dropped and the retry button shown, but only if the bar was
        // still showing at this point.
        if (!NetworkCheck.connectivityCheck(this)) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
                btnNoInternet.setVisibility(View.VISIBLE);
            }
        } else {
            webView.getSettings().setJavaScriptEnabled(true);
            // Clearing the cache and disabling the app cache makes each launch fetch the page from
            // the server.
            webView.clearCache(true);
            webView.getSettings().setAppCacheEnabled(false);

            JavaScriptInterface jsi = new JavaScriptInterface();
            // Page scripts reach the bridge as window.JSInterface; only methods marked
            // @JavascriptInterface are callable from them.
            webView.addJavascriptInterface(jsi, "JSInterface");

            LoginModel loginModel = CommonSharedPreference.getLoginSharedPref(FirstActivity.this);
            if (loginModel != null) {
                // The saved token is sent as a query parameter, e.g. token abc loads LOGIN_APP_API
                // + "?token=abc".
                String urlRequest = "?token=" + loginModel.getToken();
                webView.loadUrl(ApiConstant.LOGIN_APP_API + urlRequest);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        NotificationActivity.isAppActive = false;
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        // Dismisses the custom dialog so it does not outlive the activity window.
        endDialog();
        webView = null;
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[],
                                           @NonNull int[] grantResults) {
        switch (requestCode) {
            // Request code 1 matches the location request made in onCreate.
            case 1: {
                // If request is cancelled, the result arrays are empty.
                int index;
                if (grantResults.length > 0) {
                    index = grantResults[0];
                }
            }
        }
    }

    // JavaScript interface to call native functions from within the WebView
    @SuppressWarnings("unused")
    private class JavaScriptInterface {

        /**
         * With a connection, clears logoutFlag so the 20-second timer leaves the bar alone and
         * runs LogoutAsync; offline, it hides the page and shows the retry button instead.
         */
        @JavascriptInterface
        public void callLogout(String logoutUrl) {
            // bridge methods run on a background thread; the views and the task belong to the UI thread
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (NetworkCheck.connectivityCheck(FirstActivity.this)) {
                        logoutFlag = false;
                        new LogoutAsync(FirstActivity.this).execute();
                    } else {
                        webView.setVisibility(View.GONE);
                        btnNoInternet.setVisibility(View.VISIBLE);
                    }
                }
            });
        }

        @JavascriptInterface
        public void openFacebook(String facebookUrl) {
            Intent i;
            // if facebook application is installed
            if (isPackageExisted(FirstActivity.this)) {
                i = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/" + facebookUrl));
            } else {
                i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/" + facebookUrl));
            }
            startActivity(i);
        }

        @JavascriptInterface
        public void dials(String phoneNumberUrl) {
            // ACTION_DIAL only opens the dialer with the number filled in; the user still places
            // the call.
            Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", phoneNumberUrl, null));
            startActivity(callIntent);
        }

        @JavascriptInterface
        public void carNumber(String data) {

            Log.i("test1", "carNumber: ");

            // Each field is read with MoreUtils.getSubString between its opening and closing tag;
            // onActivityResult uses all three once CarNumberActivity returns.
            lastBranchID = MoreUtils.getSubString(data, "<BranchID>", "</BranchID>");

            lastBranchPosNumber = MoreUtils.getSubString(data, "<BranchPosNumber>", "</BranchPosNumber>");

            lastBranchName = MoreUtils.getSubString(data, "<BranchName>", "</BranchName>");

            Intent intent = new Intent(getApplication(), CarNumberActivity.class);
            startActivityForResult(intent, CAR_NUMBER_ACTIVITY_REQUEST_CODE);
        }

        /**
         * Replaces the token inside the saved login model; when no login is stored,
         * setLoginSharedPref is called with null.
         */
        @JavascriptInterface
        public void updateToken(String token) {
            if (token != null) {
                LoginModel loginModel = CommonSharedPreference.getLoginSharedPref(FirstActivity.this);
                if (loginModel != null)
                    loginModel.setToken(token);

                CommonSharedPreference.setLoginSharedPref(FirstActivity.this, loginModel);
            }
        }

        @JavascriptInterface
        public void saveLastBranch(String lastBranch) {
            // A null branch is ignored, so the previously saved value stays.
            if (lastBranch != null)
                CommonSharedPreference.setLastBranch(FirstActivity.this, lastBranch);
        }

        @JavascriptInterface
        public void loadLastBranch() {
            // The page gets the saved branch asynchronously through its loadLastBranchCallback
            // function, passed as a single-quoted JavaScript string, rather than as a return
            // value.
            webView.post(new Runnable() {
                @Override
                public void run() {
                    // execute the javascript in the context of the WebView UI thread
                    webView.loadUrl("javascript:loadLastBranchCallback('" + CommonSharedPreference.getLastBranch(FirstActivity.this) + "')");
                }
            });
        }

        @JavascriptInterface
        public void webLog(String msg) {
            Log.i("test1", "webLog: " + msg);
        }

        @JavascriptInterface
        public void jsStartDialog() {
            // Both dialog bridges hand off to the UI thread because startDialog and endDialog
            // touch dialog views.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    startDialog();
                }
            });
        }

        @JavascriptInterface
        public void jsEndDialog() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    endDialog();
                }
            });
        }
    }

    @SuppressWarnings("deprecation")
    private class MyWebViewClient extends WebViewClient {

        /**
         * Every navigation tries to show the custom dialog; startDialog skips it while the
         * first-load bottom bar still exists.
         */
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            startDialog();
        }

        /**
         * Called when the new page is first drawn: ends the bottom bar and reveals the WebView,
         * which can be earlier than onPageFinished.
         */
        @Override
        public void onPageCommitVisible(WebView view, String url) {
            super.onPageCommitVisible(view, url);
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
                webView.setVisibility(View.VISIBLE);
            }
        }

        @SuppressWarnings("deprecation")
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Both overloads route through handleWazeUri; true stops the WebView from loading the
            // URL itself, false lets it load normally.
            return (handleWazeUri(url, view));
        }

        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return (handleWazeUri( request.getUrl().toString(), view));
        }

        private boolean handleWazeUri(String url, WebView view) {
            Intent i;
            Log.i("test1", "handleWazeUri: ");
            if (url != null && url.startsWith("http://waze.to")){
                Uri uri = Uri.parse(url);
                Log.d("web_url", String.valueOf(uri));
                // Installed: the link goes to the Waze app; otherwise the Play Store listing
                // opens.
                if (isWazeInstalled()){
                    i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    view.getContext().startActivity(i);
                }else{
                    i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.waze"));
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    view.getContext().startActivity(i);
                }
                return true;
            }else{
                return false;
            }
        }

        @SuppressWarnings("deprecation")
        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            // Errors only dismiss the bottom bar; the WebView stays hidden until onPageFinished
            // reveals it.
            super.onReceivedError(view, errorCode, description, failingUrl);
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }

        @TargetApi(Build.VERSION_CODES.M)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest req, WebResourceError rerr) {
            // Redirect to deprecated method, so you can use it in all SDK versions
            onReceivedError(view, rerr.getErrorCode(), rerr.getDescription().toString(), req.getUrl().toString());
        }

        @Override
        public void onFormResubmission(WebView view, Message dontResend, Message resend) {
            // Always resends, so reloading or going back to a page produced by a POST repeats the
            // submission without asking the user.
            resend.sendToTarget();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Every finished page clears both loading indicators and shows the WebView; any
            // exception is printed so the super call below still runs.
            try {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                endDialog();
                webView.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
            }
            super.onPageFinished(view, url);
        }
    }

    /**
     * Retry button handler: restarts the activity with the same intent, repeating the login and
     * connectivity checks.
     */
    public void onClickNoInternet(View v) {
        finish();
        startActivity(getIntent());
    }

    private void startDialog() {
        // no support for older devices
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
            return;

        try {
            // Bumped on every call, even when nothing is shown: a start at 0 s sets the ID to 1, a
            // second at 5 s sees the dialog and only sets it to 2, so the first timer at 8 s
            // compares 1 with 2 and leaves the dialog open.
            dialogID++;
            // Shown only when no custom dialog exists and the bottom progress bar is gone.
            if (dialog == null && progressDialog == null) {
                dialog = new CustomProgressDialog(this);
                final int localDialogID = dialogID; // copy of the global static dialog ID
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (dialog != null && localDialogID == dialogID) {
                            dialog.dismissDialog();
                            dialog = null;
                        }
                    }
                }, 8000);
                // The timeout is scheduled before the dialog is shown; if showing throws, the
                // catch dismisses the dialog and clears it.
                dialog.showDialog();
            }
        } catch (Exception e) {
            if (dialog != null) {
                dialog.dismissDialog();
                dialog = null;
            }
        }
    }

    private void endDialog() {
        try {
            if (dialog != null) {
                dialog.dismissDialog();
                dialog = null;
            }
        } catch (Exception e) {
            if (dialog != null) {
                dialog.dismissDialog();
                dialog = null;
            }
        }
    }

    // check if waze is installed on device
    private boolean isWazeInstalled() {
        try {
            // getApplicationInfo throws NameNotFoundException when the package is absent, which
            // maps to false.
            getApplicationContext().getPackageManager().getApplicationInfo("com.waze", 0 );
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    // check if a specific application is installed on device; Facebook in our current case
    public static boolean isPackageExisted(final Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            return pm.getPackageInfo("com.facebook.katana", 0).versionCode != 1;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only successful results are handled, and request code 1000 is excluded before the
        // car-number code is checked.
        if (resultCode == Activity.RESULT_OK && requestCode != 1000) {
            if (requestCode == CAR_NUMBER_ACTIVITY_REQUEST_CODE) {
                String back_cancel = data.getStringExtra("back_cancel");
                // "true" loads the manager activities page; any other value builds the
                // subscription URL with each field Uri-encoded except hasSubscription, e.g. branch
                // ID 7 and car number "12 34" give branchID=7 and car_No=12%2034.
                if (back_cancel.equals("true")) // 1st screen
                    webView.loadUrl(ApiConstant.BASE_URL_SERVER + "CarWashManagerActivities?type=CarWash&id=S05&comid");
                else  // 2nd screen
                    webView.loadUrl(ApiConstant.IOS_SUBSCRIPTION_ACTIVITY_TAB + "?branchID=" + Uri.encode(lastBranchID) + "&branchName=" + Uri.encode(lastBranchName) +
                            "&car_No=" + Uri.encode(data.getStringExtra("Car_No")) + "&mobile_No=" + Uri.encode(data.getStringExtra("Mobile_No")) + "&branchPosNumber=" + Uri.encode(lastBranchPosNumber) +
                            "&driver_Name=" + Uri.encode(data.getStringExtra("Driver_Name")) + "&hasSubscription=" + data.getStringExtra("HasSubscription") + "&skipButton=true" +
                            "&userCodeToken=" + Uri.encode(data.getStringExtra("UserCodeToken")));
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // A visible hardware keyboard forces the window out of fullscreen; a hidden one sets
        // fullscreen again.
        if (newConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO) {
            // hard keyboard is visible
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        } else if (newConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_YES) {
            // hard keyboard is hidden
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    @Override
    public void onBackPressed() {
        // Order matters: the "login" check runs before the server check, so a server URL
        // containing "login" exits the process instead of calling the page.
        if (webView.getUrl() == null) { // no page loaded, such as offline
            finish();
        }
        else if (webView.getUrl().contains("login")) {
            finish();
            System.exit(0);
        }
        else if (webView.getUrl().contains(ApiConstant.BASE_URL_SERVER)) {
            // Server pages handle back themselves through their androidBackPressed function.
            webView.loadUrl("javascript:androidBackPressed()");
        }
        else if (webView.getUrl().contains("file:///android_asset/error.html"))
        {
            // The local error page restarts the activity, retrying the connection.
            finish();
            startActivity(getIntent());
        }
        else {
            webView.goBack();
        }
    }

    @Override
    public void onConnected(Bundle bundle) {

    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }
}
