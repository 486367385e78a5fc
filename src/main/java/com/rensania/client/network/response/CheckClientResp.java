/*
 * Response to a client check that bundles an advertisement record, a config block, version info
 * and a list of CarCatagory entries, each in its own field with a getter and setter. The nested
 * classes only hold values for whoever fills them. Only the config class computes anything: it
 * turns its distance string into a positive float.
 */
package com.rensania.client.network.response;

import com.rensania.common.data.CarCatagory;

import java.util.List;

public class CheckClientResp extends BaseResp {
	private CheckClientRespAD ad;

	private CheckClientRespWX wx_config;

	public static class CheckClientRespWX

	{
		public String distance_length;
		public int wait_order_time;
		public String weixin_pic;
		public String weixin_link;
		public String weixin_title;

		/**
		 * Returns distance_length as a float, and falls back to 1 when it is null, cannot be
		 * parsed or is not positive. For example, "2.5" gives 2.5, "abc" leaves t at 1, and "-3"
		 * parses but is replaced by 1 in the finally check.
		 */
		public float GetDistance_lenAsFloat()
		{
			if(distance_length==null)
			{
				return 1f;
			}
			float t = 1f;
			try
			{
				t = Float.parseFloat(distance_length);
			}catch(Exception ee)
			{

			}finally
			{
				// This runs after a successful parse and after a caught exception alike, so a zero
				// or negative value is turned into 1 before the return below.
				if (t<=0)
				{
					return 1f;
				}
			}
			return t;
		}
	}

	public static class CheckClientRespAD {
		public String advertisement_add_time;
		public String advertisement_url;
		public String advertisement_name;
		public String advertisement_status;
		public int advertisement_id;
	}

	public CheckClientRespAD getAd() {
		return ad;
	}

	public void setAd(CheckClientRespAD ad) {
		this.ad = ad;
	}

	public static class CheckClientRespInfo {
		public float client_version;
		public int update_install;
		public String download_url;

		public float getClient_version() {
			return client_version;
		}

		public void setClient_version(float client_version) {
			this.client_version = client_version;
		}

		public int getUpdate_install() {
			return update_install;
		}

		public void setUpdate_install(int update_install) {
			this.update_install = update_install;
		}

		public String getDownload_url() {
			return download_url;
		}

		public void setDownload_url(String download_url) {
			this.download_url = download_url;
		}
	}
	
	public CheckClientRespWX getWx_config() {
		return wx_config;
	}

	public void setWx_config(CheckClientRespWX wx_config) {
		this.wx_config = wx_config;
	}

	public CheckClientRespInfo info;

	public CheckClientRespInfo getInfo() {
		return info;
	}

	public void setInfo(CheckClientRespInfo info) {
		this.info = info;
	}


	public List<CarCatagory> getCar_style() {
		return car_style;
	}

	public void setCar_style(List<CarCatagory> car_style) {
		this.car_style = car_style;
	}

	public List<CarCatagory> car_style;

}
