// Part of the stand-in for the app's API server (stubs/server): cart, prepay and delivery fees, orders,
// order comments, pay parameters (nothing here pays an order), refunds, addresses and regions.
package com.gardafen.stub;

import java.security.MessageDigest;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import com.gardafen.stub.Json.ApiError;
import com.gardafen.stub.StubServer.Router;

final class OrderApi extends Views {

	private static final String[][] STATUS = {{"pending", "待付款"}, {"paid", "待发货"}, {"delivered", "待收货"},
			{"finished", "已完成"}, {"closed", "已关闭"}};

	OrderApi(Store store, String base) {
		super(store, base);
	}

	void routes(Router r) {
		r.get("/api/v3/cart", c -> Json.obj("entries", groups(cartLines(c.user(), null))));
		r.post("/api/v3/cart/add_to_cart", this::addToCart);
		r.post("/api/v3/cart/items/(\\d+)/update", this::updateCartItem);
		r.post("/api/v3/cart/items/(\\d+)/delete", c -> {
			s.all("cart_items").remove(cartItem(c));
			c.message = "已删除";
			return new JSONObject();
		});
		r.post("/api/v3/cart/clean", c -> {
			s.all("cart_items").removeAll(s.where("cart_items", "user_id", c.user().optInt("id")));
			c.message = "购物车已清空";
			return new JSONObject();
		});
		r.post("/api/v3/prepay/cart", c -> prepay(c.user(), cartLines(c.user(), c.params.optJSONArray("cart_item_ids"))));
		r.post("/api/v3/prepay/direct", c -> prepay(c.user(), directLine(c)));
		r.post("/api/v3/user/orders/delivery_fee", this::deliveryFee);
		r.post("/api/v3/user/orders/create", this::createOrder);
		r.get("/api/v3/user/orders", c -> {
			List<JSONObject> orders = new ArrayList<JSONObject>();
			for (JSONObject order : newestFirst(s.where("orders", "user_id", c.user().optInt("id")))) {
				String state = c.str("by_state");
				if (state.isEmpty() || "all".equals(state) || state.equals(order.optString("status"))) {
					orders.add(orderJson(order));
				}
			}
			return Json.page(orders, c.page(), LIMIT);
		});
		r.get("/api/v3/user/orders/([^/]+)", c -> {
			JSONObject order = order(c);
			return Json.put(orderJson(order), "buyer", order.optJSONObject("buyer"));
		});
		r.post("/api/v3/user/orders/([^/]+)/close", c -> {
			JSONObject order = order(c);
			if (!"pending".equals(order.optString("status"))) {
				throw new ApiError("只有待付款的订单可以取消");
			}
			for (JSONObject line : Json.list(order.optJSONArray("items"))) {
				JSONObject sku = sku(goodsOfSku(line.optInt("sku_id")), line.optInt("sku_id"));
				Json.put(sku, "stock", sku.optInt("stock") + line.optInt("quantity"));
			}
			setStatus(order, "closed");
			c.message = "订单已取消";
			return new JSONObject();
		});
		r.post("/api/v3/user/orders/([^/]+)/confirm_delivery", c -> {
			JSONObject order = order(c);
			if (!"delivered".equals(order.optString("status"))) {
				throw new ApiError("只有已发货的订单可以确认收货");
			}
			setStatus(order, "finished");
			c.message = "已确认收货";
			return new JSONObject();
		});
		r.get("/api/v3/user/orders/([^/]+)/delivery_status", this::deliveryStatus);
		r.get("/api/v3/user/orders/([^/]+)/comments", this::orderComments);
		r.post("/api/v3/user/orders/([^/]+)/create_comments", this::createComments);
		r.get("/api/v3/user/orders/([^/]+)/alipay_params", c -> {
			List<JSONObject> orders = payable(c);
			List<String> tradeNos = new ArrayList<String>();
			for (JSONObject order : orders) {
				tradeNos.add(order.optString("trade_no"));
			}
			// The order string carries the fixed partner "stub" and no sign or sign_type fields,
			// so the Alipay client cannot take a real payment with it. A real Alipay mobile order
			// string comes from a registered partner and is signed by the merchant.
			return Json.obj("order_info", "partner=\"stub\"&out_trade_no=\"" + c.args[0] + "\"&subject=\""
					+ Json.list(orders.get(0).optJSONArray("items")).get(0).optString("name") + "\"&body=\"" + String.join(",", tradeNos)
					+ "\"&total_fee=\"" + String.format(Locale.US, "%.2f", total(orders)) + "\"&notify_url=\"" + base + "/pay/notify\"");
		});
		r.get("/api/v3/user/orders/([^/]+)/wxpay_params", c -> {
			payable(c);
			String prepay = "wx" + c.args[0];
			String time = String.valueOf(System.currentTimeMillis() / 1000);
			String nonce = s.randomHex(8);
			// The prepay_id is built from the order number here instead of coming from WeChat
			// Pay's unified order. The sign is a bare SHA-1 over four fields. WeChat Pay's APP
			// sign also covers appid and package and is keyed with the merchant key, so the WeChat
			// client will not accept these parameters for a real payment.
			return Json.obj("partner_id", "stub", "prepay_id", prepay, "time_stamp", time, "nonce_str", nonce,
					"package_value", "Sign=WXPay", "sign", sha1("partnerid=stub&prepayid=" + prepay + "&noncestr=" + nonce + "&timestamp=" + time));
		});
		r.get("/api/v3/user/order_items/(\\d+)/identify_status", this::identifyStatus);
		r.post("/api/v3/user/refunds/create", this::createRefund);
		r.get("/api/v3/user/refunds", c -> {
			List<JSONObject> refunds = new ArrayList<JSONObject>();
			for (JSONObject refund : newestFirst(s.where("refunds", "user_id", c.user().optInt("id")))) {
				refunds.add(refundJson(refund));
			}
			return Json.page(refunds, c.page(), LIMIT);
		});
		r.get("/api/v3/user/refunds/(\\d+)", c -> {
			JSONObject refund = refund(c);
			JSONArray records = new JSONArray();
			List<JSONObject> history = Json.list(refund.optJSONArray("records"));
			for (int i = history.size() - 1; i >= 0; i--) {
				records.put(history.get(i));
			}
			return Json.put(refundJson(refund), "entries", records);
		});
		r.post("/api/v3/user/refunds/(\\d+)/cancel", c -> {
			JSONObject refund = refund(c);
			if (!"pending".equals(refund.optString("status"))) {
				throw new ApiError("只有处理中的退款可以撤销");
			}
			Json.put(refund, "status", "closed");
			refund.optJSONArray("records").put(Json.obj("context", "买家已撤销退款申请", "time", Json.now()));
			c.message = "退款申请已撤销";
			return new JSONObject();
		});
		r.get("/api/v3/user/addresses", c -> {
			JSONArray addresses = new JSONArray();
			for (JSONObject address : s.where("addresses", "user_id", c.user().optInt("id"))) {
				if (address.optBoolean("is_default")) {
					addresses.put(addressJson(address));
				}
			}
			for (JSONObject address : s.where("addresses", "user_id", c.user().optInt("id"))) {
				if (!address.optBoolean("is_default")) {
					addresses.put(addressJson(address));
				}
			}
			return addresses;
		});
		r.post("/api/v3/user/addresses/create", c -> {
			JSONObject address = Json.obj("user_id", c.user().optInt("id"),
					"is_default", s.where("addresses", "user_id", c.user().optInt("id")).isEmpty());
			fillAddress(address, c.sub("address"));
			return addressJson(s.insert("addresses", address));
		});
		r.post("/api/v3/user/addresses/(\\d+)/update", c -> addressJson(fillAddress(address(c), c.sub("address"))));
		r.post("/api/v3/user/addresses/(\\d+)/delete", c -> {
			JSONObject address = address(c);
			s.all("addresses").remove(address);
			List<JSONObject> rest = s.where("addresses", "user_id", c.user().optInt("id"));
			if (address.optBoolean("is_default") && !rest.isEmpty()) {
				Json.put(rest.get(0), "is_default", true);
			}
			return new JSONObject();
		});
		r.post("/api/v3/user/addresses/(\\d+)/set_default", c -> {
			JSONObject address = address(c);
			for (JSONObject other : s.where("addresses", "user_id", c.user().optInt("id"))) {
				Json.put(other, "is_default", other == address);
			}
			return addressJson(address);
		});
		r.get("/api/v3/regions", c -> {
			int parent = c.num("city_id") > 0 ? c.num("city_id") : c.num("province_id");
			JSONArray regions = new JSONArray();
			for (JSONObject region : s.where("regions", "parent_id", parent)) {
				regions.put(Json.obj("id", region.optInt("id"), "name", region.optString("name")));
			}
			return regions;
		});
	}

