/*
 * Handles WeChat SDK callbacks for both payment results and share results on one screen. onCreate
 * and onNewIntent give the incoming intent to the SDK, which calls onResp. onResp branches on the
 * response type. A successful payment marks the shared account order data as done, broadcasts a
 * success action for other components, and leaves the screen open until the close button is
 * pressed. A share result follows the same path as the plain share entry: report on success, then
 * finish.
 */
package com.rensania.client.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.rensania.client.Constants;
import com.rensania.client.R;
import com.rensania.client.data.Account;
import com.rensania.client.network.ProtocolManager;
import com.rensania.common.CommonConstants;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler, View.OnClickListener {
	private IWXAPI api;

	private Button close;
	private TextView msg;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_weixin_pay);
		close = (Button) findViewById(R.id.close);
		close.setOnClickListener(this);
		msg = (TextView) findViewById(R.id.msg);

		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
		api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Keeps getIntent in step with the intent that the SDK is about to handle when the
		// activity is reused.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	// 微信支付
	@Override
	public void onResp(BaseResp resp) {
		// Response types other than the two handled here fall through with no action, and the
		// activity stays open.
		if (resp.getType() == 5) { // 支付结果
			if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
				String msgStr = "微信支付成功\n嘟嘟出行谢谢你的惠顾\n";
				// Any exception from reaching the stored order data is swallowed, so the success
				// broadcast below is still sent.
				try {
					Account.getInstance().getFormData().setOrderStatus(CommonConstants.OrderStatus.ORDER_STATUS_DONE);
				} catch (Exception ex) {
				}
				Intent intent = new Intent(Constants.Action.ACTION_WEIXIN_PAY_SUCCESS);
				sendBroadcast(intent);
				msg.setText(msgStr);
			} else {
				// The detailed error code and error string are shown only briefly in the toast,
				// while the on-screen text keeps a short generic failure line.
				String msgStr = "微信支付失败, errCode=" + resp.errCode + ", " + resp.errStr;
				Toast.makeText(this, msgStr, Toast.LENGTH_LONG).show();
				msgStr = "微信支付失败\n";
				msg.setText(msgStr);
			}
		} else if (resp.getType() == 2) { // tips微信分享
			// Unlike the payment branch, both share outcomes close the activity right away.
			if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
				Toast.makeText(this, "分享成功", Toast.LENGTH_LONG).show();
				ProtocolManager.GetInstance().SendReportShareSuccess();
				this.finish();
			} else {
				this.finish();
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v == close) {
			this.finish();
		}
	}
}
