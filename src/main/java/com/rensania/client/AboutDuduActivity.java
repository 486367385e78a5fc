/*
 * Fills the about screen's two text views: the app name from resources, and a version line built
 * from the client's hard-coded version through Utils.formatVersion.
 */
package com.rensania.client;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.rensania.common.Utils;

/**
 * Shows the app's name and its version.
 */
public class AboutDuduActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		TextView name = (TextView) findViewById(R.id.about_1);
		name.setText(R.string.appname);
		TextView version = (TextView) findViewById(R.id.about_2);
		// The formatted version fills the placeholder of R.string.version; the settings test
		// expects "版本 1.0.0".
		version.setText(getString(R.string.version, Utils.formatVersion(Constants.CLIENT_HARDCODE_VERSION)));
	}
}
