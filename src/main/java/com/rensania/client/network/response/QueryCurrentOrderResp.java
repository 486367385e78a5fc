/*
 * Response for the current order, wrapping one QueryCurrentOrderRespInfo that holds the driver,
 * car, route, fare and start-time fields as received. Almost every member is a plain accessor.
 * parseInfo is the only logic: it turns startTimeStr into startTimeHour and startTimeMinute.
 * Callers must call it after the fields are filled and before reading those two values, which
 * otherwise stay at whatever they last held (0 for a new object). QueryCurrentOrderResp2 reuses
 * the same info type under another field name.
 */
package com.rensania.client.network.response;

import java.util.Calendar;
import java.util.List;

public class QueryCurrentOrderResp extends BaseResp {
	/**
	 * Holds one order's data. Fares, mileage and durations arrive as strings, coordinates as
	 * floats, and status, car style, passenger count and coupon id as ints.
	 */
	public static class QueryCurrentOrderRespInfo {

		public String getIs_night() {
			return is_night;
		}

		public void setIs_night(String is_night) {
			this.is_night = is_night;
		}

		public int getOrder_peoples() {
			return order_peoples;
		}

		public void setOrder_peoples(int order_peoples) {
			this.order_peoples = order_peoples;
		}

		public String getStartTimeStr() {
			return startTimeStr;
		}

		public void setStartTimeStr(String startTimeStr) {
			this.startTimeStr = startTimeStr;
		}

		public String getOrder_time() {
			return order_time;
		}

		public void setOrder_time(String order_time) {
			this.order_time = order_time;
		}

		public String order_id;
		public String driver_photo;
		public String car_brand;
		public String car_position_id;//车牌位置
		public String driver_telephone;
		public int order_status;// 订单状态
		public String car_color;
		public String car_plate_number;
		public String driver_nickname;
		//时间戳（秒或毫秒）
		public String startTimeStr;
		//发单时间
		public String order_time;
		public String order_initiate_rate;
		// 公里数
		public String order_mileage;
		// 公里费用
		public String order_mileage_money;
		// 等待时间费用
		public String order_duration_money;
		public String order_allTime;
		// 总费用
		public String order_allMoney;

		/**
		 * Start coordinates as floats. dest_lat and dest_lng below hold the destination pair, and
		 * star_loc_str and dest_loc_str hold the text for each end.
		 */
		public float start_lat;
		public float start_lng;


		public String getOrder_initiate_rate() {
			return order_initiate_rate;
		}

		public void setOrder_initiate_rate(String order_initiate_rate) {
			this.order_initiate_rate = order_initiate_rate;
		}

		public String getOrder_mileage() {
			return order_mileage;
		}

		public void setOrder_mileage(String order_mileage) {
			this.order_mileage = order_mileage;
		}

		public String getOrder_mileage_money() {
			return order_mileage_money;
		}

		public void setOrder_mileage_money(String order_mileage_money) {
			this.order_mileage_money = order_mileage_money;
		}

		public String getOrder_duration_money() {
			return order_duration_money;
		}

		public void setOrder_duration_money(String order_duration_money) {
			this.order_duration_money = order_duration_money;
		}

		public String getOrder_allTime() {
			return order_allTime;
		}

		public void setOrder_allTime(String order_allTime) {
			this.order_allTime = order_allTime;
		}

		public String getOrder_allMoney() {
			return order_allMoney;
		}

		public void setOrder_allMoney(String order_allMoney) {
			this.order_allMoney = order_allMoney;
		}

		public float getStart_lat() {
			return start_lat;
		}

		public void setStart_lat(float start_lat) {
			this.start_lat = start_lat;
		}

		public float getStart_lng() {
			return start_lng;
		}

		public void setStart_lng(float start_lng) {
			this.start_lng = start_lng;
		}

		public String getStar_loc_str() {
			return star_loc_str;
		}

		public void setStar_loc_str(String star_loc_str) {
			this.star_loc_str = star_loc_str;
		}

		public float getDest_lat() {
			return dest_lat;
		}

		public void setDest_lat(float dest_lat) {
			this.dest_lat = dest_lat;
		}

		public float getDest_lng() {
			return dest_lng;
		}

		public void setDest_lng(float dest_lng) {
			this.dest_lng = dest_lng;
		}

		public String getDest_loc_str() {
			return dest_loc_str;
		}

		public void setDest_loc_str(String dest_loc_str) {
			this.dest_loc_str = dest_loc_str;
		}

