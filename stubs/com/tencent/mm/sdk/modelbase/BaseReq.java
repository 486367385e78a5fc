// Stand-in for the WeChat SDK's request base class (what the app sends to the WeChat app).
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
	public String openId;
	public String transaction;
}
