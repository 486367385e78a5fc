// Stand-in for the map SDK's marker picture factory.
package com.tencent.mapsdk.raster.model;

public class BitmapDescriptorFactory {
	public static BitmapDescriptor fromResource(int resourceId) {
		return new BitmapDescriptor(resourceId);
	}
}
