// Part of the stand-in for the app's API server (stubs/server): the in-memory store, seeded from seed.json.
// Records are plain JSON objects kept in named tables; files (uploads, chat media) are kept by key.
package com.gardafen.stub;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import org.json.JSONObject;

/**
 * Keeps every table as a list of JSON rows that each lookup scans in order, matching values by
 * their string form, so 5 and "5" find the same row. New ids continue from lastIds, which starts
 * at each table's highest seeded id; for order_items it starts at the highest order_item_id nested
 * in the seeded orders. A "seed/" key with no stored file gets a 16×16 solid PNG whose colour is
 * picked from the key's hash. Store has no locking of its own: StubServer synchronizes on it
 * around each use.
 */
final class Store {

	final Map<String, List<JSONObject>> tables = new HashMap<String, List<JSONObject>>();
	final Map<String, Integer> lastIds = new HashMap<String, Integer>();
	final JSONObject config;
	final Map<String, byte[]> files = new HashMap<String, byte[]>();
	final Map<String, String> verifyCodes = new HashMap<String, String>();
	final Map<String, Integer> uploadTokens = new HashMap<String, Integer>();
	private final SecureRandom random = new SecureRandom();

	Store() {
		JSONObject seed = Json.parse(readSeed());
		config = seed.optJSONObject("config");
		for (Iterator<String> it = seed.keys(); it.hasNext();) {
			String name = it.next();
			if (!"config".equals(name)) {
				List<JSONObject> rows = Json.list(seed.optJSONArray(name));
				tables.put(name, rows);
				int last = 0;
				for (JSONObject row : rows) {
					last = Math.max(last, row.optInt("id"));
				}
				lastIds.put(name, last);
			}
		}
		// Order lines are seeded inside their orders: new lines are numbered after them.
		for (JSONObject order : all("orders")) {
			for (JSONObject line : Json.list(order.optJSONArray("items"))) {
				lastIds.merge("order_items", line.optInt("order_item_id"), Math::max);
			}
		}
	}

	private static String readSeed() {
		try (InputStream in = Store.class.getResourceAsStream("seed.json")) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
			}
			return new String(out.toByteArray(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new IllegalStateException("seed.json unreadable", e);
		}
	}

	List<JSONObject> all(String table) {
		List<JSONObject> rows = tables.get(table);
		if (rows == null) {
			rows = new ArrayList<JSONObject>();
			tables.put(table, rows);
		}
		return rows;
	}

	JSONObject find(String table, int id) {
		for (JSONObject row : all(table)) {
			if (row.optInt("id") == id) {
				return row;
			}
		}
		return null;
	}

	JSONObject findBy(String table, String key, Object value) {
		List<JSONObject> rows = where(table, key, value);
		return rows.isEmpty() ? null : rows.get(0);
	}

	List<JSONObject> where(String table, String key, Object value) {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject row : all(table)) {
			if (String.valueOf(value).equals(row.optString(key))) {
				rows.add(row);
			}
		}
		return rows;
	}

	int nextId(String table) {
		Integer last = lastIds.get(table);
		int id = (last == null ? 0 : last) + 1;
		lastIds.put(table, id);
		return id;
	}

	/** Adds a row with a fresh id and a creation time. */
	JSONObject insert(String table, JSONObject row) {
		Json.put(row, "id", nextId(table));
		if (!row.has("created_at")) {
			Json.put(row, "created_at", Json.now());
		}
		all(table).add(row);
		return row;
	}

	String randomDigits(int count) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < count; i++) {
			sb.append(random.nextInt(10));
		}
		return sb.toString();
	}

	String randomHex(int bytes) {
		byte[] data = new byte[bytes];
		random.nextBytes(data);
		return hex(data);
	}

	static String hex(byte[] data) {
		StringBuilder sb = new StringBuilder();
		for (byte b : data) {
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}

	/** A stored file, or a solid placeholder PNG (colour from the name) for any seed image. */
	byte[] file(String key) {
		byte[] data = files.get(key);
		if (data == null && key.startsWith("seed/")) {
			data = placeholderPng(key.hashCode());
		}
		return data;
	}

	static byte[] placeholderPng(int seed) {
		int size = 16;
		int[] palette = {0xc0504d, 0x4f81bd, 0x9bbb59, 0x8064a2, 0x4bacc6, 0xf79646, 0x7f6a4f, 0x2c4d75};
		int rgb = palette[(seed & 0x7fffffff) % palette.length];
		try {
			ByteArrayOutputStream raw = new ByteArrayOutputStream();
			for (int y = 0; y < size; y++) {
				raw.write(0);
				for (int x = 0; x < size; x++) {
					raw.write(rgb >> 16);
					raw.write(rgb >> 8);
					raw.write(rgb);
				}
			}
			ByteArrayOutputStream zipped = new ByteArrayOutputStream();
			DeflaterOutputStream deflater = new DeflaterOutputStream(zipped);
			deflater.write(raw.toByteArray());
			deflater.close();
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			png.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
			chunk(png, "IHDR", new byte[] {0, 0, 0, (byte) size, 0, 0, 0, (byte) size, 8, 2, 0, 0, 0});
			chunk(png, "IDAT", zipped.toByteArray());
			chunk(png, "IEND", new byte[0]);
			return png.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		byte[] name = type.getBytes(StandardCharsets.US_ASCII);
		writeInt(out, data.length);
		out.write(name);
		out.write(data);
		CRC32 crc = new CRC32();
		crc.update(name);
		crc.update(data);
		writeInt(out, (int) crc.getValue());
	}

	private static void writeInt(ByteArrayOutputStream out, int value) {
		out.write(value >>> 24);
		out.write(value >>> 16);
		out.write(value >>> 8);
		out.write(value);
	}

	/** Width and height of a PNG or JPEG, {0, 0} when unknown. */
	static int[] imageSize(byte[] d) {
		if (d.length > 24 && (d[0] & 0xff) == 0x89 && d[1] == 'P') {
			return new int[] {readInt(d, 16), readInt(d, 20)};
		}
		for (int i = 2; d.length > 2 && (d[0] & 0xff) == 0xff && (d[1] & 0xff) == 0xd8 && i + 9 < d.length;) {
			int marker = d[i + 1] & 0xff;
			int length = ((d[i + 2] & 0xff) << 8) | (d[i + 3] & 0xff);
			if (marker >= 0xc0 && marker <= 0xcf && marker != 0xc4 && marker != 0xc8 && marker != 0xcc) {
				int height = ((d[i + 5] & 0xff) << 8) | (d[i + 6] & 0xff);
				int width = ((d[i + 7] & 0xff) << 8) | (d[i + 8] & 0xff);
				return new int[] {width, height};
			}
			i += 2 + length;
		}
		return new int[] {0, 0};
	}

	private static int readInt(byte[] d, int at) {
		return ((d[at] & 0xff) << 24) | ((d[at + 1] & 0xff) << 16) | ((d[at + 2] & 0xff) << 8) | (d[at + 3] & 0xff);
	}
}
