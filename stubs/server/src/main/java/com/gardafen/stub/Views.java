// Part of the stand-in for the app's API server (stubs/server): the request context, lookups shared by
// the handlers, and the JSON shapes that the app's builders read (User, Shop, GoodsItem, Collection ...).
package com.gardafen.stub;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.function.BiFunction;

import org.json.JSONArray;
import org.json.JSONObject;

import com.gardafen.stub.Json.ApiError;

class Views {

	/** One API call: path arguments, the query or body parameters, and the signed-in user if any. */
	static final class Call {
		String[] args;
		JSONObject params;
		JSONObject viewer;
		/** The envelope's message on success (the app toasts it after an action; a POST without one says 操作成功). */
		String message = "";

		JSONObject user() {
			if (viewer == null) {
				throw new ApiError("请先登录");
			}
			return viewer;
		}

		String str(String key) {
			Object value = params.opt(key);
			return value == null || value == JSONObject.NULL ? "" : String.valueOf(value).trim();
		}

		int num(String key) {
			return params.optInt(key, 0);
		}

		int page() {
			return Math.max(1, params.optInt("page", 1));
		}

		JSONObject sub(String key) {
			JSONObject json = params.optJSONObject(key);
			return json == null ? new JSONObject() : json;
		}
	}

	static final int LIMIT = 10;

	final Store s;
	final String base;

	Views(Store store, String base) {
		this.s = store;
		this.base = base;
	}

	// ---- URLs and keys

	String url(String key) {
		if (key == null || key.isEmpty()) {
			return "";
		}
		return key.contains("://") ? key : base + "/files/" + key;
	}

	/** Turns an image URL the app sends back (ours, or a CDN host plus an upload key) into a stored key. */
	String key(String value) {
		if (value == null) {
			return "";
		}
		String path = value;
		int scheme = path.indexOf("://");
		if (scheme >= 0) {
			int slash = path.indexOf('/', scheme + 3);
			path = slash < 0 ? "" : path.substring(slash + 1);
		}
		if (path.startsWith("files/")) {
			path = path.substring(6);
		}
		return s.file(path) != null ? path : value;
	}

	String page(String path) {
		return base + "/pages/" + path;
	}

	// ---- lookups

	JSONObject user(int id) {
		return s.find("users", id);
	}

	JSONObject userByUid(String uid) {
		JSONObject user = s.findBy("users", "uid", uid);
		user = user == null && uid.matches("\\d{1,9}") ? user(Integer.parseInt(uid)) : user;
		if (user == null) {
			throw new ApiError("用户不存在");
		}
		return user;
	}

	JSONObject goods(int id) {
		JSONObject goods = s.find("goods", id);
		if (goods == null) {
			throw new ApiError("商品不存在");
		}
		return goods;
	}

	/** The goods holding a SKU id, or an error. */
	JSONObject goodsOfSku(int skuId) {
		for (JSONObject goods : s.all("goods")) {
			if (sku(goods, skuId) != null) {
				return goods;
			}
		}
		throw new ApiError("商品规格不存在");
	}

	static JSONObject sku(JSONObject goods, int skuId) {
		for (JSONObject sku : Json.list(goods.optJSONArray("skus"))) {
			if (sku.optInt("id") == skuId) {
				return sku;
			}
		}
		return null;
	}

	static String properties(JSONObject sku) {
		StringBuilder sb = new StringBuilder();
		JSONObject attributes = sku.optJSONObject("attributes");
		for (Iterator<String> it = attributes == null ? Collections.<String>emptyIterator() : attributes.keys(); it.hasNext();) {
			String name = it.next();
			sb.append(sb.length() > 0 ? " " : "").append(name).append(':').append(attributes.optString(name));
		}
		return sb.toString();
	}

	static double minPrice(JSONObject goods) {
		double min = goods.optDouble("price", 0);
		List<JSONObject> skus = Json.list(goods.optJSONArray("skus"));
		for (int i = 0; i < skus.size(); i++) {
			min = i == 0 ? skus.get(i).optDouble("price") : Math.min(min, skus.get(i).optDouble("price"));
		}
		return min;
	}

