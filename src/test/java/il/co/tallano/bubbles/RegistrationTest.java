/*
 * Robolectric tests of the registration screen that the launcher opens for a member with no saved
 * login. The flow goes phone, then SMS code, then details or a Facebook profile, each step in its
 * own container whose button clickIn presses. The test server records the X15, X20 and ios_login
 * requests and hands out the SMS codes it sent through smsCode. Successful paths end on
 * FirstActivity with the login saved.
 */
package il.co.tallano.bubbles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Instrumentation;
import android.content.DialogInterface;
import android.os.Looper;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.RadioGroup;

import clubserver.ClubServer;

import com.facebook.login.widget.LoginButton;

import il.co.tallano.bubbles.Classes.ApiConstant;
import il.co.tallano.bubbles.Classes.CommonSharedPreference;
import il.co.tallano.bubbles.Models.LoginModel;

import java.lang.reflect.Proxy;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {
    private ClubServer server;
    private RegActivity reg;

    @Before
    public void setUp() {
        server = App.server();
        reg = (RegActivity) App.launch();
    }

    /** The message of the last dialog that has one, once it shows. */
    private String dialogMessage() {
        // Polls until an alert dialog exists and has a non-empty message, since checks may show
        // their dialog only after background work.
        App.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().length() > 0);
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private void sendPhone(String phone) {
        ((CheckBox) reg.findViewById(R.id.check_tnc)).setChecked(true);
        App.type(reg, R.id.txt_phone, phone);
        // The terms box is ticked first because the phone step refuses to continue without it, as
        // phoneChecks shows.
        App.clickIn(reg, R.id.container_phone);
    }

    private void sendCode(String code) {
        App.type(reg, R.id.txt_code, code);
        App.clickIn(reg, R.id.container_code);
    }

    /** Waits as App.await does, and fails if the main thread is held for 1.8 seconds or more at a time. */
    private static void awaitResponsive(BooleanSupplier condition) {
        App.await(() -> {
            long start = System.nanoTime();
            shadowOf(Looper.getMainLooper()).idle();
            // Each pass times one idle of the main looper, so main-thread work that blocks on the
            // network fails here instead of only slowing the test.
            assertTrue("main thread held", System.nanoTime() - start < 1_800_000_000L);
            return condition.getAsBoolean();
        });
    }

    /** Phone, then the SMS code that the server stand-in sent to it. */
    private void signUp(String phone) {
        sendPhone(phone);
        App.await(() -> App.shown(reg, R.id.container_code));
        // The code is read from the server's record of the SMS it sent to this phone.
        sendCode(server.smsCode(phone));
        awaitResponsive(() -> App.shown(reg, R.id.container_regular_reg));
    }

    /** Opens the date picker from the label, and checks the date it starts on. */
    private void assertPickerStartsOn(int year, int month, int day) {
        reg.findViewById(R.id.lbl_date).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The month is zero-based as in DatePicker, so 0 is the first month.
        assertEquals(year, picker.getDatePicker().getYear());
        assertEquals(month, picker.getDatePicker().getMonth());
        assertEquals(day, picker.getDatePicker().getDayOfMonth());
    }

    private void pickDate(int year, int month, int day) {
        reg.findViewById(R.id.lbl_date).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idle so the date-set callback updates the label before the caller reads it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void termsOpenTheTermsPage() {
        reg.findViewById(R.id.lbl_tnc).performClick();
        Activity terms = App.start(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertTrue(terms instanceof TNCActivity);
        assertEquals(ApiConstant.TNC, App.loaded(terms));

        WebView page = terms.findViewById(R.id.webview);
        WebViewClient client = shadowOf(page).getWebViewClient();
        // An image of the page that fails, and the company list failing in its turn, load nothing.
        WebResourceRequest image = (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(),
                new Class<?>[]{WebResourceRequest.class}, (proxy, method, args) -> false);
        // The proxy answers false to every call, so the request reads as not the main frame. Both
        // this failing subresource and an error for another URL leave the terms page loaded.
        client.onReceivedError(page, image, null);
        client.onReceivedError(page, -2, "no host", ApiConstant.SEND_TO_API);
        assertEquals(ApiConstant.TNC, App.loaded(terms));

        // Only an error on the terms URL itself makes the screen load SEND_TO_API instead.
        client.onReceivedError(page, -2, "no host", ApiConstant.TNC);
        assertEquals(ApiConstant.SEND_TO_API, App.loaded(terms));
    }

    @Test
    public void phoneGetsTheCodeBySms() {
        sendPhone("0502000001");
        App.await(() -> App.shown(reg, R.id.container_code));
        // X15 carries the phone; afterwards the phone field is locked and its container hidden.
        assertTrue(App.sent("X15", "Mobile_No", "0502000001"));
        assertNotNull(server.smsCode("0502000001"));
        assertFalse(App.shown(reg, R.id.container_phone));
        assertFalse(reg.findViewById(R.id.txt_phone).isEnabled());
    }

    @Test
    public void phoneChecks() {
        App.type(reg, R.id.txt_phone, "0502000002");
        App.clickIn(reg, R.id.container_phone);
        // Without the terms box the phone is refused with a dialog before any field check runs.
        assertEquals("נא לאשר את תנאי השימוש", dialogMessage());

        ((CheckBox) reg.findViewById(R.id.check_tnc)).setChecked(true);
        App.type(reg, R.id.txt_phone, "");
        App.clickIn(reg, R.id.container_phone);
        assertEquals("שדה חובה, נא להקליד מספר טלפון", App.error(reg, R.id.txt_phone));

        // Six digits is too short and sets the digit-count error on the field.
        App.type(reg, R.id.txt_phone, "050200");
        App.clickIn(reg, R.id.container_phone);
        assertEquals("מספר הספרות אינו תקין", App.error(reg, R.id.txt_phone));

        App.offline();
        App.type(reg, R.id.txt_phone, "0502000002");
        App.clickIn(reg, R.id.container_phone);
        assertEquals(reg.getString(R.string.no_intrnet), ShadowToast.getTextOfLatestToast());
        assertFalse(App.shown(reg, R.id.container_code));
    }

    @Test
    public void codeFillsTheMemberDetails() {
        // The server knows this phone with name, mail, birthday and gender, so a correct code
        // fills the form; gender "1" checks the radio button with id w.
        server.registered("0502000003", "Dana Levi", "dana@example.com", "1990-05-01", "1");
        sendPhone("0502000003");
        App.await(() -> App.shown(reg, R.id.container_code));

        // A wrong two-digit code shows a dialog and keeps the details container hidden.
        sendCode("12");
        assertEquals("הקוד אינו תקין, אנא נסה שוב", dialogMessage());
        assertFalse(App.shown(reg, R.id.container_regular_reg));

        sendCode(server.smsCode("0502000003"));
        App.await(() -> App.shown(reg, R.id.container_regular_reg));
        assertTrue(App.shown(reg, R.id.container_facebook));
        assertEquals("Dana Levi", App.text(reg, R.id.txt_name));
        assertEquals("dana@example.com", App.text(reg, R.id.txt_mail));
        // The stored birthday comes back on the label as day/month/year.
        assertEquals("01/05/1990", App.text(reg, R.id.lbl_date));
        assertEquals(R.id.w, ((RadioGroup) reg.findViewById(R.id.radio_group_gender)).getCheckedRadioButtonId());
    }

    @Test
    public void birthdayIsPickedFromTheLabel() {
        // With no date chosen the picker opens on fixed defaults; after a pick it reopens on the
        // chosen date. Month index 10 shows as 11 on the label.
        assertPickerStartsOn(1980, 0, 1);
        pickDate(1990, 10, 15);
        assertEquals("15/11/1990", App.text(reg, R.id.lbl_date));
        assertPickerStartsOn(1990, 10, 15);
    }

    @Test
    public void registrationLogsInAndOpensThePortal() {
        // The saved push token must reach the server in the X11 request after login.
        CommonSharedPreference.setFireBaseTokenPref(reg, "push-reg");
        signUp("0502000004");
        App.type(reg, R.id.txt_name, "Noa Cohen");
        App.type(reg, R.id.txt_mail, "noa@example.com");
        pickDate(1991, 2, 20);
        ((RadioGroup) reg.findViewById(R.id.radio_group_gender)).check(R.id.w);
        // The member leaves the screen for another app and comes back.
        Instrumentation android = new Instrumentation();
        // Pausing and resuming mid-form must keep the entered details for the submit below.
        android.callActivityOnPause(reg);
        android.callActivityOnResume(reg);
        App.clickIn(reg, R.id.container_regular_reg);

        // awaitResponsive also checks that the submit's network calls never hold the main thread.
        awaitResponsive(() -> App.sent("ios_login", "UserCode", "0502000004"));
        Activity portal = App.awaitScreen(reg, FirstActivity.class);
        assertTrue(App.sent("X20", "Name", "Noa Cohen"));
        // The picker's month index 2 is sent as 3 in the year/month/day Birthday field, with no
        // zero padding.
        assertTrue(App.sent("X20", "Birthday", "1991/3/20"));
        assertTrue(App.sent("ios_login", "UserCode", "0502000004"));
        LoginModel login = CommonSharedPreference.getLoginSharedPref(portal);
        assertEquals("0502000004", login.getUser_code());
        // The portal loads the login page with the token saved for the member, and the same token
        // goes out in X11.
        assertEquals(ApiConstant.LOGIN_APP_API + "?token=" + login.getToken(), App.loaded(portal));
        App.awaitSent("X11", "UserCodeToken", login.getToken());
        assertTrue(App.sent("X11", "FireBaseToken", "push-reg"));
    }

    @Test
    public void registrationChecks() {
        // With nothing filled in, the missing birthday is reported first; then a four-letter name
        // and then a bad mail each get a dialog, and the bad mail never reaches X20.
        App.clickIn(reg, R.id.container_regular_reg);
        assertEquals("נא לבחור תאריך לידה", dialogMessage());

        pickDate(1991, 2, 20);
        App.type(reg, R.id.txt_name, "Noa");
        App.clickIn(reg, R.id.container_regular_reg);
        assertEquals("שם משתמש קצר מידי, נדרש 5 אותיות ומעלה.", dialogMessage());

        App.type(reg, R.id.txt_name, "Noa Cohen");
        App.type(reg, R.id.txt_mail, "noa@");
        App.clickIn(reg, R.id.container_regular_reg);
        assertEquals("דואר אלקטרוני אינו חוקי", dialogMessage());
        assertFalse(App.sent("X20", "Mail", "noa@"));
    }

    @Test
    public void facebookProfileRegisters() throws Exception {
        signUp("0502000005");
        // signInNext sets the profile that the next click on the login button returns.
        LoginButton.signInNext(new JSONObject().put("id", "41").put("name", "Avi Ben David"));
        reg.findViewById(R.id.login_button).performClick();
        // A profile without mail or gender gives the error toast and leaves the details form
        // showing.
        App.await(() -> reg.getString(R.string.error).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(App.shown(reg, R.id.container_regular_reg));

        LoginButton.signInNext(new JSONObject().put("id", "42").put("name", "Avi Ben David")
                .put("email", "avi@example.com").put("gender", "male"));
        reg.findViewById(R.id.login_button).performClick();

        Activity portal = App.awaitScreen(reg, FirstActivity.class);
        // The picture URL is built from the profile id, and the gender male is sent as Gender 0.
        App.awaitSent("X20", "PicUrl", "https://graph.facebook.com/42/picture?type=small");
        assertTrue(App.sent("X20", "Name", "Avi Ben David"));
        assertTrue(App.sent("X20", "Gender", "0"));
        assertEquals("0502000005", CommonSharedPreference.getLoginSharedPref(portal).getUser_code());
    }

    @Test
    public void savedCredentialsLogInByThemselves() {
        // registered returns the member's code, saved here as autofill; the next launch logs in by
        // itself and opens the portal with a token starting with T.
        String code = server.registered("0502000006", "Ruth Golan", "ruth@example.com", "0000-00-00", "-1");
        LoginModel saved = new LoginModel();
        saved.setUser_code("0502000006");
        saved.setPassword(code);
        CommonSharedPreference.setAutofillPref(reg, saved);
        Activity portal = App.awaitScreen(App.launch(), FirstActivity.class);
        assertTrue(App.loaded(portal).startsWith(ApiConstant.LOGIN_APP_API + "?token=T"));
    }

    @Test
    public void wrongSavedCodeStaysOnRegistration() {
        LoginModel saved = new LoginModel();
        saved.setUser_code("0502000007");
        // The server rejects this saved code, so the app tries ios_login and then stays on
        // registration with no login saved.
        saved.setPassword("0");
        CommonSharedPreference.setAutofillPref(reg, saved);
        reg = (RegActivity) App.launch();

        App.awaitSent("ios_login", "UserCode", "0502000007");
        // Waits for the progress dialog to close before checking the screen.
        App.await(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
        assertFalse(reg.isFinishing());
        assertNull(CommonSharedPreference.getLoginSharedPref(reg));
        // Back at the phone step, the terms check still applies.
        App.clickIn(reg, R.id.container_phone);
        assertEquals("נא לאשר את תנאי השימוש", dialogMessage());
    }
}
