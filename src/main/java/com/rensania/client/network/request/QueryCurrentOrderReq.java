package com.rensania.client.network.request;

/**
 * Order status request; orderid lets the reply be matched to the order still held.
 */
public class QueryCurrentOrderReq extends BaseReq {
	public String user_id;
	public String key;
	public String orderid;
}
