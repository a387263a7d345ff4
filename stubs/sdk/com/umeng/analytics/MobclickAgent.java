// Stand-in for Umeng analytics' MobclickAgent (analytics service, not rebuilt; the served 6.x jar has no
// updateOnlineConfig). Only the member the app calls; it does nothing.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

	public static void updateOnlineConfig(Context context) {
	}
}
