/*
 * Builds XML request packets for the gateway, posts each with a fresh Apache HttpClient, and turns
 * the XML replies into JSONObjects with org.json's XML parser. Public methods escape their
 * arguments through escapeXml, hand the packet to httpRequestPOST or httpRequestCompanyListPOST,
 * then pass the text to stringToJson, so a failed post shows up as a null result, not an
 * exception. The forgotten-password and location flows take two steps: the first reply carries an
 * ID in DATAPACKET, and that ID is posted to GET_XML_RESPONSE_BY_ID to fetch the real answer. The
 * class keeps no state, and every request blocks on the network, so callers must run it off the
 * Android main thread.
 */
package il.co.tallano.bubbles.Classes;

import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.Log;

import il.co.tallano.bubbles.Models.CarBean;
import il.co.tallano.bubbles.Models.NotificationBean;
import il.co.tallano.bubbles.Models.RegistrationModel;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.XML;

public class CommonPostRequest {

    //==============================================================================================
    public JSONObject parseSignUpReq(String api_url, RegistrationModel registrationModel, String unique_id) {
        // Registration code, password and unique id are each escaped before they are spliced in.
        // The result is the reply parsed to JSON, or null when the post threw.
        String xml_string = "<?xml version=\"1.0\" encoding=\"utf-8\" standalone=\"yes\" ?>\n" +
                "<DATAPACKET Version=\"2.0\">\n" +
                "      <AGWS_XmlType>X10</AGWS_XmlType>\n" +
                "      <AppRegistrationCode>" + escapeXml(registrationModel.getRegistration_code()) + "</AppRegistrationCode >\n" +
                "      <AppPassword>" + escapeXml(registrationModel.getPassword()) + "</AppPassword>\n" +
                "      <AppRegUnqID>" + escapeXml(unique_id) + "</AppRegUnqID>\n" +
                "</DATAPACKET>";
        return stringToJson(httpRequestPOST(api_url, xml_string));
    }

    public JSONObject parseCarReq(String api_url, CarBean carBean) {
        // BranchPosNumber and HasSubscription are fixed literals; only the token, branch, car
        // number, mobile number and driver name come from the bean.
        String xml_string = "<DATAPACKET Version=\"2.0\">\n" +
                "                             <AGWS_XmlType>M09</AGWS_XmlType>\n" +
                "                             <UserCodeToken>" + escapeXml(carBean.getUserToken()) + "</UserCodeToken>\n" +
                "                             <BranchID>" + escapeXml(carBean.getBranchId()) + "</BranchID>\n" +
                "                             <BranchPosNumber>988</BranchPosNumber>\n" +
                "                             <Car_No>" + escapeXml(carBean.getCarNo()) + "</Car_No>\n" +
                "                             <Mobile_No>" + escapeXml(carBean.getMobileNo()) + "</Mobile_No>\n" +
                "                             <Driver_Name>" + escapeXml(carBean.getDriverName()) + "</Driver_Name>\n" +
                "                             <HasSubscription>false</HasSubscription></DATAPACKET>";
        // The logged packet holds the mobile number and driver name as plain text.
        Log.d("Car No.", xml_string);
        return stringToJson(httpRequestPOST(api_url, xml_string));
    }

    //=======================================FireBase_token Registration===========================
    public JSONObject parseFireBaseRegReq(String api_url, RegistrationModel registrationModel) {
        // AppRegUnqID is always the literal "cancel" here; only the push token and user token
        // vary.
        String xml_string = "<?xml version=\"1.0\" encoding=\"utf-8\" standalone=\"yes\" ?>\n" +
                "<DATAPACKET Version=\"2.0\">\n" +
                "                             <AGWS_XmlType>X11</AGWS_XmlType>\n" +
                "                             <FireBaseToken>" + escapeXml(registrationModel.getFirebasetoken()) + "</FireBaseToken >\n" +
                "                             <UserCodeToken>" + escapeXml(registrationModel.getUsercodetoken()) + "</UserCodeToken>\n" +
                "                             <AppRegUnqID>cancel</AppRegUnqID>\n" +
                "</DATAPACKET>\n";
        Log.d("firebase_xml", xml_string);
        return stringToJson(httpRequestPOST(api_url, xml_string));
    }


