/*
 * Classifies the device's active network as not connected, Wi-Fi or mobile, using
 * ConnectivityManager's NetworkInfo API.
 */
package fm.teos.radio.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {

    public static final int NETWORK_STATUS_NOT_CONNECTED = 0;
    public static final int NETWORK_STATUS_WIFI = 1;
    public static final int NETWORK_STATUS_MOBILE = 2;

    /**
     * 0 when there is no connected network, else the kind of the active one.
     */
    @SuppressWarnings("deprecation")
    public static int getConnectivityStatus(Context context) {
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager is handled the same way as having no active network.
        NetworkInfo activeInfo = connMgr != null ? connMgr.getActiveNetworkInfo() : null;
        if (activeInfo == null || !activeInfo.isConnected()) {
            return NETWORK_STATUS_NOT_CONNECTED;
        }
        // Every connected type other than Wi-Fi, such as Ethernet, is reported as mobile.
        return activeInfo.getType() == ConnectivityManager.TYPE_WIFI ? NETWORK_STATUS_WIFI : NETWORK_STATUS_MOBILE;
    }
}
