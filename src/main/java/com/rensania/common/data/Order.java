/*
 * Holds one ride order's data, read and written through getters and setters: pickup and
 * destination text and coordinates, estimated and actual fare figures, coupon details and the
 * booked start time. A few accessors do more than copy a field. The two pickup-address fields feed
 * each other, and setCoupon_discount keeps both the text and a parsed float. The two time getters
 * turn startTimeStr into display text and fill startTimeHour and startTimeMinute as they go. The
 * class is Serializable, so its fields and serialVersionUID decide whether stored instances can be
 * read back.
 */
package com.rensania.common.data;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.Calendar;

public class Order implements Serializable {

	/**
	 * Changing this value makes previously serialized Order objects fail to deserialize.
	 */
	private static final long serialVersionUID = 1698961622972198531L;

	public boolean selected;

	public int star;
	public int evaluate_level;
	public String cellphone;
	/**
	 * Second pickup-address field, differing from star_loc_str only by case; the two are linked
	 * through setStar_Loc_Str and getStar_loc_str.
	 */
	public String star_Loc_Str;
	/** 时间字符串 */
	public String timeStr;
	/** 时间类型 0:未设置, 1:今天 2: 明天 3:后天   */
	public int startTimeType;
	/**
	 * Overwritten from startTimeStr whenever getTimeStr or getTimeStr2 converts it, so a value set
	 * directly can be replaced by a later call.
	 */
	public int startTimeHour;
	public int startTimeMinute;
	/** 人数 */
	public int order_peoples;
	/** 付款 */
	public int order_payStatus;
	/** 优惠券 */
	public String coupon_title;
	/**
	 * These temporary location fields are floats, so coordinates stored here carry less precision
	 * than the double start and destination coordinates.
	 */
	public long tmp_location_timestamp;
	public float tmp_location_lat;
	public float tmp_location_lng;
	public float act_order_distance;// 当前行驶总公里数
	public int act_order_wait;// 当前停车等候时间
	public long act_order_takelong_start;// 出车时间
	/**
	 * Parsed from coupon_discount by setCoupon_discount and returned by getCoupon_discount.
	 */
	public float coupon_discount_int;// 使用优惠券金额

	/** 上车地址 */
	public String star_loc_str;
	/** 目的地址 */
	public String dest_loc_str;
	/** 车辆类型id */
	public int car_style;
	/** 起点经纬度 */
	public double start_lat;
	public double start_lng;
	/** 终点经纬度 */
	public double dest_lat;
	public double dest_lng;

	/** 当前用户所在的经纬度 */
	public double userLocLatitude;
	public double userLocLongitude;
	/** 预计行驶里程数 */
	public String order_mileage;
	/** 预计行驶费用 */
	public String order_mileage_money;
	/** 预计行驶时间 */
	public String order_allTime;
	/** 叫车费用 */
	public String order_initiate_rate;
	/** 时长费用 */
	public String order_duration_money;
	/** 所有费用之和(预计费用) */
	public String order_allMoney;
	/** 订单 id */
	public int order_id;
	public float paymentCutoff;

	/** 优惠券名称 */
	public String couponName;
	/** 优惠券折扣 可作为优惠券金额显示 */
	public String coupon_discount;

	public int car_style_flg;
	public String user_telephone;// 用户电话号码
	
	public String order_time;
	
	public String getUser_telephone() {
		return user_telephone;
	}

	public void setUser_telephone(String user_telephone) {
		this.user_telephone = user_telephone;
	}

	public int getCar_style_flg() {
		return car_style_flg;
	}

	public void setCar_style_flg(int car_style_flg) {
		this.car_style_flg = car_style_flg;
	}

	public int getOrder_peoples() {
		return order_peoples;
	}

	public void setOrder_peoples(int order_peoples) {
		this.order_peoples = order_peoples;
	}

	public int getOrder_payStatus() {
		return order_payStatus;
	}

	public void setOrder_payStatus(int order_payStatus) {
		this.order_payStatus = order_payStatus;
	}

	public String getCoupon_title() {
		return coupon_title;
	}

	public void setCoupon_title(String coupon_title) {
		this.coupon_title = coupon_title;
	}

	public long getTmp_location_timestamp() {
		return tmp_location_timestamp;
	}

	public void setTmp_location_timestamp(long tmp_location_timestamp) {
		this.tmp_location_timestamp = tmp_location_timestamp;
	}

	public float getTmp_location_lat() {
		return tmp_location_lat;
	}

	public void setTmp_location_lat(float tmp_location_lat) {
		this.tmp_location_lat = tmp_location_lat;
	}

	public float getTmp_location_lng() {
		return tmp_location_lng;
	}

	public void setTmp_location_lng(float tmp_location_lng) {
		this.tmp_location_lng = tmp_location_lng;
	}

	public float getAct_order_distance() {
		return act_order_distance;
	}

