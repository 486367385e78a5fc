// Stand-in for the place search SDK's driving route answer.
package com.tencent.lbssearch.object.result;

import com.tencent.lbssearch.httpresponse.BaseObject;
import com.tencent.lbssearch.object.Location;

import java.util.ArrayList;
import java.util.List;

public class DrivingResultObject extends BaseObject {
	public DrivingResult result;

	public static class DrivingResult {
		public List<Route> routes = new ArrayList<Route>();
	}

	public static class Route {
		// metres
		public float distance;
		// minutes
		public float duration;
		public List<Location> polyline = new ArrayList<Location>();
	}
}
