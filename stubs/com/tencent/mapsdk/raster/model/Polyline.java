// Stand-in for the map SDK's line on the map.
package com.tencent.mapsdk.raster.model;

import java.util.List;

public class Polyline {
	private final List<Polyline> owner;
	private final PolylineOptions options;

	// owner is the map's list of lines, which holds this line until remove().
	public Polyline(PolylineOptions options, List<Polyline> owner) {
		this.owner = owner;
		this.options = options;
		owner.add(this);
	}

	public List<LatLng> getPoints() {
		return options.getPoints();
	}

	public int getColor() {
		return options.getColor();
	}

	public void remove() {
		owner.remove(this);
	}
}
