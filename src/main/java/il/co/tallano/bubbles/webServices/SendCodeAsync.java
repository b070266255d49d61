/*
 * Sends a registration code in two stages and reports to RegActivity, with no progress dialog
 * during the first stage. The first post should return a DATAPACKET with an ID. After a fixed 2
 * second pause, GetResponseByXmlIdAsync fetches that ID and returns its result through this
 * class's callback methods. responseSendCode receives a fetched answer. Every failure goes to
 * responseSendCodeError: an exception, a null reply, a missing key or a failed fetch.
 */
package il.co.tallano.bubbles.webServices;

import android.os.AsyncTask;
import android.util.Log;

import il.co.tallano.bubbles.Classes.ApiConstant;
import il.co.tallano.bubbles.Classes.CommonPostRequest;
import il.co.tallano.bubbles.RegActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class SendCodeAsync extends AsyncTask<Void,Void,JSONObject> implements ResponseCallback {
    private final RegActivity obj;
    private final String code;
    public SendCodeAsync(RegActivity obj,String code){
        this.obj = obj;
        this.code=code;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected JSONObject doInBackground(Void... voids) {

        try {
            CommonPostRequest obj = new CommonPostRequest();
            JSONObject response = obj.parseSendCode(ApiConstant.REGISTRATION_API,code);
            // Give the server time to prepare the answer before it is fetched by ID
            Thread.sleep(2000);
            return response;
        }
        catch (Exception e){
            // An interrupted sleep also lands here and yields null.
            Log.d("Error",""+e.getMessage()); }

        return null;
    }

    @Override
    protected void onPostExecute(JSONObject response) {
        super.onPostExecute(response);

        if(response != null){
            try {
                JSONObject firstJsonObject = response.getJSONObject("DATAPACKET");
                String id = firstJsonObject.getString("ID");
                // Passing this makes onResponse and onError below receive the fetched result.
                new GetResponseByXmlIdAsync(this, id, obj).execute();
            } catch (JSONException e) {
                obj.responseSendCodeError();
            }

        }else{
            obj.responseSendCodeError();
        }
    }

    @Override
    public void onResponse(JSONObject jsonObject) {
        obj.responseSendCode(jsonObject);
    }

    @Override
    public void onError() {
        obj.responseSendCodeError();
    }
}