	// ---- cart

	private JSONObject cartItem(Call c) {
		JSONObject item = s.find("cart_items", Integer.parseInt(c.args[0]));
		if (item == null || item.optInt("user_id") != c.user().optInt("id")) {
			throw new ApiError("购物车中没有该商品");
		}
		return item;
	}

	private static void checkStock(JSONObject goods, JSONObject sku, int amount) {
		if (amount < 1) {
			throw new ApiError("购买数量至少为1");
		}
		if (goods.optInt("item_type") == 0) {
			throw new ApiError("该商品不支持在线购买");
		}
		if (sku.optInt("stock") < amount) {
			throw new ApiError("库存不足：" + goods.optString("name"));
		}
	}

	private Object addToCart(Call c) {
		JSONObject me = c.user();
		int skuId = c.num("sku_id");
		JSONObject goods = goodsOfSku(skuId);
		JSONObject existing = null;
		for (JSONObject item : s.where("cart_items", "user_id", me.optInt("id"))) {
			existing = item.optInt("sku_id") == skuId ? item : existing;
		}
		int amount = c.num("amount") + (existing == null ? 0 : existing.optInt("amount"));
		checkStock(goods, sku(goods, skuId), amount);
		if (existing == null) {
			s.insert("cart_items", Json.obj("user_id", me.optInt("id"), "sku_id", skuId, "amount", amount));
		} else {
			Json.put(existing, "amount", amount);
		}
		c.message = "已加入购物车";
		return new JSONObject();
	}

