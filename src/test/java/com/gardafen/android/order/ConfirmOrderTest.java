/*
 * Drives the two order-confirmation screens under Robolectric against the test server and checks
 * what they show and what they send. Each test signs a user in and may add to that user's cart
 * over HTTP. It then opens the cart screen with cart item ids, or the direct screen with item, SKU
 * and amount, and waits until the bottom bar shows, which marks the prepay data as loaded. Row
 * taps that start a screen for a result go through choose, which builds that screen from the
 * started intent, drives it with a callback and hands its result back. Confirm then opens the pay
 * dialog, whose total and close paths are checked against the server's order and cart state.
 */
package com.gardafen.android.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.gardafen.android.R;
import com.gardafen.android.activity.AddressSelectActivity;
import com.gardafen.android.activity.IdentifyServiceActivity;
import com.gardafen.android.activity.InsureServiceActivity;
import com.gardafen.android.activity.OrderConfirmCartActivity;
import com.gardafen.android.activity.OrderConfirmDirectActivity;
import com.gardafen.android.activity.OrdersActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.Consumer;

/**
 * O11-O18: order confirmation from the cart and direct. Alice's cart item 1 is 村馆's 民国粉彩小罐 (¥680,
 * delivery ¥12); the care bracelet sku 51 costs ¥460 (care delivery ¥15, identify ¥70 a piece).
 */
public class ConfirmOrderTest extends CartTestBase {

	/**
	 * The confirmation screen under test and its list; each call of show replaces both, so the
	 * helpers below always act on the latest screen.
	 */
	private Activity confirm;
	private ListView list;

	/**
	 * Builds the screen through its full lifecycle and keeps its list; it does not wait for data,
	 * so callers then wait on the bottom bar or on a toast.
	 */
	private void show(Class<? extends Activity> screen, Intent intent) {
		confirm = Robolectric.buildActivity(screen, intent).setup().get();
		list = confirm.findViewById(R.id.list_view);
	}

	/** Alice's cart screen for the cart item ids, loaded. */
	private void openCart(Integer... cartItemIds) {
		// The ids go in as an Integer array list extra; an empty list is how the nothing-selected
		// case is reached.
		show(OrderConfirmCartActivity.class, new Intent().putIntegerArrayListExtra("cart_item_ids",
				new ArrayList<Integer>(Arrays.asList(cartItemIds))));
		// The bottom bar stays hidden until the prepay response is shown, as the empty-cart test
		// checks with GONE, so its visibility marks loading done.
		waitFor(() -> confirm.findViewById(R.id.layout_bottom).getVisibility() == View.VISIBLE);
	}

	/**
	 * Opens the direct screen for one SKU and amount, then waits for the bottom bar in the same
	 * way as openCart.
	 */
	private void openDirect(int itemId, int skuId, int amount) {
		show(OrderConfirmDirectActivity.class, new Intent().putExtra("item_id", itemId).putExtra("sku_id", skuId)
				.putExtra("amount", amount));
		waitFor(() -> confirm.findViewById(R.id.layout_bottom).getVisibility() == View.VISIBLE);
	}

	/** The bottom bar's total. */
	private String total() {
		// The text holds the whole total line, delivery included, so assertions compare the full
		// string.
		return ((TextView) confirm.findViewById(R.id.layout_bottom).findViewById(R.id.txt_total_amount)).getText().toString();
	}

	/** Taps the row showing text; the screen it starts for a result is driven, then its result goes back. */
	private Intent choose(String rowText, Class<? extends Activity> expected, Consumer<Activity> drive) {
		rowWith(list, rowText).performClick();
		// Reads the request the screen started for a result; the next line fails the test if it
		// went to another screen than expected.
		ShadowActivity.IntentForResult started = shadowOf(confirm).getNextStartedActivityForResult();
		assertEquals(expected.getName(), started.intent.getComponent().getClassName());
		// The chosen screen is built from the very intent that was started, so it sees the extras
		// the confirm screen put in, and its result is returned under that request.
		Activity next = Robolectric.buildActivity(expected, started.intent).setup().get();
		drive.accept(next);
		returnResult(next, confirm, started.intent);
		// Calls waitFor with a condition that already holds, so it returns after a single pass;
		// callers then wait on their own conditions.
		waitFor(() -> true);
		// Returns the started intent so tests can check the extras that were sent.
		return started.intent;
	}

	/** Drives AddressSelect: taps the address of the recipient. */
	private static Consumer<Activity> pick(String recipient) {
		return screen -> {
			ListView addresses = screen.findViewById(R.id.list_view);
			View row = waitForText(addresses, recipient);
			// The text view found may sit deep inside the row; climbing to the list's direct child
			// gives the row view and position that performItemClick is handed.
			while (row.getParent() != addresses) {
				row = (View) row.getParent();
			}
			int position = addresses.getPositionForView(row);
			addresses.performItemClick(row, position, addresses.getItemIdAtPosition(position));
		};
	}

