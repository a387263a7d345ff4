// Part of the stand-in for the app's API server (stubs/server): the HTTP server itself. It serves the
// /api/v3 paths the app's requests call, the files it stores (/files/<key>), the Qiniu form upload
// ("/" and "/upload"), the Gotye relay (/im/...) and plain web pages (/pages/...), all on 127.0.0.1.
package com.gardafen.stub;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

import com.gardafen.stub.Json.ApiError;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * All requests go through one context and are split by path prefix. API routes are tried in the
 * order they were added, and the first whose pattern matches the whole path and whose method
 * matches wins. A path that only matches under another method gives a method error, not a
 * missing-route error. Handlers run while holding the store's lock, and the viewer is the user
 * whose authentication_token equals the access-token header; the login header, when sent, must
 * equal that user's uid. API replies use status 200 even for errors, with success carried in the
 * JSON envelope.
 */
public final class StubServer {

	interface Handler {
		Object handle(Views.Call call) throws Exception;
	}

	/** Routes an API method and path (a regular expression; its groups become the call's args) to a handler. */
	static final class Router {
		final List<Object[]> routes = new ArrayList<Object[]>();

		void get(String path, Handler handler) {
			routes.add(new Object[] {"GET", Pattern.compile(path), handler});
		}

		void post(String path, Handler handler) {
			routes.add(new Object[] {"POST", Pattern.compile(path), handler});
		}
	}

	private final HttpServer server;
	private final ExecutorService executor;
	private final Store store = new Store();
	private final Router router = new Router();
	private final String baseUrl;
	private final AccountApi accounts;
	private final OrderApi orders;
	private final Views views;

