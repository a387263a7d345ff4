/*
 * Integer codes 0 to 2 for the guide, care and shop kinds.
 */
package com.gardafen.android.constant;

public final class ItemType {
    public static final int GUIDE = 0;
    public static final int CARE = 1;
    public static final int SHOP = 2;
}
