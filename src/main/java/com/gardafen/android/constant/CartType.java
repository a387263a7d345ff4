/*
 * String codes for the two cart kinds, shop and care.
 */
package com.gardafen.android.constant;

public final class CartType {
    public static final String SHOP = "shop";
    public static final String CARE = "care";
}
