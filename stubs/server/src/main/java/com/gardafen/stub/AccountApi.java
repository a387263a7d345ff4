// Part of the stand-in for the app's API server (stubs/server): accounts, sessions, profiles, users and
// follows, notifications, update check and the Qiniu upload token.
package com.gardafen.stub;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

import com.gardafen.stub.Json.ApiError;
import com.gardafen.stub.StubServer.Router;

final class AccountApi extends Views {

	AccountApi(Store store, String base) {
		super(store, base);
	}

	void routes(Router r) {
		r.post("/api/v3/get_verify_code", this::getVerifyCode);
		r.post("/api/v3/check_verify_code", c -> {
			checkCode(c.str("mobile_phone"), c.str("captcha"), false);
			return new JSONObject();
		});
		r.post("/api/v3/sign_up", this::signUp);
		r.post("/api/v3/sign_in", this::signIn);
		r.post("/api/v3/social_auth", this::socialAuth);
		r.post("/api/v3/sign_out", c -> {
			Json.put(c.user(), "authentication_token", s.randomHex(16));
			return new JSONObject();
		});
		r.post("/api/v3/user/reset_password", this::resetPassword);
		r.post("/api/v3/user/update_password", this::updatePassword);
		r.post("/api/v3/user/bind_mobile_phone", this::bindPhone);
		r.get("/api/v3/user/profile/raw", c -> profileRaw(c.user()));
		r.post("/api/v3/user/profile/update", this::updateProfile);
		r.post("/api/v3/user/update_device_token", c -> {
			s.insert("devices", Json.obj("user_id", c.user().optInt("id"), "device", c.str("device"), "token", c.str("token")));
			return new JSONObject();
		});
		r.post("/api/v3/check_updates", this::checkUpdates);
		r.get("/api/v3/qiniu_token", c -> {
			// Qiniu's SDK reads the token as access key, signature and a url-safe base64 policy.
			String policy = Json.obj("scope", "gardafen", "deadline", System.currentTimeMillis() / 1000 + 3600).toString();
			// Here the middle part of the token is random hex, unlike a real Qiniu upload token,
			// whose middle part is an HMAC-SHA1 signature of the encoded policy made with the
			// account's secret key. The token is only remembered in s.uploadTokens with the
			// caller's user id.
			String token = "stub:" + s.randomHex(12) + ":" + java.util.Base64.getUrlEncoder()
					.encodeToString(policy.getBytes(java.nio.charset.StandardCharsets.UTF_8));
			s.uploadTokens.put(token, c.user().optInt("id"));
			return Json.obj("upload_token", token);
		});
		r.get("/api/v3/user/notifications", c -> Json.page(
				newestFirst(s.where("notifications", "user_id", c.user().optInt("id"))), c.page(), LIMIT));
		r.get("/api/v3/users/([^/]+)", this::userDetail);
		r.get("/api/v3/users/([^/]+)/followers", c -> Json.page(userItems(followers(userByUid(c.args[0])), c.viewer), c.page(), LIMIT));
		r.get("/api/v3/users/([^/]+)/followings", c -> Json.page(userItems(followings(userByUid(c.args[0])), c.viewer), c.page(), LIMIT));
		r.get("/api/v3/users/([^/]+)/collections", c -> Json.page(collectionItems(
				newestFirst(s.where("collections", "user_id", userByUid(c.args[0]).optInt("id"))), c.viewer), c.page(), LIMIT));
		r.get("/api/v3/users/([^/]+)/chics", c -> Json.page(chicItems(
				newestFirst(s.where("chics", "user_id", userByUid(c.args[0]).optInt("id"))), c.viewer), c.page(), LIMIT));
		r.get("/api/v3/users/([^/]+)/features", c -> Json.page(featureItems(
				newestFirst(s.where("features", "user_id", userByUid(c.args[0]).optInt("id"))), c.viewer), c.page(), LIMIT));
		r.get("/api/v3/users/([^/]+)/items", c -> Json.page(goodsItems(
				newestFirst(s.where("goods", "user_id", userByUid(c.args[0]).optInt("id"))), c.viewer), c.page(), LIMIT));
		r.get("/api/v3/user/friends", c -> {
			JSONArray friends = new JSONArray();
			for (JSONObject friend : followings(c.user())) {
				friends.put(userJson(friend, c.viewer));
			}
			return friends;
		});
		r.get("/api/v3/user/blocked", c -> {
			List<JSONObject> blocked = new ArrayList<JSONObject>();
			for (JSONObject block : s.where("blocks", "user_id", c.user().optInt("id"))) {
				blocked.add(userJson(user(block.optInt("blocked_id")), c.viewer));
			}
			return Json.page(blocked, c.page(), LIMIT);
		});
		r.post("/api/v3/follow", this::follow);
	}

