/*
 * Integer codes 1 to 5 for push kinds: order, refund, identify, comment and followers.
 */
package com.gardafen.android.constant;

public final class PushType {
    public static final int ORDER = 1;
    public static final int REFUND = 2;
    public static final int IDENTIFY = 3;
    public static final int COMMENT = 4;
    public static final int FOLLOWERS = 5;
}
