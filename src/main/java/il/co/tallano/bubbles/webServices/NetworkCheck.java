/*
 * Reports whether the device has a connected Wi-Fi or mobile network. It uses getAllNetworks on
 * Lollipop and later, and the older getAllNetworkInfo list before that. Other network types never
 * count.
 */
package il.co.tallano.bubbles.webServices;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;

public class NetworkCheck {
        public static boolean connectivityCheck(Context context){
        boolean status = false;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Network[] netArray = cm.getAllNetworks();
            // Stops at the first connected Wi-Fi or mobile network; an empty array leaves status
            // false.
            for (Network netWork : netArray) {
                NetworkInfo networkInfo = cm.getNetworkInfo(netWork);
                if (networkInfo == null) // the network went away since it was listed
                    continue;
                if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    if (networkInfo.getState().equals(NetworkInfo.State.CONNECTED)) {
                        status = true;
                        break;
                    }
                } else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                    if (networkInfo.getState().equals(NetworkInfo.State.CONNECTED)) {
                        status = true;
                        break;
                    }
                }
            }
        }else {
            if (cm != null) {
                NetworkInfo[] netInfoArray = cm.getAllNetworkInfo();
                if (netInfoArray != null) {
                    for (NetworkInfo netInfo : netInfoArray) {
                        // The older path matches by type name, case-insensitively, and does not
                        // stop early. status only ever moves from false to true, so the result is
                        // the same either way.
                        if (netInfo.getTypeName().equalsIgnoreCase("WIFI"))
                            if (netInfo.isConnected())
                                status = true;
                        if (netInfo.getTypeName().equalsIgnoreCase("MOBILE"))
                            if (netInfo.isConnected())
                                status = true;
                    }
                }
            }
        }
        return status;
    }
}
