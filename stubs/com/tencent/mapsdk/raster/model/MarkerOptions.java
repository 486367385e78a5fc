// Stand-in for the map SDK's marker description.
package com.tencent.mapsdk.raster.model;

public class MarkerOptions {
	private LatLng position;
	private BitmapDescriptor icon;

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	/**
	 * No marker reads the icon in this stub, unlike the real SDK, which draws the marker with this
	 * picture.
	 */
	public MarkerOptions icon(BitmapDescriptor icon) {
		this.icon = icon;
		return this;
	}

	public LatLng getPosition() {
		return position;
	}
}
