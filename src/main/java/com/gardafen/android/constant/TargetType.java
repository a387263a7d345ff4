/*
 * Target kind codes; unlike the other code classes, these values start with a capital letter.
 */
package com.gardafen.android.constant;

public final class TargetType {
    public static final String COLLECTION = "Collection";
    public static final String EVENT = "Event";
    public static final String ITEM = "Item";
    public static final String USER = "User";
}
