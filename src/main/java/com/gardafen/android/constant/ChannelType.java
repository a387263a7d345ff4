/*
 * String codes for six content kinds: chic, item, care, collection, feature and user, each equal
 * to its lowercase name.
 */
package com.gardafen.android.constant;

public final class ChannelType {
    public static final String CHIC = "chic";
    public static final String ITEM = "item";
    public static final String CARE = "care";
    public static final String COLLECTION = "collection";
    public static final String FEATURE = "feature";
    public static final String USER = "user";
}
