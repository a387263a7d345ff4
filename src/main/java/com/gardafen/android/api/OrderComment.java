/*
 * Pairs a Comment with an OrderGoods item; both are plain references that start null.
 */
package com.gardafen.android.api;

public class OrderComment {
	private Comment mComment;
	private OrderGoods mItem;
	
	public Comment getComment() {
		return mComment;
	}
	public void setComment(Comment comment) {
		this.mComment = comment;
	}
	public OrderGoods getItem() {
		return mItem;
	}
	public void setItem(OrderGoods item) {
		this.mItem = item;
	}
}
