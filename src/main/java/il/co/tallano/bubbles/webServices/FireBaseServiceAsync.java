/*
 * Sends the RegistrationModel through NewPostRequest, which takes no endpoint argument, and only
 * logs the result. A null reply, left by a logged exception, logs "not updated". A reply whose
 * integer status is 1 is logged in full. Any other status, or no status, passes silently.
 */
package il.co.tallano.bubbles.webServices;

import android.os.AsyncTask;
import android.util.Log;

import il.co.tallano.bubbles.Classes.NewPostRequest;
import il.co.tallano.bubbles.Models.RegistrationModel;

import org.json.JSONException;
import org.json.JSONObject;

public class FireBaseServiceAsync extends AsyncTask<Void,Void,JSONObject> {
   private final RegistrationModel bean;

    public FireBaseServiceAsync(RegistrationModel bean){
        this.bean = bean;
    }

    @Override
    protected JSONObject doInBackground(Void... voids) {
        try {
            NewPostRequest obj=new NewPostRequest();
            return obj.parseFireBaseRegReq(bean);
        } catch (Exception e) {
            Log.d("Error",""+e.getMessage());
        }
        return null;
    }

    @Override
    protected void onPostExecute(JSONObject response) {
        super.onPostExecute(response);

        if(response == null){
            Log.d("FirebaseUpdated","not updated");

        }else {
            if (response.has("status")){
                try {
                    // getInt throws JSONException for a non-numeric status such as "ok"; the trace
                    // is printed and nothing else is logged.
                    boolean status = response.getInt("status") == 1;
                    if (status) {
                        Log.d("FirebaseUpdated",response.toString());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }
    }
}
