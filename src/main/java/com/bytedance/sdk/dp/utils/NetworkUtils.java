/*
 * Reads the active network from the system's ConnectivityManager and maps it to the SDK's own type
 * codes. activeInfo is the single read; isActive and getNetworkType build on it, and
 * getNetworkTypeString and isStrongNetwork build on getNetworkType. Any failure to read the
 * network state ends up as "none".
 */
package com.bytedance.sdk.dp.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * The current network: whether one is up and its type (0 none, 1 wifi, 2 2G, 3 3G, 4 4G, 5 5G, 6 other mobile).
 */
public class NetworkUtils {
    public static final int TYPE_NONE = 0;
    public static final int TYPE_WIFI = 1;
    public static final int TYPE_2G = 2;
    public static final int TYPE_3G = 3;
    public static final int TYPE_4G = 4;
    public static final int TYPE_5G = 5;
    public static final int TYPE_MOBILE = 6;

    /**
     * Null when there is no context, no connectivity service or no active network, and for any
     * throwable while reading, which is logged.
     */
    private static NetworkInfo activeInfo(Context context) {
        if (context == null) {
            return null;
        }
        try {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            return manager == null ? null : manager.getActiveNetworkInfo();
        } catch (Throwable e) {
            LG.e("NetworkUtils", "network state not readable", e);
            return null;
        }
    }

    public static boolean isActive(Context context) {
        NetworkInfo info = activeInfo(context);
        return info != null && info.isConnected();
    }

    public static int getNetworkType(Context context) {
        NetworkInfo info = activeInfo(context);
        // A network that exists but is not connected counts as none, matching isActive returning
        // false.
        if (info == null || !info.isConnected()) {
            return TYPE_NONE;
        }
        // Ethernet is reported as wifi, so a wired link gives "wifi" and counts as strong.
        if (info.getType() == ConnectivityManager.TYPE_WIFI || info.getType() == ConnectivityManager.TYPE_ETHERNET) {
            return TYPE_WIFI;
        }
        // Any transport other than wifi or ethernet reaches this switch; a subtype not listed
        // here, including an unknown one, falls to TYPE_MOBILE.
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
                return TYPE_2G;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return TYPE_3G;
            case TelephonyManager.NETWORK_TYPE_LTE:
                return TYPE_4G;
            case TelephonyManager.NETWORK_TYPE_NR:
                return TYPE_5G;
            default:
                return TYPE_MOBILE;
        }
    }

    /** The type as the servers take it in the "ac" parameter. */
    public static String getNetworkTypeString(Context context) {
        // TYPE_NONE and any code not listed give "none".
        switch (getNetworkType(context)) {
            case TYPE_WIFI:
                return "wifi";
            case TYPE_2G:
                return "2g";
            case TYPE_3G:
                return "3g";
            case TYPE_4G:
                return "4g";
            case TYPE_5G:
                return "5g";
            case TYPE_MOBILE:
                return "mobile";
            default:
                return "none";
        }
    }

    /** Whether the current network is a strong one (see {@link #isStrongNetwork(int)}). */
    public static boolean isStrongNetwork(Context context) {
        return isStrongNetwork(getNetworkType(context));
    }

    /** Wifi, 4G and 5G are fast enough to load without waiting. */
    public static boolean isStrongNetwork(int type) {
        // 2G, 3G and other mobile count as weak; for example TYPE_MOBILE (6) gives false.
        return type == TYPE_WIFI || type == TYPE_4G || type == TYPE_5G;
    }
}
