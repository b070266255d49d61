/*
 * Posts a phone number to the registration endpoint through parseForgetpwdReq and tells
 * RegActivity the outcome. Any non-null string reply counts as success, whatever its content, and
 * calls responseSendPhone, which receives no data. A null reply, left by a logged exception, shows
 * the generic error.
 */
package il.co.tallano.bubbles.webServices;

import android.os.AsyncTask;
import android.util.Log;

import il.co.tallano.bubbles.Classes.ApiConstant;
import il.co.tallano.bubbles.Classes.CommonPostRequest;
import il.co.tallano.bubbles.R;
import il.co.tallano.bubbles.RegActivity;

public class SendPhoneNumberAsync extends AsyncTask<Void,Void,String> {
    private final RegActivity obj;
    private final String phone;
    public SendPhoneNumberAsync(RegActivity obj, String phone){
        this.obj = obj;
        this.phone = phone;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(Void... voids) {

        try {
            CommonPostRequest obj = new CommonPostRequest();
            return obj.parseForgetpwdReq(ApiConstant.REGISTRATION_API, phone);
        }
        catch (Exception e){
            Log.d("Error",""+e.getMessage()); }

        return null;
    }

    @Override
    protected void onPostExecute(String response) {
        super.onPostExecute(response);
        // The reply text is not inspected, so even an empty string counts as success here.
        if (response != null)
            obj.responseSendPhone();
        else
            obj.exception(obj.getResources().getString(R.string.error));
    }
}
