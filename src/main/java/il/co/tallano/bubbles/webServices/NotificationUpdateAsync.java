/*
 * Reports a notification as received from NotificationActivity, then closes the activity's dialog
 * whatever the result. The first post returns a DATAPACKET. If its Error_Code is "00", the task at
 * once fetches the answer by the returned ID, without the pause used by the registration tasks,
 * and returns that answer. Otherwise the first reply is returned as is. onPostExecute ignores the
 * reply, so success and failure look the same to the activity.
 */
package il.co.tallano.bubbles.webServices;

import android.os.AsyncTask;
import android.util.Log;

import dialog.CustomProgressDialog;

import il.co.tallano.bubbles.Classes.ApiConstant;
import il.co.tallano.bubbles.Classes.CommonPostRequest;
import il.co.tallano.bubbles.Models.NotificationBean;
import il.co.tallano.bubbles.NotificationActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationUpdateAsync extends AsyncTask<Void,Void,JSONObject> {
    private final NotificationBean bean;
    private final NotificationActivity obj;
    private CustomProgressDialog dialog;
    public NotificationUpdateAsync(NotificationActivity obj, NotificationBean bean){
        this.bean = bean;
        this.obj = obj;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        dialog = new CustomProgressDialog(obj);
        dialog.showDialog();
    }

    @Override
    protected JSONObject doInBackground(Void... voids) {
        try{
            CommonPostRequest obj=new CommonPostRequest();
            JSONObject jsonObject = obj.parsePushMszReceivedReq(ApiConstant.REGISTRATION_API,bean);
            // A reply without DATAPACKET, or with a code other than "00", falls through and the
            // first reply is returned.
            if (jsonObject.has("DATAPACKET")){
                try {
                    JSONObject firstJsonObject = jsonObject.getJSONObject("DATAPACKET");
                    String errorCode = firstJsonObject.getString("Error_Code");
                    boolean status = errorCode.equalsIgnoreCase("00");
                    if (status) {
                        String id = firstJsonObject.getString("ID");
                        return obj.parseUserTokenReq(ApiConstant.GET_XML_RESPONSE_BY_ID,id);
                    }
                } catch (JSONException e) {
                    // A missing Error_Code or ID is printed and also falls through to the first
                    // reply.
                    e.printStackTrace();
                }
            }
            return jsonObject;
        }
        catch (Exception e){
            // Any other exception, including one from the first request itself, is logged and
            // yields null.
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

        obj.finishDialog();

    }
}
