/*
 * Tests the orders list screen, a pager of pages by status with a segment bar above it, against
 * the test server. Each test signs in, opens the screen at a start page index, and waits through
 * loaded until the page for a status has a given count of data rows. Rows are laid out with
 * shownRow before their views are tapped, and the screens they start are read back as intents.
 * Status changes come from the server, from a broadcast that makes the lists reload, or from row
 * buttons whose dialogs confirm accepts.
 */
package com.gardafen.android.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.gardafen.android.R;
import com.gardafen.android.activity.MarketShopDetailActivity;
import com.gardafen.android.activity.OrderCommentActivity;
import com.gardafen.android.activity.OrderDeliveryStatusActivity;
import com.gardafen.android.activity.OrderDetailActivity;
import com.gardafen.android.activity.OrdersActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** O22, O23 and the list buttons of O25-O27: the orders list by status. */
public class OrdersTest extends OrdersTestBase {

	private OrdersActivity openOrders(int index) {
		signInAlice();
		Intent intent = new Intent().putExtra("index", index);
		// The index extra selects the page the pager starts on.
		return Robolectric.buildActivity(OrdersActivity.class, intent).setup().get();
	}

	/** Waits until the page of the status has loaded the given number of rows; returns its list. */
	private static ListView loaded(OrdersActivity orders, String status, int count) {
		// ordersList gives null, and rows then gives -1, until the page's fragment has its view,
		// so the wait goes on until then.
		waitFor(() -> rows(ordersList(orders, status)) == count);
		return ordersList(orders, status);
	}

	@Test
	public void tabsAndStartIndexShowOrdersByStatus() {
		OrdersActivity orders = openOrders(4);
		// Profile's index 4 opens the finished page: only the finished care order.
		assertEquals(4, ((ViewPager) orders.findViewById(R.id.view_pager)).getCurrentItem());
		String finished = visibleText(shownRow(loaded(orders, "finished", 1), 0));
		assertTrue(finished, finished.contains(CARE_ORDER) && finished.contains("已完成"));

		((ViewGroup) orders.findViewById(R.id.segment_bar)).getChildAt(0).performClick();
		// Segment 0 is the all page, holding both seeded orders.
		ListView all = loaded(orders, "all", 2);
		String text = visibleText(shownRow(all, 0)) + visibleText(shownRow(all, 1));
		assertTrue(text, text.contains(SHOP_ORDER) && text.contains(CARE_ORDER));

		((ViewGroup) orders.findViewById(R.id.segment_bar)).getChildAt(3).performClick();
		// Segment 3 is the delivered page, with only the shop order.
		String delivered = visibleText(shownRow(loaded(orders, "delivered", 1), 0));
		assertTrue(delivered, delivered.contains(SHOP_ORDER) && delivered.contains("待收货"));
	}

	@Test
	public void pullRefreshesAndMoreLoadsTheNextPage() throws Exception {
		// Nine new orders plus the two seeded ones make eleven, one more than the first page of
		// ten.
		for (int i = 0; i < 9; i++) {
			createPendingOrder();
		}
		OrdersActivity orders = openOrders(0);
		ListView all = loaded(orders, "all", 10);
		// An order made elsewhere shows after a pull; a page holds ten, the footer loads the rest.
		String newest = createPendingOrder();
		// The list's parent is its refresh layout.
		pull((SwipeRefreshLayout) ((View) all.getParent()));
		// The order made after loading now heads the list.
		waitFor(() -> visibleText(shownRow(all, 0)).contains(newest));
		TextView more = (TextView) all.findViewById(R.id.load_more_text_view);
		assertEquals(View.VISIBLE, more.getVisibility());
		more.performClick();
		// With the newest order there are twelve in all; the footer loads the last two.
		waitFor(() -> rows(all) == 12);
		// The seeded care order comes last, at row 11.
		assertTrue(visibleText(shownRow(all, 11)).contains(CARE_ORDER));
	}