	/** Drives IdentifyService: checks the expert identify service and completes. */
	private static final Consumer<Activity> IDENTIFY = screen -> {
		// The check button inside the identify-service block selects the expert service; complete
		// then returns that choice.
		screen.findViewById(R.id.layout_identify_service).findViewById(R.id.btn_check).performClick();
		screen.findViewById(R.id.btn_complete).performClick();
	};

	/** Waits for the pay dialog that confirm opens and returns the total it shows. */
	private static String payDialogTotal() {
		// Waits until the latest dialog has the pay button, since another dialog, such as a
		// loading one, may be the latest first.
		waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.btn_alipay) != null);
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txt_total_amount)).getText().toString();
	}

	@Test
	public void cartPrepayShowsAddressGroupsServicesAndTotal() throws Exception {
		aliceSignedIn();
		response("POST", "/api/v3/cart/add_to_cart", "token-alice", null, "{\"sku_id\":51,\"amount\":1}");
		// Cart item 1 from the fixture plus item 2 just added; the two shops give two groups.
		openCart(1, 2);
		String text = visibleText(list);
		// The address block comes first, followed by each shop group.
		assertTrue(text, text.startsWith("艾丽丝\n13800000001\n浙江省 杭州市西湖区 文三路 100 号\n村馆\n"));
		assertTrue(text, text.contains("民国粉彩小罐\n¥ 680.00\n×1\n规格：规格:标准\n共1件商品\n合计：¥ 692.00（含运费¥ 12.00）"));
		assertTrue(text, text.contains("嘎达代购\n"));
		assertTrue(text, text.contains("老银手镯\n¥ 460.00\n×1\n规格：尺寸:54\n鉴定服务\n会员服务（免费）\n>\n保价服务\n无\n"));
		// 1,167.00 is 692.00 for the first group (680 plus 12 delivery) and 475.00 for the
		// bracelet (460 plus 15); delivery 27.00 is 12 plus 15.
		assertEquals("合计：¥ 1,167.00（含运费¥ 27.00）", total());
	}

	@Test
	public void nothingCheckedInTheCartShowsTheServersMessage() {
		aliceSignedIn();
		// An empty id list is still sent; the refusal text shows as a toast and the bottom bar
		// stays hidden.
		show(OrderConfirmCartActivity.class, new Intent().putIntegerArrayListExtra("cart_item_ids", new ArrayList<Integer>()));
		waitFor(() -> "请选择要结算的商品".equals(toast()));
		assertEquals(View.GONE, confirm.findViewById(R.id.layout_bottom).getVisibility());
	}

	@Test
	public void choosingAnotherAddressShowsItAndReloadsTheFees() throws Exception {
		aliceSignedIn();
		// Gives the user a second address, so the selector has another one to choose.
		response("POST", "/api/v3/user/addresses/create", "token-alice", null, "{\"address\":{\"name\":\"李四\",\"mobile_phone\":"
				+ "\"13900000009\",\"address\":\"天河路 1 号\",\"province_id\":44,\"city_id\":4401,\"district_id\":440106}}");
		openCart(1);
		// The toast count before the change, to show that reloading the fees adds no toast.
		int toasts = ShadowToast.shownToastCount();
		Intent select = choose("艾丽丝", AddressSelectActivity.class, pick("李四"));
		// The selector is opened with the current address id, 1.
		assertEquals(1, select.getIntExtra("id", 0));
		waitForText(list, "李四");
		assertTrue(visibleText(list).contains("13900000009"));
		// The fee reload shows a dialog; its closing marks the reload done.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(toasts, ShadowToast.shownToastCount());
		// The new address brings the same 12.00 delivery here, so the total stays 692.00.
		assertEquals("合计：¥ 692.00（含运费¥ 12.00）", total());
	}

	@Test
	public void identifyAndInsureRowsAddTheirFeesToTheTotalAndTheOrder() throws Exception {
		aliceSignedIn();
		// Two bracelets in cart item 2: 2 × 460 plus 15 delivery gives 935.00.
		response("POST", "/api/v3/cart/add_to_cart", "token-alice", null, "{\"sku_id\":51,\"amount\":2}");
		openCart(2);
		assertEquals("合计：¥ 935.00（含运费¥ 15.00）", total());

		Intent identify = choose("会员服务（免费）", IdentifyServiceActivity.class, IDENTIFY);
		// The default of true makes the check fail if the extra is missing; the screen sends false
		// while the free member service is shown.
		assertFalse(identify.getBooleanExtra("identify_service", true));
		assertTrue(visibleText(list).contains("专家鉴定服务"));
		// Expert identify at 70 a piece for two pieces adds 140: 935 + 140 = 1,075.00, with
		// delivery unchanged.
		assertEquals("合计：¥ 1,075.00（含运费¥ 15.00）", total());

		// Taps the row that still shows no insurance; the insure screen must show the 2.00 fee
		// before it is checked.
		Intent insure = choose("无", InsureServiceActivity.class, screen -> {
			assertTrue(visibleText(screen.getWindow().getDecorView()).contains("¥ 2.00"));
			screen.findViewById(R.id.btn_check).performClick();
			screen.findViewById(R.id.btn_complete).performClick();
		});
		assertEquals(2.0, insure.getDoubleExtra("insure_fee", 0), 0);
		// 1,075 plus 2.00 insurance gives 1,077.00, and the pay dialog must show the same sum.
		assertEquals("合计：¥ 1,077.00（含运费¥ 15.00）", total());
		confirm.findViewById(R.id.btn_confirm).performClick();
		assertEquals("¥ 1,077.00", payDialogTotal());
	}

	@Test
	public void confirmCartCreatesTheOrderAndCancelledPayGoesToOrders() throws Exception {
		aliceSignedIn();
		// SKU 12 goes into cart item 2, so the order covers two shops.
		response("POST", "/api/v3/cart/add_to_cart", "token-alice", null, "{\"sku_id\":12,\"amount\":1}");
		openCart(1, 2);
		// 1,582.00 minus the first group's 692.00 leaves 890.00 for the second group, whose
		// delivery is 22 − 12 = 10.00.
		assertEquals("合计：¥ 1,582.00（含运费¥ 22.00）", total());
		confirm.findViewById(R.id.btn_confirm).performClick();
		assertEquals("¥ 1,582.00", payDialogTotal());
		assertTrue(ShadowToast.showedToast("订单已提交"));
		// one order per shop is there, pending, and the cart items went into them
		JSONObject orders = (JSONObject) response("GET", "/api/v3/user/orders?by_state=pending", "token-alice", null, null);
		assertEquals(2, orders.getJSONArray("entries").length());
		assertEquals(0, ((JSONObject) response("GET", "/api/v3/cart", "token-alice", null, null)).getJSONArray("entries").length());

		// Cancelling payment ends the screen, broadcasts a cart refresh and opens the orders list
		// at index 0.
		tapInDialog(R.id.btn_cancel);
		waitFor(() -> confirm.isFinishing());
		assertTrue(broadcast("com.gardafen.android.UPDATE_CART"));
		Intent next = nextStarted();
		assertEquals(OrdersActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(0, next.getIntExtra("index", -1));
		assertTrue(confirm.isFinishing());
	}

	@Test
	public void confirmWithoutAnAddressShowsTheAlertAndCreatesNothing() throws Exception {
		// This user has no address; intents started during sign-in are cleared so that only this
		// test's starts remain.
		signIn("13800000004", "dave123");
		clearStarted();
		response("POST", "/api/v3/cart/add_to_cart", "token-dave", null, "{\"sku_id\":41,\"amount\":1}");
		openCart(2);
		// A placeholder row takes the address block's place.
		assertTrue(visibleText(list).startsWith("暂无收货地址\n"));
		confirm.findViewById(R.id.btn_confirm).performClick();
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(alert.isShowing());
		assertEquals("请选择收货地址", shadowOf(alert).getMessage().toString());
		// With no address chosen, confirm stops at the alert, and the server holds no orders for
		// this user.
		JSONObject orders = (JSONObject) response("GET", "/api/v3/user/orders", "token-dave", null, null);
		assertEquals(0, orders.getJSONArray("entries").length());
	}

	@Test
	public void directPrepayShowsTheSkuAndAStockRefusalShowsTheServersMessage() {
		aliceSignedIn();
		// 2,570.00 is the shown 2,560.00 plus 10.00 delivery.
		openDirect(1, 11, 2);
		assertTrue(visibleText(list).contains("墨古斋\n青花缠枝莲纹碗\n¥ 2,560.00\n×2\n规格：尺寸:大号\n"));
		assertEquals("合计：¥ 2,570.00（含运费¥ 10.00）", total());

		// A second screen asks for more than the SKU's stock; the server's refusal comes back as a
		// toast naming the goods.
		show(OrderConfirmDirectActivity.class, new Intent().putExtra("item_id", 3).putExtra("sku_id", 31).putExtra("amount", 2));
		waitFor(() -> "库存不足：紫檀笔筒".equals(toast()));
	}

	@Test
	public void directAddressChoiceReloadsTheFeeAndConfirmOpensPayThenOrders() throws Exception {
		aliceSignedIn();
		openDirect(5, 51, 1);
		// Choosing the same address still reloads the fees, and the loading dialog closing marks
		// that done.
		choose("艾丽丝", AddressSelectActivity.class, pick("艾丽丝"));
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		// 460 plus 15 delivery.
		assertEquals("合计：¥ 475.00（含运费¥ 15.00）", total());
		choose("会员服务（免费）", IdentifyServiceActivity.class, IDENTIFY);

		confirm.findViewById(R.id.btn_confirm).performClick();
		// 475 plus 70 expert identify for one piece gives 545.00.
		assertEquals("¥ 545.00", payDialogTotal());
		// Dismissing the dialog with cancel leads to the orders list at index 0, just as the
		// cancel button does in the cart test.
		ShadowDialog.getLatestDialog().cancel();
		waitFor(() -> confirm.isFinishing());
		Intent next = nextStarted();
		assertEquals(OrdersActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(0, next.getIntExtra("index", -1));
		assertTrue(confirm.isFinishing());
	}
}