    //==============================================================================================
    public JSONObject parsePushMszReceivedReq(String api_url, NotificationBean notificationBean) {
        // Stays empty when the type matches none of the four values, compared without case, and
        // then an empty body is posted. getType() must not be null, because equalsIgnoreCase is
        // called on it.
        String xml_string = "";
        if (notificationBean.getType().equalsIgnoreCase("received")) {
            xml_string = "<?xml version=\"1.0\" encoding=\"utf-8\" standalone=\"yes\" ?>\n" +
                    "<DATAPACKET Version=\"2.0\">\n" +
                    "                             <AGWS_XmlType>X13</AGWS_XmlType>\n" +
                    "                             <NotificationID>" + escapeXml(notificationBean.getId()) + "</NotificationID>\n" +
                    "</DATAPACKET>\n";
        } else if (notificationBean.getType().equalsIgnoreCase("CONFIRMNEEDED")) {
            // CONFIRMNEEDED sends an X14 packet with only the notification id.
            xml_string = "<?xml version=\"1.0\" encoding=\"utf-8\" standalone=\"yes\" ?>\n" +
                    "<DATAPACKET Version=\"2.0\">\n" +
                    "                             <AGWS_XmlType>X14</AGWS_XmlType>\n" +
                    "                             <NotificationID>" + escapeXml(notificationBean.getId()) + "</NotificationID>\n" +
                    "</DATAPACKET>\n";
        } else if (notificationBean.getType().equalsIgnoreCase("DATANEEDED")) {
            // DATANEEDED and YESNONEEDED build the same X14 packet, with the bean's status as
            // NotificationKey and its data as NotificationData.
            xml_string = "<?xml version=\"1.0\" encoding=\"utf-8\" standalone=\"yes\" ?>\n" +
                    "<DATAPACKET Version=\"2.0\">\n" +
                    "                             <AGWS_XmlType>X14</AGWS_XmlType>\n" +
                    "                             <NotificationID>" + escapeXml(notificationBean.getId()) + "</NotificationID>\n" +
                    "                             <NotificationKey>" + escapeXml(notificationBean.getStatus()) + "</NotificationKey>\n" +
                    "                             <NotificationData>" + escapeXml(notificationBean.getData()) + "</NotificationData>\n" +
                    "</DATAPACKET>";
        } else if (notificationBean.getType().equalsIgnoreCase("YESNONEEDED")) {
            xml_string = "<?xml version=\"1.0\" encoding=\"utf-8\" standalone=\"yes\" ?>\n" +
                    "<DATAPACKET Version=\"2.0\">\n" +
                    "                             <AGWS_XmlType>X14</AGWS_XmlType>\n" +
                    "                             <NotificationID>" + escapeXml(notificationBean.getId()) + "</NotificationID>\n" +
                    "                             <NotificationKey>" + escapeXml(notificationBean.getStatus()) + "</NotificationKey>\n" +
                    "                             <NotificationData>" + escapeXml(notificationBean.getData()) + "</NotificationData>\n" +
                    "</DATAPACKET>";
        }
        Log.d("xml_api", xml_string);
        return stringToJson(httpRequestPOST(api_url, xml_string));
    }

//==============================================================================================

