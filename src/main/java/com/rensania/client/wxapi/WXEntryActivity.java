/*
 * Handles the result that the WeChat SDK sends back to this app after a share. onCreate, and
 * onNewIntent when the activity is reused, pass the incoming intent to the SDK. The SDK then calls
 * onReq or onResp on this activity. A successful share is reported to the server and closes the
 * screen, and any other result code just closes it.
 */
package com.rensania.client.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.rensania.client.R;
import com.rensania.client.network.ProtocolManager;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler, View.OnClickListener {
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

		// The SDK reads the launching intent and calls back into onReq or onResp from
		// handleIntent, so the views must be bound before this point.
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
		api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Storing the new intent makes later getIntent calls return it rather than the one that
		// first created the activity.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		// Every error code other than ERR_OK, cancellation included, takes the else branch and
		// closes without any message or server report.
		if (resp.errCode == BaseResp.ErrCode.ERR_OK) { // tips微信分享
			msg.setText("微信分享成功");
			Toast.makeText(this, "分享成功", Toast.LENGTH_LONG).show();
			// 微信分享成功后通知服务器
			ProtocolManager.GetInstance().SendReportShareSuccess();
			this.finish();
		} else {
			this.finish();
		}
	}

	@Override
	public void onClick(View v) {
		// Only the close button is registered with this listener.
		if (v == close) {
			this.finish();
		}
	}
}
