/*
 * Keeps the bound phone and the order in progress in memory, and mirrors nine fields to
 * SharedPreferences: the constructor reads them and persist writes them all back in one commit.
 * Binding, unbinding and the first-registration mark persist at once. The other setters only
 * change memory until persist or destory runs. The forms, the priced current order and the
 * unbooking amount live in memory only, so they start empty on each init.
 */
package com.rensania.client.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.rensania.client.Constants;
import com.rensania.client.network.response.QueryCurrentOrderResp;

/**
 * Process-wide account state: the bound phone and its key, the user, the undone order and the
 * order forms. Built by init, read through getInstance (null before init); persist writes the
 * saved part to the "sysdefault" preferences, from which init reads it back.
 */
public class Account {
	/**
	 * Set by init and cleared by destory; getInstance returns null outside that span.
	 */
	private static Account instance;

	/**
	 * The application context, so the singleton does not keep an activity alive.
	 */
	private Context appCtx;

	private String bindKey;
	private String bindPhoneNumber;
	private boolean notFirstReg;
	private String avatar;
	private String userId;
	private int user_isFreeTaxi;
	private String latestUndoneOrder;
	private long orderTime;
	private boolean newCouponRecieved;

	private int unbookingAmount;
	private QueryCurrentOrderResp.QueryCurrentOrderRespInfo currentOrderWithPrice;

	/**
	 * Always present; the optional ride-share form overrides it through getFormData.
	 */
	private ClientFormData kuaiCheFormData = new ClientFormData();
	private ShunFengFormData shunfengFormData;

	private Account(Context ctx) {
		appCtx = ctx.getApplicationContext();
		// Absent keys give null strings, false and 0, so a fresh install starts unbound.
		SharedPreferences sp = appCtx.getSharedPreferences(Constants.PREFSAVE_FILENAME, Context.MODE_PRIVATE);
		bindKey = sp.getString(Constants.SaveKeys.KEY_BIND_KEY, null);
		bindPhoneNumber = sp.getString(Constants.SaveKeys.KEY_BIND_PHONE, null);
		notFirstReg = sp.getBoolean(Constants.SaveKeys.KEY_BIND_REG_PHONE_FIRST, false);
		avatar = sp.getString(Constants.SaveKeys.KEY_USER_AVATAR, null);
		userId = sp.getString(Constants.SaveKeys.KEY_USER_ID, null);
		user_isFreeTaxi = sp.getInt(Constants.SaveKeys.KEY_FIRST_FREE, 0);
		latestUndoneOrder = sp.getString(Constants.SaveKeys.KEY_LATEST_UNDONE_ORDER, null);
		orderTime = sp.getLong(Constants.SaveKeys.KEY_LATEST_UNDONE_ORDERTIME, 0);
		newCouponRecieved = sp.getBoolean(Constants.SaveKeys.KEY_NEWCPON_RECV, false);
	}

	public static synchronized void init(Context ctx) {
		// A second init keeps the first instance, and the context it passes is ignored.
		if (instance == null) {
			instance = new Account(ctx);
		}
	}

	public static synchronized Account getInstance() {
		return instance;
	}

	public static synchronized void destory() {
		if (instance != null) {
			// Written out before the reference is dropped, so the next init reads the same state
			// back.
			instance.persist();
			instance = null;
		}
	}

	public void persist() {
		// Every saved field is written, null strings included; putString with null removes the
		// key, which the constructor then reads back as null.
		SharedPreferences.Editor editor = appCtx.getSharedPreferences(Constants.PREFSAVE_FILENAME, Context.MODE_PRIVATE).edit();
		editor.putString(Constants.SaveKeys.KEY_BIND_KEY, bindKey);
		editor.putString(Constants.SaveKeys.KEY_BIND_PHONE, bindPhoneNumber);
		editor.putBoolean(Constants.SaveKeys.KEY_BIND_REG_PHONE_FIRST, notFirstReg);
		editor.putString(Constants.SaveKeys.KEY_USER_AVATAR, avatar);
		editor.putString(Constants.SaveKeys.KEY_USER_ID, userId);
		editor.putInt(Constants.SaveKeys.KEY_FIRST_FREE, user_isFreeTaxi);
		editor.putString(Constants.SaveKeys.KEY_LATEST_UNDONE_ORDER, latestUndoneOrder);
		editor.putLong(Constants.SaveKeys.KEY_LATEST_UNDONE_ORDERTIME, orderTime);
		editor.putBoolean(Constants.SaveKeys.KEY_NEWCPON_RECV, newCouponRecieved);
		// commit writes synchronously, so the values are stored when persist returns.
		editor.commit();
	}

