// Stand-in for the WeChat SDK's factory and, inside it, for the WeChat app itself. A request is
// answered the way WeChat answers: by opening the app's wxapi.WXEntryActivity (share) or
// wxapi.WXPayEntryActivity (pay) with the answer in the intent, which handleIntent turns back
// into a BaseResp.
package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelpay.PayReq;

public class WXAPIFactory {

	/**
	 * Both factories ignore the app id and checkSignature in this stub, which the real SDK uses
	 * for registration and for checking the WeChat app's signature.
	 */
	public static IWXAPI createWXAPI(Context context, String appId) {
		return new WXApi(context);
	}

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new WXApi(context);
	}

	private static class WXApi implements IWXAPI {
		private static final String EXTRA_TYPE = "wx.resp.type";
		private static final String EXTRA_ERR_CODE = "wx.resp.err_code";
		private static final String EXTRA_ERR_STR = "wx.resp.err_str";
		private static final int TYPE_SHARE = 2;
		private static final int TYPE_PAY = 5;
		private static final int ERR_COMM = -1;
		private static final int ERR_USER_CANCEL = -2;

		private final Context context;

		WXApi(Context context) {
			this.context = context;
		}

		@Override
		public boolean registerApp(String appId) {
			return true;
		}

		@Override
		public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
			if (intent == null || !intent.hasExtra(EXTRA_TYPE)) {
				return false;
			}
			BaseResp resp = new BaseResp(intent.getIntExtra(EXTRA_TYPE, 0));
			resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, ERR_COMM);
			resp.errStr = intent.getStringExtra(EXTRA_ERR_STR);
			handler.onResp(resp);
			return true;
		}

		@Override
		public boolean isWXAppInstalled() {
			return true;
		}

		@Override
		public int getWXAppSupportAPI() {
			return 0x22000001;
		}

		@Override
		public boolean sendReq(BaseReq req) {
			String pkg = context.getPackageName();
			Intent answer = new Intent();
			if (req instanceof SendMessageToWX.Req) {
				WXMediaMessage msg = ((SendMessageToWX.Req) req).message;
				answer.setClassName(pkg, pkg + ".wxapi.WXEntryActivity");
				answer.putExtra(EXTRA_TYPE, TYPE_SHARE);
				if (msg != null && msg.mediaObject != null && !TextUtils.isEmpty(msg.mediaObject.webpageUrl)) {
					answer.putExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_OK);
				} else {
					answer.putExtra(EXTRA_ERR_CODE, ERR_COMM);
					answer.putExtra(EXTRA_ERR_STR, "分享内容没有网页地址");
				}
			} else if (req instanceof PayReq) {
				answer.setClassName(pkg, pkg + ".wxapi.WXPayEntryActivity");
				answer.putExtra(EXTRA_TYPE, TYPE_PAY);
				if (PayReq.isAnswerPaid()) {
					answer.putExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_OK);
				} else {
					answer.putExtra(EXTRA_ERR_CODE, ERR_USER_CANCEL);
					answer.putExtra(EXTRA_ERR_STR, "用户未支付");
				}
			} else {
				return false;
			}
			if (!(context instanceof Activity)) {
				answer.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			context.startActivity(answer);
			return true;
		}
	}
}