	public void setAct_order_distance(float act_order_distance) {
		this.act_order_distance = act_order_distance;
	}

	public int getAct_order_wait() {
		return act_order_wait;
	}

	public void setAct_order_wait(int act_order_wait) {
		this.act_order_wait = act_order_wait;
	}

	public long getAct_order_takelong_start() {
		return act_order_takelong_start;
	}

	public void setAct_order_takelong_start(long act_order_takelong_start) {
		this.act_order_takelong_start = act_order_takelong_start;
	}

	public float getCoupon_discount_int() {
		return coupon_discount_int;
	}

	public void setCoupon_discount_int(float coupon_discount_int) {
		this.coupon_discount_int = coupon_discount_int;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public int getEvaluate_level() {
		return evaluate_level;
	}

	public void setEvaluate_level(int evaluate_level) {
		this.evaluate_level = evaluate_level;
	}

	public String getCellphone() {
		return cellphone;
	}

	public void setCellphone(String cellphone) {
		this.cellphone = cellphone;
	}

	public String getStar_Loc_Str() {
		return star_Loc_Str;
	}

	public void setStar_Loc_Str(String star_Loc_Str) {
		this.star_Loc_Str = star_Loc_Str;
		// A non-empty value is also copied into star_loc_str, so getStar_loc_str returns it; an
		// empty value leaves star_loc_str as it was.
		if (!TextUtils.isEmpty(star_Loc_Str)) {
			star_loc_str = star_Loc_Str;
		}
	}

	/**
	 * 预计行驶里程数
	 */
	public String getOrder_mileage() {
		return order_mileage;
	}

	public void setOrder_mileage(String order_mileage) {
		this.order_mileage = order_mileage;
	}

	/**
	 * 预计行驶费用
	 */
	public String getOrder_mileage_money() {
		return order_mileage_money;
	}

	public void setOrder_mileage_money(String order_mileage_money) {
		this.order_mileage_money = order_mileage_money;
	}

	/**
	 * 预计行驶时间
	 */
	public String getOrder_allTime() {
		return order_allTime;
	}

	public void setOrder_allTime(String order_allTime) {
		this.order_allTime = order_allTime;
	}

	/**
	 * 叫车费用
	 */
	public String getOrder_initiate_rate() {
		return order_initiate_rate;
	}

	public void setOrder_initiate_rate(String order_initiate_rate) {
		this.order_initiate_rate = order_initiate_rate;
	}

	/**
	 * 时长费用
	 */
	public String getOrder_duration_money() {
		return order_duration_money;
	}

	public void setOrder_duration_money(String order_duration_money) {
		this.order_duration_money = order_duration_money;
	}

	/** 所有费用之和(预计费用) */
	public String getOrder_allMoney() {
		return order_allMoney;
	}

	public void setOrder_allMoney(String order_allMoney) {
		this.order_allMoney = order_allMoney;
	}

	public int getOrder_id() {
		return order_id;
	}

	public void setOrder_id(int order_id) {
		this.order_id = order_id;
	}

	public String getStar_loc_str() {
		// Prefers star_loc_str, and falls back to star_Loc_Str only when star_loc_str is empty and
		// the other is not.
		return TextUtils.isEmpty(star_loc_str) && !TextUtils.isEmpty(star_Loc_Str) ? star_Loc_Str : star_loc_str;
	}

	public void setStar_loc_str(String star_loc_str) {
		this.star_loc_str = star_loc_str;
	}

	public double getStart_lat() {
		return start_lat;
	}

	public void setStart_lat(double start_lat) {
		this.start_lat = start_lat;
	}

	public double getStart_lng() {
		return start_lng;
	}

	public void setStart_lng(double start_lng) {
		this.start_lng = start_lng;
	}

	public String getDest_loc_str() {
		return this.dest_loc_str;
	}

	public void setDest_loc_str(String dest_loc_str) {
		this.dest_loc_str = dest_loc_str;
	}

	public double getDest_lat() {
		return dest_lat;
	}

	public void setDest_lat(double dest_lat) {
		this.dest_lat = dest_lat;
	}

	public double getDest_lng() {
		return dest_lng;
	}

	public void setDest_lng(double dest_lng) {
		this.dest_lng = dest_lng;
	}

	public double getUserLocLatitude() {
		return userLocLatitude;
	}

	public void setUserLocLatitude(double userLocLatitude) {
		this.userLocLatitude = userLocLatitude;
	}

	public double getUserLocLongitude() {
		return userLocLongitude;
	}

	public void setUserLocLongitude(double userLocLongitude) {
		this.userLocLongitude = userLocLongitude;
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

	public String getOrder_time() {
		return order_time;
	}

	public void setOrder_time(String order_time) {
		this.order_time = order_time;
	}

	/** 开始时间戳（秒或毫秒） */
	public String startTimeStr;

	
	/**
	 * 预约服务时间
	 */
	public String getTimeStr() {
		// A timeStr that is already set always wins, and startTimeStr is not read at all.
		if (timeStr != null) {
			return timeStr;
		}
		// With neither timeStr nor startTimeStr set, the result is null.
		if (startTimeStr == null)
			return timeStr;
		long time_long = 0;
		// Values of at most ten characters are taken as seconds and get three zeros appended, so
		// "1500000000" becomes 1500000000000 milliseconds. Longer values are taken as
		// milliseconds. Text that is not a whole number makes Long.parseLong throw
		// NumberFormatException.
		if (startTimeStr.length() <= 10) {
			time_long = Long.parseLong(startTimeStr + "000");
		} else {
			time_long = Long.parseLong(startTimeStr);
		}
		// Calendar.getInstance uses the device's default time zone, so the same timestamp shows
		// different hours in different zones.
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(time_long);
		// Storing the hour and minute here is a side effect of reading the time string.
		startTimeHour = c.get(Calendar.HOUR_OF_DAY);
		startTimeMinute = c.get(Calendar.MINUTE);
		int day = c.get(Calendar.DAY_OF_MONTH);
		// Calendar months start at 0, so 1 is added to print January as 01.
		int month = c.get(Calendar.MONTH) + 1;
		int year = c.get(Calendar.YEAR);
		// Zero-padded to a four-digit year and two-digit month, day, hour and minute.
		return String
				.format("%04d-%02d-%02d %02d:%02d", year, month, day, startTimeHour, startTimeMinute);
	}

	/**
	 * Converts the time the same way as getTimeStr but shows only HH:mm, prefixed by 今天, 明天 or 后天
	 * when startTimeType is 1, 2 or 3. Type 0 gives bare HH:mm, and any other type gives the full
	 * date as getTimeStr does; for example, type 2 at 14:05 gives "明天 14:05".
	 */
	public String getTimeStr2() {
		if (timeStr != null) {
			return timeStr;
		}
		if (startTimeStr == null)
			return timeStr;
		long time_long = 0;
		// Same seconds-versus-milliseconds rule as in getTimeStr.
		if (startTimeStr.length() <= 10) {
			time_long = Long.parseLong(startTimeStr + "000");
		} else {
			time_long = Long.parseLong(startTimeStr);
		}
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(time_long);
		startTimeHour = c.get(Calendar.HOUR_OF_DAY);
		startTimeMinute = c.get(Calendar.MINUTE);
		int day = c.get(Calendar.DAY_OF_MONTH);
		int month = c.get(Calendar.MONTH) + 1;
		int year = c.get(Calendar.YEAR);
		// The hour-and-minute text is built first, then prefixed or replaced depending on
		// startTimeType.
		String dateStr = 
				String.format("%02d:%02d",startTimeHour, startTimeMinute);
		//后天最优先判断
		if(this.startTimeType==3)
			dateStr="后天 "+dateStr;
		else if(this.startTimeType==2)
			dateStr="明天 "+dateStr;
		else if(this.startTimeType==1)
			dateStr="今天 "+dateStr;
		else if(this.startTimeType==0)
			return dateStr;
		else
			dateStr = String
					.format("%04d-%02d-%02d %02d:%02d", year, month, day, startTimeHour, startTimeMinute);
		return dateStr;
	}

	

	/**
	 * 订单状态
	 */
	public int order_status;

	public int getOrder_status() {
		return order_status;
	}

	public void setOrder_status(int order_status) {
		this.order_status = order_status;
	}

	public int getCar_style() {
		return car_style;
	}

	public void setCar_style(int car_style) {
		this.car_style = car_style;
	}

	public float getPaymentCutoff() {
		return paymentCutoff;
	}

	public void setPaymentCutoff(float paymentCutoff) {
		this.paymentCutoff = paymentCutoff;
	}

	public String getCouponName() {
		return couponName;
	}

	public void setCouponName(String couponName) {
		this.couponName = couponName;
	}

	/**
	 * Returns the parsed float coupon_discount_int rather than the coupon_discount text.
	 */
	public float getCoupon_discount() {
		return coupon_discount_int;
	}

	/**
	 * Keeps the raw text and stores its trimmed numeric value in coupon_discount_int; for example,
	 * " 5.5 " gives 5.5, while null, blank or non-numeric text gives 0.
	 */
	public void setCoupon_discount(String coupon_discount) {
		this.coupon_discount = coupon_discount;
		if (coupon_discount != null && coupon_discount.trim().length() != 0) {
			try {
				this.coupon_discount_int = Float.parseFloat(coupon_discount.trim());
			} catch (Exception e) {
				coupon_discount_int = 0;
			}
		} else
			coupon_discount_int = 0;
	}

	/**
	 * @return the star
	 */
	public int getStar() {
		return star;
	}

	/**
	 * @param star
	 *            the star to set
	 */
	public void setStar(int star) {
		this.star = star;
	}
}
