package com.pritarel.airdoctor.utils;

import android.content.Context;

/**
 * The older code's name for NetworkUtils.isNetworkAvailable.
 */
public class NetworkUtil {

    public static boolean isNetworkConnected(Context context) {
        return NetworkUtils.isNetworkAvailable(context);
    }
}
