/*
 * Computes message digests, with MD5 shortcuts for bytes and for strings. The string form converts
 * the text to bytes and the digest to hex through Utils helpers.
 */
package com.gardafen.android.util;

import android.util.Log;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class Secret {
    private static final String TAG = "Secret";
    
    public static byte[] hash(byte[] bytes, String algo) {
        // Returns null for null input and also, after logging, for an algorithm the platform
        // lacks.
        if (bytes == null) {
            return null;
        }
        byte[] hash = null;
        try {
            MessageDigest messageDigest = MessageDigest.getInstance(algo);
            messageDigest.update(bytes);
            hash = messageDigest.digest();
        } catch (NoSuchAlgorithmException nsae) {
            Log.e(TAG, nsae.toString());
        }
        return hash;
    }
    
    public static byte[] md5(byte[] bytes) {
        return hash(bytes, "MD5");
    }
    
    public static String md5(String str) {
        return Utils.bytesToHex(md5(Utils.stringToBytes(str)));
    }
}
