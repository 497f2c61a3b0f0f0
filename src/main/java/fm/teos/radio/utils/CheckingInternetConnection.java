/*
 * Reports whether the device has a connected network by asking the system connectivity service for
 * its active network each time connected() is called.
 */
package fm.teos.radio.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class CheckingInternetConnection {

    private Context context;
    /**
     * Keeps the result of the last check; it is written only when an active network is reported.
     */
    private boolean isConnected;

    public CheckingInternetConnection(Context context) {
        this.context = context;
    }

    @SuppressWarnings("deprecation")
    public boolean connected() {
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeInfo = null;
        if (connMgr != null) {
            activeInfo = connMgr.getActiveNetworkInfo();
        }
        // Without an active network the stored value is returned unchanged, so a fresh instance
        // answers false.
        if (activeInfo != null) {
            try {
                isConnected = activeInfo.isConnected();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }

        }
        return isConnected;
    }
}
