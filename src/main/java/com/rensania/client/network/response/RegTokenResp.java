/*
 * Adds only the token field to what BaseResp holds.
 */
package com.rensania.client.network.response;

/**
 * Register-token reply.
 */
public class RegTokenResp extends BaseResp {
	public String token;
}
