/*
 * The two gender codes, male and female, as lowercase strings.
 */
package com.gardafen.android.constant;

public final class GenderType {
    public static final String MALE = "male";
    public static final String FEMALE = "female";
}
