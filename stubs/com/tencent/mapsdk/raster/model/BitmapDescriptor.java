// Stand-in for the map SDK's marker picture, a drawable resource of the app.
package com.tencent.mapsdk.raster.model;

public class BitmapDescriptor {
	private final int resourceId;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}
}
