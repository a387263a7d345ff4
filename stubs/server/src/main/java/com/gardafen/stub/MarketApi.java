// Part of the stand-in for the app's API server (stubs/server): the market (home trends, banners,
// features, chics, cares, market collections, shops, item details, properties, comments, related lists).
package com.gardafen.stub;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import com.gardafen.stub.Json.ApiError;
import com.gardafen.stub.StubServer.Router;

final class MarketApi extends Views {

	MarketApi(Store store, String base) {
		super(store, base);
	}

	void routes(Router r) {
		r.get("/api/v3/market/home", this::home);
		r.get("/api/v3/market/banners", c -> {
			JSONArray banners = new JSONArray();
			for (JSONObject banner : Json.list(s.config.optJSONArray("banners"))) {
				banners.put(Json.obj("target_id", banner.optString("target_id"), "target_type", banner.optString("target_type"),
						"image", url(banner.optString("image"))));
			}
			JSONObject images = s.config.optJSONObject("images");
			return Json.obj("banners", banners, "images", Json.obj("care", url(images.optString("care")),
					"cunguan", url(images.optString("cunguan")), "collection", url(images.optString("collection"))));
		});
		r.get("/api/v3/market/features", c -> Json.page(featureItems(newestFirst(s.all("features")), c.viewer), c.page(), LIMIT));
		r.get("/api/v3/market/features/(\\d+)", this::feature);
		r.get("/api/v3/market/chics", c -> Json.page(chicItems(newestFirst(s.all("chics")), c.viewer), c.page(), LIMIT));
		r.get("/api/v3/market/care", c -> channel("care", 1, c));
		r.get("/api/v3/market/collections", c -> channel("collection", 0, c));
		r.get("/api/v3/market/get_filters", c -> filters(goodsOfType("collection".equals(c.str("channel")) ? 0 : 1)));
		r.get("/api/v3/market/shops/([^/]+)", this::shop);
		r.get("/api/v3/market/shops/([^/]+)/categories", c -> filters(s.where("goods", "shop_id", shop(c.args[0]).optInt("id"))));
		for (String kind : new String[] {"items", "care", "collections"}) {
			r.get("/api/v3/market/" + kind + "/(\\d+)", this::detail);
			r.get("/api/v3/market/" + kind + "/(\\d+)/related", c -> {
				return Json.page(goodsItems(related(goods(Integer.parseInt(c.args[0]))), c.viewer), c.page(), LIMIT);
			});
		}
		r.get("/api/v3/market/items/(\\d+)/properties", c -> {
			JSONArray properties = new JSONArray();
			JSONObject goods = goods(Integer.parseInt(c.args[0]));
			for (JSONObject sku : Json.list(goods.optJSONArray("skus"))) {
				properties.put(Json.obj("id", sku.optInt("id"), "attributes", sku.optJSONObject("attributes"),
						"price", sku.optDouble("price"), "stock", sku.optInt("stock"),
						"cover", url(goods.optJSONArray("photos").optString(0))));
			}
			return properties;
		});
		r.get("/api/v3/market/items/(\\d+)/comments", c -> {
			JSONObject goods = goods(Integer.parseInt(c.args[0]));
			List<JSONObject> comments = new ArrayList<JSONObject>();
			for (JSONObject comment : newestFirst(comments("goods", goods.optInt("id")))) {
				comments.add(commentJson(comment));
			}
			return Json.put(Json.page(comments, c.page(), LIMIT), "avg_score", avgScore(goods));
		});
	}

	/** Home trends: goods, features and chics, newest first, each flattened with its "type". */
	private Object home(Call c) {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (String table : new String[] {"goods", "features", "chics"}) {
			for (JSONObject row : s.all(table)) {
				rows.add(Json.obj("table", table, "row", row, "created_at", row.optString("created_at"), "id", row.optInt("id")));
			}
		}
		List<JSONObject> trends = new ArrayList<JSONObject>();
		for (JSONObject entry : newestFirst(rows)) {
			String table = entry.optString("table");
			JSONObject row = entry.optJSONObject("row");
			JSONObject trend = "goods".equals(table) ? goodsJson(row, c.viewer)
					: "features".equals(table) ? featureJson(row, c.viewer) : chicJson(row, c.viewer);
			trends.add(Json.put(trend, "type", "goods".equals(table) ? "item" : "features".equals(table) ? "feature" : "chic"));
		}
		return Json.page(trends, c.page(), LIMIT);
	}

