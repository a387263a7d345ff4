/*
 * Two refund status codes, pending and finished, as lowercase strings.
 */
package com.gardafen.android.constant;

public final class RefundStatus {
    public static final String PENDING = "pending";
    public static final String FINISHED = "finished";
}
