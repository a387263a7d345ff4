package com.gardafen.android.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.gardafen.android.constant.ActionType;
import com.gardafen.android.constant.AppConstant;
import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * WeChat reports a payment result to this activity. It passes the result on as the WXPAY_FINISH
 * broadcast that OrderPayActivity waits for, and finishes without showing anything.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

	private IWXAPI mApi;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The same app id that OrderPayActivity pays with.
		mApi = WXAPIFactory.createWXAPI(this, AppConstant.WECHAT_APP_ID);
		mApi.handleIntent(getIntent(), this);
		// The result, if any, was handled above, so there is nothing left to show.
		finish();
	}

	@Override
	public void onReq(BaseReq req) {
	}

	/**
	 * Any payment result, paid or not, counts as finished, as with Alipay: the receiver reads no
	 * extras and reloads the orders.
	 */
	@Override
	public void onResp(BaseResp resp) {
		if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
			Intent intent = new Intent(ActionType.WXPAY_FINISH);
			sendBroadcast(intent);
		}
	}
}
