/*
 * Holds one coupon as received, and initRefresh derives numeric forms of its maximum amount and
 * its daily usable window so they can be compared later. canUseStart, canUseEnd and
 * couponMaxMoneyInt stay zero until initRefresh runs, so it has to be called after the string
 * fields are filled.
 */
package com.rensania.common.data;

import android.text.TextUtils;

public class Coupon {

	/** 优惠券id */
	public int coupon_id;
	/** 优惠券名称 */
	public String coupon_title;
	/** 优惠券折扣（元） */
	public float coupon_discount;
	public int amount;
	/** 领取日期 */
	public String coupon_get_datetime;
	public int coupon_isUsed;
	/** 有效期剩余天数 */
	public int coupon_exp_day;
	/** 优惠券每日可使用的开始时间，如 HH:mm */
	public String coupon_user_start_time;
	/** 优惠券每日可使用的结束时间，如 HH:mm */
	public String coupon_user_end_time;
	/** 最大金额（可能为空） */
	public String coupon_max_monny;
	/** 优惠券对应的车型id */
	public int car_style_id;
	public int userRef_id;
	
	/**
	 * Daily window start and end as HHmm integers, e.g. "08:30" becomes 830; set only by
	 * initRefresh.
	 */
	public int canUseStart;
	public int canUseEnd;
	/**
	 * Numeric form of coupon_max_monny; 0 when that text is empty or not a number.
	 */
	public float couponMaxMoneyInt;
	
	/**
	 * 设置剩余天数，并解析最大金额与可使用时段（时段以 HHmm 形式的整数保存，默认 0~2400）
	 */
	public void initRefresh(int left_exp_date)
	{
		this.coupon_exp_day=left_exp_date;
		// Null or empty maximum text, like unparseable text, leaves the numeric maximum at 0.
		if(coupon_max_monny!=null && coupon_max_monny.length()>0)
		{
			try {
				couponMaxMoneyInt=Float.parseFloat(coupon_max_monny);
			} catch (Exception e) {
				couponMaxMoneyInt=0;
			}
		}
		else
			couponMaxMoneyInt=0;

		// Both times must be present; if either is missing the window falls back to the whole day.
		if(!TextUtils.isEmpty(coupon_user_start_time) && !TextUtils.isEmpty(coupon_user_end_time))
		{
			try {
				// Removing colons turns "22:00" into "2200", which parses to 2200; any other
				// non-digit text makes parseInt throw.
				String startT=coupon_user_start_time.replaceAll(":", "");
				canUseStart=Integer.parseInt(startT);
				canUseEnd=Integer.parseInt(coupon_user_end_time.replaceAll(":", ""));
			} catch (Exception e) {
				// A failure in either time resets both bounds, even if the start had already
				// parsed, giving the default 0 to 2400.
				canUseStart=0;
				// 24*100 is 2400, the HHmm form of 24:00.
				canUseEnd=24*100;
			}
		}
		else
		{
			canUseStart=0;
			canUseEnd=24*100;
		}
	}
	
	
	public int getUserRef_id() {
		return userRef_id;
	}

	public void setUserRef_id(int userRef_id) {
		this.userRef_id = userRef_id;
	}

	public String getCoupon_get_datetime() {
		return coupon_get_datetime;
	}

	public int getCar_style_id() {
		return car_style_id;
	}

	public void setCar_style_id(int car_style_id) {
		this.car_style_id = car_style_id;
	}

	public void setCoupon_get_datetime(String coupon_get_datetime) {
		this.coupon_get_datetime = coupon_get_datetime;
	}

	public int getCoupon_isUsed() {
		return coupon_isUsed;
	}

	public void setCoupon_isUsed(int coupon_isUsed) {
		this.coupon_isUsed = coupon_isUsed;
	}

	public int getCoupon_exp_day() {
		return coupon_exp_day;
	}

	public void setCoupon_exp_day(int coupon_exp_day) {
		this.coupon_exp_day = coupon_exp_day;
	}

	public String getCoupon_user_start_time() {
		return coupon_user_start_time;
	}

	public void setCoupon_user_start_time(String coupon_user_start_time) {
		this.coupon_user_start_time = coupon_user_start_time;
	}

	public String getCoupon_user_end_time() {
		return coupon_user_end_time;
	}

	public void setCoupon_user_end_time(String coupon_user_end_time) {
		this.coupon_user_end_time = coupon_user_end_time;
	}

	public String getCoupon_max_monny() {
		return coupon_max_monny;
	}

	public void setCoupon_max_monny(String coupon_max_monny) {
		this.coupon_max_monny = coupon_max_monny;
	}

	public int getCoupon_id() {
		return coupon_id;
	}

	public void setCoupon_id(int coupon_id) {
		this.coupon_id = coupon_id;
	}

	public String getCoupon_title() {
		return coupon_title;
	}

	public void setCoupon_title(String coupon_title) {
		this.coupon_title = coupon_title;
	}

	public float getCoupon_discount() {
		return coupon_discount;
	}

	public void setCoupon_discount(float coupon_discount) {
		this.coupon_discount = coupon_discount;
	}

	public int getAmount() {
		return amount;
	}

	public void setAmount(int amount) {
		this.amount = amount;
	}
	
	
	
}
