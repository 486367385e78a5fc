// Stand-in for the map SDK's map view: a plain view holding the map model; no tiles are drawn.
package com.tencent.tencentmap.mapsdk.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class MapView extends View {
	private final TencentMap map = new TencentMap();

	public MapView(Context context) {
		super(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TencentMap getMap() {
		return map;
	}

	// The real view pauses, resumes and releases its tile loading; there is none here.
	public void onPause() {
	}

	public void onResume() {
	}

	public void onDestroy() {
	}
}
