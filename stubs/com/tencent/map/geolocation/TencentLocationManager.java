// Stand-in for the location SDK: the fixes are those of Android's GPS provider, named and
// addressed through Android's Geocoder.
package com.tencent.map.geolocation;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class TencentLocationManager {
	// requestLocationUpdates result when the app may not use the location device
	private static final int ERROR_NO_PERMISSION = 1;
	private static final int STATUS_ENABLED = 1;
	private static final int STATUS_DISABLED = 0;

	private static TencentLocationManager instance;

	private final Context context;
	private final LocationManager locationManager;
	private final Geocoder geocoder;
	private final Map<TencentLocationListener, LocationListener> listeners = new HashMap<TencentLocationListener, LocationListener>();

	private TencentLocationManager(Context context) {
		this.context = context;
		this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		this.geocoder = new Geocoder(context, Locale.CHINA);
	}

	// Where the fixes get their names and addresses (a test feeds it through its shadow).
	public Geocoder getGeocoder() {
		return geocoder;
	}

	// One manager per application.
	public static synchronized TencentLocationManager getInstance(Context context) {
		Context app = context.getApplicationContext();
		if (instance == null || instance.context != app) {
			instance = new TencentLocationManager(app);
		}
		return instance;
	}

	/**
	 * The request is ignored in this stub, and GPS is asked for every change (0 ms, 0 m), whereas
	 * the real SDK spaces its fixes by the interval set in the request.
	 */
	public int requestLocationUpdates(TencentLocationRequest request, final TencentLocationListener listener) {
		LocationListener gpsListener = new LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				listener.onLocationChanged(new Fix(location), TencentLocation.ERROR_OK, "OK");
			}

			@Override
			public void onProviderEnabled(String provider) {
				listener.onStatusUpdate(provider, STATUS_ENABLED, "enabled");
			}

			@Override
			public void onProviderDisabled(String provider) {
				listener.onStatusUpdate(provider, STATUS_DISABLED, "disabled");
			}
		};
		try {
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, gpsListener,
					Looper.getMainLooper());
		} catch (SecurityException e) {
			return ERROR_NO_PERMISSION;
		}
		removeUpdates(listener);
		listeners.put(listener, gpsListener);
		return 0;
	}

	public void removeUpdates(TencentLocationListener listener) {
		LocationListener gpsListener = listeners.remove(listener);
		if (gpsListener != null) {
			locationManager.removeUpdates(gpsListener);
		}
	}

	private class Fix implements TencentLocation {
		private final double latitude;
		private final double longitude;
		private String name;
		private String address;

		Fix(Location location) {
			latitude = location.getLatitude();
			longitude = location.getLongitude();
			try {
				List<Address> found = geocoder.getFromLocation(latitude, longitude, 1);
				if (found != null && !found.isEmpty()) {
					Address a = found.get(0);
					address = a.getAddressLine(0);
					name = a.getFeatureName();
					if (name == null) {
						name = a.getThoroughfare() != null ? a.getThoroughfare() : address;
					}
				}
			} catch (IOException e) {
				// no address service reachable: the fix stays without name and address
			}
		}

		@Override
		public double getLatitude() {
			return latitude;
		}

		@Override
		public double getLongitude() {
			return longitude;
		}

		@Override
		public String getName() {
			return name;
		}

		@Override
		public String getAddress() {
			return address;
		}
	}
}
