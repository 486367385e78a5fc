// Stand-in for the WeChat SDK's answer class (what the WeChat app sends back): type 2 is a share,
// type 5 a payment.
package com.tencent.mm.sdk.modelbase;

public class BaseResp {
	public interface ErrCode {
		int ERR_OK = 0;
	}

	public int errCode;
	public String errStr;
	public String openId;
	private final int type;

	public BaseResp(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}
}