	/** The last code made for a phone (what the SMS would carry). */
	String lastVerifyCode(String phone) {
		return s.verifyCodes.get(phone);
	}

	private Object getVerifyCode(Call c) {
		String phone = c.str("mobile_phone");
		if (!phone.matches("1\\d{10}")) {
			throw new ApiError("手机号格式不正确");
		}
		boolean taken = s.findBy("users", "mobile_phone", phone) != null;
		String template = c.str("template");
		if ("reset_password".equals(template) && !taken) {
			throw new ApiError("该手机号尚未注册");
		}
		if (!"reset_password".equals(template) && taken) {
			throw new ApiError("该手机号已被使用");
		}
		String code = s.randomDigits(6);
		s.verifyCodes.put(phone, code);
		// No SMS is sent here, unlike the real service. The code only goes to standard output, and
		// lastVerifyCode reads the same stored code back.
		System.out.println("[SMS to " + phone + "] 您的验证码是 " + code + "（" + (template.isEmpty() ? "sign_up" : template) + "）");
		return new JSONObject();
	}

	private void checkCode(String phone, String code, boolean use) {
		if (code.isEmpty() || !code.equals(s.verifyCodes.get(phone))) {
			throw new ApiError("验证码错误");
		}
		if (use) {
			s.verifyCodes.remove(phone);
		}
	}

	private static void checkPassword(String password) {
		if (password.length() < 6) {
			throw new ApiError("密码至少需要6位");
		}
	}

	JSONObject session(JSONObject u) {
		return Json.obj("id", u.optInt("id"), "uid", u.optString("uid"), "bio", u.optString("bio"), "name", u.optString("name"),
				"email", u.optString("email"), "mobile_phone", u.optString("mobile_phone"), "gender", u.optString("gender"),
				"avatar", url(u.optString("avatar")), "authentication_token", u.optString("authentication_token"));
	}

	private JSONObject newUser(String name) {
		String wanted = name.isEmpty() ? "用户" : name;
		String unique = wanted;
		for (int i = 2; s.findBy("users", "name", unique) != null; i++) {
			unique = wanted + i;
		}
		JSONObject u = s.insert("users", Json.obj("name", unique, "avatar", "", "bio", "", "gender", "", "email", "", "mobile_phone", "",
				"authentication_token", s.randomHex(16)));
		return Json.put(u, "uid", String.valueOf(10000 + u.optInt("id")));
	}

	private Object signUp(Call c) {
		JSONObject form = c.sub("user");
		String phone = form.optString("mobile_phone");
		String name = form.optString("name").trim();
		if (name.isEmpty()) {
			throw new ApiError("请输入昵称");
		}
		if (s.findBy("users", "name", name) != null) {
			throw new ApiError("该昵称已被使用");
		}
		if (s.findBy("users", "mobile_phone", phone) != null) {
			throw new ApiError("该手机号已被使用");
		}
		checkPassword(form.optString("password"));
		checkCode(phone, form.optString("captcha"), true);
		JSONObject u = newUser(name);
		Json.put(u, "mobile_phone", phone);
		Json.put(u, "password", form.optString("password"));
		return session(u);
	}

	private Object signIn(Call c) {
		JSONObject form = c.sub("user");
		String login = form.optString("login").trim();
		JSONObject u = s.findBy("users", "mobile_phone", login);
		if (u == null && !login.isEmpty()) {
			u = s.findBy("users", "email", login);
		}
		if (u == null || !u.has("password") || !u.optString("password").equals(form.optString("password"))) {
			throw new ApiError("账号或密码错误");
		}
		return session(u);
	}