	static int stock(JSONObject goods) {
		int stock = 0;
		for (JSONObject sku : Json.list(goods.optJSONArray("skus"))) {
			stock += sku.optInt("stock");
		}
		return stock;
	}

	String regionName(int id) {
		JSONObject region = s.find("regions", id);
		return region == null ? "" : region.optString("name");
	}

	// ---- likes, follows, notifications

	/** The kind of thing a like or comment target names; "Collection" is a community collection or a market collection (goods). */
	String kind(String targetType, int id) {
		if ("Collection".equals(targetType)) {
			return s.find("collections", id) != null ? "collection" : "goods";
		}
		if ("Item".equals(targetType)) {
			return "goods";
		}
		if ("Event".equals(targetType) || "Feature".equals(targetType)) {
			return "feature";
		}
		if ("Chic".equals(targetType)) {
			return "chic";
		}
		throw new ApiError("不支持的对象类型");
	}

	JSONObject target(String kind, int id) {
		String table = "goods".equals(kind) ? "goods" : kind + "s";
		JSONObject target = s.find(table, id);
		if (target == null) {
			throw new ApiError("对象不存在");
		}
		return target;
	}

	List<JSONObject> likes(String kind, int id) {
		List<JSONObject> likes = new ArrayList<JSONObject>();
		for (JSONObject like : s.all("likes")) {
			if (like.optString("kind").equals(kind) && like.optInt("target_id") == id) {
				likes.add(like);
			}
		}
		return likes;
	}

	boolean liked(JSONObject viewer, String kind, int id) {
		for (JSONObject like : likes(kind, id)) {
			if (viewer != null && like.optInt("user_id") == viewer.optInt("id")) {
				return true;
			}
		}
		return false;
	}

	/** Targets of one kind that a user likes, newest like first. */
	List<JSONObject> likedBy(JSONObject user, String kind) {
		List<JSONObject> targets = new ArrayList<JSONObject>();
		List<JSONObject> likes = s.where("likes", "user_id", user.optInt("id"));
		for (int i = likes.size() - 1; i >= 0; i--) {
			if (likes.get(i).optString("kind").equals(kind)) {
				JSONObject target = s.find("goods".equals(kind) ? "goods" : kind + "s", likes.get(i).optInt("target_id"));
				if (target != null) {
					targets.add(target);
				}
			}
		}
		return targets;
	}

	boolean follows(int follower, int followee) {
		for (JSONObject follow : s.where("follows", "follower_id", follower)) {
			if (follow.optInt("followee_id") == followee) {
				return true;
			}
		}
		return false;
	}

	/** 0 not following, 1 following, 2 following each other. */
	int followState(JSONObject viewer, JSONObject user) {
		if (viewer == null || !follows(viewer.optInt("id"), user.optInt("id"))) {
			return 0;
		}
		return follows(user.optInt("id"), viewer.optInt("id")) ? 2 : 1;
	}

	List<JSONObject> comments(String kind, int id) {
		List<JSONObject> comments = new ArrayList<JSONObject>();
		for (JSONObject comment : s.all("comments")) {
			if (comment.optString("kind").equals(kind) && comment.optInt("target_id") == id) {
				comments.add(comment);
			}
		}
		return comments;
	}

	void notify(int userId, String body) {
		s.insert("notifications", Json.obj("user_id", userId, "body", body, "time", Json.now()));
	}

