/*
 * Robolectric tests of the portal screen that the launcher reaches for a logged-in member. Each
 * test drives the WebView's JSInterface bridge through App.js, or its WebViewClient directly. It
 * then checks what follows: saved preferences, started intents, dialogs, the last URL loaded and
 * requests recorded by the test server.
 */
package il.co.tallano.bubbles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import il.co.tallano.bubbles.Classes.ApiConstant;
import il.co.tallano.bubbles.Classes.CommonSharedPreference;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PortalTest {
    private Activity portal;
    private WebView page;

    @Before
    public void setUp() {
        App.server();
        App.loggedIn("0503000001", "1234", "tok-portal");
        portal = App.launch();
        page = portal.findViewById(R.id.webview);
    }

    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Registers a fake installed package so a package lookup sees the app as present; versionCode
     * and applicationInfo are filled so the lookup gets a complete PackageInfo.
     */
    private static void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionCode = 2;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    @Test
    public void bridgeKeepsTheTokenAndTheBranch() {
        App.js(portal, "updateToken", "tok-new");
        assertEquals("tok-new", CommonSharedPreference.getLoginSharedPref(portal).getToken());

        App.js(portal, "saveLastBranch", "B7");
        // loadLastBranch answers on the main thread by loading a javascript: callback URL that
        // carries the saved value, so the extra idle runs it before the check.
        App.js(portal, "loadLastBranch");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:loadLastBranchCallback('B7')", App.loaded(portal));
    }

    @Test
    public void bridgeOpensTheDialerAndFacebook() {
        App.js(portal, "dials", "0501234567");
        Intent dial = nextStarted();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:0501234567", dial.getDataString());

        App.js(portal, "openFacebook", "club");
        assertEquals("https://www.facebook.com/club", nextStarted().getDataString());
        install("com.facebook.katana");
        App.js(portal, "openFacebook", "club");
        assertEquals("fb://page/club", nextStarted().getDataString());
    }

    @Test
    public void bridgeLogsAndShowsTheWaitDialog() {
        App.js(portal, "webLog", "page ready");
        assertTrue(ShadowLog.getLogsForTag("test1").stream().anyMatch(log -> log.msg.equals("webLog: page ready")));

        // onPageFinished is called first so the portal is in its loaded state before the dialog
        // bridge calls.
        shadowOf(page).getWebViewClient().onPageFinished(page, App.loaded(portal));
        App.js(portal, "jsStartDialog");
        Dialog wait = ShadowDialog.getLatestDialog();
        assertTrue(wait.isShowing());
        App.js(portal, "jsEndDialog");
        assertFalse(wait.isShowing());

        App.js(portal, "jsStartDialog"); // a wait dialog left open closes itself after 8 seconds
        Dialog again = ShadowDialog.getLatestDialog();
        // Advancing the main looper's clock by 8 seconds runs the delayed close without real
        // waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        assertFalse(again.isShowing());
    }

    @Test
    public void wazeLinksOpenWazeOrItsStorePage() {
        WebViewClient client = shadowOf(page).getWebViewClient();
        // Both Waze links return true: with Waze missing the store page opens, and once it is
        // installed the link itself is handed on. SEND_TO_API returns false, so the WebView loads
        // it.
        assertTrue(client.shouldOverrideUrlLoading(page, "http://waze.to/?ll=32.1,34.8"));
        assertEquals("https://play.google.com/store/apps/details?id=com.waze", nextStarted().getDataString());
        install("com.waze");
        assertTrue(client.shouldOverrideUrlLoading(page, "http://waze.to/?ll=32.1,34.8"));
        assertEquals("http://waze.to/?ll=32.1,34.8", nextStarted().getDataString());
        assertFalse(client.shouldOverrideUrlLoading(page, ApiConstant.SEND_TO_API));
    }

    @Test
    public void backGoesBackInThePage() {
        String portalPage = ApiConstant.BASE_URL_SERVER + "CarWashManagerActivities";
        // On a portal page, back is passed to the page's androidBackPressed script; on another
        // site the WebView steps back in its history and the screen stays open.
        shadowOf(page).pushEntryToHistory(portalPage);
        portal.onBackPressed();
        assertEquals("javascript:androidBackPressed()", App.loaded(portal));

        shadowOf(page).pushEntryToHistory("https://shop.example/wash");
        portal.onBackPressed();
        assertEquals(portalPage, page.getUrl());
        assertFalse(portal.isFinishing());
    }

    @Test
    public void logoutClearsTheLoginAndShowsRegistration() {
        App.js(portal, "callLogout", ApiConstant.LOGOUT);
        // Logout finishes the portal and hands on to registration, which awaitScreen follows while
        // the logout request completes.
        Activity reg = App.awaitScreen(portal, RegActivity.class);
        assertTrue(App.shown(reg, R.id.container_phone));
        assertNull(CommonSharedPreference.getLoginSharedPref(reg));
        assertFalse(App.server().received("logout").isEmpty());
    }

    @Test
    public void logoutOfflineShowsTheNoInternetButton() {
        // With no network, logout is not carried out: the no-internet button replaces the WebView
        // and the saved token is kept.
        App.offline();
        App.js(portal, "callLogout", ApiConstant.LOGOUT);
        assertTrue(App.shown(portal, R.id.btn_no_internt));
        assertFalse(App.shown(portal, R.id.webview));
        assertEquals("tok-portal", CommonSharedPreference.getLoginSharedPref(portal).getToken());
    }
}