	private Object socialAuth(Call c) {
		String provider = c.str("provider");
		String uid = c.str("uid");
		if (provider.isEmpty() || uid.isEmpty()) {
			throw new ApiError("第三方授权信息不完整");
		}
		JSONObject u = null;
		for (JSONObject link : s.where("authorizations", "provider", provider)) {
			if (link.optString("uid").equals(uid)) {
				u = user(link.optInt("user_id"));
			}
		}
		if (u == null) {
			u = newUser(c.str("name"));
			Json.put(u, "avatar", c.str("avatar"));
			s.insert("authorizations", Json.obj("provider", provider, "uid", uid, "user_id", u.optInt("id"), "unionid", c.str("unionid")));
		}
		return session(u);
	}

	private Object resetPassword(Call c) {
		JSONObject u = s.findBy("users", "mobile_phone", c.str("mobile_phone"));
		if (u == null) {
			throw new ApiError("该手机号尚未注册");
		}
		checkPassword(c.str("password"));
		checkCode(c.str("mobile_phone"), c.str("captcha"), true);
		Json.put(u, "password", c.str("password"));
		return new JSONObject();
	}

	private Object updatePassword(Call c) {
		JSONObject u = c.user();
		JSONObject form = c.sub("user");
		if (!form.optString("current_password").equals(u.optString("password"))) {
			throw new ApiError("当前密码错误");
		}
		checkPassword(form.optString("password"));
		if (!form.optString("password").equals(form.optString("password_confirmation"))) {
			throw new ApiError("两次输入的密码不一致");
		}
		Json.put(u, "password", form.optString("password"));
		return new JSONObject();
	}

	private Object bindPhone(Call c) {
		JSONObject u = c.user();
		String phone = c.str("mobile_phone");
		JSONObject owner = s.findBy("users", "mobile_phone", phone);
		if (owner != null && owner != u) {
			throw new ApiError("该手机号已被使用");
		}
		checkCode(phone, c.str("captcha"), true);
		Json.put(u, "mobile_phone", phone);
		return Json.obj("mobile_phone", phone);
	}

	private JSONObject profileRaw(JSONObject u) {
		JSONObject region = Json.obj("province_id", u.optInt("province_id"), "province_name", u.optString("province_name"),
				"city_id", u.optInt("city_id"), "city_name", u.optString("city_name"),
				"district_id", u.optInt("district_id"), "district_name", u.optString("district_name"));
		return Json.obj("id", u.optInt("id"), "bio", u.optString("bio"), "name", u.optString("name"), "email", u.optString("email"),
				"mobile_phone", u.optString("mobile_phone"), "gender", u.optString("gender"), "avatar", url(u.optString("avatar")),
				"region_info", region);
	}

	private Object updateProfile(Call c) {
		JSONObject u = c.user();
		JSONObject form = c.sub("user");
		String name = form.optString("name", u.optString("name")).trim();
		JSONObject other = s.findBy("users", "name", name);
		if (name.isEmpty() || (other != null && other != u)) {
			throw new ApiError(name.isEmpty() ? "请输入昵称" : "该昵称已被使用");
		}
		String email = form.optString("email", u.optString("email")).trim();
		other = email.isEmpty() ? null : s.findBy("users", "email", email);
		if (other != null && other != u) {
			throw new ApiError("该邮箱已被使用");
		}
		Json.put(u, "name", name);
		Json.put(u, "email", email);
		if (form.has("avatar")) {
			Json.put(u, "avatar", key(form.optString("avatar")));
		}
		for (String field : new String[] {"bio", "gender", "province_name", "city_name"}) {
			if (form.has(field)) {
				Json.put(u, field, form.optString(field));
			}
		}
		for (String field : new String[] {"province_id", "city_id"}) {
			if (form.has(field)) {
				Json.put(u, field, form.optInt(field));
			}
		}
		return profileRaw(u);
	}

