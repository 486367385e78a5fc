// Stand-in for the place search SDK's point (latitude, longitude).
package com.tencent.lbssearch.object;

public class Location {
	public float lat;
	public float lng;

	public Location(float lat, float lng) {
		this.lat = lat;
		this.lng = lng;
	}
}
