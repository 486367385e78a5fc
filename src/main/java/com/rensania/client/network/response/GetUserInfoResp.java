/*
 * Maps the token-login reply: one user record and a list of orders in progress, each with car
 * style, status, start time, and start and destination points.
 */
package com.rensania.client.network.response;

import java.util.List;

/**
 * Token-login reply: the user and the orders still in progress.
 */
public class GetUserInfoResp extends BaseResp {
	public static class GetUserInfoRespUser {
		public String avatar;
		/**
		 * An int here, while Account stores the user id as a String.
		 */
		public int user_id;
		public int user_isFreeTaxi;
	}

	public static class GetUserInfoRespIngOrder {
		public int order_id;
		public int car_style;
		public int order_status;
		public int startTimeType;
		public int startTimeHour;
		public int startTimeMinute;
		public double start_lat;
		public double start_lng;
		public String star_loc_str;
		public double dest_lat;
		public double dest_lng;
		public String dest_loc_str;
	}

	public GetUserInfoRespUser user;

	public List<GetUserInfoRespIngOrder> ing_order;
}
