// Stand-in for the location SDK's request settings; the app uses the defaults.
package com.tencent.map.geolocation;

public class TencentLocationRequest {
	public static TencentLocationRequest create() {
		return new TencentLocationRequest();
	}
}