	private Object updateCartItem(Call c) {
		JSONObject item = cartItem(c);
		int skuId = c.params.has("sku_id") ? c.num("sku_id") : item.optInt("sku_id");
		JSONObject goods = goodsOfSku(skuId);
		if (goods != goodsOfSku(item.optInt("sku_id"))) {
			throw new ApiError("只能更换同一商品的规格");
		}
		int amount = c.params.has("amount") ? c.num("amount") : item.optInt("amount");
		checkStock(goods, sku(goods, skuId), amount);
		Json.put(item, "sku_id", skuId);
		Json.put(item, "amount", amount);
		c.message = "已修改";
		return skuJson(Json.obj("sku_id", skuId, "amount", amount, "cart_item_id", item.optInt("id")));
	}

	/** Lines {sku_id, amount, cart_item_id} of the user's cart, all of it or the given cart item ids. */
	private List<JSONObject> cartLines(JSONObject me, JSONArray ids) {
		List<JSONObject> lines = new ArrayList<JSONObject>();
		for (JSONObject item : s.where("cart_items", "user_id", me.optInt("id"))) {
			if (ids == null || ids(ids).contains(item.optInt("id"))) {
				lines.add(Json.obj("sku_id", item.optInt("sku_id"), "amount", item.optInt("amount"), "cart_item_id", item.optInt("id")));
			}
		}
		if (ids != null && (ids.length() == 0 || lines.size() != ids.length())) {
			throw new ApiError(lines.isEmpty() ? "请选择要结算的商品" : "购物车中没有该商品");
		}
		return lines;
	}

	private List<JSONObject> directLine(Call c) {
		JSONObject goods = goodsOfSku(c.num("sku_id"));
		if (c.params.has("item_id") && goods.optInt("id") != c.num("item_id")) {
			throw new ApiError("商品规格不存在");
		}
		checkStock(goods, sku(goods, c.num("sku_id")), c.num("amount"));
		List<JSONObject> lines = new ArrayList<JSONObject>();
		lines.add(Json.obj("sku_id", c.num("sku_id"), "amount", c.num("amount"), "insure", c.params.optBoolean("insure_service"),
				"identify", c.params.optBoolean("identify_service")));
		return lines;
	}

	private JSONObject skuJson(JSONObject line) {
		JSONObject goods = goodsOfSku(line.optInt("sku_id"));
		JSONObject sku = sku(goods, line.optInt("sku_id"));
		return Json.obj("id", sku.optInt("id"), "item_id", goods.optInt("id"), "cart_item_id", line.optInt("cart_item_id"),
				"item_image_url", url(goods.optJSONArray("photos").optString(0)), "item_name", goods.optString("name"),
				"properties", properties(sku), "price", sku.optDouble("price"), "amount", line.optInt("amount"));
	}

