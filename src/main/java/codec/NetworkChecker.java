package codec;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether an active network is connected.
 */
public final class NetworkChecker {
    /**
     * False when there is no ConnectivityManager, no active network, or the network is not
     * connected.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Gives the same result as isNetworkAvailable; nothing more is checked.
     */
    public static boolean isReady(Context context) {
        return isNetworkAvailable(context);
    }
}
