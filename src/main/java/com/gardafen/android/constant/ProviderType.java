/*
 * String codes for four sign-in providers; two of the values differ from their constant names.
 */
package com.gardafen.android.constant;

public final class ProviderType {
    public static final String TENCENT = "qq_connect";
    public static final String SINA = "weibo";
    public static final String DOUBAN = "douban";
    public static final String WECHAT = "wechat";
}
