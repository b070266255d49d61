/*
 * Result sink for GetResponseByXmlIdAsync: onResponse for a reply, onError for failure.
 */
package il.co.tallano.bubbles.webServices;

import org.json.JSONObject;

public interface ResponseCallback {
    void onResponse(JSONObject jsonObject);
    void onError();
}
