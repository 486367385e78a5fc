package com.rensania.client.network.request;

/**
 * Check-version request: the bound phone and its key.
 */
public class CheckClientReq extends BaseReq {
	public String phone;
	public String key;
}
