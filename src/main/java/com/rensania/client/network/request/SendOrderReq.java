package com.rensania.client.network.request;

/**
 * Add-order request built from the current form; people and shunfengPrice stay 0 for a regular
 * order.
 */
public class SendOrderReq extends BaseReq {
	public int people;
	public float shunfengPrice;
	public int carType;
	public int couponId;
	public String destLat;
	public String destLng;
	public String startLat;
	public String startLng;
	public String destLocStr;
	public String startLocStr;
	public int startTimeHour;
	public int startTimeType;
	public int startTimeMinute;
	public String phone;
	public String key;
}
