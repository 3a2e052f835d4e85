/*
 * Receives the WeChat payment result and opens PayFinish with the order that was saved in the
 * "orderPayInfo" preferences. Success and failure both pass the order id, the outOrderNo, the
 * saved payWay and a status of "success" or "fail". Cancel only closes the activity, and responses
 * that are not payment results are ignored.
 */
package com.lanvelix.baizhuang.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.lanvelix.baizhuang.R;
import com.lanvelix.baizhuang.ui.PayFinish;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

	private static final String APP_ID = "YOUR_WECHAT_APP_ID";
	private IWXAPI api;
	private JSONObject orderInfo;
	private String payWay;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weixin_activity);
		// Unlike the login activity, this creates the API without the signature flag and does not
		// register the app.
		api = WXAPIFactory.createWXAPI(this, APP_ID);
		api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {

		if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
			SharedPreferences myPre = getSharedPreferences("orderPayInfo",
					MODE_PRIVATE);

			try {
				// When no order was saved, parsing "" throws a JSONException, which is caught, so
				// nothing opens and the activity stays.
				orderInfo = new JSONObject(myPre.getString("orderInfo", ""));
				payWay = myPre.getString("payWay", "");
				// Error codes other than cancel, ERR_COMM and ERR_OK reach default and leave the
				// activity open.
				switch (resp.errCode) {
				case BaseResp.ErrCode.ERR_USER_CANCEL:// 取消支付
					finish();
					break;
				case BaseResp.ErrCode.ERR_COMM:// 支付失败
					Intent intent_err = new Intent(WXPayEntryActivity.this,
							PayFinish.class);
					Bundle bundle_err = new Bundle();
					// optString yields "" when the saved order has no id.
					bundle_err.putString("orderId", orderInfo.optString("id"));
					bundle_err.putString("payStatus", "fail");
					bundle_err.putString("paySucOrderNo",
							orderInfo.optString("outOrderNo"));
					bundle_err.putString("payWay", payWay);
					intent_err.putExtras(bundle_err);
					startActivity(intent_err);
					finish();
					break;
				case BaseResp.ErrCode.ERR_OK:// 支付成功
					Intent intent = new Intent(WXPayEntryActivity.this,
							PayFinish.class);
					Bundle bundle = new Bundle();
					bundle.putString("orderId", orderInfo.optString("id"));
					bundle.putString("payStatus", "success");
					bundle.putString("paySucOrderNo",
							orderInfo.optString("outOrderNo"));
					bundle.putString("payWay", payWay);
					intent.putExtras(bundle);
					startActivity(intent);
					finish();
					break;
				default:
					break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}
}