	/** Lines grouped by shop ("shop:<id>") or into one care group ("care"), in cart order. */
	private Map<String, List<JSONObject>> grouped(List<JSONObject> lines) {
		Map<String, List<JSONObject>> groups = new LinkedHashMap<String, List<JSONObject>>();
		for (JSONObject line : lines) {
			JSONObject goods = goodsOfSku(line.optInt("sku_id"));
			String key = goods.optInt("item_type") == 1 ? "care" : "shop:" + goods.optInt("shop_id");
			if (!groups.containsKey(key)) {
				groups.put(key, new ArrayList<JSONObject>());
			}
			groups.get(key).add(line);
		}
		return groups;
	}

	/** The shop's delivery fee, or the care fee. */
	private double delivery(String key) {
		return "care".equals(key) ? s.config.optDouble("care_delivery_fee")
				: s.find("shops", Integer.parseInt(key.substring(5))).optDouble("delivery_fee");
	}

	private JSONArray groups(List<JSONObject> lines) {
		JSONArray groups = new JSONArray();
		for (Map.Entry<String, List<JSONObject>> group : grouped(lines).entrySet()) {
			JSONArray skus = new JSONArray();
			for (JSONObject line : group.getValue()) {
				skus.put(skuJson(line));
			}
			boolean care = "care".equals(group.getKey());
			groups.put(Json.obj("type", care ? "care" : "shop", "delivery_amount", delivery(group.getKey()),
					"shop", care ? null : shopJson(s.find("shops", Integer.parseInt(group.getKey().substring(5)))), "skus", skus));
		}
		return groups;
	}

	private Object prepay(JSONObject me, List<JSONObject> lines) {
		JSONObject address = null;
		for (JSONObject candidate : s.where("addresses", "user_id", me.optInt("id"))) {
			address = candidate.optBoolean("is_default") ? candidate : address;
		}
		return Json.obj("address", address == null ? null : addressJson(address), "entries", groups(lines));
	}

	private JSONObject ownAddress(JSONObject me, int id) {
		JSONObject address = s.find("addresses", id);
		if (address == null || address.optInt("user_id") != me.optInt("id")) {
			throw new ApiError("请选择收货地址");
		}
		return address;
	}

	private Object deliveryFee(Call c) {
		ownAddress(c.user(), c.num("address_id"));
		List<JSONObject> lines = c.params.has("cart_item_ids") ? cartLines(c.user(), c.params.optJSONArray("cart_item_ids"))
				: List.of(Json.obj("sku_id", c.num("sku_id")));
		JSONArray fees = new JSONArray();
		for (Map.Entry<String, List<JSONObject>> group : grouped(lines).entrySet()) {
			fees.put(Json.obj("shop_id", "care".equals(group.getKey()) ? "" : group.getKey().substring(5),
					"delivery_amount", delivery(group.getKey())));
		}
		return fees;
	}

	// ---- orders

	private Object createOrder(Call c) {
		JSONObject me = c.user();
		JSONObject address = ownAddress(me, c.num("address_id"));
		List<JSONObject> lines;
		if (c.params.has("cart_items")) {
			JSONArray ids = new JSONArray();
			for (JSONObject item : Json.list(c.params.optJSONArray("cart_items"))) {
				ids.put(item.optInt("id"));
			}
			lines = cartLines(me, ids);
			for (JSONObject line : lines) {
				for (JSONObject wanted : Json.list(c.params.optJSONArray("cart_items"))) {
					if (wanted.optInt("id") == line.optInt("cart_item_id")) {
						Json.put(line, "insure", wanted.optBoolean("insure_service"));
						Json.put(line, "identify", wanted.optBoolean("identify_service"));
					}
				}
			}
		} else {
			lines = directLine(c);
		}
		for (JSONObject line : lines) {
			JSONObject goods = goodsOfSku(line.optInt("sku_id"));
			checkStock(goods, sku(goods, line.optInt("sku_id")), line.optInt("amount"));
		}
		List<JSONObject> orders = new ArrayList<JSONObject>();
		for (Map.Entry<String, List<JSONObject>> group : grouped(lines).entrySet()) {
			orders.add(order(me, address, group.getKey(), group.getValue()));
		}
		// One order answers with its own number; several share a pay number that stands for them all.
		String payNo = orders.get(0).optString("trade_no");
		if (orders.size() > 1) {
			payNo = "P" + payNo.substring(1);
			for (JSONObject order : orders) {
				Json.put(order, "pay_no", payNo);
			}
		}
		for (JSONObject line : lines) {
			if (line.has("cart_item_id")) {
				s.all("cart_items").remove(s.find("cart_items", line.optInt("cart_item_id")));
			}
		}
		c.message = "订单已提交";
		return Json.obj("order_no", payNo, "total_amount", Json.price(total(orders)));
	}

