// Stand-in for the map SDK's map model: keeps the centre, zoom, markers and lines it is given.
package com.tencent.tencentmap.mapsdk.map;

import com.tencent.mapsdk.raster.model.LatLng;
import com.tencent.mapsdk.raster.model.Marker;
import com.tencent.mapsdk.raster.model.MarkerOptions;
import com.tencent.mapsdk.raster.model.Polyline;
import com.tencent.mapsdk.raster.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class TencentMap {
	private final List<Marker> markers = new ArrayList<Marker>();
	private final List<Polyline> polylines = new ArrayList<Polyline>();
	private LatLng center;
	private int zoom;
	private boolean satellite;

	public Marker addMarker(MarkerOptions options) {
		return new Marker(options, markers);
	}

	public Polyline addPolyline(PolylineOptions options) {
		return new Polyline(options, polylines);
	}

	public void setCenter(LatLng center) {
		this.center = center;
	}

	public void setZoom(int zoom) {
		this.zoom = zoom;
	}

	/**
	 * Only stored, because this stub draws no tiles; the real map switches to satellite imagery.
	 */
	public void setSatelliteEnabled(boolean enabled) {
		this.satellite = enabled;
	}

	public List<Marker> getMarkers() {
		return markers;
	}

	public List<Polyline> getPolylines() {
		return polylines;
	}

	public LatLng getMapCenter() {
		return center;
	}
}
