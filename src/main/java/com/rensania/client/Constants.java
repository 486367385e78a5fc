/*
 * Holds app-wide constants that other classes share by name: the service base URL, preference file
 * names, client identification values and the WeChat app id. Nested interfaces group request
 * codes, preference keys, the broadcast actions sent after server responses, and intent extra
 * keys. Senders and receivers must use the same strings, as BillActivity does with
 * ACTION_BILL_RESULT and EXTRA_SUCCESS.
 */
package com.rensania.client;

public interface Constants {
	
	/**
	 * The service.base.url system property overrides the default, but it is read only once when
	 * this interface is initialized, so a property set later has no effect.
	 */
	public static final String SERVICE_BASE_URL = System.getProperty("service.base.url", "http://203.0.113.1:81");
	/**
	 * Preference file that BillActivity uses to cache the recipient's name, phone and address.
	 */
	public static final String PREFSAVE_FILENAME = "sysdefault";
	public static final String PREFCOOKIES_FILENAME = "cookiesdefault";
	
	public static final String CLIENT_HARDCODE_MAGIC_CODE = "YOUR_CLIENT_MAGIC_CODE";
	public static final float CLIENT_HARDCODE_VERSION = 1.0f;
	
	public static final String WEIXIN_APP_ID = "YOUR_WEIXIN_APP_ID";
	
	/**
	 * Codes run from 1 to 9 and then from 16 to 24, leaving 10 to 15 unused here.
	 */
	public static interface Request {
		static final int REQ_CODE_CHECK_ACCOUNT = 1;
		static final int REQ_CODE_BIND_PHONE = 2;
		static final int REQ_CODE_REQ_VERIFICATION_CODE = 3;
		static final int REQ_CODE_GET_USER_INFO = 4;
		static final int REQ_CODE_SEND_ORDER = 5;
		static final int REQ_CODE_CANCEL_ORDER = 6;
		static final int REQ_CODE_GET_CURRENT_ORDER_STATUS = 7;
		static final int REQ_CODE_GET_CURRENT_ORDER_SUBJECT = 8;
		static final int REQ_CODE_REG_PHONE_FORT_VERIFICATION = 9;
		static final int REQ_CODE_CHECK_CLIENT = 16;
		static final int REQ_CODE_GET_USER_INFO_COUPON = 17;
		static final int REQ_CODE_GET_USER_INFO_HISTORY = 18;
		static final int REQ_CODE_NEED_BILL = 19;
		static final int REQ_CODE_EDIT_CARSTYLE = 20;
		static final int REQ_CODE_GET_USER_INFO_HISTORY_MORE = 21;
		static final int REQ_CODE_SHARE = 22;
		static final int REQ_CODE_PINGJIA = 23;
		static final int REQ_CODE_GETBILLLIST = 24;
	}
	
	/**
	 * Key strings for saved values; changing one would no longer match values already stored under
	 * the old string.
	 */
	public static interface SaveKeys {
		
		static final String KEY_BASIC_DATA_VERSION = "basic.data.version";
		
		static final String KEY_CAR_CATA_CODE = "car.catagory.code";
		static final String KEY_CAR_CATA_TITLE = "car.catagory.title";
		static final String KEY_CAR_CATA_PRICE = "car.catagory.price";
		static final String KEY_CAR_CATA_SIZE = "car.catagory.size";
		
		static final String KEY_BIND_KEY = "bind.key";
		static final String KEY_BIND_PHONE = "bind.phone.number";
		static final String KEY_BIND_REG_PHONE_FIRST = "bind.register.phone.first";
		static final String KEY_USER_AVATAR = "user.avatar";
		static final String KEY_USER_ID = "user.id";
		static final String KEY_FIRST_FREE = "user.first.free";
		
		static final String KEY_LATEST_UNDONE_ORDER = "undone.order";
		static final String KEY_LATEST_UNDONE_ORDERTIME = "undone.ordertime";
		
		static final String KEY_CACHE_STARTADDR_VALUE = "cache.startaddr.value";
		static final String KEY_CACHE_STARTADDR_SIZE = "cache.startaddr.size";
		static final String KEY_CACHE_DESTADDR_VALUE = "cache.destaddr.value";
		static final String KEY_CACHE_DESTADDR_SIZE = "cache.destaddr.size";

		static final String KEY_NEWCPON_RECV = "new.cupon.recv";
	}
	
	/**
	 * 服务器返回的动作广播
	 */
	public static interface Action {
		static final String ACTION_CHECK_ACCOUNT_DONE = "com.rensania.client.action.check.account.done";
		static final String ACTION_BIND_PHONE_RESULT = "com.rensania.client.action.bind.phone.result";
		static final String ACTION_USER_INFO_RESULT = "com.rensania.client.action.user.info.result";
		static final String ACTION_ORDER_SUCCESS = "com.rensania.client.action.order.success";
		static final String ACTION_ORDER_FAILED = "com.rensania.client.action.order.failed";
		static final String ACTION_CANCELORDER_FAILED = "com.rensania.client.action.cancelorder.failed";
		static final String ACTION_ORDER_CANCELED = "com.rensania.client.action.order.canceled";
		static final String ACTION_ORDER_STATUS = "com.rensania.client.action.order.status";
		static final String ACTION_ORDER_SUBJECT = "com.rensania.client.action.order.subject";
		static final String ACTION_NEW_VERSION = "com.rensania.client.action.new.version";
		static final String ACTION_WEIXIN_PAY_INFO_RET = "com.rensania.client.action.weixinpay.info.ret";
		static final String ACTION_WEIXIN_PAY_SUCCESS = "com.rensania.client.action.weixinpay.success";
		static final String ACTION_MORE_HISTORY_RESULT = "com.rensania.client.action.more.history.result";
		/**
		 * BillActivity receives ACTION_BILL_RESULT and BillChooseListActivity receives
		 * ACTION_BILLLIST_SUCCESS, both registered with the BROADCAST permission.
		 */
		static final String ACTION_BILL_RESULT = "com.rensania.client.action.bill.result";
		static final String ACTION_BILLLIST_SUCCESS = "com.rensania.client.action.billlist.success";
	}
	
	public static interface Extras {
		static final String EXTRA_ORDER_DATA = "extra.order.data";
		/**
		 * Carries a boolean; BillActivity reads it with a default of false, so an intent without
		 * it counts as a failure.
		 */
		static final String EXTRA_SUCCESS = "extra.success";
		static final String EXTRA_VERSION = "extra.version";
		static final String EXTRA_DOWNLOAD_URL = "extra.download.url";
		static final String EXTRA_MUST_UPGRADE = "extra.must.upgrade";
	}
}
