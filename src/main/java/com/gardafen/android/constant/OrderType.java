/*
 * Two order kind codes; neither string equals its constant name.
 */
package com.gardafen.android.constant;

public final class OrderType {
    public static final String CARE = "taobao_order";
    public static final String SHOP = "shop_order";
}