	private Object checkUpdates(Call c) {
		JSONObject version = s.config.optJSONObject("version");
		boolean newer = compareVersions(version.optString("v"), c.str("v")) > 0;
		String link = version.optString("link");
		return Json.obj("is_updatable", newer, "v", version.optString("v"), "body", version.optString("body"),
				"link", link.startsWith("/") ? base + link : link);
	}

	static int compareVersions(String a, String b) {
		String[] x = a.split("[^0-9]+");
		String[] y = b.split("[^0-9]+");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int p = i < x.length && !x[i].isEmpty() ? Integer.parseInt(x[i]) : 0;
			int q = i < y.length && !y[i].isEmpty() ? Integer.parseInt(y[i]) : 0;
			if (p != q) {
				return p - q;
			}
		}
		return 0;
	}

	private Object userDetail(Call c) {
		JSONObject u = userByUid(c.args[0]);
		JSONObject detail = userJson(u, c.viewer);
		JSONObject shop = s.findBy("shops", "user_id", u.optInt("id"));
		if (shop != null) {
			Json.put(detail, "shop", shopJson(shop));
		}
		Json.put(detail, "share", share(u.optString("name"), u.optString("bio"), u.optString("avatar"), "users/" + u.optString("uid")));
		int[] counts = new int[5];
		String[] states = {"pending", "paid", "delivered", "finished"};
		boolean self = c.viewer != null && c.viewer.optInt("id") == u.optInt("id");
		for (JSONObject order : self ? s.where("orders", "user_id", u.optInt("id")) : new ArrayList<JSONObject>()) {
			for (int i = 0; i < states.length; i++) {
				counts[i] += states[i].equals(order.optString("status")) ? 1 : 0;
			}
		}
		for (JSONObject refund : self ? s.where("refunds", "user_id", u.optInt("id")) : new ArrayList<JSONObject>()) {
			counts[4] += "pending".equals(refund.optString("status")) ? 1 : 0;
		}
		return Json.put(detail, "order_counts", Json.obj("pending", counts[0], "paid", counts[1], "delivered", counts[2],
				"finished", counts[3], "refund", counts[4]));
	}

	List<JSONObject> followers(JSONObject u) {
		List<JSONObject> users = new ArrayList<JSONObject>();
		for (JSONObject follow : newestFirst(s.where("follows", "followee_id", u.optInt("id")))) {
			users.add(user(follow.optInt("follower_id")));
		}
		return users;
	}

	List<JSONObject> followings(JSONObject u) {
		Set<JSONObject> users = new LinkedHashSet<JSONObject>();
		for (JSONObject follow : newestFirst(s.where("follows", "follower_id", u.optInt("id")))) {
			users.add(user(follow.optInt("followee_id")));
		}
		return new ArrayList<JSONObject>(users);
	}

	private Object follow(Call c) {
		JSONObject me = c.user();
		if (!"User".equals(c.str("target_type"))) {
			throw new ApiError("不支持的关注对象");
		}
		JSONObject target = user(c.num("target_id"));
		if (target == null) {
			throw new ApiError("用户不存在");
		}
		if (target == me) {
			throw new ApiError("不能关注自己");
		}
		boolean following = follows(me.optInt("id"), target.optInt("id"));
		if ("follow".equals(c.str("action")) && !following) {
			s.insert("follows", Json.obj("follower_id", me.optInt("id"), "followee_id", target.optInt("id")));
			notify(target.optInt("id"), me.optString("name") + " 关注了你");
		} else if ("unfollow".equals(c.str("action"))) {
			for (JSONObject follow : s.where("follows", "follower_id", me.optInt("id"))) {
				if (follow.optInt("followee_id") == target.optInt("id")) {
					s.all("follows").remove(follow);
				}
			}
		} else if (!"follow".equals(c.str("action"))) {
			throw new ApiError("不支持的操作");
		}
		c.message = "follow".equals(c.str("action")) ? "关注成功" : "已取消关注";
		return Json.obj("count", s.where("follows", "followee_id", target.optInt("id")).size(), "follow_state", followState(me, target));
	}
}