	private StubServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
		accounts = new AccountApi(store, baseUrl);
		orders = new OrderApi(store, baseUrl);
		views = new Views(store, baseUrl);
		accounts.routes(router);
		orders.routes(router);
		new MarketApi(store, baseUrl).routes(router);
		new CommunityApi(store, baseUrl).routes(router);
		executor = Executors.newFixedThreadPool(8, runnable -> {
			Thread thread = new Thread(runnable, "stub-server");
			thread.setDaemon(true);
			return thread;
		});
		server.setExecutor(executor);
		server.createContext("/", this::serve);
		server.start();
	}

	/** Starts a server on 127.0.0.1; port 0 takes a free port. */
	public static StubServer start(int port) throws IOException {
		return new StubServer(port);
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public String getBaseUrl() {
		return baseUrl;
	}

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	/** The last verify code made for a phone, as the SMS would carry it. */
	public String lastVerifyCode(String mobilePhone) {
		synchronized (store) {
			return accounts.lastVerifyCode(mobilePhone);
		}
	}

	/**
	 * For tests only: moves an order to "paid", "delivered", "finished" or "closed", standing in for the
	 * payment provider and the seller. Nothing the app sends pays an order.
	 */
	public void setOrderStatus(String tradeNo, String status) {
		synchronized (store) {
			JSONObject order = store.findBy("orders", "trade_no", tradeNo);
			if (order == null) {
				throw new IllegalArgumentException("no order " + tradeNo);
			}
			orders.setStatus(order, status);
		}
	}

	public static void main(String[] args) throws IOException {
		StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("StubServer listening on " + server.getBaseUrl());
	}

	// ---- dispatch

	private void serve(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath();
			String method = exchange.getRequestMethod();
			if (path.startsWith("/api/")) {
				reply(exchange, 200, "application/json; charset=utf-8", api(exchange, method, path).toString().getBytes(StandardCharsets.UTF_8));
			} else if (path.startsWith("/files/") && "GET".equals(method)) {
				byte[] data;
				synchronized (store) {
					data = store.file(path.substring(7));
				}
				reply(exchange, data == null ? 404 : 200, contentType(path), data == null ? new byte[0] : data);
			} else if (("/".equals(path) || "/upload".equals(path)) && "POST".equals(method)) {
				upload(exchange);
			} else if (path.startsWith("/im/")) {
				reply(exchange, 200, "application/json; charset=utf-8", im(exchange, method, path).toString().getBytes(StandardCharsets.UTF_8));
			} else if (path.startsWith("/pages/")) {
				reply(exchange, 200, "text/html; charset=utf-8", page(path.substring(7)).getBytes(StandardCharsets.UTF_8));
			} else {
				reply(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			reply(exchange, 500, "application/json; charset=utf-8",
					Json.envelope(false, "服务器内部错误", null).toString().getBytes(StandardCharsets.UTF_8));
		}
	}

	private JSONObject api(HttpExchange exchange, String method, String path) throws IOException {
		Views.Call call = new Views.Call();
		try {
			call.params = params(exchange);
			boolean pathFound = false;
			for (Object[] route : router.routes) {
				Matcher matcher = ((Pattern) route[1]).matcher(path);
				if (!matcher.matches()) {
					continue;
				}
				pathFound = true;
				if (route[0].equals(method)) {
					call.args = new String[matcher.groupCount()];
					for (int i = 0; i < call.args.length; i++) {
						call.args[i] = matcher.group(i + 1);
					}
					synchronized (store) {
						call.viewer = viewer(exchange);
						Object response = ((Handler) route[2]).handle(call);
						return Json.envelope(true, call.message.isEmpty() && method.equals("POST") ? "操作成功" : call.message, response);
					}
				}
			}
			throw new ApiError(pathFound ? "请求方法错误" : "接口不存在");
		} catch (ApiError e) {
			return Json.envelope(false, e.getMessage(), null);
		} catch (Exception e) {
			e.printStackTrace();
			return Json.envelope(false, "服务器内部错误", null);
		}
	}

	private JSONObject viewer(HttpExchange exchange) {
		String token = exchange.getRequestHeaders().getFirst("Http-X-User-Access-Token");
		String login = exchange.getRequestHeaders().getFirst("Http-X-User-Access-Login");
		JSONObject user = token == null || token.isEmpty() ? null : store.findBy("users", "authentication_token", token);
		return user != null && (login == null || login.equals(user.optString("uid"))) ? user : null;
	}

	/** The query parameters, merged with the JSON body of a POST. */
	private static JSONObject params(HttpExchange exchange) throws IOException {
		String body = new String(read(exchange.getRequestBody()), StandardCharsets.UTF_8);
		JSONObject params = body.trim().startsWith("{") ? Json.parse(body) : new JSONObject();
		String query = exchange.getRequestURI().getRawQuery();
		for (String pair : query == null ? new String[0] : query.split("&")) {
			int equals = pair.indexOf('=');
			if (equals > 0) {
				Json.put(params, URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
			}
		}
		return params;
	}

	private static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	private static void reply(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private static String contentType(String path) {
		String lower = path.toLowerCase();
		return lower.endsWith(".png") ? "image/png" : lower.endsWith(".jpg") || lower.endsWith(".jpeg") ? "image/jpeg"
				: "application/octet-stream";
	}

	// ---- Qiniu form upload: fields token, key, file

	private void upload(HttpExchange exchange) throws IOException {
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		Map<String, byte[]> parts = multipart(read(exchange.getRequestBody()), type == null ? "" : type);
		String token = parts.containsKey("token") ? new String(parts.get("token"), StandardCharsets.UTF_8) : "";
		byte[] file = parts.get("file");
		JSONObject answer;
		int status = 200;
		synchronized (store) {
			if (!store.uploadTokens.containsKey(token)) {
				status = 401;
				answer = Json.obj("error", "bad token");
			} else if (file == null) {
				status = 400;
				answer = Json.obj("error", "file is empty");
			} else {
				// This hash is the plain hex SHA-1 of the file, and X-Reqid is its first 16
				// characters. Qiniu instead returns its own etag form of the hash and an unrelated
				// request id.
				String hash = sha1(file);
				String key = parts.containsKey("key") ? new String(parts.get("key"), StandardCharsets.UTF_8) : hash;
				store.files.put(key, file);
				int[] size = Store.imageSize(file);
				exchange.getResponseHeaders().set("X-Reqid", hash.substring(0, 16));
				answer = Json.obj("key", key, "hash", hash, "width", size[0], "height", size[1]);
			}
		}
		reply(exchange, status, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
	}

	/** The parts of a multipart/form-data body by field name. */
	static Map<String, byte[]> multipart(byte[] body, String contentType) {
		Map<String, byte[]> parts = new HashMap<String, byte[]>();
		Matcher boundaryMatch = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType);
		if (!boundaryMatch.find()) {
			return parts;
		}
		byte[] boundary = ("--" + boundaryMatch.group(1)).getBytes(StandardCharsets.ISO_8859_1);
		int at = indexOf(body, boundary, 0);
		while (at >= 0) {
			int start = at + boundary.length + 2;
			int next = indexOf(body, boundary, start);
			if (next < 0 || start > body.length) {
				break;
			}
			int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			if (headersEnd > 0 && headersEnd < next) {
				String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
				Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
				if (name.find()) {
					int from = headersEnd + 4;
					int to = Math.max(from, next - 2);
					byte[] data = new byte[to - from];
					System.arraycopy(body, from, data, 0, data.length);
					parts.put(name.group(1), data);
				}
			}
			at = next;
		}
		return parts;
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer:
		for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	private static String sha1(byte[] data) {
		try {
			return Store.hex(MessageDigest.getInstance("SHA-1").digest(data));
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	// ---- Gotye relay

	private JSONObject im(HttpExchange exchange, String method, String path) throws IOException {
		JSONObject params = params(exchange);
		synchronized (store) {
			if ("/im/send".equals(path) && "POST".equals(method)) {
				JSONObject message = store.insert("im_messages", Json.obj("from", params.optString("from"), "to", params.optString("to"),
						"type", params.optString("type", "text"), "text", params.optString("text"), "duration", params.optInt("duration"),
						"date", System.currentTimeMillis() / 1000));
				String media = params.optString("media");
				String mediaUrl = "";
				if (!media.isEmpty()) {
					store.files.put("im/" + message.optInt("id"), Base64.getMimeDecoder().decode(media));
					mediaUrl = baseUrl + "/files/im/" + message.optInt("id");
				}
				Json.put(message, "media_url", mediaUrl);
				return Json.envelope(true, "", Json.obj("id", message.optInt("id"), "date", message.optLong("date"), "media_url", mediaUrl));
			}
			if ("/im/poll".equals(path)) {
				JSONArray entries = new JSONArray();
				for (JSONObject message : store.where("im_messages", "to", params.optString("user"))) {
					if (message.optLong("id") > params.optLong("after")) {
						entries.put(Json.obj("id", message.optInt("id"), "from", message.optString("from"), "to", message.optString("to"),
								"type", message.optString("type"), "text", message.optString("text"), "media_url", message.optString("media_url"),
								"duration", message.optInt("duration"), "date", message.optLong("date")));
					}
				}
				return Json.envelope(true, "", Json.obj("entries", entries));
			}
			if ("/im/user".equals(path)) {
				String name = params.optString("name");
				JSONObject imUser = store.findBy("im_users", "name", name);
				if ("POST".equals(method)) {
					imUser = imUser == null ? store.insert("im_users", Json.obj("name", name)) : imUser;
					Json.put(imUser, "nickname", params.optString("nickname"));
					Json.put(imUser, "info", params.optString("info"));
				}
				JSONObject user = store.findBy("users", "uid", name);
				String nickname = imUser != null && !imUser.optString("nickname").isEmpty() ? imUser.optString("nickname")
						: user == null ? name : user.optString("name");
				String info = imUser != null && !imUser.optString("info").isEmpty() ? imUser.optString("info")
						: user == null ? "" : views.url(user.optString("avatar"));
				return Json.envelope(true, "", Json.obj("name", name, "nickname", nickname, "info", info));
			}
		}
		return Json.envelope(false, "接口不存在", null);
	}

	// ---- web pages (item details, share links, certificates, download)

	private String page(String path) {
		String title = "Gardafen";
		String body = path;
		synchronized (store) {
			Matcher item = Pattern.compile("items/(\\d+)").matcher(path);
			JSONObject goods = item.matches() ? store.find("goods", Integer.parseInt(item.group(1))) : null;
			if (goods != null) {
				title = goods.optString("name");
				body = goods.optString("description");
			}
		}
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>" + title
				+ "</h1><p>" + body + "</p></body></html>";
	}
}
