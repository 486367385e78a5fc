package com.rensania.client.network.request;

/**
 * Cancel request for the current undone order.
 */
public class CancelOrderReq extends BaseReq {
	public String user_id;
	public String order_id;
	public String key;
}
