// Stand-in for the location SDK's position fix.
package com.tencent.map.geolocation;

public interface TencentLocation {
	int ERROR_OK = 0;

	double getLatitude();

	double getLongitude();

	// A short name of the place, e.g. the street.
	String getName();

	// The full address, province, city and district included.
	String getAddress();
}
