/*
 * Stores login, autofill, push token, device id, location interval and notification data in the
 * app's default SharedPreferences, each as Gson JSON under its own key. The last branch is a plain
 * string in a separate "lastBranch" file. Each setter serialises the value and writes it with
 * commit(), so the write is finished before the setter returns. Each getter reads its key and
 * deserialises it, returning null when the key is absent or the stored text does not parse into
 * the expected type.
 */
package il.co.tallano.bubbles.Classes;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import il.co.tallano.bubbles.Models.LoginModel;
import il.co.tallano.bubbles.Models.NotificationBean;

import java.lang.reflect.Type;

public class CommonSharedPreference {
    /**
     * Reassigned by each Gson-based setter; setLastBranch uses its own local editor instead.
     */
    private static SharedPreferences.Editor editor;

    public static void setLastBranch(Context context, String lastBranch) {
        // Kept in its own private file, not in the default preferences that the other entries
        // share.
        SharedPreferences preferences = context.getSharedPreferences("lastBranch", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("branch", lastBranch);
        editor.commit();
    }

    public static String getLastBranch(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("lastBranch", Context.MODE_PRIVATE);
        // When no branch is stored, the result is the four-letter string "Null", not a null
        // reference.
        return prefs.getString("branch", "Null");
    }


    //===========================================Login Shared Preferences===========================
    public static LoginModel getLoginSharedPref(Context context) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        // A missing key gives a null json, and Gson returns null for null input, so the caller
        // gets null.
        String json = sharedPref.getString("LOGIN_PREF", null);
        Gson gson = new Gson();
        // The TypeToken gives Gson the target class; on a parse failure the catch below returns
        // null.
        Type type = new TypeToken<LoginModel>() {}.getType();
        try {
            return gson.fromJson(json, type);
        } catch (Exception e) {
            return null;
        }
    }

    @SuppressLint("ApplySharedPref")
    public static void setLoginSharedPref(Context context, LoginModel loginModel) {
        editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        Gson gson = new Gson();
        // A null model is stored as the JSON text "null", which reads back as null.
        String json = gson.toJson(loginModel);
        editor.putString("LOGIN_PREF", json);
        editor.commit();
    }



    //===========================================Autofill Shared Preferences===========================
    public static LoginModel getAutofillPref(Context context) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        String json = sharedPref.getString("Autofill", null);
        Gson gson = new Gson();
        Type type = new TypeToken<LoginModel>() {}.getType();
        try {
            return gson.fromJson(json, type);
        } catch (Exception e) {
            return null;
        }
    }

    @SuppressLint("ApplySharedPref")
    public static void setAutofillPref(Context context, LoginModel loginModel) {
        editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        Gson gson = new Gson();
        String json = gson.toJson(loginModel);
        editor.putString("Autofill", json);
        editor.commit();
    }

    //===============================FIRE_BASE_TOKEN PREFERENCES=============================================
    public static String getFireBaseTokenPref(Context context) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        String json = sharedPref.getString("FIREBASE_TOKEN", null);
        Gson gson = new Gson();
        // Strings are stored JSON-quoted, so abc is saved as "abc" with the quotes and read back
        // through Gson to abc.
        Type type = new TypeToken<String>() {}.getType();
        try {
            return gson.fromJson(json, type);
        } catch (Exception e) {
            return null;
        }
    }

    @SuppressLint("ApplySharedPref")
    public static void setFireBaseTokenPref(Context context, String fcmToken) {
        editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        Gson gson = new Gson();
        // toJson wraps the token in quotes, which keeps it in the format the getter expects.
        String json = gson.toJson(fcmToken);
        editor.putString("FIREBASE_TOKEN", json);
        editor.commit();
    }

    //===============================Android Id PREFERENCES=============================================
    public static String getAndroidIdPref(Context context) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        String json = sharedPref.getString("Android_Id", null);
        Gson gson = new Gson();
        Type type = new TypeToken<String>() {}.getType();
        try {
            return gson.fromJson(json, type);
        } catch (Exception e) {
            return null;
        }
    }

    @SuppressLint("ApplySharedPref")
    public static void setAndroidIdPref(Context context, String android_id) {
        editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        Gson gson = new Gson();
        String json = gson.toJson(android_id);
        editor.putString("Android_Id", json);
        editor.commit();
    }

    //===============================Location_Interval PREFERENCES=============================================
    public static String getLocationIntervalPref(Context context) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        String json = sharedPref.getString("LocationInterval", null);
        Gson gson = new Gson();
        Type type = new TypeToken<String>() {}.getType();
        try {
            return gson.fromJson(json, type);
        } catch (Exception e) {
            return null;
        }
    }

    @SuppressLint("ApplySharedPref")
    public static void setLocationIntervalPref(Context context, String locationInterval) {
        editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        Gson gson = new Gson();
        // The interval is stored as a quoted string, not a number; callers get back the same text
        // they saved.
        String json = gson.toJson(locationInterval);
        editor.putString("LocationInterval", json);
        editor.commit();
    }

    //===============================Notification PREFERENCES=============================================
    public static NotificationBean getNotificationPref(Context context) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        String json = sharedPref.getString("Notification", null);
        Gson gson = new Gson();
        Type type = new TypeToken<NotificationBean>() {}.getType();
        try {
            return gson.fromJson(json, type);
        } catch (Exception e) {
            return null;
        }
    }

    @SuppressLint("ApplySharedPref")
    public static void setNotificationPref(Context context, NotificationBean notificationBean) {
        editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        Gson gson = new Gson();
        // The whole bean is serialised, so its fields come back together from a single key.
        String json = gson.toJson(notificationBean);
        editor.putString("Notification", json);
        editor.commit();
    }
}
