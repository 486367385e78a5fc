// Stand-in for the place search SDK's driving route question: from, to and the policy.
package com.tencent.lbssearch.object.param;

import com.tencent.lbssearch.object.Location;

public class DrivingParam {
	private Location from;
	private Location to;
	private RoutePlanningParam.DrivingPolicy policy;

	public DrivingParam from(Location from) {
		this.from = from;
		return this;
	}

	public DrivingParam to(Location to) {
		this.to = to;
		return this;
	}

	public DrivingParam policy(RoutePlanningParam.DrivingPolicy policy) {
		this.policy = policy;
		return this;
	}

	public Location getFrom() {
		return from;
	}

	public Location getTo() {
		return to;
	}
}
