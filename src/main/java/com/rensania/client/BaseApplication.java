/*
 * Sets up process-wide services at start and releases them at terminate. onCreate starts the push
 * SDK, registers the WeChat app, then initializes Account, DeviceCommon and ProtocolManager with
 * this application. onLowMemory flushes the shared image cache. onTerminate shuts down
 * ProtocolManager, persists DeviceCommon and then destroys Account.
 */
package com.rensania.client;

import android.app.Application;

import cn.jpush.android.api.JPushInterface;

import com.rensania.client.data.Account;
import com.rensania.client.data.DeviceCommon;
import com.rensania.client.network.ProtocolManager;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import vallaza.common.ui.img.ImageCache;

public class BaseApplication extends Application {
	
	@Override
	public void onCreate() {
		
		super.onCreate();
		
		JPushInterface.init(getApplicationContext());
		IWXAPI weixinAPI = WXAPIFactory.createWXAPI(this, Constants.WEIXIN_APP_ID, false);
		if (weixinAPI != null) {
			weixinAPI.registerApp(Constants.WEIXIN_APP_ID);
		}
		
		Account.init(BaseApplication.this);
		DeviceCommon.init(BaseApplication.this);
		ProtocolManager.init(BaseApplication.this);
		
		// This must come after Account.init, because a bound account's user id becomes the push
		// alias; an unbound user gets no alias.
		if (Account.getInstance().isBinded()) {
			JPushInterface.setAliasAndTags(getApplicationContext(),
					Account.getInstance().getUserId(), null, null);
		}
	}
	
	@Override
	public void onLowMemory() {
		ImageCache.instance().flush();
		super.onLowMemory();
	}
	
	@Override
	public void onTerminate() {
		ProtocolManager.destory();
		DeviceCommon.GetInstance().persist();
		Account.destory();
		super.onTerminate();
	}
}
