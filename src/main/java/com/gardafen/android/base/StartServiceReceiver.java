/*
 * Starts GotyeService on any broadcast it receives, ignoring the intent's action and extras.
 */
package com.gardafen.android.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class StartServiceReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Intent service = new Intent(context, GotyeService.class);
		context.startService(service);
	}

}
