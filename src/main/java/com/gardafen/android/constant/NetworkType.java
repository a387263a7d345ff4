/*
 * Connection kind codes: 0 for none, 1 for Wi-Fi, 2 for mobile.
 */
package com.gardafen.android.constant;

public final class NetworkType {
    public static final int NONE = 0;
    public static final int WIFI = 1;
    public static final int MOBILE = 2;
}
