/*
 * Reports a latitude and longitude, with the user token and current interval, to the registration
 * endpoint, and stores a new location interval if the server sends one. The shared preference
 * changes only for a reply with AGWS_Response whose Error_Code is "00" (any case) and which
 * includes New_GPS_Interval. Every other outcome, including null, is ignored. The class is
 * package-private, so only code in this package can start it.
 */
package il.co.tallano.bubbles.webServices;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import il.co.tallano.bubbles.Classes.ApiConstant;
import il.co.tallano.bubbles.Classes.CommonPostRequest;
import il.co.tallano.bubbles.Classes.CommonSharedPreference;

import org.json.JSONException;
import org.json.JSONObject;

class LocationUpdateAsync extends AsyncTask<Void,Void,JSONObject> {
    private final String userCodeToken;
    private final String interval;
    private final String lat;
    private final String lng;
    private final Context obj;

   /**
    * lat, lng and interval stay strings and are passed through exactly as given.
    */
   LocationUpdateAsync(Context obj,String lat,String lng,String userCodeToken,String interval){
       this.obj = obj;
       this.lat=lat;
       this.lng=lng;
       this.userCodeToken = userCodeToken;
       this.interval = interval;
    }

    @Override
    protected JSONObject doInBackground(Void... voids) {
        try {
            CommonPostRequest obj = new CommonPostRequest();
            return  obj.parseLocationUpdateReq(ApiConstant.REGISTRATION_API, lat, lng,userCodeToken,interval);
        }
        catch (Exception e){
            Log.d("Error",""+e.getMessage()); }

        return null;
    }

    @Override
    protected void onPostExecute(JSONObject response) {
        super.onPostExecute(response);
        if(response !=null) {
            if (response.has("AGWS_Response")) {
                try {
                    JSONObject jsonObject = response.getJSONObject("AGWS_Response");
                    if (jsonObject.has("Error_Code")) {
                        String errorCode = jsonObject.getString("Error_Code");
                        if (errorCode.equalsIgnoreCase("00")) {
                            if (jsonObject.has("New_GPS_Interval")) {
                                // getLong also accepts a numeric string or a fraction: "30000" is
                                // stored as "30000", and 30.5 is truncated to 30 and stored as
                                // "30".
                                long newGpsInterval = jsonObject.getLong("New_GPS_Interval");

                                CommonSharedPreference.setLocationIntervalPref(obj, String.valueOf(newGpsInterval));
                            }
                        }
                    }
                } catch (JSONException e) {
                    // A malformed field leaves the stored interval unchanged.
                    e.printStackTrace();
                }
            }
        }
    }
}
