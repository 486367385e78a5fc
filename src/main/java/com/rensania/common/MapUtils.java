/*
 * Launches the Tencent map app in drive route planning toward a given destination by building a
 * qqmap URI and starting an ACTION_VIEW intent.
 */
package com.rensania.common;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class MapUtils {
	
	/**
	 * 跳转到腾讯地图的导航
	 * @param context
	 * @param desx 目的地x
	 * @param desy 目的地y
	 * @param name 目的地名称
	 */
	public static final void jump2QQMapNavigation(Context context , float desx , float desy  , String name) {
		// Any failure, including the case where no installed app handles the qqmap scheme, is
		// caught and ignored, so the call simply does nothing.
		try {
			// The place name is URI-encoded so that spaces and non-ASCII characters survive inside
			// the query string. The coordinates are inserted as the default string form of the
			// floats.
			String url = "qqmap://map/routeplan?type=drive&tocoord=" + desx + ","
					+ desy + "&to=" + Uri.encode(name)
					+ "&coord_type=1&policy=1&referer=rensaniaDriver";
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(url));
			context.startActivity(intent);
		} catch (Exception e) {
		}
	}
}
