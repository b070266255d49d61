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
    private static SharedPreferences.Editor editor;

    public static void setLastBranch(Context context, String lastBranch) {
        SharedPreferences preferences = context.getSharedPreferences("lastBranch", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("branch", lastBranch);
        editor.commit();
    }

    public static String getLastBranch(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("lastBranch", Context.MODE_PRIVATE);
        return prefs.getString("branch", "Null");
    }


    //===========================================Login Shared Preferences===========================
    public static LoginModel getLoginSharedPref(Context context) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        String json = sharedPref.getString("LOGIN_PREF", null);
        Gson gson = new Gson();
        Type type = new TypeToken<LoginModel>() {}.getType();
        LoginModel model = null;
        try {
            model = gson.fromJson(json, type);
            return model;
        } catch (Exception e) {
            return model;
        }
    }

    @SuppressLint("ApplySharedPref")
    public static void setLoginSharedPref(Context context, LoginModel loginModel) {
        editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        Gson gson = new Gson();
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
        LoginModel model = null;
        try {
            model = gson.fromJson(json, type);
            return model;
        } catch (Exception e) {
            return model;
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
        Type type = new TypeToken<String>() {}.getType();
        String fcmToken = null;
        try {
            fcmToken = gson.fromJson(json, type);
            return fcmToken;
        } catch (Exception e) {
            return fcmToken;
        }
    }

    @SuppressLint("ApplySharedPref")
    public static void setFireBaseTokenPref(Context context, String fcmToken) {
        editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        Gson gson = new Gson();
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
        String Android_Id = null;
        try {
            Android_Id = gson.fromJson(json, type);
            return Android_Id;
        } catch (Exception e) {
            return Android_Id;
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
        String locationInterval = null;
        try {
            locationInterval = gson.fromJson(json, type);
            return locationInterval;
        } catch (Exception e) {
            return locationInterval;
        }
    }

    @SuppressLint("ApplySharedPref")
    public static void setLocationIntervalPref(Context context, String locationInterval) {
        editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        Gson gson = new Gson();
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
        NotificationBean notificationBean = null;
        try {
            notificationBean = gson.fromJson(json, type);
            return notificationBean;
        } catch (Exception e) {
            return notificationBean;
        }
    }

    @SuppressLint("ApplySharedPref")
    public static void setNotificationPref(Context context, NotificationBean notificationBean) {
        editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        Gson gson = new Gson();
        String json = gson.toJson(notificationBean);
        editor.putString("Notification", json);
        editor.commit();
    }
}
