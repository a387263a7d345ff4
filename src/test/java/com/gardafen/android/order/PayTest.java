/*
 * Drives the pay dialog that opens after a direct order and checks each way out of it. payDialog
 * signs in, confirms the order, waits for the dialog and reads the new order's trade number from
 * the pending-orders endpoint. Each test then takes one exit: Alipay, WeChat, back, or an order
 * already marked paid. It checks the UPDATE_ORDER broadcast, the hand-off to the orders screen and
 * the status the server still holds. screen and tradeNo are set only by payDialog, so it must run
 * before the shared assertion helper or any status lookup.
 */
package com.gardafen.android.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.gardafen.android.R;
import com.gardafen.android.activity.OrderConfirmDirectActivity;
import com.gardafen.android.activity.OrdersActivity;
import com.gardafen.android.wxapi.WXPayEntryActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * O19-O21: the pay dialog (OrderPayActivity) after a direct order of 村馆's 民国粉彩小罐 (¥680 + ¥12). The billing
 * stand-ins answer unpaid and nothing over HTTP pays an order, so it stays pending.
 */
public class PayTest extends CartTestBase {

	private Activity screen;
	private String tradeNo;

	/** Signs alice in, orders through OrderConfirmDirect and returns the pay dialog it opens. */
	private Dialog payDialog() throws Exception {
		aliceSignedIn();
		screen = Robolectric.buildActivity(OrderConfirmDirectActivity.class, new Intent().putExtra("item_id", 4)
				.putExtra("sku_id", 41).putExtra("amount", 1)).setup().get();
		// The bottom bar is waited for so the confirm click does not run before the confirm screen
		// has loaded.
		waitFor(() -> screen.findViewById(R.id.layout_bottom).getVisibility() == View.VISIBLE);
		screen.findViewById(R.id.btn_confirm).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.btn_alipay) != null);
		// Entry 0 of the pending list is taken as the order just placed, so the account must have
		// no other pending order ahead of it here.
		tradeNo = ((JSONObject) response("GET", "/api/v3/user/orders?by_state=pending", "token-alice", null, null))
				.getJSONArray("entries").getJSONObject(0).getString("trade_no");
		return ShadowDialog.getLatestDialog();
	}

	/**
	 * Shared ending of the exits: the next started activity must be the orders screen at tab index
	 * 0 (the -1 default fails the check if the extra is missing), and the confirm screen must be
	 * finishing.
	 */
	private void assertOrdersOpenedAndFinished() {
		Intent next = nextStarted();
		assertEquals(OrdersActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(0, next.getIntExtra("index", -1));
		assertTrue(screen.isFinishing());
	}

	@Test
	public void alipayAnswersUnpaidSoTheOrderStaysPending() throws Exception {
		Dialog dialog = payDialog();
		dialog.findViewById(R.id.btn_alipay).performClick();
		assertFalse(dialog.isShowing());
		waitFor(() -> broadcast("com.gardafen.android.UPDATE_ORDER"));
		assertOrdersOpenedAndFinished();
		assertEquals("pending", aliceOrderStatus(tradeNo));
	}

	@Test
	public void wechatAnswerReachesWXPayEntryWhichSendsWxpayFinish() throws Exception {
		Dialog dialog = payDialog();
		dialog.findViewById(R.id.btn_wechat).performClick();
		// The WeChat branch starts its activity asynchronously, so the test waits until the
		// application has one queued before taking it with nextStarted.
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		Intent entry = nextStarted();
		assertEquals(WXPayEntryActivity.class.getName(), entry.getComponent().getClassName());

		// Building WXPayEntryActivity from the captured intent replays the pay answer; it must
		// finish at once and send WXPAY_FINISH, after which UPDATE_ORDER follows.
		Activity wx = Robolectric.buildActivity(WXPayEntryActivity.class, entry).setup().get();
		assertTrue(wx.isFinishing());
		assertTrue(broadcast("com.gardafen.android.WXPAY_FINISH"));
		waitFor(() -> broadcast("com.gardafen.android.UPDATE_ORDER"));
		assertOrdersOpenedAndFinished();
		assertEquals("pending", aliceOrderStatus(tradeNo));
	}

	@Test
	public void backOnThePayDialogCancelsWithoutARequest() throws Exception {
		Dialog dialog = payDialog();
		dialog.onBackPressed();
		waitFor(() -> screen.isFinishing());
		// Back sends no pay request, so no UPDATE_ORDER is expected, yet the orders screen still
		// opens and the order stays pending.
		assertFalse(broadcast("com.gardafen.android.UPDATE_ORDER"));
		assertOrdersOpenedAndFinished();
		assertEquals("pending", aliceOrderStatus(tradeNo));
	}

	@Test
	public void aPaidOrderCannotBePaidAgain() throws Exception {
		Dialog dialog = payDialog();
		// Marking the order paid on the server after the dialog is up makes the Alipay request
		// come back refused; the test expects that toast, no broadcast and the screen left open.
		server.setOrderStatus(tradeNo, "paid");
		dialog.findViewById(R.id.btn_alipay).performClick();
		waitFor(() -> "该订单不能支付".equals(toast()));
		assertFalse(broadcast("com.gardafen.android.UPDATE_ORDER"));
		assertFalse(screen.isFinishing());
	}
}
