/*
 * Holds one car style's fare settings and converts them to and from a semicolon-separated string.
 * priceToString writes the fields in the same order that parsePriceString reads them back. The
 * night multiplier stays as text and is turned into a number only on demand, falling back to 1.0.
 */
package com.rensania.common.data;

import android.text.TextUtils;

public class CarCatagory {

	/**
	 * 默认起步价（元）
	 */
	public float start_money;
	
	/**
	 * 每千米价格（元）
	 */
	public float per_kilometer_money;
	
	public float per_max_kilometer;
	
	public float per_max_kilometer_money;
	
	/**
	 * 等待时间收费
	 */
	public float wait_time_money;
	
	/**
	 * 车型id，与返回的车辆列表中的id相等
	 */
	public int car_style_id;
	
	/**
	 * 车辆名称
	 */
	public String car_style_name;
	
	
	/**
	 * 深夜服务价格倍数，为空或无法解析时按1.0计
	 */
	public String night_service_times;
	
	public String getNight_service_times() {
		return night_service_times;
	}

	public void setNight_service_times(String night_service_times) {
		this.night_service_times = night_service_times;
	}

	/**
	 * Null or empty text gives 1.0, and text such as "1.5" gives 1.5. The text "null", which
	 * priceToString writes for a null field, fails to parse and also gives 1.0.
	 */
	public float getNight_service_times_AsFloat() {
		float nsTime=1.0f;
		if(TextUtils.isEmpty(night_service_times))
			return nsTime;
		try {
			nsTime = Float.parseFloat(night_service_times);
		} catch (Exception e) {
			nsTime = 1.0f;
		}
		return nsTime;
	}
	
	

	/*
	 * 以;分隔的价格字符串，字段顺序：
	 * start_money;per_kilometer_money;wait_time_money;per_max_kilometer;per_max_kilometer_money;night_service_times
	 */
	public String priceToString()
	{
		// Concatenating with "" turns the float into its String form; a null night_service_times
		// is appended as the letters null.
		return new StringBuilder(start_money+"")
		.append(";").append(per_kilometer_money).append(";")
		.append(wait_time_money).append(";").append(per_max_kilometer).append(";")
		.append(per_max_kilometer_money).append(";").append(night_service_times)
		.toString();
	}
	
	public void parsePriceString(String priceStr)
	{
		if(priceStr==null || priceStr.length()<5)
			return;
		// String.split drops trailing empty fields, so a string whose last field is empty yields
		// five fields and is rejected by the check below.
		String []fields=priceStr.split(";");
		if(fields==null || fields.length!=6)
			return;
		try {
			start_money=Float.parseFloat(fields[0]);
			per_kilometer_money=Float.parseFloat(fields[1]);
			wait_time_money=Float.parseFloat(fields[2]);
			per_max_kilometer=Float.parseFloat(fields[3]);
			per_max_kilometer_money=Float.parseFloat(fields[4]);
			night_service_times=fields[5];
		} catch (Exception e) {
			// On any parse failure the five numbers are zeroed, even those already read;
			// night_service_times is assigned last, so it keeps its previous value.
			start_money=per_kilometer_money=per_max_kilometer=wait_time_money=per_max_kilometer_money=0;
		}
	}
	
	public float getStart_money() {
		return start_money;
	}
	public void setStart_money(float start_money) {
		this.start_money = start_money;
	}
	public float getPer_kilometer_money() {
		return per_kilometer_money;
	}
	public void setPer_kilometer_money(float per_kilometer_money) {
		this.per_kilometer_money = per_kilometer_money;
	}
	public float getPer_max_kilometer() {
		return per_max_kilometer;
	}
	public void setPer_max_kilometer(float per_max_kilometer) {
		this.per_max_kilometer = per_max_kilometer;
	}
	public float getPer_max_kilometer_money() {
		return per_max_kilometer_money;
	}
	public void setPer_max_kilometer_money(float per_max_kilometer_money) {
		this.per_max_kilometer_money = per_max_kilometer_money;
	}
	public float getWait_time_money() {
		return wait_time_money;
	}
	public void setWait_time_money(float wait_time_money) {
		this.wait_time_money = wait_time_money;
	}
	public int getCar_style_id() {
		return car_style_id;
	}
	public void setCar_style_id(int car_style_id) {
		this.car_style_id = car_style_id;
	}
	public String getCar_style_name() {
		return car_style_name;
	}
	public void setCar_style_name(String car_style_name) {
		this.car_style_name = car_style_name;
	}

	
	
}
