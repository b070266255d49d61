/*
 * Posts a LoginModel through NewPostRequest on a background thread and hands the reply to
 * RegActivity. Unlike most tasks here, the result travels through the jsonObject field rather than
 * the AsyncTask result. doInBackground writes the field, and onPostExecute reads it after
 * dismissing the dialog.
 */
package il.co.tallano.bubbles.webServices;

import android.os.AsyncTask;
import android.util.Log;

import dialog.CustomProgressDialog;

import il.co.tallano.bubbles.Classes.NewPostRequest;
import il.co.tallano.bubbles.Models.LoginModel;
import il.co.tallano.bubbles.R;
import il.co.tallano.bubbles.RegActivity;

import org.json.JSONObject;

public class LoginAsyncNew extends AsyncTask<Void,Void,Void> {

    private final RegActivity obj;
    private final LoginModel bean;
    /**
     * Stays null when the request throws, and onPostExecute reports that case as the generic
     * error.
     */
    private JSONObject jsonObject;

    private CustomProgressDialog dialog;
    public LoginAsyncNew(RegActivity obj, LoginModel bean){
        this.obj = obj;
        this.bean = bean;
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
          NewPostRequest obj = new NewPostRequest();
          jsonObject = obj.parseLoginReq( bean);
        }
        catch (Exception e){
            Log.d("Error",""+e.getMessage()); }

        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        if(dialog != null){
            dialog.dismissDialog();
        }

        if(this.jsonObject != null){
            // The reply is handed to userLogin without inspection.
            obj.userLogin(this.jsonObject);

        }else{
            obj.exception(obj.getResources().getString(R.string.error));
        }
    }
}
