package com.rensania.client.network.request;

/**
 * Bind request: the phone and the verification code sent to it.
 */
public class BindPhoneReq extends BaseReq {
	public String phone;
	public String verCode;
}
