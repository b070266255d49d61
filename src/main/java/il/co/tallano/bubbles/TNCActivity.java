/*
 * Shows the terms page, ApiConstant.TNC, in a WebView with JavaScript enabled, and keeps every
 * link inside that WebView. One progress dialog is shown from page start until the page finishes,
 * fails, or the user presses back. A main-frame load failure switches once to
 * ApiConstant.SEND_TO_API.
 */
package il.co.tallano.bubbles;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import il.co.tallano.bubbles.Classes.ApiConstant;

public class TNCActivity extends AppCompatActivity {
    private WebView webView;
    /**
     * Null means no dialog is showing. Every dismiss resets it to null so the next page start
     * creates a new one.
     */
    private ProgressDialog progressDialog;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tnc);

        webView = findViewById(R.id.webview);
        webView.setWebViewClient(new MyWebViewClient());
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);

        webView.loadUrl(ApiConstant.TNC);
    }

    @Override
    public void onBackPressed() {
        // Dismissing here keeps the dialog from outliving the activity when the user leaves
        // mid-load.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        super.onBackPressed();
    }


    private class MyWebViewClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Redirects and repeated starts reuse the dialog already showing rather than stacking
            // new ones.
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(TNCActivity.this);
                progressDialog.setMessage(getResources().getString(R.string.loading));
                progressDialog.show();
            }
        }

        @SuppressWarnings("deprecation")
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Both overloads load the URL into this same view and return true, so links never open
            // outside the app; the first covers versions before N.
            view.loadUrl(url);
            return true;
        }

        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            view.loadUrl(String.valueOf(request.getUrl()));
            return true;
        }


        @Override
        public void onReceivedError(WebView view, int errorCode, String description,
                                    String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            onRecivedError(failingUrl);
        }

        @TargetApi(Build.VERSION_CODES.M)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest req, WebResourceError rerr) {
            // hands the page's own (main frame) errors on to the method above; an image or other
            // part of the page that fails keeps the page
            super.onReceivedError(view, req, rerr);
        }

        private void onRecivedError(String failingUrl) {
            // The dialog is closed first so a failed page does not leave the spinner up.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            // the company list is the fallback; when it fails too, it is not loaded again
            if (!ApiConstant.SEND_TO_API.equals(failingUrl)) {
                webView.clearHistory();
                webView.loadUrl(ApiConstant.SEND_TO_API);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Errors from dismissing the dialog are caught so the call to super below still runs.
            try {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            super.onPageFinished(view, url);
        }
    }
}
