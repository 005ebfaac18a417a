/*
 * Receives billing callbacks and reports their results. Init results go to IAPHandler as an
 * INIT_FINISH message carrying the reason text. Successful billing passes the paycode to native
 * code through jniHelper.SendInfoPur. Billing, query and unsubscribe results each dismiss the
 * activity's progress dialog, while the download and apply hooks do nothing.
 */
package com.selvavel.aixiaochu;

import android.content.Context;
import android.os.Message;
import android.util.Log;

import java.util.HashMap;

import mm.purchasesdk.OnPurchaseListener;
import mm.purchasesdk.Purchase;

public class IAPListener implements OnPurchaseListener {
	private final String TAG = "IAPListener";
	private IAPHandler iapHandler;
	private AppActivity context; 
	
	/**
	 * The context must be an AppActivity, or this cast throws. The listener keeps it so it can
	 * dismiss the progress dialog.
	 */
	public IAPListener(Context context, IAPHandler iapHandler) {
		this.context = (AppActivity) context;
		this.iapHandler = iapHandler;
	}

	@Override
	public void onAfterApply() {
	}

	@Override
	public void onAfterDownload() {
	}

	@Override
	public void onBeforeApply() {
	}

	@Override
	public void onBeforeDownload() {
	}

	@Override
	public void onInitFinish(int code) {
		Log.d(TAG, "Init finish, status code = " + code);

		Message message = iapHandler.obtainMessage(IAPHandler.INIT_FINISH);

		// 获取错误码对应的错误信息
		String result = "" + Purchase.getReason(code);

		message.obj = result;
		message.sendToTarget();
	}

	/*
	 * Reports the result of a purchase; on success the purchased paycode is
	 * passed on to native code.
	 */
	@Override
	public void onBillingFinish(int code, HashMap arg1) {
		Log.d(TAG, "billing finish, status code = " + code);

		String result = "";

		Message message = iapHandler.obtainMessage(10001);

		// Codes 102, 104 and 1001 are handled as successes that carry a paycode. If the paycode is
		// missing or blank, native code is not notified. Any other code only records its reason
		// text.
		switch (code) {
		case 102:
		case 104:
			if (arg1 != null) {
				String payCode = (String) arg1.get("Paycode");
				if (payCode != null && payCode.trim().length() != 0) {
					result += ",Paycode:" + payCode;
					jniHelper.SendInfoPur(payCode);
				}
			}

			break;

		case 1001:
			if (arg1 != null) {
				String payCode = (String) arg1.get("Paycode");
				if (payCode != null && payCode.trim().length() != 0) {
					result += ",Paycode:" + payCode;
					jniHelper.SendInfoPur(payCode);
				}
			}
			break;

		default:
			result += Purchase.getReason(code);
			break;
		}
		context.dismissProgressDialog();
		System.out.println(result);
	}

	@Override
	public void onQueryFinish(int code, HashMap objectInfo) {
		Log.d(TAG, "license finish, status code = " + code);

		Message message = iapHandler.obtainMessage(10002);
		String result = "";

		// Only code 101 gathers LeftDay, OrderId and Paycode into the printed text. Other codes
		// print their reason text instead.
		switch (code) {
		case 101:
			result += "";

			// Map转化为string
			String leftDay = (String) objectInfo.get("LeftDay");
			if (leftDay != null && leftDay.trim().length() != 0) {

				result += leftDay;
			}

			String orderID = (String) objectInfo.get("OrderId");
			if (orderID != null && orderID.trim().length() != 0) {

				result += ",OrderID \u951f?" + orderID;
			}

			String paycode = (String) objectInfo.get("Paycode");
			if (paycode != null && paycode.trim().length() != 0) {
				result += ",Paycode:" + paycode;
			}

			break;
		default:
			result += Purchase.getReason(code);
			break;
		}

		System.out.println(result);
		context.dismissProgressDialog();
	}

	@Override
	public void onUnsubscribeFinish(int code) {

		String result = "";
		result += Purchase.getReason(code);

		System.out.println(result);
		context.dismissProgressDialog();
	}
}
