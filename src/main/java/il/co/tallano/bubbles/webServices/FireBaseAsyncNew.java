/*
 * Sends a RegistrationModel to the registration endpoint through CommonPostRequest on a background
 * thread. There is no dialog and no caller to notify. The reply, or the null left by a logged
 * exception, reaches onPostExecute, which only calls the base method, so the result is discarded.
 */
package il.co.tallano.bubbles.webServices;

import android.os.AsyncTask;
import android.util.Log;

import il.co.tallano.bubbles.Classes.ApiConstant;
import il.co.tallano.bubbles.Classes.CommonPostRequest;
import il.co.tallano.bubbles.Models.RegistrationModel;

import org.json.JSONObject;

public class FireBaseAsyncNew extends AsyncTask<Void,Void,JSONObject> {
    private final RegistrationModel bean;
    public FireBaseAsyncNew(RegistrationModel bean){

        this.bean = bean;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected JSONObject doInBackground(Void... voids) {

        try {
            CommonPostRequest obj = new CommonPostRequest();
            return obj.parseFireBaseRegReq(ApiConstant.REGISTRATION_API, bean);
        }
        catch (Exception e){
            Log.d("Error",""+e.getMessage()); }

        return null;
    }

    @Override
    protected void onPostExecute(JSONObject response) {
        super.onPostExecute(response);
    }
}
