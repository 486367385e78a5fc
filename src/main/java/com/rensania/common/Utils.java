/*
 * Static helpers for the client: number and price formatting, turning order time choices into
 * second timestamps, splitting Chinese addresses at their city (市) and district (区) markers,
 * version formatting, converting map types, opening URLs, and fare estimation from car category
 * tariffs. The fare helpers pair up: estimatePrice_Pre builds a raw price from route distance and
 * duration, and estimatePrice applies a coupon and a start-fare floor to such a price.
 */
package com.rensania.common;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.rensania.common.data.CarCatagory;
import com.rensania.common.data.Coupon;
import com.tencent.lbssearch.object.Location;
import com.tencent.lbssearch.object.result.DrivingResultObject;
import com.tencent.mapsdk.raster.model.LatLng;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public final class Utils {
	public static final String catLatLng(double of) {
		String ret = null;
		try {
			// Always six decimals, so for example 39.9 becomes "39.900000".
			ret = String.format("%.6f", of);
		} catch (Exception ex) {
		}
		return ret;
	}

	public static final String catPriceInt_CHU_60(String price) {
		if (price == null || price.length() == 0) {
			return "0";
		}
		float out = 0.0f;
		try {
			// The value is divided by 60 and then truncated toward zero, so "150" gives 2.5 and
			// then "2". Text that does not parse leaves out at 0 and gives "0".
			out = Float.parseFloat(price) / 60.0f;
		} catch (Exception ex) {
		}

		String ret = null;
		try {
			ret = "" + (int) out;
		} catch (Exception ex) {
		}

		if (ret == null) {
			ret = "0";
		}
		return ret;
	}

	public static final String catPriceInt(String price) {
		if (price == null || price.length() == 0) {
			return "0";
		}
		float out = 0.0f;
		try {
			out = Float.parseFloat(price);
		} catch (Exception ex) {
		}

		String ret = null;
		try {
			ret = "" + (int) out;
		} catch (Exception ex) {
		}

		if (ret == null) {
			ret = "0";
		}
		return ret;
	}

	public static final String catPrice(String price) {
		if (price == null || price.length() == 0) {
			return "0.0";
		}
		float out = 0.0f;
		try {
			out = Float.parseFloat(price);
		} catch (Exception ex) {
		}

		String ret = null;
		try {
			// Rounds to one decimal place, so "12.34" gives "12.3". Null, empty or unparseable
			// input gives "0.0".
			ret = String.format("%.1f", out);
		} catch (Exception ex) {
		}

		if (ret == null) {
			ret = "0.0";
		}
		return ret;
	}

	public static final String startTimeToTimestamp(int howLater, int hour, int minute) {
		Calendar cal = Calendar.getInstance();
		Date dout = new Date();
		cal.setTime(dout);

		long theTime = 0;
		// The today branch uses the deprecated Date setters on the current time, and the later-day
		// branches use Calendar. Every branch keeps the current seconds and milliseconds.
		if (howLater == CommonConstants.OrderDateType.DAY_RIGHTNOW) {
			theTime = dout.getTime();
		} else if (howLater == CommonConstants.OrderDateType.DAY_TODAY) {
			dout.setHours(hour);
			dout.setMinutes(minute);
			theTime = dout.getTime();
		} else if (howLater == CommonConstants.OrderDateType.DAY_TOMORROW) {
			cal.add(Calendar.DAY_OF_MONTH, 1);
			cal.set(Calendar.HOUR_OF_DAY, hour);
			cal.set(Calendar.MINUTE, minute);
			theTime = cal.getTimeInMillis();
		} else if (howLater == CommonConstants.OrderDateType.DAY_AFTER_TOMORROW) {
			cal.add(Calendar.DAY_OF_MONTH, 2);
			cal.set(Calendar.HOUR_OF_DAY, hour);
			cal.set(Calendar.MINUTE, minute);
			theTime = cal.getTimeInMillis();
		}

		// 毫秒时间戳截取为秒
		String out = theTime + "";
		// Cuts the millisecond count to its first 10 digits, which equals dividing by 1000 only
		// while the count has 13 digits. A howLater value that matches no branch leaves theTime at
		// 0 and returns "0".
		if (out.length() > 10) {
			out = out.substring(0, 10);
		}
		return out;
	}

	public static final long orderTimeToTimestamp(String orderTime) {
		if (orderTime == null) {
			return 0;
		}
		// Strips the separators and spaces, then reads the remaining digits as one number, so "1-2
		// 3:4" becomes 1234. The result is the digits run together, not epoch time, and anything
		// that is not numeric returns 0.
		String sts = orderTime.replace('/', ' ');
		sts = sts.replace('.', ' ');
		sts = sts.replace(':', ' ');
		sts = sts.replace('\\', ' ');
		sts = sts.replace('-', ' ');
		sts = sts.replaceAll(" ", "");
		sts = sts.trim();

		long ret = 0;
		try {
			ret = Long.valueOf(sts).longValue();
		} catch (Exception ex) {
		}
		return ret;
	}

	public static final String getSimpleAddressInAddress(String address) {
		String out = address;
		String city = getCityInAddress(address);
		// Removes the leading city part when one is found. A null address returns null, and an
		// address with no city returns unchanged.
		if (city != null) {
			out = address.substring(city.length());
		}
		return out;
	}

	public static final String getCityInAddress(String address) {
		if (address == null) {
			return null;
		}
		if (address.length() <= 0) {
			return null;
		}
		String out = null;

		int index = address.indexOf("市");
		// Requires 市 after at least one character. If 市 is missing or is the first character, the
		// result is null. "北京市海淀区" gives "北京市".
		if (index > 0) {
			out = address.substring(0, index + 1);
		}

		return out;
	}

	public static final String getDistrictInAddress(String address) {
		if (address == null) {
			return null;
		}
		if (address.length() <= 0) {
			return null;
		}
		String out = null;

		int cityIndex = address.indexOf("市");
		// When 市 is the first character, the rest of the address is returned without looking for
		// 区. Otherwise the city prefix is dropped, and the text up to and including the first 区 is
		// returned, as long as 区 is not at position 0.
		if (cityIndex == 0) {
			out = address.substring(1);
		} else {
			if (cityIndex > 0) {
				address = address.substring(cityIndex + 1);
			}
			if (address != null && address.length() > 0) {
				int index = address.indexOf("区");
				if (index > 0) {
					out = address.substring(0, index + 1);
				}
			}
		}

		return out;
	}
	
	/**
	 * 格式化版本号
	 * @param versionf
	 * @return
	 */
	public static final String formatVersion(float versionf) {
		String version = String.valueOf(versionf);
		String[] verArray = version.split("\\.");
		// A float's string form normally has one dot, so 1.2f becomes "1.2" and then "1.2.0". The
		// two-dot-append branch is reached only when the string has no dot at all.
		if (verArray == null || verArray.length >= 3 || verArray.length == 0) {
			
		} else {
			if (verArray.length == 2) {
				version += ".0";
			} else if (verArray.length == 1) {
				version += ".0.0";
			}
		}
		return version;
	}
	
	/**
	 * 地理编码中将Location转成LatLng
	 * 
	 * @param locations
	 * @return
	 */
	public static final List<LatLng> getLatLngs(List<Location> locations) {
		List<LatLng> latlngs = new ArrayList<LatLng>();
		// Keeps the input order, one LatLng for each Location.
		for (Location po : locations) {
			latlngs.add(new LatLng(po.lat, po.lng));
		}
		return latlngs;
	}
	
	
	public static final void download(Context context , String url){
		// Null or empty URLs are ignored. Any other URL is handed to whichever app handles
		// ACTION_VIEW for it.
		if(!TextUtils.isEmpty(url)){
			  Intent intent= new Intent();        
		        intent.setAction(Intent.ACTION_VIEW);    
		        Uri content_url = Uri.parse(url);   
		        intent.setData(content_url);  
		        context.startActivity(intent);
		}
	}
	
	public static final float estimatePrice_Pre(CarCatagory sCarType, DrivingResultObject.Route routeData , int time_, float chargeFloat) {
		// The fallback fare is 8.0 with no car type. Without a route, it is the type's
		// start_money, or 8.0 when that is not positive. This is the only branch that uses
		// start_money.
		float ret = 8.0f;
		if(sCarType==null){
			ret = 8.0f;
		}else if(routeData==null){
			ret = sCarType.start_money;
			if(ret<=0.0f){
				ret = 8.0f;
			}
		}else{
			// Kilometres are scaled by chargeFloat and truncated. With a distance of 12500 m,
			// chargeFloat 1.0 and per_max_kilometer 10, dis is 12, baseKm is 10 and extraKm is 2.
			int dis = (int) ((routeData.distance / 1000.0f) * chargeFloat);
			
			int baseKm = (int) (dis >= sCarType.per_max_kilometer ? sCarType.per_max_kilometer : dis);
			int extraKm = (int) (dis >= sCarType.per_max_kilometer ? dis - sCarType.per_max_kilometer : 0.0f);
			float nightservice = sCarType.getNight_service_times_AsFloat();
			// The night rate applies to hours 22–23 and 0–4, and it multiplies only the distance
			// part. The duration times wait_time_money term is added afterwards without the
			// multiplier.
			if (time_ >= 22 || time_ < 5) {
				ret = (sCarType.per_kilometer_money * baseKm + extraKm * sCarType.per_max_kilometer_money) * nightservice;
			} else {
				ret = sCarType.per_kilometer_money * baseKm + extraKm * sCarType.per_max_kilometer_money;
			}
			ret += (routeData.duration * sCarType.wait_time_money);
			if(ret<0.0f){
				ret = 0.0f;
			}
		}
		
		return ret;
	}


	public static final float estimatePrice(CarCatagory sCarType, float origPrice_, int time_, Coupon coupon , boolean isShoudan) {
		float price = origPrice_;
		// Without a car type, the defaults are a 1.2 night multiplier and a start fare of 8.0. At
		// night only the start fare floor is scaled here, not the price itself.
		float night_service_times = 1.2f;
		if(sCarType==null){
			night_service_times = 1.2f;
		}else{
			night_service_times = sCarType.getNight_service_times_AsFloat();
		}
		
		float price_start_ = 8.0f;
		if(sCarType==null){
			price_start_ = 8.0f;
		}else{
			price_start_ = sCarType.start_money;
		}
		if (time_ >= 22 || time_ < 5) {
			price_start_ *= night_service_times;
		}
		
		if(coupon!=null){
			// A discount below 1 is read as a ratio, so price 30 with 0.8 becomes 30 − 6 = 24. A
			// discount of 1 or more is subtracted as a fixed amount, so 5 gives 25, and exactly
			// 1.0 takes off 1.
			price -= (coupon.coupon_discount < 1.0f ? (price * (1.0f - coupon.coupon_discount)) : coupon.coupon_discount);
		}
		
		// The start fare floor is skipped when isShoudan is true, and the result is always clamped
		// at zero.
		if(price < price_start_ && !isShoudan ){
			price = price_start_;
		}
		
		if(price<0.0f){
			price = 0.0f;
		}
		return price;
	}
	
	/**
	 * Plain Euclidean distance on raw latitude and longitude, in degrees rather than metres. It
	 * suits comparing nearby points, not measuring real distance.
	 */
	public static final double GetDis(LatLng p1, LatLng p2){
		return Math.sqrt( (p1.getLatitude() - p2.getLatitude()) * (p1.getLatitude() - p2.getLatitude()) +
				 (p1.getLongitude() - p2.getLongitude()) * (p1.getLongitude() - p2.getLongitude()) );
	}
}
