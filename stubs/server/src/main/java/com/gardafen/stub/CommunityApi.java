// Part of the stand-in for the app's API server (stubs/server): community collections, comments, likes,
// favourites and search (explore).
package com.gardafen.stub;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

import com.gardafen.stub.Json.ApiError;
import com.gardafen.stub.StubServer.Router;

final class CommunityApi extends Views {

	CommunityApi(Store store, String base) {
		super(store, base);
	}

	void routes(Router r) {
		r.get("/api/v3/collections", c -> Json.page(collectionItems(newestFirst(s.all("collections")), c.viewer), c.page(), LIMIT));
		r.post("/api/v3/collections/create", this::publish);
		r.post("/api/v3/collections/(\\d+)/update", this::update);
		r.post("/api/v3/collections/(\\d+)/delete", c -> {
			JSONObject collection = own(c);
			s.all("collections").remove(collection);
			s.all("comments").removeAll(comments("collection", collection.optInt("id")));
			s.all("likes").removeAll(likes("collection", collection.optInt("id")));
			return new JSONObject();
		});
		r.get("/api/v3/collections/(\\d+)/raw", c -> Json.obj("collection", raw(own(c))));
		r.get("/api/v3/collections/(\\d+)", this::detail);
		r.get("/api/v3/collections/(\\d+)/related", c -> Json.page(collectionItems(related(collection(c)), c.viewer), c.page(), LIMIT));
		r.post("/api/v3/collections/(\\d+)/wishes/create", this::wish);
		r.get("/api/v3/comments", c -> {
			String kind = kind(c.str("target_type"), c.num("target_id"));
			target(kind, c.num("target_id"));
			return Json.page(commentItems(comments(kind, c.num("target_id"))), c.page(), LIMIT);
		});
		r.post("/api/v3/comments/create", this::comment);
		r.post("/api/v3/like", this::like);
		r.get("/api/v3/user/favs", c -> Json.obj("items_count", likedBy(c.user(), "goods").size(),
				"collections_count", likedBy(c.user(), "collection").size(), "features_count", likedBy(c.user(), "feature").size(),
				"chics_count", likedBy(c.user(), "chic").size()));
		r.get("/api/v3/user/favs/items", c -> Json.page(goodsItems(likedBy(c.user(), "goods"), c.viewer), c.page(), LIMIT));
		r.get("/api/v3/user/favs/collections", c -> Json.page(collectionItems(likedBy(c.user(), "collection"), c.viewer), c.page(), LIMIT));
		r.get("/api/v3/user/favs/chics", c -> Json.page(chicItems(likedBy(c.user(), "chic"), c.viewer), c.page(), LIMIT));
		r.get("/api/v3/user/favs/features", c -> Json.page(featureItems(likedBy(c.user(), "feature"), c.viewer), c.page(), LIMIT));
		r.get("/api/v3/explore/hot", c -> Json.obj("hot_tags", s.config.optJSONObject("hot_tags")));
		r.get("/api/v3/explore/suggest", this::suggest);
		r.get("/api/v3/explore/result", c -> {
			JSONArray channels = new JSONArray();
			for (JSONObject channel : Json.list(s.config.optJSONArray("channels"))) {
				channels.put(Json.obj("channel", channel.optString("channel"), "title", channel.optString("title"),
						"hits", search(channel.optString("channel"), c).size()));
			}
			return channels;
		});
		r.get("/api/v3/explore/result/single", c -> Json.page(search(c.str("channel"), c), c.page(), LIMIT));
	}

	private JSONObject collection(Call c) {
		JSONObject collection = s.find("collections", Integer.parseInt(c.args[0]));
		if (collection == null) {
			throw new ApiError("藏品不存在");
		}
		return collection;
	}

	private JSONObject own(Call c) {
		JSONObject collection = collection(c);
		if (collection.optInt("user_id") != c.user().optInt("id")) {
			throw new ApiError("只能修改自己的藏品");
		}
		return collection;
	}