	private Object feature(Call c) {
		JSONObject feature = s.find("features", Integer.parseInt(c.args[0]));
		if (feature == null) {
			throw new ApiError("专题不存在");
		}
		if (c.page() == 1) {
			Json.put(feature, "views_count", feature.optInt("views_count") + 1);
		}
		List<JSONObject> goods = new ArrayList<JSONObject>();
		for (int id : ids(feature.optJSONArray("goods"))) {
			if (s.find("goods", id) != null) {
				goods.add(goodsJson(s.find("goods", id), c.viewer));
			}
		}
		JSONObject detail = Json.page(goods, c.page(), LIMIT);
		JSONObject fields = featureJson(feature, c.viewer);
		for (String key : new String[] {"id", "title", "cover", "body", "targets_count", "created_at", "fans_count", "views_count",
				"is_favouriting", "user"}) {
			Json.put(detail, key, fields.opt(key));
		}
		return Json.put(detail, "share", share(feature.optString("title"), feature.optString("body"), feature.optString("cover"),
				"features/" + feature.optInt("id")));
	}

	/** The care (type 1) or market collection (type 0) list with its header and share. */
	private Object channel(String name, int type, Call c) {
		JSONObject header = s.config.optJSONObject("headers").optJSONObject(name);
		JSONObject list = Json.page(goodsItems(filterGoods(goodsOfType(type), c), c.viewer), c.page(), LIMIT);
		Json.put(list, "header", Json.obj("image_url", url(header.optString("image")), "desc", header.optString("desc")));
		return Json.put(list, "share", share("村馆" + ("care".equals(name) ? "代购" : "藏品"), header.optString("desc"),
				header.optString("image"), "market/" + name));
	}

	private JSONObject shop(String subdomain) {
		JSONObject shop = s.findBy("shops", "subdomain", subdomain);
		if (shop == null) {
			throw new ApiError("店铺不存在");
		}
		return shop;
	}

	private Object shop(Call c) {
		JSONObject shop = shop(c.args[0]);
		JSONObject list = Json.page(goodsItems(filterGoods(s.where("goods", "shop_id", shop.optInt("id")), c), c.viewer), c.page(), LIMIT);
		Json.put(list, "shop", shopJson(shop));
		Json.put(list, "user", userJson(user(shop.optInt("user_id")), c.viewer));
		return Json.put(list, "share", share(shop.optString("name"), shop.optString("description"), shop.optString("logo"),
				"shops/" + shop.optString("subdomain")));
	}

	/** GoodsDetail: goods fields plus photos, share, chics, tags, latest comments and related goods. */
	private Object detail(Call c) {
		JSONObject goods = goods(Integer.parseInt(c.args[0]));
		int id = goods.optInt("id");
		JSONObject detail = goodsJson(goods, c.viewer);
		Json.put(detail, "photos", photosJson(photoList(goods.optJSONArray("photos"))));
		Json.put(detail, "share", share(goods.optString("name"), goods.optString("description"),
				goods.optJSONArray("photos").optString(0), "items/" + id));
		JSONArray chics = new JSONArray();
		for (JSONObject chic : newestFirst(s.where("chics", "item_id", id))) {
			JSONObject chicJson = chicJson(chic, c.viewer);
			chicJson.remove("item");
			chics.put(chicJson);
		}
		Json.put(detail, "chics", chics);
		Json.put(detail, "tags", tagsJson(Json.strings(goods.optJSONArray("tags"))));
		JSONArray comments = new JSONArray();
		for (JSONObject comment : newestFirst(comments("goods", id))) {
			if (comments.length() < 3) {
				comments.put(commentJson(comment));
			}
		}
		Json.put(detail, "comments", comments);
		List<JSONObject> related = goodsItems(related(goods), c.viewer);
		return Json.put(detail, "related", Json.arr(related.subList(0, Math.min(LIMIT, related.size()))));
	}

	/** Other goods of the same type, those of the same shop or category first. */
	private List<JSONObject> related(final JSONObject goods) {
		List<JSONObject> others = newestFirst(goodsOfType(goods.optInt("item_type")));
		others.remove(goods);
		Collections.sort(others, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				return score(b) - score(a);
			}

			private int score(JSONObject other) {
				JSONObject mine = goods.optJSONObject("categories");
				JSONObject theirs = other.optJSONObject("categories");
				boolean sameCategory = mine != null && theirs != null && mine.optString("category").equals(theirs.optString("category"));
				return (other.optInt("shop_id") == goods.optInt("shop_id") ? 1 : 0) + (sameCategory ? 2 : 0);
			}
		});
		return others;
	}
}
