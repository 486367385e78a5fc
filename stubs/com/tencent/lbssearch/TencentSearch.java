// Stand-in for the place search and route planning server. A driving route is worked out from
// its two ends (great-circle distance, a fixed city speed, a line between the ends); a keyword
// search looks through the places in places.txt next to this class. Answers come through the
// listener on the main thread, as the server's answers do.
package com.tencent.lbssearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.lbssearch.httpresponse.BaseObject;
import com.tencent.lbssearch.httpresponse.HttpResponseListener;
import com.tencent.lbssearch.object.Location;
import com.tencent.lbssearch.object.param.DrivingParam;
import com.tencent.lbssearch.object.param.SearchParam;
import com.tencent.lbssearch.object.result.DrivingResultObject;
import com.tencent.lbssearch.object.result.SearchResultObject;

import org.apache.http.Header;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class TencentSearch {
	private static final double EARTH_RADIUS_M = 6371000.0;
	// average driving speed in town, metres per minute (30 km/h)
	private static final float CITY_SPEED_M_PER_MIN = 500f;

	private static List<String[]> places;

	private final Handler handler = new Handler(Looper.getMainLooper());

	public TencentSearch(Context context) {
	}

	public void getDirection(DrivingParam param, HttpResponseListener listener) {
		Location from = param.getFrom();
		Location to = param.getTo();
		if (from == null || to == null) {
			fail(listener, 400, "from and to are required", null);
			return;
		}
		DrivingResultObject.Route route = new DrivingResultObject.Route();
		route.distance = (float) greatCircle(from, to);
		route.duration = route.distance / CITY_SPEED_M_PER_MIN;
		route.polyline.add(from);
		route.polyline.add(to);
		DrivingResultObject answer = new DrivingResultObject();
		answer.result = new DrivingResultObject.DrivingResult();
		answer.result.routes.add(route);
		succeed(listener, answer);
	}

	public void search(SearchParam param, HttpResponseListener listener) {
		List<String[]> all;
		try {
			all = places();
		} catch (IOException e) {
			fail(listener, 500, "places not readable", e);
			return;
		}
		String keyword = param.getKeyword();
		SearchParam.Region region = param.getBoundary();
		SearchResultObject answer = new SearchResultObject();
		for (String[] p : all) {
			// a city given as 大连, 大连市 or 辽宁省大连市 holds the places of 大连
			boolean inCity = region == null || region.isAutoExtend()
					|| (region.getCity() != null && region.getCity().contains(p[0]));
			if (inCity && keyword != null && p[1].contains(keyword)) {
				SearchResultObject.SearchResultData data = new SearchResultObject.SearchResultData();
				data.title = p[1];
				data.location = new Location(Float.parseFloat(p[2]), Float.parseFloat(p[3]));
				answer.data.add(data);
			}
		}
		succeed(listener, answer);
	}

	private static double greatCircle(Location a, Location b) {
		double lat1 = Math.toRadians(a.lat);
		double lat2 = Math.toRadians(b.lat);
		double dLat = lat2 - lat1;
		double dLng = Math.toRadians(b.lng - a.lng);
		double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 2 * EARTH_RADIUS_M * Math.asin(Math.sqrt(h));
	}

	// Lines of places.txt as {city, name, latitude, longitude}.
	private static synchronized List<String[]> places() throws IOException {
		if (places == null) {
			List<String[]> list = new ArrayList<String[]>();
			InputStream in = TencentSearch.class.getResourceAsStream("places.txt");
			if (in == null) {
				throw new IOException("places.txt not on the class path");
			}
			BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
			try {
				String line;
				while ((line = reader.readLine()) != null) {
					if (line.length() > 0 && !line.startsWith("#")) {
						list.add(line.split("\t"));
					}
				}
			} finally {
				reader.close();
			}
			places = list;
		}
		return places;
	}

	private void succeed(final HttpResponseListener listener, final BaseObject answer) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onSuccess(200, new Header[0], answer);
			}
		});
	}

	private void fail(final HttpResponseListener listener, final int status, final String message, final Throwable cause) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onFailure(status, new Header[0], message, cause);
			}
		});
	}
}
