/*
 * Reports whether the active network uses cellular, Wi-Fi or VPN transport. Any other transport
 * gives false, as do a missing connectivity service, no active network, or any exception. An
 * exception is logged here and never thrown.
 */
package com.cyrovo.contacts.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.util.Log;

public final class NetworkUtils {

    /**
     * The private constructor stops instances of this static helper.
     */
    private NetworkUtils() {
    }

    public static boolean isNetworkAvailable(Context context) {

        boolean isAvailable = false;
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager != null) {

                Network activeNetwork = connectivityManager.getActiveNetwork();
                if (activeNetwork != null) {

                    // getNetworkCapabilities may return null; the NullPointerException that
                    // follows is caught below and yields false.
                    NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(activeNetwork);
                    if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) || networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) || networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) {

                        isAvailable = true;

                    }
                }
            }

        } catch (Exception exception) {

            Log.e(" isNetworkAvailable ", exception.toString());

        }
        return isAvailable;
    }
}
