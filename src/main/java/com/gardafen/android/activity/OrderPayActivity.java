/*
 * Lets an order be paid with Alipay or WeChat Pay from a bottom dialog. Each choice first asks the
 * server for payment parameters, with a progress dialog shown while waiting, then hands them to
 * that payment SDK. Completion arrives by two routes: the Alipay call returns on a worker thread
 * and posts a message to mPayHandler, while WeChat completion arrives as a WXPAY_FINISH broadcast.
 * Both routes end in onPayOrderFinish, which broadcasts UPDATE_ORDER so order lists reload.
 * onPayOrderFinish and onPayOrderCancel are protected, so subclasses can override them.
 */
package com.gardafen.android.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.gardafen.android.R;
import com.gardafen.android.api.PayAlipay;
import com.gardafen.android.api.PayWechat;
import com.gardafen.android.api.Response;
import com.gardafen.android.request.GetOrderAlipayParamsRequest;
import com.gardafen.android.request.GetOrderWechatParamsRequest;
import com.gardafen.android.util.AppUtils;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class OrderPayActivity extends BaseFragmentActivity {

	/**
	 * Set as msg.what on Alipay result messages; the callback below does not check it.
	 */
	private static final int SDK_PAY_FLAG = 1;

	/**
	 * Created in onCreate on the main thread, so messages sent from the Alipay worker thread are
	 * handled on the main thread.
	 */
	private Handler mPayHandler;

	/**
	 * Registered in onCreate and unregistered in onDestroy, so it only listens while the activity
	 * exists.
	 */
	private BroadcastReceiver mHandleMessageReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			onPayOrderFinish();
		};
	};

	/**
	 * The message's Alipay result string is not read here. Returning false lets the Handler's own
	 * handleMessage run as well.
	 */
	private Handler.Callback mPayCallback = new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			onPayOrderFinish();
			return false;
		}
	};

	private GetOrderAlipayParamsRequest.OnGetOrderAlipayParamsFinishedListener mOnGetOrderAlipayParamsFinishedListener = new GetOrderAlipayParamsRequest.OnGetOrderAlipayParamsFinishedListener() {

		@Override
		public void onGetOrderAlipayParamsFinished(Response response, PayAlipay alipay) {
			if (response.isSuccess()) {
				// Final so the anonymous Runnable below can capture it.
				final String orderInfo = alipay.getOrderInfo();
				Runnable payRunnable = new Runnable() {

					@Override
					public void run() {
						// PayTask.pay blocks until the payment flow ends, so it runs on its own
						// thread rather than on the thread that called this listener.
						PayTask alipayTask = new PayTask(OrderPayActivity.this);
						String result = alipayTask.pay(orderInfo);
						Message msg = new Message();
						msg.what = SDK_PAY_FLAG;
						msg.obj = result;
						mPayHandler.sendMessage(msg);
					}
				};

				Thread payThread = new Thread(payRunnable);
				payThread.start();
			} else {
				AppUtils.handleErrorResponse(OrderPayActivity.this, response);
			}
			// Hidden as soon as the parameters arrive, before the payment itself completes.
			hideProgressDialog();
		}
	};

	private GetOrderWechatParamsRequest.OnGetOrderWechatParamsFinishedListener mOnGetOrderWechatParamsFinishedListener = new GetOrderWechatParamsRequest.OnGetOrderWechatParamsFinishedListener() {

		@Override
		public void onGetOrderWechatParamsFinished(Response response, PayWechat wechat) {
			if (response.isSuccess()) {
				IWXAPI msgApi = WXAPIFactory.createWXAPI(OrderPayActivity.this, "YOUR_WECHAT_APP_ID");

				PayReq request = new PayReq();
				request.appId = "YOUR_WECHAT_APP_ID";
				request.partnerId = wechat.getPartnerId();
				request.prepayId = wechat.getPrepayId();
				request.nonceStr = wechat.getNonceStr();
				request.timeStamp = wechat.getTimeStamp();
				request.packageValue = wechat.getPackageValue();
				request.sign = wechat.getSign();
				// sendReq only launches the payment. Its outcome comes back later through the
				// WXPAY_FINISH broadcast handled by mHandleMessageReceiver.
				msgApi.sendReq(request);
			} else {
				AppUtils.handleErrorResponse(OrderPayActivity.this, response);
			}
			hideProgressDialog();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mPayHandler = new Handler(mPayCallback);

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.gardafen.android.WXPAY_FINISH");
		registerReceiver(mHandleMessageReceiver, intentFilter);
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(mHandleMessageReceiver);
		super.onDestroy();
	}

	protected void onPayOrderFinish() {
		Intent intent = new Intent("com.gardafen.android.UPDATE_ORDER");
		sendBroadcast(intent);
	}

	protected void onPayOrderCancel() {

	}

	/**
	 * Each call builds a new dialog. The Alipay and WeChat buttons start their request and then
	 * dismiss the dialog, which does not fire the cancel listener. The cancel button calls
	 * cancel(), which, like cancelling by back press, reaches onPayOrderCancel.
	 */
	public void openSelectPayDialog(final String orderId, String totalAmount) {
		final Dialog dialog = new Dialog(this, R.style.custom_animation_dialog);
		dialog.setContentView(R.layout.dialog_order_pay);

		TextView txtTotalAmount = (TextView)dialog.findViewById(R.id.txt_total_amount);
		txtTotalAmount.setText(totalAmount);

		dialog.findViewById(R.id.btn_alipay).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				payOrderByAlipay(orderId);
				dialog.dismiss();
			}
		});

		dialog.findViewById(R.id.btn_wechat).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				payOrderByWechat(orderId);
				dialog.dismiss();
			}
		});

		dialog.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});

		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface cancelledDialog) {
				onPayOrderCancel();
			}
		});

		// Stretches the dialog to full width and pins it to the bottom of the screen, after
		// setContentView has given the window its layout.
		dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		dialog.getWindow().setGravity(Gravity.BOTTOM);
		dialog.show();
	}

	/**
	 * The progress dialog shown here is hidden by the listener in both its success and failure
	 * branches.
	 */
	private void payOrderByAlipay(String orderId) {
		showProgressDialog();
		GetOrderAlipayParamsRequest request = new GetOrderAlipayParamsRequest(orderId);
		request.setListener(mOnGetOrderAlipayParamsFinishedListener);
		request.send(this);
	}

	private void payOrderByWechat(String orderId) {
		showProgressDialog();
		GetOrderWechatParamsRequest request = new GetOrderWechatParamsRequest(orderId);
		request.setListener(mOnGetOrderWechatParamsFinishedListener);
		request.send(this);
	}
}