	private JSONObject raw(JSONObject collection) {
		JSONArray photos = new JSONArray();
		for (JSONObject photo : Json.list(collection.optJSONArray("photos"))) {
			photos.put(Json.obj("id", photo.optInt("id"), "image_width", photo.optInt("w"), "image_height", photo.optInt("h"),
					"data", url(photo.optString("data")), "_destroy", "0"));
		}
		return Json.obj("id", collection.optInt("id"), "name", collection.optString("name"), "tag_list", collection.optString("tag_list"),
				"is_identifiable", collection.optBoolean("is_identifiable"), "photos_attributes", photos);
	}

	private int nextPhotoId() {
		int last = 0;
		for (JSONObject collection : s.all("collections")) {
			for (JSONObject photo : Json.list(collection.optJSONArray("photos"))) {
				last = Math.max(last, photo.optInt("id"));
			}
		}
		return Math.max(last, s.lastIds.containsKey("photos") ? s.lastIds.get("photos") : 0) + 1;
	}

	private JSONObject photo(JSONObject attributes) {
		int id = nextPhotoId();
		s.lastIds.put("photos", id);
		return Json.obj("id", id, "data", key(attributes.optString("data")), "w", attributes.optInt("image_width"),
				"h", attributes.optInt("image_height"));
	}

	private static String tagList(String text) {
		Set<String> tags = new LinkedHashSet<String>();
		for (String tag : text.split("[,，\\s]+")) {
			if (!tag.isEmpty()) {
				tags.add(tag);
			}
		}
		return String.join(",", tags);
	}

	private Object publish(Call c) {
		JSONObject form = c.sub("collection");
		JSONArray attributes = form.optJSONArray("photos_attributes");
		if (form.optString("name").trim().isEmpty()) {
			throw new ApiError("请填写藏品描述");
		}
		if (attributes == null || attributes.length() == 0) {
			throw new ApiError("请至少上传一张照片");
		}
		JSONArray photos = new JSONArray();
		for (JSONObject attribute : Json.list(attributes)) {
			photos.put(photo(attribute));
		}
		JSONObject collection = s.insert("collections", Json.obj("user_id", c.user().optInt("id"), "name", form.optString("name").trim(),
				"tag_list", tagList(form.optString("tag_list")), "is_identifiable", form.optBoolean("is_identifiable"),
				"photos", photos, "wishes", new JSONArray()));
		return Json.obj("id", collection.optInt("id"));
	}

	private Object update(Call c) {
		JSONObject collection = own(c);
		JSONObject form = c.sub("collection");
		if (form.has("name") && form.optString("name").trim().isEmpty()) {
			throw new ApiError("请填写藏品描述");
		}
		List<JSONObject> photos = Json.list(collection.optJSONArray("photos"));
		for (JSONObject attribute : Json.list(form.optJSONArray("photos_attributes"))) {
			boolean destroy = "1".equals(attribute.optString("_destroy")) || "true".equals(attribute.optString("_destroy"));
			JSONObject existing = null;
			for (JSONObject photo : photos) {
				existing = attribute.has("id") && photo.optInt("id") == attribute.optInt("id") ? photo : existing;
			}
			if (existing != null && destroy) {
				photos.remove(existing);
			} else if (existing == null && !destroy) {
				photos.add(photo(attribute));
			}
		}
		if (photos.isEmpty()) {
			throw new ApiError("请至少保留一张照片");
		}
		Json.put(collection, "photos", Json.arr(photos));
		if (form.has("name")) {
			Json.put(collection, "name", form.optString("name").trim());
		}
		if (form.has("tag_list")) {
			Json.put(collection, "tag_list", tagList(form.optString("tag_list")));
		}
		return Json.obj("id", collection.optInt("id"));
	}

