// Stand-in for ShareSDK's cn.sharesdk.framework.Platform (sign-in/share service, not rebuilt). Nothing is sent
// anywhere: showUser signs in a fixed account for the platform (id, token, name and icon made from the platform
// name) and reports ACTION_USER_INFOR; share reports ACTION_SHARE. Both answer onComplete at once.
package cn.sharesdk.framework;

import java.util.HashMap;

public class Platform {

	public static final int SHARE_WEBPAGE = 4;
	public static final int ACTION_USER_INFOR = 8;
	public static final int ACTION_SHARE = 9;

	private final String mName;

	private final PlatformDb mDb = new PlatformDb();

	private PlatformActionListener mListener;

	protected Platform(String name) {
		mName = name;
	}

	public String getName() {
		return mName;
	}

	public PlatformDb getDb() {
		return mDb;
	}

	public boolean isValid() {
		return mDb.getToken() != null;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		mListener = listener;
	}

	public void SSOSetting(boolean disableSSO) {
	}

	public void showUser(String account) {
		String id = mName.toLowerCase() + "_10001";
		mDb.put("userID", id);
		mDb.put("token", id + "_token");
		mDb.put("nickname", mName + " user");
		mDb.put("icon", System.getProperty("gardafen.api_host", "https://www.appservice.example") + "/files/" + id + ".png");
		if (mName.startsWith("Wechat")) {
			mDb.put("unionid", id + "_union");
		}
		HashMap<String, Object> res = new HashMap<String, Object>();
		res.put("id", id);
		res.put("nickname", mDb.getUserName());
		if (mListener != null) {
			mListener.onComplete(this, ACTION_USER_INFOR, res);
		}
	}

	public void share(ShareParams params) {
		if (mListener != null) {
			mListener.onComplete(this, ACTION_SHARE, new HashMap<String, Object>());
		}
	}

	public static class ShareParams {

		private final HashMap<String, Object> mParams = new HashMap<String, Object>();

		public void setShareType(int shareType) {
			mParams.put("shareType", shareType);
		}

		public void setUrl(String url) {
			mParams.put("url", url);
		}

		public void setTitle(String title) {
			mParams.put("title", title);
		}

		public void setText(String text) {
			mParams.put("text", text);
		}

		public void setImageUrl(String imageUrl) {
			mParams.put("imageUrl", imageUrl);
		}
	}
}
