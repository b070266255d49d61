/*
 * Runs sign-up and login: an existing saved login skips straight to FirstActivity, and otherwise
 * the user accepts the terms, sends a phone number, then a code whose reply prefills name, mail,
 * birthday and gender. The user then finishes either through Facebook, whose Graph profile is sent
 * in place of the form fields, or through the form; both send FinalSubmitAsync. After a final
 * submit, login() runs with the code as password and the phone as user code. Each request is given
 * this activity, and the public response methods continue the flow. tempToken, appRegUnqID and
 * genericBirthdayFormat carry values from the code reply to the final submit, so the code step
 * must succeed first.
 */
package il.co.tallano.bubbles;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.DatePickerDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;

import dialog.CustomProgressDialog;

import il.co.tallano.bubbles.Classes.ApiConstant;
import il.co.tallano.bubbles.Classes.CommonSharedPreference;
import il.co.tallano.bubbles.Models.LoginModel;
import il.co.tallano.bubbles.Models.RegistrationModel;
import il.co.tallano.bubbles.webServices.FinalSubmitAsync;
import il.co.tallano.bubbles.webServices.FireBaseAsyncNew;
import il.co.tallano.bubbles.webServices.FireBaseServiceAsync;
import il.co.tallano.bubbles.webServices.LoginAsyncNew;
import il.co.tallano.bubbles.webServices.NetworkCheck;
import il.co.tallano.bubbles.webServices.SendCodeAsync;
import il.co.tallano.bubbles.webServices.SendPhoneNumberAsync;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class RegActivity extends AppCompatActivity implements DatePickerDialog.OnDateSetListener {

    private EditText txtName, txtPhone, txtMail, txtCode;
    private View containerPhone, containerCode, containerFacebook, containerRegularReg, containerTnc;
    private TextView lblDate;
    private RadioGroup radioGender;
    private LoginButton loginButton;
    private CallbackManager callbackManager;
    /**
     * UserCodeToken from the code reply, sent with both final-submit routes; null until
     * responseSendCode parses a reply.
     */
    private String tempToken;
    private CheckBox checkTnc;
    /**
     * Last four digits taken from an SMS by setCodeFromInbox; cleared on each phone send and
     * copied into txtCode by onResume when non-empty.
     */
    private String codeForReceiver = "";
    private BroadcastReceiver smsReceiver;
    /**
     * appRegUnqID comes from the code reply and is saved as the android id pref in fireBase();
     * genericBirthdayFormat holds the birthday as year/month/day, the form the final submit sends.
     */
    private String appRegUnqID, genericBirthdayFormat;
    /**
     * closeDialog() dismisses this only when it is set.
     */
    private CustomProgressDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reg);

        // A stored login means the user already finished sign-up; return stops the rest of
        // onCreate for the finishing activity.
        if (CommonSharedPreference.getLoginSharedPref(RegActivity.this) != null) {
            startActivity(new Intent(getApplication(), FirstActivity.class));
            finish();
            return;
        }

        // The autofill pref holds the password and user code that login() saved, so a relaunch
        // after a submit retries the login at once; the views are still bound below in case that
        // login fails.
        LoginModel loginModel = CommonSharedPreference.getAutofillPref(RegActivity.this);
        if (loginModel != null) {
            String password = loginModel.getPassword();
            String user_code = loginModel.getUser_code();

            if (password != null && !password.isEmpty() && user_code != null && !user_code.isEmpty()) {
                login(password, user_code);
            }

        }

        lblDate = findViewById(R.id.lbl_date);
        txtPhone = findViewById(R.id.txt_phone);
        txtCode = findViewById(R.id.txt_code);
        txtName = findViewById(R.id.txt_name);
        txtMail = findViewById(R.id.txt_mail);
        checkTnc = findViewById(R.id.check_tnc);

        containerPhone = findViewById(R.id.container_phone);
        containerTnc = findViewById(R.id.container_tnc);
        containerCode = findViewById(R.id.container_code);
        containerFacebook = findViewById(R.id.container_facebook);
        containerRegularReg = findViewById(R.id.container_regular_reg);


        radioGender = findViewById(R.id.radio_group_gender);

        //FACEBOOK
        loginButton = findViewById(R.id.login_button);

        TextView lblTnc = findViewById(R.id.lbl_tnc);


        lblTnc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RegActivity.this, TNCActivity.class);
                startActivity(intent);
            }
        });


        // Runtime permissions exist only from M; request code 2909 is the one
        // onRequestPermissionsResult handles.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE}, 2909);
        }
        // Must run after loginButton is bound; it also creates callbackManager, which
        // onActivityResult needs.
        facebookRegisterBtn();
    }

    @Override
    protected void onDestroy() {
        if (smsReceiver != null) {
            unregisterReceiver(smsReceiver);
            smsReceiver = null;
        }
        super.onDestroy();
    }

    private void facebookRegisterBtn() {
        // On Facebook success a Graph "me" request fetches the profile, and its fields go into
        // FinalSubmitAsync together with the phone and code typed earlier.
        loginButton.setReadPermissions(Arrays.asList("public_profile", "email", "user_birthday", "user_friends"));
        callbackManager = CallbackManager.Factory.create();
        loginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {

                GraphRequest graphRequest = GraphRequest.newMeRequest(loginResult.getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject userJson, GraphResponse response) {

                        try {
                            String facebookUserId = userJson.getString("id");
                            // The small profile picture is addressed by the Facebook user id, e.g.
                            // id 42 gives .../42/picture?type=small.
                            URL profilePhoto = new URL("https://graph.facebook.com/" + facebookUserId + "/picture?type=small");

                            // getString throws JSONException when a field is missing, for example
                            // when the user withheld email; the catch below then shows the error
                            // toast.
                            String email = userJson.getString("email");
                            String name = userJson.getString("name");
                            String gender = userJson.getString("gender");
                            // "male" maps to "0" and any other value to "1", the same codes the
                            // form route sends for its radio buttons.
                            if (gender.equalsIgnoreCase("male")) {
                                gender = "0";
                            } else {
                                gender = "1";
                            }

                            String phone = txtPhone.getText().toString();
                            String code = txtCode.getText().toString();
                            String picture = profilePhoto.toString();
                            // The birthday is sent empty on this route, even though it is
                            // requested from Graph.
                            new FinalSubmitAsync(RegActivity.this, appRegUnqID, phone, code, email, name, "", gender, picture, tempToken).execute();
                            // Hiding both option containers stops either route from being
                            // submitted a second time.
                            hideBigContainers();

                        } catch (JSONException | MalformedURLException e) {
                            e.printStackTrace();
                            exception(getResources().getString(R.string.error));
                        }


                    }
                });

                Bundle parameters = new Bundle();
                parameters.putString("fields", "id,name,email,gender,birthday");
                graphRequest.setParameters(parameters);
                graphRequest.executeAsync();
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(FacebookException e) {
                Log.i("test1", "onError: " + e);
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the Facebook login activity's result so the LoginButton callback above fires.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Checks in order: terms box, empty phone, then length. The length counts every character, so
     * "050-1234567" is 11 and passes.
     */
    public void onClickSendPhone(View v) {
        if (!checkTnc.isChecked()) {
            openDialogNoCallback("שים לב", "נא לאשר את תנאי השימוש");
            return;
        }
        // Clears a code kept from an earlier attempt so onResume cannot refill a stale value.
        codeForReceiver = "";
        String phone = txtPhone.getText().toString();
        if (phone.isEmpty()) {
            txtPhone.setError("שדה חובה, נא להקליד מספר טלפון");
            txtPhone.requestFocus();
            return;
        }
        if (phone.length() < 10 || phone.length() > 17) {
            txtPhone.setError("מספר הספרות אינו תקין");
            txtPhone.requestFocus();
            return;
        }


        if (!NetworkCheck.connectivityCheck(RegActivity.this))
            Toast.makeText(getApplication(), getResources().getString(R.string.no_intrnet), Toast.LENGTH_LONG).show();
        else
            new SendPhoneNumberAsync(RegActivity.this, phone).execute();
    }

    /**
     * Swaps the phone step for the code step. The phone field is locked because its text is read
     * again at final submit and at login.
     */
    public void responseSendPhone() {
        containerPhone.setVisibility(View.GONE);
        txtPhone.setEnabled(false);
        containerTnc.setVisibility(View.GONE);
        containerCode.setVisibility(View.VISIBLE);
    }

    public void onClickSendCode(View v) {
        if (NetworkCheck.connectivityCheck(RegActivity.this)) {
            String code = txtCode.getText().toString();
            new SendCodeAsync(RegActivity.this, code).execute();
        } else {
            Toast.makeText(getApplication(), getResources().getString(R.string.no_intrnet), Toast.LENGTH_LONG).show();
            closeDialog();
        }

    }

    public void responseSendCode(JSONObject jsonObject) {
        // The raw reply text is checked for this phrase before parsing; the code step stays
        // visible so the user can retry.
        if (jsonObject.toString().contains("Unregistered customer")) {
            openDialogNoCallback("שים לב", "הקוד אינו תקין, אנא נסה שוב");
            closeDialog();
            return;
        }
        try {
            // Every key below is required; one missing key throws, keeps the code step visible and
            // shows the error toast.
            JSONObject agwsResponse = jsonObject.getJSONObject("AGWS_Response");
            tempToken = agwsResponse.getString("UserCodeToken");
            txtName.setText(agwsResponse.getString("Name").trim());
            txtMail.setText(agwsResponse.getString("Mail").trim());
            appRegUnqID = agwsResponse.getString("AppRegUnqID");
            String birthday = agwsResponse.getString("Birthday");
            // A blank birthday leaves the label at its prompt and genericBirthdayFormat unchanged.
            if (!birthday.trim().isEmpty()) {
                genericBirthdayFormat = birthday;
                lblDate.setText(birthdayDisplayFormat());
            }


            String gender = agwsResponse.getString("Gender");
            // "0" selects m and "1" selects w; any other value leaves no gender selected.
            if (gender.equalsIgnoreCase("0")) {
                radioGender.check(R.id.m);
            } else if (gender.equalsIgnoreCase("1")) {
                radioGender.check(R.id.w);
            }

            containerCode.setVisibility(View.GONE);
            containerFacebook.setVisibility(View.VISIBLE);
            containerRegularReg.setVisibility(View.VISIBLE);
        } catch (JSONException e) {
            e.printStackTrace();
            exception(getResources().getString(R.string.error));
        }
        closeDialog();
    }

    private void closeDialog() {
        if (dialog != null) {
            dialog.dismissDialog();
        }

    }

    public void responseSendCodeError() {
        closeDialog();
    }

    public void onClickSubmitWithoutFB(View v) {
        // The label reads as unset when it is shorter than 5 characters, which includes the empty
        // text birthdayDisplayFormat returns for a malformed date, or when it still shows the
        // prompt.
        if (lblDate.length() < 5 || lblDate.getText().toString().equalsIgnoreCase(getResources().getString(R.string.insert_birthday))) {
            openDialogNoCallback("שים לב", "נא לבחור תאריך לידה");
            return;
        }
        // Counts characters, spaces included, so "Ab Cd" is exactly 5 and passes.
        if (txtName.length() < 5) {
            openDialogNoCallback("שים לב", "שם משתמש קצר מידי, נדרש 5 אותיות ומעלה.");
            return;
        }

        if (!isValidEmail(txtMail.getText())) {
            openDialogNoCallback("שים לב", "דואר אלקטרוני אינו חוקי");
            return;
        }

        String phone = txtPhone.getText().toString();
        String code = txtCode.getText().toString();
        String email = txtMail.getText().toString();
        String name = txtName.getText().toString();


        int selectedId = radioGender.getCheckedRadioButtonId();
        // "-1" is sent when no radio button is checked.
        String gender = "-1";
        if (selectedId == R.id.m) {
            gender = "0";
        } else if (selectedId == R.id.w) {
            gender = "1";
        }


        // The birthday goes as year/month/day from genericBirthdayFormat, and the picture is empty
        // on this route.
        new FinalSubmitAsync(RegActivity.this, appRegUnqID, phone, code, email, name, genericBirthdayFormat, gender, "", tempToken).execute();
        hideBigContainers();

    }

    public void responseFinalSubmit(JSONObject jsonObject) {
        // The code is the password and the phone is the user code, the same pair onCreate retries
        // from the autofill pref.
        login(txtCode.getText().toString(), txtPhone.getText().toString());
    }

    public void responseFinalSubmitError() {

    }

    /**
     * The credentials are saved before the network check because userLogin reads this pref back to
     * add the token, and onCreate retries from it.
     */
    private void login(String password, String userCode) {
        LoginModel loginModel = new LoginModel();
        loginModel.setPassword(password);
        loginModel.setUser_code(userCode);

        CommonSharedPreference.setAutofillPref(RegActivity.this, loginModel);

        if (!NetworkCheck.connectivityCheck(RegActivity.this)) {
            Toast.makeText(getApplication(), getResources().getString(R.string.no_intrnet), Toast.LENGTH_LONG).show();
        } else {
            new LoginAsyncNew(RegActivity.this, loginModel).execute();
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void userLogin(JSONObject jsonObject) {
        // Only status 1 acts. Any other status, or a reply without one, leaves the user on this
        // screen with no message.
        if (jsonObject.has("status")) {
            try {
                int status = jsonObject.getInt("status");
                if (status == 1) {
                    LoginModel l = CommonSharedPreference.getAutofillPref(RegActivity.this);
                    // Reads back the model saved in login() and adds the server token.
                    l.setToken(jsonObject.getString("token"));

                    CommonSharedPreference.setAutofillPref(RegActivity.this, l);
                    // This login pref is what onCreate checks to skip sign-up next time.
                    CommonSharedPreference.setLoginSharedPref(RegActivity.this, l);

                    Intent intent = new Intent(getApplication(), FirstActivity.class);
                    // fireBase() runs after the login pref is saved because it reads the user
                    // token from that pref.
                    finishAffinity();
                    fireBase();
                    startActivity(intent);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    public void exception(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    public void onClickPickDate(View v) {
        DatePickerDialog datePickerDialog = null;
        // While the label still shows the prompt, the picker opens on 1 January 1980.
        if (lblDate.getText().toString().equalsIgnoreCase(getResources().getString(R.string.insert_birthday))) {
            datePickerDialog = new DatePickerDialog(RegActivity.this, this, 1980, 0, 1);
        } else {
            // The label is day/month/year, e.g. "25/12/1990" gives year 1990, month 11, day 25.
            String[] dateArray = lblDate.getText().toString().split("/");
            int year = Integer.valueOf(dateArray[2]);
            // DatePickerDialog months are zero based
            int month = Integer.valueOf(dateArray[1]) - 1;
            int day = Integer.valueOf(dateArray[0]);
            datePickerDialog = new DatePickerDialog(RegActivity.this, this, year, month, day);
        }
        datePickerDialog.show();
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        // No zero padding: 5 March 1990 (month 2) is stored as "1990/3/5" and shown as "5/3/1990".
        genericBirthdayFormat = year + "/" + (month + 1) + "/" + dayOfMonth;
        lblDate.setText(birthdayDisplayFormat());
    }

    /**
     * A stored value containing "0000" counts as no date and shows the prompt. Otherwise dashes
     * become slashes, the field is overwritten with that form and the parts are reversed, e.g.
     * "1990-03-05" is stored as "1990/03/05" and shown as "05/03/1990".
     */
    public String birthdayDisplayFormat() {
        if (genericBirthdayFormat.contains("0000")) {
            return getResources().getString(R.string.insert_birthday);
        }

        genericBirthdayFormat = genericBirthdayFormat.replaceAll("-", "/");
        String[] dateArray = genericBirthdayFormat.split("/");
        // Fewer than three parts yields an empty label, which the submit check then treats as no
        // date chosen.
        if (dateArray.length < 3) {
            return "";
        }
        return dateArray[2] + "/" + dateArray[1] + "/" + dateArray[0];
    }


    private void openDialog(String title, String msg, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder adb = new AlertDialog.Builder(RegActivity.this);
        adb.setTitle(title).
                setMessage(msg).
                setPositiveButton("אישור", listener);
        adb.show();
    }

    private void openDialogNoCallback(String title, String msg) {
        AlertDialog.Builder adb = new AlertDialog.Builder(RegActivity.this);
        adb.setTitle(title).
                setMessage(msg).
                setPositiveButton("אישור", null);
        adb.show();
    }


    private boolean isValidEmail(CharSequence target) {
        // Empty or null input is rejected before the pattern is applied.
        if (TextUtils.isEmpty(target)) {
            return false;
        } else {
            return android.util.Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }
    }

    private void hideBigContainers() {
        containerFacebook.setVisibility(View.GONE);
        containerRegularReg.setVisibility(View.GONE);
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 2909:
                // An empty result array, as when the request is interrupted, does nothing. Only
                // the first result, WRITE_EXTERNAL_STORAGE in the request order, decides.
                if (grantResults.length > 0) {
                    boolean granted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                    if (granted) {
                        Log.e("Permission", "Granted");
                        RegistrationModel regModel = new RegistrationModel();
                        // The stored Firebase token is sent only when one exists.
                        if(CommonSharedPreference.getFireBaseTokenPref(RegActivity.this) != null){
                            regModel.setFirebasetoken(CommonSharedPreference.getFireBaseTokenPref(RegActivity.this));
                            new FireBaseServiceAsync(regModel).execute();
                        }
                    } else {
                        Log.e("Permission", "Denied");
                    }
                }
        }
    }


    /**
     * Reads the newest inbox SMS by date, strips every non-digit and keeps the last four digits,
     * e.g. "ref 77 code 4821" gives "774821" and then "4821".
     */
    private void setCodeFromInbox() {
        Uri uri = Uri.parse("content://sms/inbox");
        String[] reqCols = new String[]{"_id", "thread_id", "address", "person", "date", "body"};

        ContentResolver contentResolver = getContentResolver();
        Cursor cursor = contentResolver.query(uri, reqCols, null, null, "date DESC");

        if (cursor != null)
            try {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();

                    long messageId = cursor.getLong(0);
                    long threadId = cursor.getLong(1);
                    String address = cursor.getString(2);
                    long contactId = cursor.getLong(3);
                    long timestamp = cursor.getLong(4);


                    String body = cursor.getString(5);
                    Log.e("msg", "messageId : " + messageId + "\n" +
                            "threadId : " + threadId + "\n" +
                            "address : " + address + "\n" +
                            "contactId : " + contactId + "\n" +
                            "timestamp : " + timestamp + "\n" +
                            "body : " + body
                    );


                    String numbers = body.replaceAll("\\D+", "");
                    if (numbers.length() >= 4) {
                        // codeForReceiver is set even when the sender does not match below, so
                        // onResume can still place the digits in txtCode.
                        codeForReceiver = numbers.substring(numbers.length() - 4, numbers.length());
                        Log.e("numbers : ", codeForReceiver);
                        // Only a sender containing ApiConstant.SMS_NO fills the field and submits
                        // the code, posted to the UI thread through txtCode.
                        if (address.contains(ApiConstant.SMS_NO)) {
                            txtCode.post(new Runnable() {
                                @Override
                                public void run() {
                                    txtCode.setText(codeForReceiver);
                                    onClickSendCode(null);
                                }
                            });
                        }
                    }
                }
            } finally {
                // The finally block closes the cursor on every path once the query returned one.
                cursor.close();
            }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Restores a code captured while the activity was in the background.
        if (txtCode != null && !codeForReceiver.isEmpty()) {
            txtCode.setText(codeForReceiver);
        }
        closeDialog();
    }


    private void fireBase() {
        RegistrationModel regModel = new RegistrationModel();
        regModel.setFirebasetoken(CommonSharedPreference.getFireBaseTokenPref(RegActivity.this));
        // The login pref must be saved before this call; otherwise getLoginSharedPref yields no
        // model to take the token from.
        regModel.setUsercodetoken(CommonSharedPreference.getLoginSharedPref(RegActivity.this).getToken());

        try {
            String phone = txtPhone.getText().toString();
            if (phone.equalsIgnoreCase("0501234567")) {
                Log.i("test1", "fireBaseToken: " + regModel.getFirebasetoken());
            }

            CommonSharedPreference.setAndroidIdPref(RegActivity.this, appRegUnqID);
        } catch (Exception e) {
            Log.i("test1", "fireBase: " + e.getMessage());
        }

        new FireBaseAsyncNew(regModel).execute();
    }
}
