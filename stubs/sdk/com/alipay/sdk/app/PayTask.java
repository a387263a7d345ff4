// Stand-in for Alipay's com.alipay.sdk.app.PayTask (billing, not rebuilt). pay() answers "cancelled by the
// user" (unpaid, resultStatus 6001); only a test's own call to setPaidForTest(true) makes it answer paid (9000).
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

	private static volatile boolean sPaidForTest;

	public PayTask(Activity activity) {
	}

	/** Test-only switch; app code never calls it. */
	public static void setPaidForTest(boolean paid) {
		sPaidForTest = paid;
	}

	public String pay(String orderInfo) {
		if (sPaidForTest) {
			return "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
		}
		return "resultStatus={6001};memo={用户取消};result={}";
	}
}
