// Stand-in for the JPush push service SDK. A push message reaches the app as the broadcast
// ACTION_MESSAGE_RECEIVED (an opened notification as ACTION_NOTIFICATION_OPENED), which the
// manifest routes to the app's receiver. The alias the app sets is kept in the shared
// preferences "jpush" under "alias", where the push service would address the user.
package cn.jpush.android.api;

import android.content.Context;

import java.util.Set;

public class JPushInterface {
	public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
	public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";

	private static final String PREFS = "jpush";

	// The real call connects to the push server; here messages arrive as the broadcasts above.
	public static void init(Context context) {
	}

	// The app passes no tags and no callback.
	public static void setAliasAndTags(Context context, String alias, Set<String> tags, Object callback) {
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
				.putString("alias", alias).apply();
	}

	// The real calls count page visits for the push statistics; there are none here.
	public static void onPause(Context context) {
	}

	public static void onResume(Context context) {
	}
}