	static List<JSONObject> newestFirst(List<JSONObject> rows) {
		List<JSONObject> sorted = new ArrayList<JSONObject>(rows);
		Collections.sort(sorted, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				int byTime = b.optString("created_at").compareTo(a.optString("created_at"));
				return byTime != 0 ? byTime : b.optInt("id") - a.optInt("id");
			}
		});
		return sorted;
	}

	// ---- JSON shapes read by the app's builders

	JSONObject userJson(JSONObject u, JSONObject viewer) {
		int id = u.optInt("id");
		boolean self = viewer != null && viewer.optInt("id") == id;
		JSONObject shop = s.findBy("shops", "user_id", id);
		int orders = s.where("orders", "user_id", id).size();
		int cart = 0;
		for (JSONObject item : s.where("cart_items", "user_id", id)) {
			cart += item.optInt("amount");
		}
		int items = 0;
		for (JSONObject goods : s.all("goods")) {
			items += goods.optInt("user_id") == id ? 1 : 0;
		}
		return Json.obj("id", id, "uid", u.optString("uid"), "name", u.optString("name"), "avatar", url(u.optString("avatar")),
				"bio", u.optString("bio"), "is_shop_owner", shop != null, "is_merchant", shop != null, "is_buyer", shop == null || orders > 0,
				"is_self", self, "collections_count", s.where("collections", "user_id", id).size(), "items_count", items,
				"followers_count", s.where("follows", "followee_id", id).size(),
				"followings_count", s.where("follows", "follower_id", id).size(),
				"chics_count", s.where("chics", "user_id", id).size(), "features_count", s.where("features", "user_id", id).size(),
				"orders_count", self ? orders : 0, "favs_count", s.where("likes", "user_id", id).size(),
				"cart_items_count", self ? cart : 0, "follow_state", followState(viewer, u));
	}

	/** UserItem: a user plus the covers of their latest collections. */
	JSONObject userItem(JSONObject u, JSONObject viewer) {
		JSONArray photos = new JSONArray();
		for (JSONObject collection : newestFirst(s.where("collections", "user_id", u.optInt("id")))) {
			if (photos.length() < 3) {
				photos.put(Json.obj("image_url", coverUrl(collection), "price", valuationRange(collection)));
			}
		}
		return Json.put(userJson(u, viewer), "collections", photos);
	}

	JSONObject shopJson(JSONObject shop) {
		if (shop == null) {
			return new JSONObject();
		}
		return Json.obj("id", shop.optInt("id"), "level", shop.optInt("level"), "score", shop.optInt("score"),
				"name", shop.optString("name"), "subdomain", shop.optString("subdomain"), "banner_url", url(shop.optString("banner")),
				"logo_url", url(shop.optString("logo")), "city", shop.optString("city"), "description", shop.optString("description"),
				"items_count", s.where("goods", "shop_id", shop.optInt("id")).size());
	}

	JSONObject share(String title, String desc, String image, String path) {
		return Json.obj("title", title, "desc", desc, "image", url(image), "url", page(path));
	}

	double avgScore(JSONObject goods) {
		double sum = 0;
		int count = 0;
		for (JSONObject comment : comments("goods", goods.optInt("id"))) {
			if (comment.optInt("score") > 0) {
				sum += comment.optInt("score");
				count++;
			}
		}
		return count == 0 ? 0 : Math.round(sum / count * 10) / 10.0;
	}

	/** GoodsItem: Goods fields at the top plus cover_url, user and shop. */
	JSONObject goodsJson(JSONObject g, JSONObject viewer) {
		int id = g.optInt("id");
		int type = g.optInt("item_type");
		int stock = stock(g);
		JSONObject owner = user(g.optInt("user_id"));
		return Json.obj("id", id, "name", g.optString("name"), "detail_url", page("items/" + id),
				"fixed_price", Json.price(minPrice(g)), "description", g.optString("description"), "item_url", page("items/" + id),
				"avg_score", avgScore(g), "total_stock", stock, "item_type", type, "comments_count", comments("goods", id).size(),
				"is_favouriting", liked(viewer, "goods", id), "is_sold_out", type != 0 && stock == 0,
				"cover_url", url(Json.strings(g.optJSONArray("photos")).isEmpty() ? "" : g.optJSONArray("photos").optString(0)),
				"user", owner == null ? new JSONObject() : userJson(owner, viewer), "shop", shopJson(s.find("shops", g.optInt("shop_id"))));
	}

	JSONObject photosJson(List<JSONObject> photos) {
		JSONArray large = new JSONArray();
		JSONArray gallery = new JSONArray();
		for (JSONObject photo : photos) {
			double scale = photo.optInt("w") > 0 && photo.optInt("h") > 0 ? photo.optDouble("h") / photo.optDouble("w") : 1.0;
			large.put(Json.obj("image_url", url(photo.optString("data")), "scale", scale));
			gallery.put(Json.obj("image_url", url(photo.optString("data")), "scale", scale));
		}
		return Json.obj("large", large, "gallery", gallery);
	}

	static List<JSONObject> photoList(JSONArray keys) {
		List<JSONObject> photos = new ArrayList<JSONObject>();
		for (String key : Json.strings(keys)) {
			photos.add(Json.obj("data", key));
		}
		return photos;
	}

	JSONArray tagsJson(List<String> tags) {
		List<String> wiki = Json.strings(s.config.optJSONArray("wiki_tags"));
		JSONArray array = new JSONArray();
		for (String tag : tags) {
			if (!tag.trim().isEmpty()) {
				array.put(Json.obj("name", tag.trim(), "is_wiki", wiki.contains(tag.trim())));
			}
		}
		return array;
	}

	JSONObject commentJson(JSONObject c) {
		JSONObject author = user(c.optInt("user_id"));
		String body = c.optString("body");
		JSONObject quoted = c.has("quote_id") ? s.find("comments", c.optInt("quote_id")) : null;
		if (quoted != null && user(quoted.optInt("user_id")) != null) {
			body = "回复 " + user(quoted.optInt("user_id")).optString("name") + "：" + body;
		}
		return Json.obj("id", c.optInt("id"), "score", c.optInt("score"), "body", body, "created_at", c.optString("created_at"),
				"properties", c.optString("properties"), "photos", photosJson(photoList(c.optJSONArray("photos"))),
				"user", author == null ? new JSONObject() : userJson(author, null));
	}

	JSONObject chicJson(JSONObject c, JSONObject viewer) {
		JSONObject author = user(c.optInt("user_id"));
		JSONObject goods = s.find("goods", c.optInt("item_id"));
		return Json.obj("id", c.optInt("id"), "body", c.optString("body"), "user_id", author.optString("uid"),
				"user_name", author.optString("name"), "user_avatar", url(author.optString("avatar")),
				"item", goods == null ? new JSONObject() : goodsJson(goods, viewer));
	}

	/** FeatureItem: Feature fields at the top plus photos (goods covers) and user. */
	JSONObject featureJson(JSONObject f, JSONObject viewer) {
		int id = f.optInt("id");
		JSONArray photos = new JSONArray();
		for (int goodsId : ids(f.optJSONArray("goods"))) {
			JSONObject goods = s.find("goods", goodsId);
			if (goods != null && photos.length() < 3) {
				photos.put(url(goods.optJSONArray("photos").optString(0)));
			}
		}
		return Json.obj("id", id, "title", f.optString("title"), "cover", url(f.optString("cover")), "body", f.optString("body"),
				"targets_count", f.optJSONArray("goods").length(), "created_at", f.optString("created_at"),
				"fans_count", likes("feature", id).size(), "views_count", f.optInt("views_count"),
				"is_favouriting", liked(viewer, "feature", id), "photos", photos, "user", userJson(user(f.optInt("user_id")), viewer));
	}

	static List<Integer> ids(JSONArray array) {
		List<Integer> ids = new ArrayList<Integer>();
		for (int i = 0; array != null && i < array.length(); i++) {
			ids.add(array.optInt(i));
		}
		return ids;
	}

	String coverUrl(JSONObject collection) {
		JSONArray photos = collection.optJSONArray("photos");
		return photos == null || photos.length() == 0 ? "" : url(photos.optJSONObject(0).optString("data"));
	}

	/** "¥ 3,000.00 ~ ¥ 5,000.00" from the valuations wished so far, "" when none. */
	static String valuationRange(JSONObject collection) {
		List<JSONObject> wishes = Json.list(collection.optJSONArray("wishes"));
		if (wishes.isEmpty()) {
			return "";
		}
		double low = Double.MAX_VALUE;
		double high = 0;
		for (JSONObject wish : wishes) {
			low = Math.min(low, wish.optDouble("valuation"));
			high = Math.max(high, wish.optDouble("valuation"));
		}
		return Json.price(low) + " ~ " + Json.price(high);
	}

	/** CollectionItem: Collection fields at the top plus cover and user. */
	JSONObject collectionJson(JSONObject c, JSONObject viewer) {
		int id = c.optInt("id");
		JSONObject cover = photosJson(Json.list(c.optJSONArray("photos"))).optJSONArray("large").optJSONObject(0);
		return Json.obj("id", id, "name", c.optString("name"), "fans_count", likes("collection", id).size(),
				"comments_count", comments("collection", id).size(), "is_identifiable", c.optBoolean("is_identifiable"),
				"valuation_range", valuationRange(c), "create_time", c.optString("created_at"), "description", c.optString("name"),
				"is_favouriting", liked(viewer, "collection", id), "cover", cover == null ? Json.obj("image_url", "", "scale", 1) : cover,
				"user", userJson(user(c.optInt("user_id")), viewer));
	}

	/** Goods matching the q, min, max and category parameters, ordered by by_sort (newest first by default). */
	List<JSONObject> filterGoods(List<JSONObject> goods, Call c) {
		List<JSONObject> found = new ArrayList<JSONObject>();
		String q = c.str("q");
		double min = parsePrice(c.str("min"), 0);
		double max = parsePrice(c.str("max"), Double.MAX_VALUE);
		for (JSONObject g : goods) {
			JSONObject shop = s.find("shops", g.optInt("shop_id"));
			boolean match = q.isEmpty() || Json.contains(g.optString("name"), q) || Json.contains(g.optString("description"), q)
					|| Json.strings(g.optJSONArray("tags")).contains(q) || (shop != null && Json.contains(shop.optString("name"), q));
			for (JSONObject category : Json.list(s.config.optJSONArray("category_keys"))) {
				String wanted = c.str(category.optString("key"));
				JSONObject own = g.optJSONObject("categories");
				match &= wanted.isEmpty() || (own != null && wanted.equals(own.optString(category.optString("key"))));
			}
			if (match && minPrice(g) >= min && minPrice(g) <= max) {
				found.add(g);
			}
		}
		found = newestFirst(found);
		final int sign = "price_asc".equals(c.str("by_sort")) ? 1 : "price_desc".equals(c.str("by_sort")) ? -1 : 0;
		Collections.sort(found, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				return sign * Double.compare(minPrice(a), minPrice(b));
			}
		});
		return found;
	}

	static double parsePrice(String text, double fallback) {
		try {
			return text.isEmpty() ? fallback : Double.parseDouble(text);
		} catch (NumberFormatException e) {
			return fallback;
		}
	}

	/** The [{key, value, catalogs}] filter groups that the given goods offer. */
	JSONArray filters(List<JSONObject> goods) {
		JSONArray groups = new JSONArray();
		for (JSONObject category : Json.list(s.config.optJSONArray("category_keys"))) {
			List<String> catalogs = new ArrayList<String>();
			for (JSONObject g : goods) {
				JSONObject own = g.optJSONObject("categories");
				String value = own == null ? "" : own.optString(category.optString("key"));
				if (!value.isEmpty() && !catalogs.contains(value)) {
					catalogs.add(value);
				}
			}
			if (!catalogs.isEmpty()) {
				groups.put(Json.obj("key", category.optString("key"), "value", category.optString("value"), "catalogs", Json.arr(catalogs)));
			}
		}
		return groups;
	}

	List<JSONObject> goodsOfType(int... types) {
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject g : s.all("goods")) {
			for (int type : types) {
				if (g.optInt("item_type") == type) {
					found.add(g);
				}
			}
		}
		return found;
	}

	/** Each stored row in the JSON shape its list shows, as the viewer sees it. */
	private static List<JSONObject> items(List<JSONObject> rows, JSONObject viewer,
			BiFunction<JSONObject, JSONObject, JSONObject> shape) {
		List<JSONObject> items = new ArrayList<JSONObject>();
		for (JSONObject row : rows) {
			items.add(shape.apply(row, viewer));
		}
		return items;
	}

	List<JSONObject> collectionItems(List<JSONObject> collections, JSONObject viewer) {
		return items(collections, viewer, this::collectionJson);
	}

	List<JSONObject> goodsItems(List<JSONObject> goods, JSONObject viewer) {
		return items(goods, viewer, this::goodsJson);
	}

	List<JSONObject> chicItems(List<JSONObject> chics, JSONObject viewer) {
		return items(chics, viewer, this::chicJson);
	}

	List<JSONObject> featureItems(List<JSONObject> features, JSONObject viewer) {
		return items(features, viewer, this::featureJson);
	}

	List<JSONObject> userItems(List<JSONObject> users, JSONObject viewer) {
		return items(users, viewer, this::userItem);
	}
}
