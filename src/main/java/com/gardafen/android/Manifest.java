/*
 * Holds the custom JPUSH_MESSAGE permission string for this package.
 */
package com.gardafen.android;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.gardafen.android.permission.JPUSH_MESSAGE";
    }
}
