/*
 * Sends login and push-token updates to the portal as form-encoded POSTs and parses the replies as
 * JSON. Both public methods build name/value pairs and pass them, with a fixed endpoint, to
 * httpRequestPOST. That method posts with a fresh HttpClient and returns the parsed object, or
 * null on any failure, including a reply that is not a JSON object. The calls block on the
 * network.
 */
package il.co.tallano.bubbles.Classes;

import android.util.Log;

import il.co.tallano.bubbles.Models.LoginModel;
import il.co.tallano.bubbles.Models.RegistrationModel;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class NewPostRequest {

    //==============================================================================================
    public JSONObject parseLoginReq(LoginModel loginModel) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // CompanyCode is always the shared constant; only the user code and password come from the
        // model.
        params.add(new BasicNameValuePair("UserCode", loginModel.getUser_code()));
        params.add(new BasicNameValuePair("AppPassword", loginModel.getPassword()));
        params.add(new BasicNameValuePair("CompanyCode", ApiConstant.COMPANY_CODE));
        return httpRequestPOST(ApiConstant.IOS_LOGIN_APP_API, params);
    }

    //==============================================================================================
    public JSONObject parseFireBaseRegReq(RegistrationModel registrationModel) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("UserCodeToken", registrationModel.getUsercodetoken()));
        params.add(new BasicNameValuePair("FireBaseToken", registrationModel.getFirebasetoken()));
        // AppRegUnqID is the literal "cancel", the same value the XML packet in CommonPostRequest
        // sends.
        params.add(new BasicNameValuePair("AppRegUnqID", "cancel"));
        return httpRequestPOST(ApiConstant.IOS_FIREBASE_UPDATE, params);
    }
//==============================================================================================
    private JSONObject httpRequestPOST(String url,List<NameValuePair> params){
        JSONObject jsonObject = null;
        String str;
        try {
            HttpClient httpClient = new DefaultHttpClient();
            HttpPost httpost = new HttpPost(url);
            // The pairs are URL-encoded into the body as a form post.
            httpost.setEntity(new UrlEncodedFormEntity(params));
            HttpResponse response = httpClient.execute(httpost);
            HttpEntity resEntity = response.getEntity();

            str = EntityUtils.toString(resEntity);
            // Throws when the body is not a JSON object; the catch logs it and null is returned.
            jsonObject = new JSONObject(str);
            Log.d("response", String.valueOf(str));

        } catch (Exception e) {
            Log.d("Error", "" + e.getMessage());
        }
        return jsonObject;
    }

}
