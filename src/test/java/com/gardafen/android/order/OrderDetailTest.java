/*
 * Tests the order detail screen against the test server: what it shows, which buttons each order
 * status brings, and where its rows and buttons lead. Each test signs in, builds the screen for a
 * trade number and waits for the header to appear, which marks the order as loaded. Status changes
 * are made on the server with setOrderStatus, or through the screen's own cancel and confirm
 * buttons, whose confirmation dialog confirm accepts. Started screens are read back as intents,
 * and the delivery and identify status screens are then built from those intents and checked as
 * well.
 */
package com.gardafen.android.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gardafen.android.R;
import com.gardafen.android.activity.MarketCareDetailActivity;
import com.gardafen.android.activity.MarketItemDetailActivity;
import com.gardafen.android.activity.MarketShopDetailActivity;
import com.gardafen.android.activity.OrderDeliveryStatusActivity;
import com.gardafen.android.activity.OrderDetailActivity;
import com.gardafen.android.activity.OrderIdentifyStatusActivity;
import com.gardafen.android.activity.WebActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** O24-O30: order detail, its buttons by status, delivery and identify status. */
public class OrderDetailTest extends OrdersTestBase {

	private OrderDetailActivity openDetail(String tradeNo) {
		signInAlice();
		OrderDetailActivity detail = Robolectric.buildActivity(OrderDetailActivity.class,
				new Intent().putExtra("id", tradeNo)).setup().get();
		// The header stays hidden until the order has loaded.
		waitFor(() -> detail.findViewById(R.id.layout_header).getVisibility() == View.VISIBLE);
		return detail;
	}

	private static boolean shown(Activity activity, int id) {
		// isShown needs the view and every ancestor to be visible, so a button inside a hidden
		// bottom bar counts as not shown.
		return activity.findViewById(id).isShown();
	}

	private static String status(Activity activity) {
		return text(activity, R.id.txt_status);
	}

	@Test
	public void showsTheOrderWithButtonsByStatus() {
		OrderDetailActivity detail = openDetail(SHOP_ORDER);
		String text = screenText(detail);
		assertEquals("待收货", status(detail));
		for (String part : new String[] {"墨古斋", "和田玉平安扣", "颜色:青玉", "¥ 1,810.00", "艾丽丝", "13800000001",
				"文三路 100 号", SHOP_ORDER, "2024-05-21 10:00"}) {
			assertTrue(part + " in " + text, text.contains(part));
		}
		// A delivered order offers tracking and receipt confirmation only.
		assertTrue(shown(detail, R.id.btn_express) && shown(detail, R.id.btn_confirm));
		assertTrue(!shown(detail, R.id.btn_cancel) && !shown(detail, R.id.btn_buy) && !shown(detail, R.id.btn_comment));
	}

	@Test
	public void aPaidOrderOffersNoPayment() throws Exception {
		String tradeNo = createPendingOrder();
		// Set on the server before the screen opens, so it loads as paid with the whole bottom bar
		// hidden.
		server.setOrderStatus(tradeNo, "paid");
		OrderDetailActivity detail = openDetail(tradeNo);
		assertEquals("待发货", status(detail));
		assertTrue(!shown(detail, R.id.btn_buy) && !shown(detail, R.id.btn_cancel) && !shown(detail, R.id.layout_bottom));
	}

	@Test
	public void cancelClosesThePendingOrder() throws Exception {
		OrderDetailActivity detail = openDetail(createPendingOrder());
		assertTrue(shown(detail, R.id.btn_cancel) && shown(detail, R.id.btn_buy));
		detail.findViewById(R.id.btn_cancel).performClick();
		// Accepts the dialog that asks before closing the order.
		confirm();
		waitFor(() -> "已关闭".equals(status(detail)));
		assertEquals("订单已取消", toast());
		assertTrue(!shown(detail, R.id.layout_bottom));
	}

	@Test
	public void cancelRefusedOnceTheOrderIsPaidShowsTheServerMessage() throws Exception {
		String tradeNo = createPendingOrder();
		OrderDetailActivity detail = openDetail(tradeNo);
		// The order turns paid only after the screen loaded it as pending, so the cancel button is
		// still there and the server refuses.
		server.setOrderStatus(tradeNo, "paid");
		detail.findViewById(R.id.btn_cancel).performClick();
		confirm();
		waitFor(() -> "只有待付款的订单可以取消".equals(toast()));
		// The status shown stays unchanged after the refusal.
		assertEquals("待付款", status(detail));
	}