    public String parseForgetpwdReq(String api_url, String phone_num) {
        // CompanyCode is a constant and is not escaped; only the phone number is caller input.
        String forget_pwd_xml = "<?xml version=\"1.0\" encoding=\"utf-8\" standalone=\"yes\" ?>\n" +
                "<DATAPACKET Version=\"2.0\">\n" +
                "          <AGWS_XmlType>X15</AGWS_XmlType> \n" +
                "          <Mobile_No>" + escapeXml(phone_num) + "</Mobile_No>\n" +
                "          <CompanyCode>" + ApiConstant.COMPANY_CODE + "</CompanyCode>\n" +
                "</DATAPACKET>";
        Log.d("xml", "" + forget_pwd_xml);
        // The raw XML text is kept so that it can be returned as is whenever the second step is
        // skipped.
        String forget_response = httpRequestPOST(api_url, forget_pwd_xml);
        String user_token_id = "";
        JSONObject jsonObject_user_token = stringToJson(forget_response);
        // A reply without a DATAPACKET root goes back unchanged to the caller, who must then read
        // the XML text.
        if (jsonObject_user_token.has("DATAPACKET")) {
            try {
                JSONObject data_packet = jsonObject_user_token.getJSONObject("DATAPACKET");
                // Only Error_Code "00", compared without case, leads to the second step; any other
                // code returns the first reply.
                if (data_packet.getString("Error_Code").equalsIgnoreCase("00")) {
                    user_token_id = data_packet.getString("ID");
                    // The second request always goes to GET_XML_RESPONSE_BY_ID, whatever api_url
                    // was. Its raw XML text is the result, so this method returns a string, not
                    // JSON.
                    return parseUserTokenReqForgetPassword(ApiConstant.GET_XML_RESPONSE_BY_ID, user_token_id);
                } else {
                    return forget_response;
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            return forget_response;
        }
        // Reached after a JSONException, for example when Error_Code or ID is missing; the caller
        // then gets the first reply.
        return forget_response;
    }

    //=================================================================================================
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public JSONObject parseLocationUpdateReq(String api_url, String latitude, String longitude, String userCodeToken, String gps_interval) {
        // The latitude argument is placed in the Altitude element. All four values are escaped.
        String locationUpdate_xml = "<?xml version=\"1.0\" encoding=\"utf-8\" standalone=\"yes\" ?>\n" +
                "<DATAPACKET Version=\"2.0\">\n" +
                "                             <AGWS_XmlType>G01</AGWS_XmlType>                     \n" +
                "                             <UserCodeToken>" + escapeXml(userCodeToken) + "</UserCodeToken>\n" +
                "                             <Altitude>" + escapeXml(latitude) + "</Altitude >\n" +
                "                             <Longitude>" + escapeXml(longitude) + "</Longitude>\n" +
                "                             <GPS_Interval>" + escapeXml(gps_interval) + "</GPS_Interval>\n" +
                "                        </DATAPACKET>";
        // Sent through httpRequestPOST; the follow-up fetch uses the line-reading
        // httpRequestCompanyListPOST instead.
        String locationUpdate_response = httpRequestPOST(api_url, locationUpdate_xml);
        String user_token_id = "";
        JSONObject jsonObjectLocationRes = stringToJson(locationUpdate_response);
        Log.d("Location_responce", "" + jsonObjectLocationRes);
        if (jsonObjectLocationRes.has("DATAPACKET")) {
            try {
                JSONObject data_packet = jsonObjectLocationRes.getJSONObject("DATAPACKET");
                // Only an Error value of "false" starts the fetch by ID. Any other value drops
                // through and returns the first parsed reply.
                if (data_packet.getString("Error").equalsIgnoreCase("false")) {
                    user_token_id = data_packet.getString("ID");
                    // Give the server time to prepare the response before fetching it by ID
                    Thread.sleep(2000);
                    // Runs after the two-second sleep above, so one successful update keeps the
                    // calling thread busy for at least that long plus two round trips.
                    JSONObject jsonObjectUserTokenRes = parseCompanyListResByIdReq(ApiConstant.GET_XML_RESPONSE_BY_ID, user_token_id);

                    Log.d("Location_responce2", "" + jsonObjectUserTokenRes);
                    return jsonObjectUserTokenRes;
                }
            } catch (JSONException | InterruptedException e) {
                e.printStackTrace();
            }
        } else {
            return jsonObjectLocationRes;
        }
        // Reached when Error is not "false", or after a JSONException or an interrupted sleep; the
        // first response's JSON is returned.
        return jsonObjectLocationRes;
    }

    //=================================================================================================
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    private JSONObject parseCompanyListResByIdReq(String api_url, String user_token_id) {
        // Carries no AGWS_XmlType, only the ID from an earlier reply. Its only caller is
        // parseLocationUpdateReq.
        String id_xml = "<?xml version=\"1.0\" encoding=\"utf-8\" standalone=\"yes\" ?> " +
                "<DATAPACKET Version=\"2.0\"> " +
                "<ID>" + escapeXml(user_token_id) + "</ID>" +
                "</DATAPACKET>";
        Log.d("xml", "" + id_xml);
        // Null if the post or the stream read failed, since stringToJson returns null for null
        // text.
        JSONObject json_obj = stringToJson(httpRequestCompanyListPOST(api_url, id_xml));
        Log.d("CompanyList", "" + json_obj);
        return json_obj;
    }

    //=================================================================================================
    public JSONObject parseUserTokenReq(String api_url, String user_token_id) {
        // Same ID-only packet as the other fetch methods, but read with EntityUtils and returned
        // as parsed JSON.
        String id_xml = "<?xml version=\"1.0\" encoding=\"utf-8\" standalone=\"yes\" ?> " +
                "<DATAPACKET Version=\"2.0\"> " +
                "<ID>" + escapeXml(user_token_id) + "</ID>" +
                "</DATAPACKET>";
        String response = httpRequestPOST(api_url, id_xml);
        Log.d("RequestByIdResult", "" + response);
        return stringToJson(response);
    }

    //===================================Forget Password Method====================================
    private String parseUserTokenReqForgetPassword(String api_url, String user_token_id) {
        // Same packet as parseUserTokenReq, but the raw XML string is returned so that
        // parseForgetpwdReq can hand back text in both branches.
        String id_xml = "<?xml version=\"1.0\" encoding=\"utf-8\" standalone=\"yes\" ?> " +
                "<DATAPACKET Version=\"2.0\"> " +
                "<ID>" + escapeXml(user_token_id) + "</ID>" +
                "</DATAPACKET>";
        String response = httpRequestPOST(api_url, id_xml);
        Log.d("RequestByIdResult", "" + response);
        return response;
    }

    //==============================================================================================
    private String httpRequestPOST(String url, String api_xml) {
        // Stays null when any step below throws, and stringToJson passes that null on.
        String str = null;
        try {
            HttpClient httpClient = new DefaultHttpClient();
            HttpPost httpost = new HttpPost(url);
            // The body is encoded as UTF-8, so non-ASCII names and values travel intact.
            StringEntity xmlEntity = new StringEntity(api_xml, "UTF-8");
            xmlEntity.setContentType("application/atom+xml");
            httpost.setEntity(xmlEntity);
            HttpResponse response = httpClient.execute(httpost);

            response.getAllHeaders();

            HttpEntity resEntity;
            resEntity = response.getEntity();
            // UTF-8 is the fallback charset, used only when the reply does not declare its own.
            str = EntityUtils.toString(resEntity, "UTF-8");
            Log.d("response", String.valueOf(str));
        } catch (Exception e) {
            // Every failure, whether network, protocol or I/O, is logged and swallowed here.
            Log.d("Error", "" + e.getMessage());
        }
        return str;
    }

    //=================================================================================================
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    private String httpRequestCompanyListPOST(String url, String api_xml) {
        String str = null;
        try {
            HttpClient httpClient = new DefaultHttpClient();
            HttpPost httpost = new HttpPost(url);
            StringEntity xmlEntity = new StringEntity(api_xml, "UTF-8");
            xmlEntity.setContentType("application/atom+xml");
            httpost.setEntity(xmlEntity);
            HttpResponse response = httpClient.execute(httpost);

            // The reader decodes with the platform default charset, unlike the UTF-8 used in
            // httpRequestPOST.
            try (BufferedReader bufferedReader = new BufferedReader(
                    new InputStreamReader(response.getEntity().getContent()))) {

                String inputLine = "";
                Boolean bContinue = true;

                while (bContinue) {
                    // readLine strips line breaks, so lines are joined with no separator:
                    // "<A>\n<B>" becomes "<A><B>". Whitespace between elements is lost, but not
                    // text inside them.
                    String line = bufferedReader.readLine();

                    if (line == null) {  //read until end of file
                        bContinue = false;
                    } else {
                        inputLine = inputLine + line;
                    }
                }
                str = inputLine;
            } catch (Exception e) {
                // A read failure leaves str null; the outer catch only sees failures before the
                // stream is opened.
                System.out.println("Exception" + e);
            }
        } catch (Exception e) {
            Log.d("Error", "" + e.getMessage());
        }
        return str;
    }

    //==============================================================================================
    private static String escapeXml(Object value) {
        // String.valueOf turns null into the text "null", and that text is sent. The ampersand is
        // replaced first so that the entities added after it are not escaped twice: "a<b&c"
        // becomes "a&lt;b&amp;c".
        return String.valueOf(value)
                .replace("&", "&amp;")
                .replace("<", "&lt;")
                .replace(">", "&gt;")
                .replace("\"", "&quot;")
                .replace("'", "&apos;");
    }

    //==============================================================================================
    private JSONObject stringToJson(String response) {
        JSONObject jsonObj = null;
        // A null response means the post threw, so the caller gets null instead of a parsed
        // object.
        if (response == null) { // the request failed
            return null;
        }

        try {
            // The root element becomes a top-level key, so a DATAPACKET reply is read as
            // getJSONObject("DATAPACKET").
            jsonObj = XML.toJSONObject(response);
        } catch (JSONException je) {
            // On a parse error the exception is logged and null is returned.
            Log.e("JSON exception", "" + je.getMessage());
            je.printStackTrace();
        }
        return jsonObj;
    }

    //==============================================================================================
    public JSONObject parseLogoutReq(String api_url) {
        // Stays null when the request fails or the reply is not a JSON object.
        JSONObject jsonObject = null;
        String str;
        try {
            HttpClient httpClient = new DefaultHttpClient();
            HttpPost httpost = new HttpPost(api_url);
            // The post is sent with no body.
            HttpResponse response = httpClient.execute(httpost);
            HttpEntity resEntity = response.getEntity();

            str = EntityUtils.toString(resEntity);
            // Unlike the XML methods, this reply is read as JSON text directly.
            jsonObject = new JSONObject(str);

        } catch (Exception e) {
            Log.d("Error", "" + e.getMessage());
        }
        return jsonObject;
    }

    //==============================================================================================
    public JSONObject parseSendCode(String api_url, String code) {
        // Reuses the X10 type but has no AppPassword element and leaves AppRegUnqID empty.
        String xml_string = "<?xml version=\"1.0\" encoding=\"utf-8\" standalone=\"yes\" ?>\n" +
                "<DATAPACKET Version=\"2.0\">\n" +
                "      <AGWS_XmlType>X10</AGWS_XmlType>\n" +
                "      <AppRegistrationCode>" + escapeXml(code) + "</AppRegistrationCode >\n" +
                "      <AppRegUnqID></AppRegUnqID>\n" +
                "</DATAPACKET>";
        Log.d("Sign up REQ", xml_string);
        return stringToJson(httpRequestPOST(api_url, xml_string));

    }

    //==============================================================================================
    public JSONObject parseSendCodeResponse(String api_url, String user_token_id) {
        String id_xml = "<?xml version=\"1.0\" encoding=\"utf-8\" standalone=\"yes\" ?> " +
                "<DATAPACKET Version=\"2.0\"> " +
                "<ID>" + escapeXml(user_token_id) + "</ID>" +
                "</DATAPACKET>";
        // Posts the ID packet and returns the parsed reply, or null when the post failed.
        return stringToJson(httpRequestPOST(api_url, id_xml));
    }

    //==============================================================================================
    public JSONObject parseFinalSubmit(String api_url, String unique_id, String mobile_number, String password, String email, String name, String dob, String gender, String pic_url, String UserToken) {
        // Every profile field, including the password, is escaped. A null field is sent as the
        // text "null".
        String StrXml = "<?xml version=\"1.0\" encoding=\"utf-8\" standalone=\"yes\" ?>\n" +
                "<DATAPACKET Version=\"2.0\">\n" +
                "      <AGWS_XmlType>X20</AGWS_XmlType>\n" +
                "      <UserCodeToken>" + escapeXml(UserToken) + "</UserCodeToken >\n" +
                "      <AppRegUnqID>" + escapeXml(unique_id) + "</AppRegUnqID >\n" +
                "      <MobileNo>" + escapeXml(mobile_number) + "</MobileNo >\n" +
                "      <Password>" + escapeXml(password) + "</Password >\n" +
                "      <Mail>" + escapeXml(email) + "</Mail >\n" +
                "      <Name>" + escapeXml(name) + "</Name >\n" +
                "      <Birthday>" + escapeXml(dob) + "</Birthday >\n" +
                "      <Gender>" + escapeXml(gender) + "</Gender >\n" +
                "      <PicUrl>" + escapeXml(pic_url) + "</PicUrl >\n" +
                "</DATAPACKET>";

        return stringToJson(httpRequestPOST(api_url, StrXml));

    }
}
