// Stand-in for the map SDK's line on the map.
package com.tencent.mapsdk.raster.model;

import java.util.List;

public class Polyline {
	private final List<Polyline> owner;

	// owner is the map's list of lines, which holds this line until remove().
	public Polyline(PolylineOptions options, List<Polyline> owner) {
		this.owner = owner;
		owner.add(this);
	}

	public void remove() {
		owner.remove(this);
	}
}
