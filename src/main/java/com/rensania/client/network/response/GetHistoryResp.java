package com.rensania.client.network.response;

import com.rensania.common.data.Order;

import java.util.List;

/**
 * Order history reply, one page of orders.
 */
public class GetHistoryResp extends BaseResp {
	public static class GetHistoryRespInfo {
		public List<Order> history;
	}

	public GetHistoryRespInfo info;
}
