/*
 * Five int counters for orders that are pending, paid, delivered, finished and in refund. Each is
 * set on its own and starts at 0; no total is kept, so callers must add the counters themselves if
 * they need one.
 */
package com.gardafen.android.api;

public class OrderCounts {
	private int mPending;
	private int mPaid;
	private int mDelivered;
	private int mFinished;
	private int mRefund;
	
	public int getPending() {
		return mPending;
	}
	public void setPending(int pending) {
		this.mPending = pending;
	}
	public int getPaid() {
		return mPaid;
	}
	public void setPaid(int paid) {
		this.mPaid = paid;
	}
	public int getDelivered() {
		return mDelivered;
	}
	public void setDelivered(int delivered) {
		this.mDelivered = delivered;
	}
	public int getFinished() {
		return mFinished;
	}
	public void setFinished(int finished) {
		this.mFinished = finished;
	}
	public int getRefund() {
		return mRefund;
	}
	public void setRefund(int refund) {
		this.mRefund = refund;
	}
}