	private Object detail(Call c) {
		JSONObject collection = collection(c);
		JSONObject detail = collectionJson(collection, c.viewer);
		Json.put(detail, "photos", photosJson(Json.list(collection.optJSONArray("photos"))));
		Json.put(detail, "share", share(collection.optString("name"), collection.optString("tag_list"),
				Json.list(collection.optJSONArray("photos")).get(0).optString("data"), "collections/" + collection.optInt("id")));
		Json.put(detail, "tags", tagsJson(List.of(collection.optString("tag_list").split(","))));
		List<JSONObject> comments = commentItems(comments("collection", collection.optInt("id")));
		Json.put(detail, "comments", Json.arr(comments.subList(Math.max(0, comments.size() - 3), comments.size())));
		List<JSONObject> related = collectionItems(related(collection), c.viewer);
		return Json.put(detail, "related", Json.arr(related.subList(0, Math.min(LIMIT, related.size()))));
	}

	/** Other collections, those sharing most tags (then the same owner) first. */
	private List<JSONObject> related(final JSONObject collection) {
		final List<String> tags = List.of(collection.optString("tag_list").split(","));
		List<JSONObject> others = newestFirst(s.all("collections"));
		others.remove(collection);
		Collections.sort(others, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				return score(b) - score(a);
			}

			private int score(JSONObject other) {
				int score = other.optInt("user_id") == collection.optInt("user_id") ? 1 : 0;
				for (String tag : other.optString("tag_list").split(",")) {
					score += !tag.isEmpty() && tags.contains(tag) ? 2 : 0;
				}
				return score;
			}
		});
		return others;
	}

	private Object wish(Call c) {
		JSONObject collection = collection(c);
		JSONObject me = c.user();
		if (!collection.optBoolean("is_identifiable")) {
			throw new ApiError("该藏品未开放估值");
		}
		double valuation = parsePrice(c.sub("wish").optString("valuation").trim(), -1);
		if (valuation <= 0) {
			throw new ApiError("请输入正确的估值");
		}
		JSONArray wishes = new JSONArray();
		for (JSONObject wish : Json.list(collection.optJSONArray("wishes"))) {
			if (wish.optInt("user_id") != me.optInt("id")) {
				wishes.put(wish);
			}
		}
		wishes.put(Json.obj("user_id", me.optInt("id"), "valuation", valuation));
		Json.put(collection, "wishes", wishes);
		return Json.obj("valuation_range", valuationRange(collection));
	}

	private List<JSONObject> commentItems(List<JSONObject> comments) {
		List<JSONObject> items = new ArrayList<JSONObject>();
		for (JSONObject comment : comments) {
			items.add(commentJson(comment));
		}
		return items;
	}

	private static final Pattern MENTION = Pattern.compile("@[^@(]+\\(([^)]+)\\)");

	private Object comment(Call c) {
		JSONObject me = c.user();
		String kind = kind(c.str("target_type"), c.num("target_id"));
		JSONObject target = target(kind, c.num("target_id"));
		JSONObject form = c.sub("comment");
		String body = form.optString("body").trim();
		if (body.isEmpty()) {
			throw new ApiError("评论内容不能为空");
		}
		JSONObject comment = Json.obj("kind", kind, "target_id", target.optInt("id"), "user_id", me.optInt("id"), "body", body);
		Set<Integer> told = new LinkedHashSet<Integer>();
		told.add(me.optInt("id"));
		JSONObject quoted = form.optString("quote_id").isEmpty() ? null : s.find("comments", form.optInt("quote_id"));
		if (quoted != null) {
			Json.put(comment, "quote_id", quoted.optInt("id"));
			if (told.add(quoted.optInt("user_id"))) {
				notify(quoted.optInt("user_id"), me.optString("name") + " 回复了你的评论：" + body);
			}
		}
		Matcher mention = MENTION.matcher(body);
		while (mention.find()) {
			JSONObject named = s.findBy("users", "uid", mention.group(1));
			if (named != null && told.add(named.optInt("id"))) {
				notify(named.optInt("id"), me.optString("name") + " 在评论中提到了你：" + body);
			}
		}
		if (told.add(target.optInt("user_id"))) {
			notify(target.optInt("user_id"), me.optString("name") + " 评论了你的" + ("goods".equals(kind) ? "商品" : "藏品") + "：" + body);
		}
		return commentJson(s.insert("comments", comment));
	}

	private Object like(Call c) {
		JSONObject me = c.user();
		int id = c.num("target_id");
		String kind = kind(c.str("target_type"), id);
		JSONObject target = target(kind, id);
		boolean liked = liked(me, kind, id);
		if ("like".equals(c.str("action"))) {
			if (!liked) {
				s.insert("likes", Json.obj("user_id", me.optInt("id"), "kind", kind, "target_id", id));
				if (target.optInt("user_id") != me.optInt("id")) {
					notify(target.optInt("user_id"), me.optString("name") + " 收藏了你的"
							+ ("feature".equals(kind) ? "专题" : "collection".equals(kind) ? "藏品" : "内容"));
				}
			}
		} else if ("unlike".equals(c.str("action"))) {
			for (JSONObject like : likes(kind, id)) {
				if (like.optInt("user_id") == me.optInt("id")) {
					s.all("likes").remove(like);
				}
			}
		} else {
			throw new ApiError("不支持的操作");
		}
		return Json.obj("count", likes(kind, id).size(), "is_favouriting", liked(me, kind, id));
	}

	private Object suggest(Call c) {
		String q = c.str("q");
		Set<String> tags = new LinkedHashSet<String>(Json.strings(s.config.optJSONObject("hot_tags").optJSONArray("entries")));
		for (JSONObject collection : s.all("collections")) {
			tags.addAll(List.of(collection.optString("tag_list").split(",")));
		}
		for (JSONObject goods : s.all("goods")) {
			tags.addAll(Json.strings(goods.optJSONArray("tags")));
		}
		List<String> found = new ArrayList<String>();
		for (String tag : tags) {
			if (!tag.isEmpty() && found.size() < LIMIT && (q.isEmpty() || Json.contains(tag, q))) {
				found.add(tag);
			}
		}
		return Json.obj("tags", Json.arr(found));
	}

	/** Search results of one channel for the keyword q. */
	private List<JSONObject> search(String channel, Call c) {
		String q = c.str("q");
		List<JSONObject> found = new ArrayList<JSONObject>();
		if ("item".equals(channel) || "care".equals(channel)) {
			return goodsItems(filterGoods(goodsOfType("item".equals(channel) ? 2 : 1), c), c.viewer);
		} else if ("collection".equals(channel)) {
			for (JSONObject collection : newestFirst(s.all("collections"))) {
				if (Json.contains(collection.optString("name"), q) || List.of(collection.optString("tag_list").split(",")).contains(q)) {
					found.add(collectionJson(collection, c.viewer));
				}
			}
		} else if ("chic".equals(channel)) {
			for (JSONObject chic : newestFirst(s.all("chics"))) {
				JSONObject goods = s.find("goods", chic.optInt("item_id"));
				if (Json.contains(chic.optString("body"), q) || (goods != null && Json.contains(goods.optString("name"), q))) {
					found.add(chicJson(chic, c.viewer));
				}
			}
		} else if ("feature".equals(channel)) {
			for (JSONObject feature : newestFirst(s.all("features"))) {
				if (Json.contains(feature.optString("title"), q) || Json.contains(feature.optString("body"), q)) {
					found.add(featureJson(feature, c.viewer));
				}
			}
		} else if ("user".equals(channel)) {
			for (JSONObject user : s.all("users")) {
				if (Json.contains(user.optString("name"), q) || Json.contains(user.optString("bio"), q)) {
					found.add(userItem(user, c.viewer));
				}
			}
		} else {
			throw new ApiError("不支持的搜索频道");
		}
		return found;
	}
}
