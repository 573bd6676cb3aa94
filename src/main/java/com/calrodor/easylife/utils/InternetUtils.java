/*
 * Wraps a Context to answer whether the device has a connected network, using
 * ConnectivityManager's active network info. getInstance builds a new wrapper on every call.
 */
package com.calrodor.easylife.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class InternetUtils {
    private Context context;

    private InternetUtils(Context context) {
        this.context = context;
    }

    public static InternetUtils getInstance(Context context) {
        return new InternetUtils(context);
    }

    /**
     * True when the device has a connected network.
     */
    public boolean available() {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // When there is no active network, the info is null, which counts as unavailable.
        return networkInfo != null && networkInfo.isConnected();
    }
}