	private JSONObject order(JSONObject me, JSONObject address, String key, List<JSONObject> lines) {
		JSONArray items = new JSONArray();
		double goodsAmount = 0;
		double service = 0;
		for (JSONObject line : lines) {
			JSONObject goods = goodsOfSku(line.optInt("sku_id"));
			JSONObject sku = sku(goods, line.optInt("sku_id"));
			double cost = sku.optDouble("price") * line.optInt("amount");
			goodsAmount += cost;
			service += line.optBoolean("identify") ? s.config.optDouble("identify_fee") * line.optInt("amount") : 0;
			service += line.optBoolean("insure") ? insureFee(cost) : 0;
			Json.put(sku, "stock", sku.optInt("stock") - line.optInt("amount"));
			int lineId = s.nextId("order_items");
			items.put(Json.obj("order_item_id", lineId, "item_id", goods.optInt("id"), "sku_id", sku.optInt("id"),
					"name", goods.optString("name"), "image", goods.optJSONArray("photos").optString(0), "price", sku.optDouble("price"),
					"quantity", line.optInt("amount"), "properties", properties(sku), "insure", line.optBoolean("insure"),
					"identify", line.optBoolean("identify")));
		}
		double delivery = delivery(key);
		JSONObject anyGoods = goodsOfSku(lines.get(0).optInt("sku_id"));
		JSONObject order = s.insert("orders", Json.obj("user_id", me.optInt("id"), "type", "care".equals(key) ? "taobao_order" : "shop_order",
				"shop_id", anyGoods.optInt("shop_id"), "status", "pending", "is_commented", false, "items", items, "delivery", delivery,
				"service", service, "total", goodsAmount + service + delivery, "buyer", Json.obj("recepient", address.optString("recipient"),
				"phone", address.optString("phone"), "address", addressText(address))));
		return Json.put(order, "trade_no", "T" + new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date())
				+ String.format(Locale.US, "%04d", order.optInt("id")));
	}

	/** The same insurance fee table as the app's DataUtils.getItemInsureFee. */
	static double insureFee(double cost) {
		return cost == 0 ? 0 : cost <= 500 ? 1 : cost <= 1000 ? 2 : Math.ceil(0.005 * cost);
	}

	private JSONObject order(Call c) {
		JSONObject order = s.findBy("orders", "trade_no", c.args[0]);
		if (order == null || order.optInt("user_id") != c.user().optInt("id")) {
			throw new ApiError("订单不存在");
		}
		return order;
	}

	/** The pending orders that the number names: one order's trade_no, or the pay number of one confirm's orders. */
	private List<JSONObject> payable(Call c) {
		List<JSONObject> orders = s.where("orders", "pay_no", c.args[0]);
		if (orders.isEmpty()) {
			orders.add(order(c));
		}
		for (JSONObject order : orders) {
			if (order.optInt("user_id") != c.user().optInt("id")) {
				throw new ApiError("订单不存在");
			}
			if (!"pending".equals(order.optString("status"))) {
				throw new ApiError("该订单不能支付");
			}
		}
		return orders;
	}

	private static double total(List<JSONObject> orders) {
		double total = 0;
		for (JSONObject order : orders) {
			total += order.optDouble("total");
		}
		return total;
	}

	/** Moves an order on and stamps the time (used by the handlers, and by tests through StubServer). */
	void setStatus(JSONObject order, String status) {
		Json.put(order, "status", status);
		String stamp = "paid".equals(status) ? "paid_at" : "delivered".equals(status) ? "delivered_at"
				: "finished".equals(status) ? "finished_at" : "closed".equals(status) ? "closed_at" : "created_at";
		Json.put(order, stamp, Json.now());
		if ("delivered".equals(status) && !order.has("express_no")) {
			Json.put(order, "express_name", "顺丰速运");
			Json.put(order, "express_no", "SF" + s.randomDigits(10));
		}
		notify(order.optInt("user_id"), "你的订单 " + order.optString("trade_no") + " " + statusValue(status));
	}

	static String statusValue(String key) {
		for (String[] status : STATUS) {
			if (status[0].equals(key)) {
				return status[1];
			}
		}
		return key;
	}

	private JSONObject activeRefund(int orderItemId) {
		JSONObject active = null;
		for (JSONObject refund : s.where("refunds", "order_item_id", orderItemId)) {
			active = "closed".equals(refund.optString("status")) ? active : refund;
		}
		return active;
	}

	private JSONObject orderGoodsJson(JSONObject order, JSONObject line) {
		String status = order.optString("status");
		boolean checked = "delivered".equals(status) || "finished".equals(status);
		boolean identify = line.optBoolean("identify") && "taobao_order".equals(order.optString("type"));
		JSONObject refund = activeRefund(line.optInt("order_item_id"));
		return Json.obj("item_id", line.optInt("item_id"), "order_item_id", line.optInt("order_item_id"),
				"image_url", url(line.optString("image")), "name", line.optString("name"), "price", Json.price(line.optDouble("price")),
				"quantity", line.optInt("quantity"), "properties", line.optString("properties"),
				"refund_id", refund == null ? "" : String.valueOf(refund.optInt("id")),
				"refund_status_value", refund == null ? "" : refundStatus(refund.optString("status")),
				"identify_status_value", !identify || "pending".equals(status) || "closed".equals(status) ? "" : checked ? "已鉴定" : "鉴定中",
				"cert_url", identify && checked ? page("certs/" + line.optInt("order_item_id")) : "");
	}

	private JSONObject orderJson(JSONObject order) {
		JSONArray items = new JSONArray();
		int count = 0;
		for (JSONObject line : Json.list(order.optJSONArray("items"))) {
			items.put(orderGoodsJson(order, line));
			count += line.optInt("quantity");
		}
		return Json.obj("id", order.optInt("id"), "type", order.optString("type"), "trade_no", order.optString("trade_no"),
				"status_value", statusValue(order.optString("status")), "status_key", order.optString("status"),
				"is_commented", order.optBoolean("is_commented"), "total_amount", Json.price(order.optDouble("total")),
				"items_count", count, "delivery_amount", Json.price(order.optDouble("delivery")),
				"created_at", order.optString("created_at"), "paid_at", order.optString("paid_at"),
				"delivered_at", order.optString("delivered_at"), "finished_at", order.optString("finished_at"),
				"closed_at", order.optString("closed_at"), "shop", shopJson(s.find("shops", order.optInt("shop_id"))), "items", items);
	}

	private JSONArray timeline(JSONObject order, String[][] steps) {
		JSONArray entries = new JSONArray();
		for (int i = steps.length - 1; i >= 0; i--) {
			if (!order.optString(steps[i][0]).isEmpty()) {
				entries.put(Json.obj("context", steps[i][1], "time", order.optString(steps[i][0])));
			}
		}
		return entries;
	}

	private Object deliveryStatus(Call c) {
		JSONObject order = order(c);
		String status = order.optString("status");
		String[][] steps = {{"created_at", "订单已提交"}, {"paid_at", "订单已付款，商家正在备货"},
				{"delivered_at", "商品已由" + order.optString("express_name") + "揽收，运单号 " + order.optString("express_no")},
				{"finished_at", "买家已确认收货"}, {"closed_at", "订单已关闭"}};
		String value = "pending".equals(status) ? "未付款" : "paid".equals(status) ? "待发货" : "delivered".equals(status) ? "运输中"
				: "finished".equals(status) ? "已签收" : "已关闭";
		return Json.obj("express_name", order.optString("express_name"), "express_no", order.optString("express_no"),
				"delivery_status", value, "entries", timeline(order, steps));
	}

	private Object identifyStatus(Call c) {
		int lineId = Integer.parseInt(c.args[0]);
		for (JSONObject order : s.where("orders", "user_id", c.user().optInt("id"))) {
			for (JSONObject line : Json.list(order.optJSONArray("items"))) {
				if (line.optInt("order_item_id") == lineId) {
					String[][] steps = line.optBoolean("identify") ? new String[][] {{"paid_at", "已收到鉴定申请，等待商品送达鉴定中心"},
							{"delivered_at", "鉴定完成，鉴定结果：真品，已寄出"}} : new String[][] {{"created_at", "该商品未选择鉴定服务"}};
					return Json.obj("item", orderGoodsJson(order, line), "entries", timeline(order, steps));
				}
			}
		}
		throw new ApiError("订单商品不存在");
	}

	private Object orderComments(Call c) {
		JSONObject order = order(c);
		JSONArray entries = new JSONArray();
		for (JSONObject line : Json.list(order.optJSONArray("items"))) {
			JSONObject comment = s.findBy("comments", "order_item_id", line.optInt("order_item_id"));
			entries.put(Json.obj("item", orderGoodsJson(order, line), "comment", comment == null ? null : commentJson(comment)));
		}
		return entries;
	}

	private Object createComments(Call c) {
		JSONObject order = order(c);
		if (!"finished".equals(order.optString("status"))) {
			throw new ApiError("订单完成后才能评价");
		}
		List<JSONObject> forms = Json.list(c.sub("shop_order").optJSONArray("comments_attributes"));
		if (forms.isEmpty()) {
			throw new ApiError("请填写评价内容");
		}
		List<JSONObject> comments = new ArrayList<JSONObject>();
		for (JSONObject form : forms) {
			JSONObject line = null;
			for (JSONObject candidate : Json.list(order.optJSONArray("items"))) {
				line = candidate.optInt("order_item_id") == form.optInt("order_item_id") ? candidate : line;
			}
			if (line == null || s.findBy("comments", "order_item_id", line.optInt("order_item_id")) != null) {
				throw new ApiError(line == null ? "订单商品不存在" : "该商品已评价过");
			}
			if (form.optInt("score") < 1 || form.optInt("score") > 5 || form.optString("body").trim().isEmpty()) {
				throw new ApiError(form.optInt("score") < 1 ? "请为商品评分" : "请填写评价内容");
			}
			JSONArray photos = new JSONArray();
			for (JSONObject photo : Json.list(form.optJSONArray("photos_attributes"))) {
				photos.put(key(photo.optString("image")));
			}
			comments.add(Json.obj("kind", "goods", "target_id", line.optInt("item_id"), "user_id", c.user().optInt("id"),
					"score", form.optInt("score"), "body", form.optString("body").trim(), "properties", line.optString("properties"),
					"photos", photos, "order_item_id", line.optInt("order_item_id")));
		}
		for (JSONObject comment : comments) {
			s.insert("comments", comment);
		}
		boolean all = true;
		for (JSONObject line : Json.list(order.optJSONArray("items"))) {
			all &= s.findBy("comments", "order_item_id", line.optInt("order_item_id")) != null;
		}
		Json.put(order, "is_commented", all);
		c.message = "评价成功";
		return new JSONObject();
	}

	// ---- refunds

	private static String refundStatus(String key) {
		return "pending".equals(key) ? "退款处理中" : "finished".equals(key) ? "退款成功" : "已撤销";
	}

	private JSONObject refund(Call c) {
		JSONObject refund = s.find("refunds", Integer.parseInt(c.args[0]));
		if (refund == null || refund.optInt("user_id") != c.user().optInt("id")) {
			throw new ApiError("退款不存在");
		}
		return refund;
	}

	private JSONObject refundJson(JSONObject refund) {
		JSONObject order = s.find("orders", refund.optInt("order_id"));
		JSONObject line = null;
		for (JSONObject candidate : Json.list(order.optJSONArray("items"))) {
			line = candidate.optInt("order_item_id") == refund.optInt("order_item_id") ? candidate : line;
		}
		return Json.obj("id", order.optInt("id"), "type", order.optString("type"), "trade_no", order.optString("trade_no"),
				"status_value", refundStatus(refund.optString("status")), "status_key", refund.optString("status"),
				"is_commented", order.optBoolean("is_commented"), "total_amount", Json.price(refund.optDouble("amount")),
				"items_count", line.optInt("quantity"), "delivery_amount", Json.price(0), "created_at", refund.optString("created_at"),
				"shop", shopJson(s.find("shops", order.optInt("shop_id"))),
				"item", Json.put(orderGoodsJson(order, line), "refund_id", String.valueOf(refund.optInt("id"))));
	}

	private Object createRefund(Call c) {
		JSONObject me = c.user();
		int lineId = c.num("order_item_id");
		for (JSONObject order : s.where("orders", "user_id", me.optInt("id"))) {
			for (JSONObject line : Json.list(order.optJSONArray("items"))) {
				if (line.optInt("order_item_id") != lineId) {
					continue;
				}
				String status = order.optString("status");
				if ("pending".equals(status) || "closed".equals(status)) {
					throw new ApiError("当前订单状态不能申请退款");
				}
				if (activeRefund(lineId) != null) {
					throw new ApiError("该商品已申请退款");
				}
				String body = c.sub("order_item_refund").optString("body").trim();
				if (body.isEmpty()) {
					throw new ApiError("请填写退款原因");
				}
				JSONArray records = new JSONArray();
				records.put(Json.obj("context", "买家申请退款：" + body, "time", Json.now()));
				s.insert("refunds", Json.obj("user_id", me.optInt("id"), "order_id", order.optInt("id"), "order_item_id", lineId,
						"body", body, "status", "pending", "amount", line.optDouble("price") * line.optInt("quantity"), "records", records));
				JSONObject shop = s.find("shops", order.optInt("shop_id"));
				if (shop != null) {
					notify(shop.optInt("user_id"), me.optString("name") + " 申请了退款：" + line.optString("name"));
				}
				c.message = "退款申请已提交";
				return new JSONObject();
			}
		}
		throw new ApiError("订单商品不存在");
	}

	// ---- addresses

	private JSONObject address(Call c) {
		JSONObject address = s.find("addresses", Integer.parseInt(c.args[0]));
		if (address == null || address.optInt("user_id") != c.user().optInt("id")) {
			throw new ApiError("收货地址不存在");
		}
		return address;
	}

	private String addressText(JSONObject address) {
		return regionName(address.optInt("province_id")) + " " + regionName(address.optInt("city_id"))
				+ regionName(address.optInt("district_id")) + " " + address.optString("address");
	}

	private JSONObject addressJson(JSONObject address) {
		return Json.obj("id", address.optInt("id"), "recipient", address.optString("recipient"), "address", address.optString("address"),
				"phone", address.optString("phone"), "postcode", address.optString("postcode"), "is_default", address.optBoolean("is_default"),
				"region_info", Json.obj("province_id", address.optInt("province_id"), "province_name", regionName(address.optInt("province_id")),
						"city_id", address.optInt("city_id"), "city_name", regionName(address.optInt("city_id")),
						"district_id", address.optInt("district_id"), "district_name", regionName(address.optInt("district_id"))));
	}

	private JSONObject fillAddress(JSONObject address, JSONObject form) {
		String[][] required = {{"name", "请填写收货人"}, {"mobile_phone", "请填写手机号"}, {"address", "请填写详细地址"}};
		for (String[] field : required) {
			if (form.optString(field[0]).trim().isEmpty()) {
				throw new ApiError(field[1]);
			}
		}
		JSONObject city = s.find("regions", form.optInt("city_id"));
		JSONObject district = s.find("regions", form.optInt("district_id"));
		if (city == null || city.optInt("parent_id") != form.optInt("province_id")
				|| (district != null && district.optInt("parent_id") != city.optInt("id"))
				|| (district == null && !s.where("regions", "parent_id", city.optInt("id")).isEmpty())) {
			throw new ApiError("请选择所在地区");
		}
		return copyInto(address, form);
	}

	private static JSONObject copyInto(JSONObject address, JSONObject form) {
		Json.put(address, "recipient", form.optString("name").trim());
		Json.put(address, "phone", form.optString("mobile_phone").trim());
		Json.put(address, "postcode", form.optString("postcode").trim());
		Json.put(address, "address", form.optString("address").trim());
		for (String key : new String[] {"province_id", "city_id", "district_id"}) {
			Json.put(address, key, form.optInt(key));
		}
		return address;
	}

	private static String sha1(String text) {
		try {
			return Store.hex(MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8)));
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
