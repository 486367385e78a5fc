// Stand-in for the map SDK's marker on the map.
package com.tencent.mapsdk.raster.model;

import java.util.List;

public class Marker {
	private final List<Marker> owner;
	private LatLng position;

	// owner is the map's list of markers, which holds this marker until remove().
	public Marker(MarkerOptions options, List<Marker> owner) {
		this.owner = owner;
		this.position = options.getPosition();
		owner.add(this);
	}

	public void setPosition(LatLng position) {
		this.position = position;
	}

	public void remove() {
		owner.remove(this);
	}
}