	@Test
	public void payOpensThePayDialogForThePendingOrder() throws Exception {
		OrderDetailActivity detail = openDetail(createPendingOrder());
		detail.findViewById(R.id.btn_buy).performClick();
		Dialog pay = ShadowDialog.getLatestDialog();
		assertTrue(pay.isShowing());
		// The created order's total: 460 plus 15 delivery.
		assertEquals("¥ 475.00", ((TextView) pay.findViewById(R.id.txt_total_amount)).getText().toString());
	}

	@Test
	public void confirmDeliveryFinishesTheOrder() {
		OrderDetailActivity detail = openDetail(SHOP_ORDER);
		detail.findViewById(R.id.btn_confirm).performClick();
		confirm();
		waitFor(() -> "已完成".equals(status(detail)));
		assertEquals("已确认收货", toast());
		// Once the order is finished, comment takes the place of confirm.
		assertTrue(shown(detail, R.id.btn_comment) && !shown(detail, R.id.btn_confirm));
	}

	@Test
	public void expressShowsTheDeliveryStatus() {
		OrderDetailActivity detail = openDetail(SHOP_ORDER);
		detail.findViewById(R.id.btn_express).performClick();
		Intent intent = next(detail, OrderDeliveryStatusActivity.class);
		Activity express = Robolectric.buildActivity(OrderDeliveryStatusActivity.class, intent).setup().get();
		waitFor(() -> express.findViewById(R.id.layout_header).getVisibility() == View.VISIBLE);
		String text = screenText(express);
		assertTrue(text, text.contains("顺丰速运") && text.contains("SF1000000001") && text.contains("运输中"));
		assertTrue(text, text.contains("订单已提交") && text.contains("2024-05-21 10:00"));
		// The delivery screen lists three tracking records.
		assertEquals(3, ((ViewGroup) express.findViewById(R.id.layout_records)).getChildCount());
	}

	@Test
	public void shopAndGoodsRowsOpenTheirScreens() {
		OrderDetailActivity detail = openDetail(SHOP_ORDER);
		ViewGroup items = (ViewGroup) detail.findViewById(R.id.layout_items);
		// For the shop order, row 0 is the shop header and row 1 the goods.
		items.getChildAt(0).performClick();
		Intent shop = next(detail, MarketShopDetailActivity.class);
		assertEquals("mogu", shop.getStringExtra("subdomain"));
		items.getChildAt(1).performClick();
		Intent goods = next(detail, MarketItemDetailActivity.class);
		assertEquals(2, goods.getIntExtra("id", 0));

		OrderDetailActivity care = openDetail(CARE_ORDER);
		((ViewGroup) care.findViewById(R.id.layout_items)).getChildAt(0).performClick();
		// For the care order the goods come first, at row 0, and open the care detail with goods
		// id 5.
		Intent careGoods = next(care, MarketCareDetailActivity.class);
		assertEquals(5, careGoods.getIntExtra("id", 0));
	}

	@Test
	public void identifyRowShowsTheIdentifyStatusAndCertificate() {
		OrderDetailActivity detail = openDetail(CARE_ORDER);
		// The care order's goods row is followed by its identify row.
		((ViewGroup) detail.findViewById(R.id.layout_items)).getChildAt(1).performClick();
		Intent intent = next(detail, OrderIdentifyStatusActivity.class);
		// The identify screen is given the order item id, 2.
		assertEquals(2, intent.getIntExtra("id", 0));

		Activity identify = Robolectric.buildActivity(OrderIdentifyStatusActivity.class, intent).setup().get();
		waitFor(() -> identify.findViewById(R.id.layout_header).getVisibility() == View.VISIBLE);
		String text = screenText(identify);
		assertTrue(text, text.contains("老银手镯") && text.contains("鉴定完成"));
		identify.findViewById(R.id.btn_cert).performClick();
		Intent cert = next(identify, WebActivity.class);
		assertEquals(identify.getString(R.string.order_view_cert), cert.getStringExtra("title"));
		// The certificate opens in a web screen, at the server's certificate page for that id.
		assertEquals(server.getBaseUrl() + "/pages/certs/2", cert.getStringExtra("url"));
	}
}
