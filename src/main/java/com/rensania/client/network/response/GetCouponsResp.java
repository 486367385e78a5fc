/*
 * Response that carries a list of Coupon records in info, next to the inherited err code.
 */
package com.rensania.client.network.response;

import com.rensania.common.data.Coupon;

import java.util.List;

public class GetCouponsResp extends BaseResp {
	public List<Coupon> info;

	public List<Coupon> getInfo() {
		return info;
	}

	public void setInfo(List<Coupon> info) {
		this.info = info;
	}
}