		public float dest_lat;
		public float dest_lng;
		public String star_loc_str;
		public String dest_loc_str;
		/**
		 * Integer car style here, unlike the CarCatagory list of the same name in CheckClientResp.
		 */
		public int car_style;
		public String free_ride_telephone;

		public int getCar_style() {
			return car_style;
		}

		public void setCar_style(int car_style) {
			this.car_style = car_style;
		}

		public int getStartTimeType() {
			return startTimeType;
		}

		public void setStartTimeType(int startTimeType) {
			this.startTimeType = startTimeType;
		}

		public int getStartTimeHour() {
			return startTimeHour;
		}

		public void setStartTimeHour(int startTimeHour) {
			this.startTimeHour = startTimeHour;
		}

		public int getStartTimeMinute() {
			return startTimeMinute;
		}

		public void setStartTimeMinute(int startTimeMinute) {
			this.startTimeMinute = startTimeMinute;
		}


		/**
		 * startTimeHour and startTimeMinute are written only by parseInfo and by their setters.
		 * startTimeType is only stored and read through its accessors.
		 */
		public int startTimeType;
		public int startTimeHour;
		public int startTimeMinute;
		public String is_night;
		public int order_peoples;

		/**
		 * 发单时记录的使用的卡券ID
		 */
		public int coupon_id;

		public int getCoupon_id() {
			return coupon_id;
		}

		public void setCoupon_id(int coupon_id) {
			this.coupon_id = coupon_id;
		}


		/**
		 * A list of doubles. Its length and order are whatever the filler supplies, and nothing
		 * here checks them.
		 */
		public List<Double> location;

		public String getCar_brand() {
			return car_brand;
		}

		public void setCar_brand(String car_brand) {
			this.car_brand = car_brand;
		}

		public String getCar_position_id() {
			return car_position_id;
		}

		public void setCar_position_id(String car_position_id) {
			this.car_position_id = car_position_id;
		}

		public String getCar_color() {
			return car_color;
		}

		public void setCar_color(String car_color) {
			this.car_color = car_color;
		}

		public String getCar_plate_number() {
			return car_plate_number;
		}

		public void setCar_plate_number(String car_plate_number) {
			this.car_plate_number = car_plate_number;
		}

		public String getDriver_nickname() {
			return driver_nickname;
		}

		public void setDriver_nickname(String driver_nickname) {
			this.driver_nickname = driver_nickname;
		}

		public String getDriver_telephone() {
			return driver_telephone;
		}

		public void setDriver_telephone(String driver_telephone) {
			this.driver_telephone = driver_telephone;
		}

		public String getDriver_photo() {
			return driver_photo;
		}

		public void setDriver_photo(String driver_photo) {
			this.driver_photo = driver_photo;
		}

		public int getOrder_status() {
			return order_status;
		}

		public void setOrder_status(int order_status) {
			this.order_status = order_status;
		}

		public List<Double> getLocation() {
			return location;
		}

		public void setLocation(List<Double> location) {
			this.location = location;
		}

		/**
		 * Converts startTimeStr to a local hour and minute through a Calendar in the default time
		 * zone. A null string leaves both fields unchanged. A string that is not numeric makes
		 * Long.parseLong throw NumberFormatException out of this method.
		 */
		public void parseInfo()
		{
			if(startTimeStr!=null)
			{
				long millis = -1;
				// 10位及以下视为秒级时间戳，补齐为毫秒
				if (startTimeStr.length()<=10)
				{

					// Appending three zeros multiplies by 1000 as text, so "1234567890" becomes
					// 1234567890000 milliseconds.
					millis = Long.parseLong(startTimeStr+"000");
				}else
				{
					// Strings longer than ten characters are taken to be milliseconds already and
					// parsed as they stand.
					millis = Long.parseLong(startTimeStr);
				}
				Calendar calendar = Calendar.getInstance();
				calendar.setTimeInMillis(millis);
				// HOUR_OF_DAY runs from 0 to 23, so an evening start yields a value such as 18
				// rather than 6.
				startTimeHour = calendar.get(Calendar.HOUR_OF_DAY);
				startTimeMinute = calendar.get(Calendar.MINUTE);
			}
		}
	}

	/**
	 * The one order payload. It stays null unless the filler or setInfo sets it.
	 */
	public QueryCurrentOrderRespInfo info;

	public QueryCurrentOrderRespInfo getInfo() {
		return info;
	}

	public void setInfo(QueryCurrentOrderRespInfo info) {
		this.info = info;
	}

}
