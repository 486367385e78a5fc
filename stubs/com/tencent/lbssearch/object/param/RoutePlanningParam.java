// Stand-in for the place search SDK's route planning settings.
package com.tencent.lbssearch.object.param;

public class RoutePlanningParam {
	public enum DrivingPolicy {
		LEAST_DISTANCE
	}
}
