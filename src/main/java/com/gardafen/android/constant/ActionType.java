/*
 * Nine action names, each a distinct string prefixed with com.gardafen.android. They are
 * compile-time constants, so Java inlines their values into any class that reads them, and a
 * changed value only takes effect there after that class is rebuilt.
 */
package com.gardafen.android.constant;

public final class ActionType {
    public static final String UPDATE_PROFILE = "com.gardafen.android.UPDATE_PROFILE";
    public static final String UPDATE_ADDRESSES = "com.gardafen.android.UPDATE_ADDRESSES";
    public static final String UPDATE_CART = "com.gardafen.android.UPDATE_CART";
    public static final String UPDATE_COLLECTION = "com.gardafen.android.UPDATE_COLLECTION";
    public static final String UPDATE_COMMENT = "com.gardafen.android.UPDATE_COMMENT";
    public static final String UPDATE_ORDER = "com.gardafen.android.UPDATE_ORDER";
    public static final String UPDATE_UNREAD = "com.gardafen.android.UPDATE_UNREAD";
    public static final String DELETE_COLLECTION = "com.gardafen.android.DELETE_COLLECTION";
    public static final String WXPAY_FINISH = "com.gardafen.android.WXPAY_FINISH";
}
