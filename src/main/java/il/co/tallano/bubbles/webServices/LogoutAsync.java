/*
 * Sends a logout request and, on success, restarts the app at the registration screen after
 * clearing the saved login. The worker thread stores the reply in the jsonObject field, and
 * onPostExecute reads it. Only a status read as the string "true" (any case) has an effect. A null
 * reply, a missing status or any other value just dismisses the dialog and leaves the user on the
 * current screen.
 */
package il.co.tallano.bubbles.webServices;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.Log;

import dialog.CustomProgressDialog;

import il.co.tallano.bubbles.Classes.ApiConstant;
import il.co.tallano.bubbles.Classes.CommonPostRequest;
import il.co.tallano.bubbles.Classes.CommonSharedPreference;
import il.co.tallano.bubbles.FirstActivity;
import il.co.tallano.bubbles.RegActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class LogoutAsync extends AsyncTask<Void,Void,Void> {
    private JSONObject jsonObject;
    private final FirstActivity obj;
    private CustomProgressDialog dialog;
    public LogoutAsync(FirstActivity obj){
        this.obj = obj;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        dialog = new CustomProgressDialog(obj);
        dialog.showDialog();
    }

    @Override
    protected Void doInBackground(Void... voids) {

        try {
            CommonPostRequest obj = new CommonPostRequest();
            jsonObject = obj.parseLogoutReq(ApiConstant.LOGOUT);
        }
        catch (Exception e){
            Log.d("Error",""+e.getMessage()); }

        return null;
    }

    /**
     * finishAffinity needs API level 16, which this annotation declares.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        if(dialog != null){
            dialog.dismissDialog();
        }

        // Logs the raw reply, or "null", at error level for every outcome.
        Log.e("Logout",String.valueOf(this.jsonObject));

        if(this.jsonObject != null){
           if(this.jsonObject.has("status")){
               try {
                   // getString turns a boolean true into "true", so both true and "TRUE" pass this
                   // check.
                   if(this.jsonObject.getString("status").equalsIgnoreCase("true")){
                       CommonSharedPreference.setLoginSharedPref(obj, null);
                       Intent i =  new Intent(obj, RegActivity.class);
                       // finishAffinity closes this activity and those below it in the task, so
                       // after startActivity the back stack holds no earlier screens.
                       obj.finishAffinity();
                       obj.startActivity(i);
                   }
               } catch (JSONException e) {
                   e.printStackTrace();
               }
           }

        }

    }

}
