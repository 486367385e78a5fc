package com.rensania.client.network.request;

/**
 * User info request (token login, coupons, history): the bound phone and its key.
 */
public class GetUserInfoReq extends BaseReq {
	public String phone;
	public String key;
}
