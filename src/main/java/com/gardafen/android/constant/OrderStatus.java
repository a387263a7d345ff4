/*
 * Six order status codes as lowercase strings, each equal to the lowercase of its constant name.
 */
package com.gardafen.android.constant;

public final class OrderStatus {
    public static final String ALL = "all";
    public static final String PENDING = "pending";
    public static final String PAID = "paid";
    public static final String FINISHED = "finished";
    public static final String CLOSED = "closed";
    public static final String DELIVERED = "delivered";
}