	@Test
	public void rowShopAndButtonsOpenTheirScreens() {
		server.setOrderStatus(CARE_ORDER, "delivered");
		OrdersActivity orders = openOrders(0);
		ListView all = loaded(orders, "all", 2);
		// Both orders now share the delivered status, so their order in the list is not fixed and
		// the shop order's row is looked up.
		int shopRow = visibleText(shownRow(all, 0)).contains(SHOP_ORDER) ? 0 : 1;

		// The row position doubles as the item id that is passed in.
		all.performItemClick(shownRow(all, shopRow), shopRow, shopRow);
		Intent detail = next(orders, OrderDetailActivity.class);
		assertEquals(SHOP_ORDER, detail.getStringExtra("id"));

		shownRow(all, shopRow).findViewById(R.id.layout_shop).performClick();
		Intent shop = next(orders, MarketShopDetailActivity.class);
		assertEquals("mogu", shop.getStringExtra("subdomain"));

		shownRow(all, shopRow).findViewById(R.id.btn_express).performClick();
		Intent express = next(orders, OrderDeliveryStatusActivity.class);
		assertEquals(SHOP_ORDER, express.getStringExtra("id"));

		// A finished shop order offers a comment.
		server.setOrderStatus(SHOP_ORDER, "finished");
		// The broadcast makes the list reload with the new status.
		orders.sendBroadcast(new Intent("com.gardafen.android.UPDATE_ORDER"));
		waitFor(() -> shownRow(all, shopRow).findViewById(R.id.btn_comment).getVisibility() == View.VISIBLE);
		shownRow(all, shopRow).findViewById(R.id.btn_comment).performClick();
		Intent comment = next(orders, OrderCommentActivity.class);
		assertEquals(SHOP_ORDER, comment.getStringExtra("id"));
	}

	@Test
	public void cancelClosesAPendingOrderAfterConfirm() throws Exception {
		createPendingOrder();
		OrdersActivity orders = openOrders(1);
		ListView pending = loaded(orders, "pending", 1);
		shownRow(pending, 0).findViewById(R.id.btn_cancel).performClick();
		// Cancel asks first, with the close-order question.
		assertEquals(orders.getString(R.string.ask_close_order), alert());
		confirm();
		// The list reloads on UPDATE_ORDER: the closed order leaves the pending page.
		waitFor(() -> rows(pending) == 0);
		assertEquals("订单已取消", toast());
	}

	@Test
	public void buyOpensThePayDialogWithTheTotal() throws Exception {
		createPendingOrder();
		OrdersActivity orders = openOrders(1);
		ListView pending = loaded(orders, "pending", 1);
		shownRow(pending, 0).findViewById(R.id.btn_buy).performClick();
		Dialog pay = ShadowDialog.getLatestDialog();
		assertTrue(pay.isShowing());
		assertEquals("¥ 475.00", ((TextView) pay.findViewById(R.id.txt_total_amount)).getText().toString());
	}

	@Test
	public void confirmFinishesADeliveredOrder() {
		OrdersActivity orders = openOrders(3);
		ListView delivered = loaded(orders, "delivered", 1);
		shownRow(delivered, 0).findViewById(R.id.btn_confirm).performClick();
		assertEquals(orders.getString(R.string.ask_confirm_delivery), alert());
		confirm();
		// After receipt is confirmed, the delivered page reloads empty.
		waitFor(() -> rows(delivered) == 0);
		assertEquals("已确认收货", toast());
		// The order now sits on the finished page, with its comment button.
		((ViewGroup) orders.findViewById(R.id.segment_bar)).getChildAt(4).performClick();
		// The finished page now holds the care order and the shop order.
		ListView finished = loaded(orders, "finished", 2);
		int shopRow = visibleText(shownRow(finished, 0)).contains(SHOP_ORDER) ? 0 : 1;
		assertEquals(View.VISIBLE, shownRow(finished, shopRow).findViewById(R.id.btn_comment).getVisibility());
	}
}
