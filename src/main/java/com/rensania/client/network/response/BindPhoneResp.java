package com.rensania.client.network.response;

/**
 * New-login reply; user is null when the bind failed.
 */
public class BindPhoneResp extends BaseResp {
	public static class BindPhoneRespUser {
		public String token;
		public int user_id;
	}

	public BindPhoneRespUser user;
}
