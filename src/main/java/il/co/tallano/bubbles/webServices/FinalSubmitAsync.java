/*
 * Submits the user's final registration details in two stages and reports the outcome to
 * RegActivity. The first post sends every field and should return a DATAPACKET holding an ID.
 * After a fixed 2 second pause, the task starts GetResponseByXmlIdAsync with that ID, passing
 * itself as the ResponseCallback. A fetched answer reaches responseFinalSubmit and a failed fetch
 * reaches responseFinalSubmitError. A failed first stage, a null reply, or a missing DATAPACKET or
 * ID calls responseSendCodeError instead.
 */
package il.co.tallano.bubbles.webServices;

import android.os.AsyncTask;
import android.util.Log;

import dialog.CustomProgressDialog;

import il.co.tallano.bubbles.Classes.ApiConstant;
import il.co.tallano.bubbles.Classes.CommonPostRequest;
import il.co.tallano.bubbles.RegActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementing ResponseCallback lets the follow-up task hand its result back to this object, which
 * forwards it to the activity.
 */
public class FinalSubmitAsync extends AsyncTask<Void,Void,JSONObject> implements ResponseCallback {
    private final RegActivity obj;
    private final String mobileNo;
    private final String appRegUnqID;
    private final String password;
    private final String mail;
    private final String name;
    private final String birthday;
    private final String gender;
    private final String picUrl;
    private final String userCodeToken;

    private CustomProgressDialog dialog;
    /**
     * Argument order is activity, appRegUnqID, mobileNo, password, mail, name, birthday, gender,
     * picUrl, userCodeToken; all are Strings, so swapping two still compiles.
     */
    public FinalSubmitAsync(RegActivity obj, String appRegUnqID, String mobileNo, String password, String mail, String name, String birthday, String gender, String picUrl,String userCodeToken){
        this.obj =obj;
        this.userCodeToken=userCodeToken;
        this.appRegUnqID=appRegUnqID;
        this.mobileNo=mobileNo;
        this.password=password;
        this.mail=mail;
        this.name=name;
        this.birthday=birthday;
        this.gender=gender;
        this.picUrl=picUrl;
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
            CommonPostRequest obj = new CommonPostRequest();
            // The fields go to parseFinalSubmit in the same order as the constructor arguments.
            JSONObject response = obj.parseFinalSubmit(ApiConstant.REGISTRATION_API,appRegUnqID,mobileNo,password,mail,name,birthday,gender,picUrl,userCodeToken);
            // Give the server time to prepare the answer before it is fetched by ID
            Thread.sleep(2000);
            return response;
        }
        catch (Exception e){
            // An exception from the request, or an InterruptedException from the sleep, ends here
            // and yields null.
            Log.d("Error",""+e.getMessage()); }

        return null;
    }

    @Override
    protected void onPostExecute(JSONObject response) {
        super.onPostExecute(response);
        if(dialog != null){
            dialog.dismissDialog();
        }

        if(response != null){
            try {
                JSONObject outputJsonObject = response.getJSONObject("DATAPACKET");
                String id = outputJsonObject.getString("ID");
                // The first-stage dialog is already dismissed above; the follow-up task shows its
                // own dialog while it fetches by ID.
                new GetResponseByXmlIdAsync(FinalSubmitAsync.this, id, obj).execute();
            } catch (JSONException e) {
                // getJSONObject and getString throw when DATAPACKET or ID is absent, so a reply
                // without them is reported as an error.
                obj.responseSendCodeError();
            }

        }else{
            obj.responseSendCodeError();

        }
    }

    @Override
    public void onResponse(JSONObject jsonObject) {
        obj.responseFinalSubmit(jsonObject);
    }

    @Override
    public void onError() {
        obj.responseFinalSubmitError();
    }
}