	public boolean isBinded() {
		// Both the phone and the key must be non-empty; a phone with an empty key counts as
		// unbound.
		return !TextUtils.isEmpty(bindPhoneNumber) && !TextUtils.isEmpty(bindKey);
	}

	public void bindAccount(String phone, String key) {
		bindPhoneNumber = phone;
		bindKey = key;
		persist();
	}

	/**
	 * Drops the binding, the user id and the undone order, and persists at once.
	 */
	public void unbindAccount() {
		bindPhoneNumber = null;
		bindKey = null;
		// Avatar, the free-ride flag, the first-registration mark and the coupon flag are kept.
		userId = null;
		latestUndoneOrder = null;
		orderTime = 0;
		persist();
	}

	public String getBindPhoneNumber() {
		return bindPhoneNumber;
	}

	public String getBindKey() {
		return bindKey;
	}

	public String getUserId() {
		return userId;
	}

	/**
	 * Changes memory only; it is saved at the next persist.
	 */
	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	/**
	 * Marks that this phone has registered before.
	 */
	public void saveNotFirstReg() {
		notFirstReg = true;
		persist();
	}

	public int getUser_isFreeTaxi() {
		return user_isFreeTaxi;
	}

	public void setUser_isFreeTaxi(int user_isFreeTaxi) {
		this.user_isFreeTaxi = user_isFreeTaxi;
	}

	public String getLatestUndoneOrder() {
		return latestUndoneOrder;
	}

	public void setLatestUndoneOrder(String latestUndoneOrder) {
		this.latestUndoneOrder = latestUndoneOrder;
	}

	public boolean isLatestUndoneOrderValid() {
		// An empty id counts as no order, the same as null.
		return !TextUtils.isEmpty(latestUndoneOrder);
	}

	/**
	 * When the undone order was placed, in milliseconds; 0 when unknown.
	 */
	public long getOrderTime() {
		return orderTime;
	}

	public void setOrderTime(long orderTime) {
		this.orderTime = orderTime;
	}

	public QueryCurrentOrderResp.QueryCurrentOrderRespInfo getCurrentOrderWithPrice() {
		return currentOrderWithPrice;
	}

	public void setCurrentOrderWithPrice(QueryCurrentOrderResp.QueryCurrentOrderRespInfo currentOrderWithPrice) {
		this.currentOrderWithPrice = currentOrderWithPrice;
	}

	public int getUnbookingAmount() {
		return unbookingAmount;
	}

	public void setUnbookingAmount(int unbookingAmount) {
		this.unbookingAmount = unbookingAmount;
	}

	public boolean isNewCouponRecieved() {
		return newCouponRecieved;
	}

	public void setNewCouponRecieved(boolean newCouponRecieved) {
		this.newCouponRecieved = newCouponRecieved;
	}

	/**
	 * The regular (快车) form, whether or not a ride-share form is set.
	 */
	public ClientFormData getKuaiChe_FormData() {
		return kuaiCheFormData;
	}

	/**
	 * The form of the current order: the ride-share form while one is set, else the regular one.
	 */
	public ClientFormData getFormData() {
		// The ride-share form wins while it is set; setting it back to null returns to the regular
		// form.
		if (shunfengFormData != null) {
			return shunfengFormData;
		}
		return kuaiCheFormData;
	}

	public ShunFengFormData getShunfengFormData() {
		return shunfengFormData;
	}

	public void setShunfengFormData(ShunFengFormData shunfengFormData) {
		this.shunfengFormData = shunfengFormData;
	}
}
