package com.gardafen.android.wrap;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * String values kept in the app's private SharedPreferences file of the given name.
 */
public class SharedPreferencesWrap {

    private SharedPreferences mSharedPreferences;

    public SharedPreferencesWrap(Context context, String name) {
        mSharedPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public String getString(String key, String defValue) {
        return mSharedPreferences.getString(key, defValue);
    }

    /**
     * A null value removes the key.
     */
    public void putString(String key, String value) {
        mSharedPreferences.edit().putString(key, value).apply();
    }

}
