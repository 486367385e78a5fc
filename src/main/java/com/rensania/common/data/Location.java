/*
 * Stores a timestamped position with an address, encodes it as text joined by @ and parses that
 * text back. Positions sort by timestamp.
 */
package com.rensania.common.data;

import java.io.Serializable;

/**
 * 位置信息
 *
 */
public class Location implements Serializable, Comparable<Location> {
	/**
	 * Changing this value makes previously serialized Location objects fail to deserialize.
	 */
	private static final long serialVersionUID = 2958764187314768755L;

	public long timestamp;
	public double latitude;
	public double longitude;
	/**
	 * 地址
	 */
	public String geoAddress;
	
	public long getTimestamp() {
		return timestamp;
	}
	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	/**
	 * @return the latitude
	 */
	public double getLatitude() {
		return latitude;
	}
	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}
	/**
	 * @return the longitude
	 */
	public double getLongitude() {
		return longitude;
	}
	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	/**
	 * @return the address
	 */
	public String getGeoAddress() {
		return geoAddress;
	}
	public void setGeoAddress(String geoAddress) {
		this.geoAddress = geoAddress;
	}
	
	
	
	/**
	 * 以@分隔的"纬度@经度@时间戳@地址"，地址为空时返回null
	 */
	@Override
	public String toString() {
		if(geoAddress==null)
			return null;
		return new StringBuilder().append(latitude)
				.append("@").append(longitude)
				.append("@").append(timestamp)
				.append("@").append(geoAddress).toString();
	}

	public void parseFromString(String locAsString)
	{
		if(locAsString==null || locAsString.length()<=0)
			return;
		// Only the first four @ parts are used, so an address that itself contains @ is cut at its
		// first @.
		String []fields=locAsString.split("@");
		if(fields==null || fields.length<4)
			return;
		try {
			this.latitude=Double.valueOf(fields[0]);
			this.longitude=Double.valueOf(fields[1]);
			this.timestamp=Long.valueOf(fields[2]);
			geoAddress=fields[3];
		} catch (Exception e) {
			// Any failure zeroes both coordinates and clears the address, while timestamp keeps
			// its earlier value.
			this.latitude=this.longitude=0;
			geoAddress=null;
		}
		
	}
	
	@Override
	public int compareTo(Location another) {
		// Orders ascending by timestamp, with any Location placed after null.
		if(another==null)
			return 1;
		if(timestamp==another.timestamp)
			return 0;
		return (timestamp<=another.timestamp)?-1:1;
	}
	
}
