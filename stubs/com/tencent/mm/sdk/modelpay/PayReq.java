// Stand-in for the WeChat SDK's pay request. There is no WeChat wallet here, so a payment is
// answered unpaid unless a test calls setAnswerPaid(true).
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class PayReq extends BaseReq {
	public String appId;
	public String partnerId;
	public String prepayId;
	public String nonceStr;
	public String timeStamp;
	public String packageValue;
	public String sign;

	private static boolean answerPaid = false;

	public static void setAnswerPaid(boolean paid) {
		answerPaid = paid;
	}

	public static boolean isAnswerPaid() {
		return answerPaid;
	}
}
