// Stand-in for Gotye IM's com.gotye.api.GotyeAPI. The Gotye service can't be had: this small working
// replacement relays messages through the stand-in server (host from the gardafen.api_host setting, as for the
// API): sendMessage posts to /im/send, and after login a background thread polls /im/poll and hands each new
// message to the listeners. Sessions, message lists and unread counts of the logged-in user live in memory.
// User details come from /im/user. There is no microphone or speaker: startTalk/stopTalk give a short silent
// clip, and playMessage only reports the end of the clip. Every GotyeDelegate callback runs on the main thread.
package com.gotye.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class GotyeAPI {

	private static final String TAG = "GotyeAPI";

	private static final String[] TYPES = {"text", "image", "audio"};

	private static final long POLL_INTERVAL = 1000;

	private static final GotyeAPI sInstance = new GotyeAPI();

	private interface Report {
		void to(GotyeDelegate delegate);
	}

	private static class Session {
		final GotyeChatTarget target;
		final List<GotyeMessage> messages = new ArrayList<GotyeMessage>();
		int unread;

		Session(GotyeChatTarget target) {
			this.target = target;
		}
	}

	private final List<GotyeDelegate> mListeners = new CopyOnWriteArrayList<GotyeDelegate>();

	/** Sessions by peer name, least recently used first. Touched on the main thread only. */
	private final LinkedHashMap<String, Session> mSessions = new LinkedHashMap<String, Session>();

	private final ConcurrentHashMap<String, GotyeUser> mUsers = new ConcurrentHashMap<String, GotyeUser>();

	private Context mContext;

	private Handler mHandler;

	private volatile GotyeUser mLoginUser;

	/** A poll thread runs while this still has the value it started with. */
	private volatile int mPollGeneration;

	private String mActiveName;

	private GotyeChatTarget mTalkTarget;

	private long mTalkStart;

	private int mTalkMax;

	private boolean mPlaying;

	private final Runnable mPlayEnd = new Runnable() {
		@Override
		public void run() {
			mPlaying = false;
			for (GotyeDelegate delegate : mListeners) {
				delegate.onPlayStop(0);
			}
		}
	};

	public static GotyeAPI getInstance() {
		return sInstance;
	}

	/** Starts afresh: no user, no sessions, no listeners. */
	public int init(Context context, String appKey) {
		mContext = context.getApplicationContext();
		mHandler = new Handler(Looper.getMainLooper());
		mPollGeneration++;
		mLoginUser = null;
		mListeners.clear();
		mSessions.clear();
		mUsers.clear();
		return 0;
	}

	/** Nothing to do: the poll that login starts fetches every message the relay holds for the user. */
	public void beginReceiveOfflineMessage() {
	}

	public void addListener(GotyeDelegate delegate) {
		if (!mListeners.contains(delegate)) {
			mListeners.add(delegate);
		}
	}

	public void removeListener(GotyeDelegate delegate) {
		mListeners.remove(delegate);
	}

	public int login(String name, String password) {
		if (TextUtils.isEmpty(name)) {
			return 1;
		}
		final GotyeUser user = new GotyeUser(name);
		final int generation = ++mPollGeneration;
		mLoginUser = user;
		mSessions.clear();
		mActiveName = null;
		background(new Runnable() {
			@Override
			public void run() {
				poll(user.getName(), generation);
			}
		});
		report(new Report() {
			@Override
			public void to(GotyeDelegate delegate) {
				delegate.onLogin(0, user);
			}
		});
		return 0;
	}

	public int logout() {
		mPollGeneration++;
		mLoginUser = null;
		mSessions.clear();
		report(new Report() {
			@Override
			public void to(GotyeDelegate delegate) {
				delegate.onLogout(0);
			}
		});
		return 0;
	}

	public GotyeUser getLoginUser() {
		return mLoginUser;
	}

	public int reqModifyUserInfo(GotyeUser user, String imagePath) {
		mUsers.put(user.getName(), user);
		final JSONObject body = new JSONObject();
		try {
			body.put("name", user.getName()).put("nickname", user.getNickname()).put("info", user.getInfo());
		} catch (JSONException e) {
			return 1;
		}
		background(new Runnable() {
			@Override
			public void run() {
				try {
					request("POST", "/im/user", body);
				} catch (Exception e) {
					Log.w(TAG, "modify user info: " + e);
				}
			}
		});
		return 0;
	}

	/** Messages shown while a session is active are read at once. */
	public void activeSession(GotyeChatTarget target) {
		mActiveName = target.getName();
		markMessagesAsRead(target, true);
	}

	public void deactiveSession(GotyeChatTarget target) {
		if (target.getName().equals(mActiveName)) {
			mActiveName = null;
		}
	}

	public void markMessagesAsRead(GotyeChatTarget target, boolean all) {
		Session session = mSessions.get(target.getName());
		if (session != null) {
			session.unread = 0;
		}
	}

	public void deleteSession(GotyeChatTarget target, boolean alsoRemoveMessages) {
		mSessions.remove(target.getName());
	}

	public void deleteMessage(GotyeMessage message) {
		Session session = mSessions.get(peerName(message));
		if (session != null) {
			session.messages.remove(message);
		}
	}

	/** A copy, so a caller that adds to it does not add to the session. */
	public List<GotyeMessage> getMessageList(GotyeChatTarget target, boolean more) {
		Session session = mSessions.get(target.getName());
		return session == null ? new ArrayList<GotyeMessage>() : new ArrayList<GotyeMessage>(session.messages);
	}

	/** Most recent first. */
	public List<GotyeChatTarget> getSessionList() {
		List<GotyeChatTarget> list = new ArrayList<GotyeChatTarget>();
		for (Session session : mSessions.values()) {
			list.add(session.target);
		}
		Collections.reverse(list);
		return list;
	}

	public GotyeMessage getLastMessage(GotyeChatTarget target) {
		Session session = mSessions.get(target.getName());
		return session == null || session.messages.isEmpty() ? null : session.messages.get(session.messages.size() - 1);
	}

	public int getTotalUnreadMessageCount() {
		int count = 0;
		for (Session session : mSessions.values()) {
			count += session.unread;
		}
		return count;
	}

	public int getUnreadMessageCount(GotyeChatTarget target) {
		Session session = mSessions.get(target.getName());
		return session == null ? 0 : session.unread;
	}

	/**
	 * The cached user at once (name only until fetched). A user not seen before, or any user with force, is
	 * fetched from /im/user in the background and then reported through onGetUserDetail.
	 */
	public GotyeUser getUserDetail(GotyeChatTarget target, boolean force) {
		GotyeUser user = mUsers.get(target.getName());
		if (user == null || force) {
			final GotyeUser cached = cachedUser(target.getName());
			background(new Runnable() {
				@Override
				public void run() {
					final int code = fetchUser(cached);
					report(new Report() {
						@Override
						public void to(GotyeDelegate delegate) {
							delegate.onGetUserDetail(code, cached);
						}
					});
				}
			});
			return cached;
		}
		return user;
	}

	public int sendMessage(final GotyeMessage message) {
		Session session = mSessions.get(message.mReceiver.getName());
		if (session == null || !session.messages.contains(message)) {
			addToSession(message.mReceiver, message, false);
		}
		background(new Runnable() {
			@Override
			public void run() {
				JSONObject result = null;
				try {
					JSONObject body = new JSONObject();
					body.put("from", message.mSender.getName()).put("to", message.mReceiver.getName());
					body.put("type", TYPES[message.mType.ordinal()]).put("text", message.mText);
					if (message.mMedia != null) {
						byte[] data = readAll(new FileInputStream(message.mMedia.mPath));
						body.put("media", Base64.encodeToString(data, Base64.NO_WRAP));
						body.put("duration", message.mMedia.mDuration);
					}
					result = request("POST", "/im/send", body);
				} catch (Exception e) {
					Log.w(TAG, "send message: " + e);
				}
				final JSONObject sent = result;
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (sent != null) {
							message.mId = sent.optLong("id");
							message.mDate = sent.optLong("date");
							if (message.mMedia != null) {
								message.mMedia.mUrl = sent.optString("media_url");
							}
						}
						for (GotyeDelegate delegate : mListeners) {
							delegate.onSendMessage(sent != null ? 0 : 1, message);
						}
					}
				});
			}
		});
		return 0;
	}

	/** Fetches the media of a message to a local file; a message with nothing to fetch answers 1. */
	public int downloadMediaInMessage(final GotyeMessage message) {
		final GotyeMedia media = message.mMedia;
		if (media == null || TextUtils.isEmpty(media.mUrl)) {
			return 1;
		}
		final File file = new File(mContext.getCacheDir(), "gotye/media_" + message.mId);
		background(new Runnable() {
			@Override
			public void run() {
				int result = 0;
				try {
					byte[] data = readAll(new URL(media.mUrl).openStream());
					file.getParentFile().mkdirs();
					write(file, data);
				} catch (IOException e) {
					Log.w(TAG, "download media: " + e);
					result = 1;
				}
				final int code = result;
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (code == 0) {
							media.mPath = file.getPath();
						}
						for (GotyeDelegate delegate : mListeners) {
							delegate.onDownloadMediaInMessage(code, message);
						}
					}
				});
			}
		});
		return 0;
	}

	public int startTalk(GotyeChatTarget target, WhineMode mode, boolean realtime, int maxDuration) {
		mTalkTarget = target;
		mTalkStart = SystemClock.elapsedRealtime();
		mTalkMax = maxDuration;
		return 0;
	}

	/** No microphone: the level is always 0. */
	public int getTalkingPower() {
		return 0;
	}

	/** Reports onStopTalk with a voice message that holds a short silent clip and the time talked. */
	public int stopTalk() {
		if (mTalkTarget == null) {
			return 1;
		}
		int duration = (int) Math.min(SystemClock.elapsedRealtime() - mTalkStart, mTalkMax);
		GotyeMessage message = null;
		try {
			File file = new File(mContext.getCacheDir(), "gotye/talk_" + System.currentTimeMillis() + ".wav");
			file.getParentFile().mkdirs();
			write(file, silentWav());
			message = new GotyeMessage(GotyeMessage.self(), mTalkTarget, GotyeMessageType.GotyeMessageTypeAudio, "",
					new GotyeMedia(file.getPath(), duration));
		} catch (IOException e) {
			Log.w(TAG, "stop talk: " + e);
		}
		mTalkTarget = null;
		final GotyeMessage talk = message;
		report(new Report() {
			@Override
			public void to(GotyeDelegate delegate) {
				delegate.onStopTalk(talk != null ? 0 : 1, talk, true);
			}
		});
		return 0;
	}

	/** No speaker: reports onPlayStop once the clip's duration has passed. */
	public int playMessage(GotyeMessage message) {
		if (message.mMedia == null) {
			return 1;
		}
		mPlaying = true;
		mHandler.postDelayed(mPlayEnd, Math.max(message.mMedia.mDuration, 1000));
		return 0;
	}

	public void stopPlay() {
		if (mPlaying) {
			mHandler.removeCallbacks(mPlayEnd);
			mHandler.post(mPlayEnd);
		}
	}

	private void poll(String name, int generation) {
		long after = 0;
		while (generation == mPollGeneration) {
			try {
				JSONArray entries = request("GET", "/im/poll?user=" + URLEncoder.encode(name, "UTF-8") + "&after=" + after, null)
						.getJSONArray("entries");
				for (int i = 0; i < entries.length(); i++) {
					JSONObject entry = entries.getJSONObject(i);
					after = Math.max(after, entry.getLong("id"));
					String from = entry.getString("from");
					if (!mUsers.containsKey(from)) {
						fetchUser(cachedUser(from));
					}
					receive(entry, generation);
				}
			} catch (Exception e) {
				Log.w(TAG, "poll: " + e);
			}
			try {
				Thread.sleep(POLL_INTERVAL);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	private void receive(final JSONObject entry, final int generation) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (generation != mPollGeneration) {
					return;
				}
				GotyeMessageType type = GotyeMessageType.values()[Math.max(0, Arrays.asList(TYPES).indexOf(entry.optString("type")))];
				GotyeMedia media = null;
				if (type != GotyeMessageType.GotyeMessageTypeText) {
					media = new GotyeMedia("", entry.optInt("duration"));
					media.mUrl = entry.optString("media_url");
				}
				GotyeMessage message = new GotyeMessage(new GotyeUser(entry.optString("from")), mLoginUser, type,
						entry.optString("text"), media);
				message.mId = entry.optLong("id");
				message.mDate = entry.optLong("date");
				addToSession(message.mSender, message, true);
				for (GotyeDelegate delegate : mListeners) {
					delegate.onReceiveMessage(message);
				}
			}
		});
	}

	private void addToSession(GotyeChatTarget peer, GotyeMessage message, boolean unread) {
		Session session = mSessions.remove(peer.getName());
		if (session == null) {
			session = new Session(peer);
		}
		mSessions.put(peer.getName(), session);
		session.messages.add(message);
		if (unread && !peer.getName().equals(mActiveName)) {
			session.unread++;
		}
	}

	private String peerName(GotyeMessage message) {
		GotyeUser self = mLoginUser;
		boolean sent = self != null && self.getName().equals(message.mSender.getName());
		return sent ? message.mReceiver.getName() : message.mSender.getName();
	}

	private GotyeUser cachedUser(String name) {
		GotyeUser user = new GotyeUser(name);
		GotyeUser old = mUsers.putIfAbsent(name, user);
		return old != null ? old : user;
	}

	private int fetchUser(GotyeUser user) {
		try {
			JSONObject detail = request("GET", "/im/user?name=" + URLEncoder.encode(user.getName(), "UTF-8"), null);
			user.setNickname(detail.optString("nickname"));
			user.setInfo(detail.optString("info"));
			return 0;
		} catch (Exception e) {
			Log.w(TAG, "user detail: " + e);
			return 1;
		}
	}

	private void report(final Report report) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				for (GotyeDelegate delegate : mListeners) {
					report.to(delegate);
				}
			}
		});
	}

	private static void background(Runnable runnable) {
		Thread thread = new Thread(runnable, TAG);
		thread.setDaemon(true);
		thread.start();
	}

	/** Calls the relay and answers the "response" object of its envelope. */
	private static JSONObject request(String method, String path, JSONObject body) throws IOException, JSONException {
		String host = System.getProperty("gardafen.api_host", "https://www.appservice.example");
		HttpURLConnection connection = (HttpURLConnection) new URL(host + path).openConnection();
		connection.setConnectTimeout(10000);
		connection.setReadTimeout(10000);
		connection.setRequestMethod(method);
		if (body != null) {
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
			OutputStream out = connection.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
		}
		InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
		JSONObject envelope = new JSONObject(new String(readAll(in), "UTF-8"));
		connection.disconnect();
		if (!envelope.optBoolean("success")) {
			throw new IOException(envelope.optString("message"));
		}
		JSONObject response = envelope.optJSONObject("response");
		return response == null ? new JSONObject() : response;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) > 0; ) {
				out.write(buffer, 0, n);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}

	private static void write(File file, byte[] data) throws IOException {
		OutputStream out = new FileOutputStream(file);
		try {
			out.write(data);
		} finally {
			out.close();
		}
	}

	/** A tenth of a second of silence: 8 kHz, 8-bit mono WAV. */
	private static byte[] silentWav() {
		int samples = 800;
		ByteBuffer wav = ByteBuffer.allocate(44 + samples).order(ByteOrder.LITTLE_ENDIAN);
		wav.put("RIFF".getBytes()).putInt(36 + samples).put("WAVEfmt ".getBytes()).putInt(16);
		wav.putShort((short) 1).putShort((short) 1).putInt(8000).putInt(8000).putShort((short) 1).putShort((short) 8);
		wav.put("data".getBytes()).putInt(samples);
		while (wav.hasRemaining()) {
			wav.put((byte) 0x80);
		}
		return wav.array();
	}
}
