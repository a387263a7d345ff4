/*
 * Checks the refund flow for an item of a delivered shop order: applying from the order detail,
 * the refund list, the refund detail with its timeline, and withdrawing. Refunds are made either
 * through the apply screen or directly by applyRefund's POST to the refunds endpoint. Screens are
 * then built with Robolectric and waited on until their header is shown. Refund ids follow
 * creation order within a test, so the first refund created gets id 1, which the detail and cancel
 * tests open by number.
 */
package com.gardafen.android.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.gardafen.android.R;
import com.gardafen.android.activity.OrderDetailActivity;
import com.gardafen.android.activity.OrderRefundActivity;
import com.gardafen.android.activity.OrderRefundApplyActivity;
import com.gardafen.android.activity.OrderRefundDetailActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

/** O34-O37: refund apply, list, detail and cancel, for a delivered shop order's item. */
public class RefundTest extends OrdersTestBase {

	/**
	 * Signs in before building so the detail request carries the account's token; the header
	 * becoming shown marks the order as loaded.
	 */
	private OrderDetailActivity openDetail(String tradeNo) {
		signInAlice();
		OrderDetailActivity detail = Robolectric.buildActivity(OrderDetailActivity.class,
				new Intent().putExtra("id", tradeNo)).setup().get();
		waitFor(() -> detail.findViewById(R.id.layout_header).isShown());
		return detail;
	}

	/** The goods row of the shop order (after the shop card). */
	private static View goodsRow(Activity detail) {
		// getChildAt returns null while the layout holds fewer than two children, so callers fail
		// on the next findViewById if the order has not rendered.
		return ((ViewGroup) detail.findViewById(R.id.layout_items)).getChildAt(1);
	}

	/**
	 * Files a refund on order item 1 with the same reason text the apply test types, so later
	 * tests can look for it on the detail screen and in the timeline.
	 */
	private void applyRefund() throws Exception {
		response("POST", "/api/v3/user/refunds/create", "token-alice", "10001",
				"{\"order_item_id\":1,\"order_item_refund\":{\"body\":\"尺寸不合适\"}}");
	}

	private static Activity openRefundDetail(Intent intent) {
		Activity refund = Robolectric.buildActivity(OrderRefundDetailActivity.class, intent).setup().get();
		waitFor(() -> refund.findViewById(R.id.layout_header).isShown());
		return refund;
	}

	@Test
	public void applyFromOrderDetailSendsTheReason() throws Exception {
		// A fresh order for item 2, sku 21, puts the refund applied below on a new line, leaving
		// the seeded shop order without one.
		String tradeNo = ((JSONObject) response("POST", "/api/v3/user/orders/create", "token-alice", "10001",
				"{\"item_id\":2,\"sku_id\":21,\"amount\":1,\"address_id\":1}")).getString("order_no");
		// The status is set to delivered before the detail opens, so the goods row is drawn in
		// that state.
		server.setOrderStatus(tradeNo, "delivered");
		OrderDetailActivity detail = openDetail(tradeNo);
		goodsRow(detail).findViewById(R.id.btn_apply).performClick();
		Intent intent = next(detail, OrderRefundApplyActivity.class);
		Activity apply = Robolectric.buildActivity(OrderRefundApplyActivity.class, intent).setup().get();
		assertTrue(screenText(apply).contains("和田玉平安扣"));

		// No reason: the screen's own alert, nothing sent.
		apply.findViewById(R.id.btn_submit).performClick();
		assertEquals(apply.getString(R.string.refund_reason_hint), alert());

		((EditText) apply.findViewById(R.id.edit_desc)).setText("尺寸不合适");
		// The second submit, with a reason typed, is the one that reaches the server; the screen
		// finishes and shows its confirmation toast.
		apply.findViewById(R.id.btn_submit).performClick();
		waitFor(apply::isFinishing);
		assertEquals("退款申请已提交", toast());
		// The detail reloads on UPDATE_ORDER: the item now shows its refund.
		waitFor(() -> goodsRow(detail).findViewById(R.id.btn_refund).isShown());
		assertFalse(goodsRow(detail).findViewById(R.id.btn_apply).isShown());
		assertTrue(visibleText(goodsRow(detail)).contains("退款处理中"));
		// The seeded order's own line has no refund.
		assertTrue(goodsRow(openDetail(SHOP_ORDER)).findViewById(R.id.btn_apply).isShown());
	}

	@Test
	public void listShowsRefundsAndOpensTheDetail() throws Exception {
		// Refund 1 is on order 2, so refund 2, on order 1, is the first row: it opens refund 2.
		response("POST", "/api/v3/user/refunds/create", "token-alice", "10001",
				"{\"order_item_id\":2,\"order_item_refund\":{\"body\":\"有划痕\"}}");
		applyRefund();
		signInAlice();
		OrderRefundActivity refunds = Robolectric.buildActivity(OrderRefundActivity.class).setup().get();
		ListView list = (ListView) refunds.findViewById(R.id.list_view);
		waitFor(() -> rows(list) == 2);
		String text = visibleText(shownRow(list, 0));
		assertTrue(text, text.contains("和田玉平安扣") && text.contains("退款处理中"));
		// Clicking position 0 must yield id 2 in the intent, showing the list passes the refund's
		// own id and not the row position.
		list.performItemClick(shownRow(list, 0), 0, 0);
		Intent intent = next(refunds, OrderRefundDetailActivity.class);
		assertEquals(2, intent.getIntExtra("id", 0));
	}

	@Test
	public void detailFromOrderShowsItemAndTimeline() throws Exception {
		applyRefund();
		OrderDetailActivity detail = openDetail(SHOP_ORDER);
		// The refund button exists on the row once its item has a refund; its intent carries id 1,
		// the only refund created in this test.
		goodsRow(detail).findViewById(R.id.btn_refund).performClick();
		Intent intent = next(detail);
		assertEquals(1, intent.getIntExtra("id", 0));
		Activity refund = openRefundDetail(intent);
		String text = screenText(refund);
		assertTrue(text, text.contains("和田玉平安扣") && text.contains("买家申请退款：尺寸不合适"));
		assertTrue(refund.findViewById(R.id.btn_cancel).isShown());
	}

	@Test
	public void cancelWithdrawsThePendingRefund() throws Exception {
		applyRefund();
		signInAlice();
		Intent intent = new Intent().putExtra("id", 1);
		Activity refund = openRefundDetail(intent);
		// Cancel first asks for confirmation; only after confirm() accepts the alert does the
		// withdrawal run and the screen finish.
		refund.findViewById(R.id.btn_cancel).performClick();
		assertEquals(refund.getString(R.string.ask_cancel_refund), alert());
		confirm();
		waitFor(refund::isFinishing);
		assertEquals("退款申请已撤销", toast());

		// Opened again, the refund is closed: its record says so and cancel is gone.
		Activity again = openRefundDetail(intent);
		assertTrue(screenText(again).contains("买家已撤销退款申请"));
		// layout_bottom holds the cancel button, so its being hidden shows a withdrawn refund
		// offers no second cancel.
		assertFalse(again.findViewById(R.id.layout_bottom).isShown());
	}
}
