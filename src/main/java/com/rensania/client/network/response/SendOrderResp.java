package com.rensania.client.network.response;

/**
 * Add-order reply; info.order_time is the time the order was placed, in milliseconds.
 */
public class SendOrderResp extends BaseResp {
	public static class SendOrderRespInfo {
		public long order_time;
	}

	public int order_id;

	public SendOrderRespInfo info;
}
