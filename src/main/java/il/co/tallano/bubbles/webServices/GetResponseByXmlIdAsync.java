/*
 * Fetches a server answer by the ID returned from an earlier request and passes it to a
 * ResponseCallback. It posts the ID to the GET_XML_RESPONSE_BY_ID endpoint while a progress dialog
 * is shown on the given activity. onResponse receives any non-null reply. onError runs when the
 * request threw, since the exception is logged and null returned. FinalSubmitAsync and
 * SendCodeAsync use it as their second stage.
 */
package il.co.tallano.bubbles.webServices;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import dialog.CustomProgressDialog;

import il.co.tallano.bubbles.Classes.ApiConstant;
import il.co.tallano.bubbles.Classes.CommonPostRequest;

import org.json.JSONObject;

public class GetResponseByXmlIdAsync extends AsyncTask<Void,Void,JSONObject> {
    private final ResponseCallback callback;
    private final  String xmlID;
    /**
     * Used only as the host of the progress dialog.
     */
    private final Activity activity;
    private CustomProgressDialog dialog;

    public GetResponseByXmlIdAsync(ResponseCallback callback, String xmlID, Activity activity){
        this.callback = callback;
        this.xmlID = xmlID;
        this.activity = activity;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        dialog = new CustomProgressDialog(activity);
        dialog.showDialog();
    }

    @Override
    protected JSONObject doInBackground(Void... voids) {

        try {
            CommonPostRequest obj = new CommonPostRequest();
            return obj.parseSendCodeResponse(ApiConstant.GET_XML_RESPONSE_BY_ID,xmlID);
        }
        catch (Exception e){
            Log.d("Error",""+e.getMessage());
        }

        return null;
    }

    @Override
    protected void onPostExecute(JSONObject response) {
        super.onPostExecute(response);
        if(dialog != null){
            dialog.dismissDialog();
        }

        if(response != null){
            // The reply is passed on without inspection; the callback must read its content
            // itself.
            callback.onResponse(response);
        }else{
            callback.onError();
        }
    }
}
