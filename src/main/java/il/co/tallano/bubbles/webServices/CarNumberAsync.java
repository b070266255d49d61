/*
 * Posts a CarBean to the registration endpoint off the main thread and routes the outcome back to
 * CarNumberActivity. A progress dialog is shown before the request and dismissed when it ends. A
 * non-null JSON reply goes to parseJson. Any failure becomes null in doInBackground and ends in
 * exception with the generic error string.
 */
package il.co.tallano.bubbles.webServices;

import android.os.AsyncTask;
import android.util.Log;

import dialog.CustomProgressDialog;

import il.co.tallano.bubbles.CarNumberActivity;
import il.co.tallano.bubbles.Classes.ApiConstant;
import il.co.tallano.bubbles.Classes.CommonPostRequest;
import il.co.tallano.bubbles.Models.CarBean;
import il.co.tallano.bubbles.R;

import org.json.JSONObject;

public class CarNumberAsync extends AsyncTask<Void,Void,JSONObject> {
    private final CarBean carBean;
    private final CarNumberActivity obj;
    private CustomProgressDialog dialog;
    public CarNumberAsync(CarNumberActivity obj,CarBean carBean){
        this.obj = obj;
        this.carBean = carBean;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        dialog = new CustomProgressDialog(obj);
        dialog.showDialog();
    }

    @Override
    protected JSONObject doInBackground(Void... voids) {

        try {
            // The local obj hides the activity field, so this worker-thread method never touches
            // the activity.
            CommonPostRequest obj = new CommonPostRequest();
            return obj.parseCarReq(ApiConstant.REGISTRATION_API, carBean);
        }
        catch (Exception e){
            // Network and parsing exceptions alike are only logged, and the null returned below is
            // the signal onPostExecute uses to report the error.
            Log.d("Error",""+e.getMessage()); }

        return null;
    }

    @Override
    protected void onPostExecute(JSONObject response) {
        super.onPostExecute(response);
        if(dialog !=null){
            dialog.dismissDialog();
        }
        if(response != null){
            obj.parseJson(response);

        }else{
            obj.exception(obj.getResources().getString(R.string.error));
        }
    }
}
