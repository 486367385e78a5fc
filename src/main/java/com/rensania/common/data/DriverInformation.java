package com.rensania.common.data;

/**
 * The driver who took the current order.
 */
public class DriverInformation {
	public String avatar;
	public String carNumber;
	public String carColor;
	public String nickname;
	public String cellphone;
	public String cellphone_shunfeng;
	public String carBrand;
}
